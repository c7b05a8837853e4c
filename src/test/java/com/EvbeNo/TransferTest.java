package com.EvbeNo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TransferTest extends AppTest {

    /** Area & hotel transfer in a two-word city: search list, fare details, booking screen, booking sent. */
    @Test
    public void transferSearchToBooking() throws Exception {
        signIn("101", 5000);
        MainActivity.source_city.clear();
        Transfer t = Robolectric.buildActivity(Transfer.class).setup().get();
        waitUntil(() -> MainActivity.source_city.contains("Navi Mumbai"));
        t.AreaHotel.performClick();
        t.TransferCity.setText("Navi Mumbai");
        t.PickLocation.setText("Hotel Palm");
        t.DropLocation.setText("Belapur");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        String date = pick(t, c, 10, 30);
        t.searchcab.performClick();

        search s = Robolectric.buildActivity(search.class, started(t)).setup().get();
        waitUntil(() -> s.json_tc != null);
        assertEquals("Area & Hotel>Navi Mumbai>Hotel Palm>Belapur>1Days>" + date + ",10:30AM", s.Userinput.getText().toString());
        shadowOf(s.list).populateItems();
        assertEquals(4, s.list.getCount());
        View row = s.list.getChildAt(0);
        assertEquals("Tata Indica (4+1)", text(row, R.id.carprice));
        assertEquals("525", text(row, R.id.carname));
        assertEquals("100", text(row, R.id.waitingcharges));

        row.findViewById(R.id.fare_details).performClick();
        Fare_Details fd = Robolectric.buildActivity(Fare_Details.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("Fare Details \nWaiting Charges : \n+ Rs 100 per Hour.", fd.TermsandCond.getText().toString().replace('\u00A0', ' '));
        assertEquals("= 525/-", text(fd.findViewById(android.R.id.content), R.id.ow_total));

        row.findViewById(R.id.book_now).performClick();
        search_booking sb = Robolectric.buildActivity(search_booking.class, shadowOf(s).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        sb.Book.performClick();
        bookingdetails bd = Robolectric.buildActivity(bookingdetails.class, shadowOf(sb).getNextStartedActivity()).setup().get();
        assertEquals("500.00", bd.Basic.getText().toString());
        assertEquals("525", bd.displayamount.getText().toString());

        bd.Travname.setText("Asha Verma");
        bd.Traveler_email.setText("asha.verma@example.com");
        bd.Travelermobile.setText("9876543210");
        bd.Traveleraddress.setText("Hotel Palm, Vashi");
        bd.findViewById(R.id.CCdbib).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent gateway = started(bd);
        assertEquals(InstamojoBookingActivity.class.getName(), gateway.getComponent().getClassName());
        String crn = gateway.getStringExtra("tripid");
        assertEquals("0", server.booking(crn).status() + "");
        String details = get("/bookingdetails/?bid=" + crn);
        assertTrue(details, details.contains("\"pickloc\":\"Hotel Palm\"") && details.contains("\"droploc\":\"Belapur\""));
    }

    /** Field checks: each empty field, a city not in the list, a time less than four hours ahead today. */
    @Test
    public void transferFieldChecks() {
        Transfer t = Robolectric.buildActivity(Transfer.class).setup().get();
        waitUntil(() -> !MainActivity.source_city.isEmpty());
        t.searchcab.performClick();
        assertEquals("Select City", t.TransferCity.getError());
        t.TransferCity.setText("Gotham City");
        t.searchcab.performClick();
        assertEquals("Enter Pickup Location", t.PickLocation.getError());
        t.PickLocation.setText("Terminal 2");
        t.searchcab.performClick();
        assertEquals("Enter Drop Location", t.DropLocation.getError());
        t.DropLocation.setText("Vashi");
        t.searchcab.performClick();
        assertEquals("Select Date", t.TransferDate.getError());

        pick(t, Calendar.getInstance(), 0, 0);
        assertEquals("", t.TransferTime.getText().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Please select time after "));
        t.searchcab.performClick();
        assertEquals("Select Time", t.TransferTime.getError());

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        pick(t, c, 0, 0);
        t.searchcab.performClick();
        assertEquals("please select Valid City", t.TransferCity.getError());
        assertEquals("", t.TransferCity.getText().toString());
        assertNull(shadowOf(t).getNextStartedActivity());
    }

    /** Picks the date and then the time in the pickers the date field opens; returns the date text. */
    static String pick(Transfer t, Calendar c, int hour, int minute) {
        t.TransferDate.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog tpd = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tpd.updateTime(hour, minute);
        tpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return t.TransferDate.getText().toString();
    }
}
