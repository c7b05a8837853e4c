package com.EvbeNo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The vehicle-details dialog, recieveotp and the two city stores. */
public class SmallPartsTest extends AppTest {

    private static final List<String> CITIES = Arrays.asList("Mumbai", "Navi Mumbai", "Pune");

    @Test
    public void popupShowsVehicleDetails() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        popupactivity popup = new popupactivity();
        popup.show(host.getFragmentManager(), "popup");
        host.getFragmentManager().executePendingTransactions();
        assertEquals("Vehicle Details", shadowOf(popup.getDialog()).getTitle());
        assertEquals("sdf", ((TextView) popup.getDialog().findViewById(R.id.carname)).getText().toString());
    }

    @Test
    public void recieveotpKeepsKey() {
        recieveotp screen = Robolectric.buildActivity(recieveotp.class,
                new android.content.Intent(context, recieveotp.class).putExtra("key", "4321")).setup().get();
        assertEquals("4321", screen.msg);
    }

    @Test
    public void databaseHandlerStoresCities() {
        DatabaseHandler db = new DatabaseHandler(context);
        get_set city = null;
        for (int i = 0; i < CITIES.size(); i++) {
            city = new get_set();
            city.setCityId("" + (i + 1));
            city.setCityname(CITIES.get(i));
            db.addCity(city);
            db.addSourceCity(city);
            db.addDestinationCity(city);
        }
        assertEquals(CITIES, names(db.getAllCity()));
        assertEquals(CITIES, names(db.getSourceCity()));
        assertEquals(CITIES, names(db.getDestinationCity()));
        // The id lists open the database after a call that closed it, and on a database that was
        // already there.
        assertEquals("1 \n2 \n3 \n", db.getCityId());
        assertEquals("1 \n2 \n3 \n", new DatabaseHandler(context).getSourceCityId());
        assertEquals("2", db.getId("Navi Mumbai"));
        assertEquals("", db.getId("Lonavala"));
        assertEquals(3, db.checkTable());
        assertEquals("1 \n2 \n3 \n", db.getCityId());
        assertEquals(3, db.checksourceTable());
        db.deleteTables();
        assertEquals(3, db.getAllCity().size());
        assertEquals(0, db.getDestinationCity().size());
        db.addSourceCity(city);
        assertEquals(Arrays.asList("Pune"), names(db.getSourceCity()));
    }

    @Test
    public void dbHandlerStoresCities() {
        DBhandler db = new DBhandler(context);
        for (String name : CITIES) {
            db.addCity(name);
        }
        assertEquals(CITIES, db.getAllcity());
        Cursor c = db.getCityById("2");
        c.moveToFirst();
        assertEquals("Navi Mumbai", c.getString(c.getColumnIndex(DBhandler.KEY_CityName)));
        c.close();
    }

    private static List<String> names(List<get_set> cities) {
        List<String> names = new ArrayList<>();
        for (get_set c : cities) {
            names.add(c.getCityname());
        }
        return names;
    }
}
