/*
 * Opens the home screen as a signed-in user and checks that each tile, the phone icon and two
 * drawer rows lead where expected. Each getNextStartedActivity call takes the earliest started
 * intent off the queue, so every click is checked before the next one is made.
 */
package com.EvbeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The home's tiles, the phone icon and the drawer. */
public class HomeTest extends AppTest {

    @Test
    public void tilesDialerAndDrawer() {
        signIn("101", 5000);
        Menuactivtiy home = Robolectric.buildActivity(Menuactivtiy.class).setup().get();
        // tiles[i] must open screens[i], so the two arrays are kept in the same order.
        int[] tiles = {R.id.local, R.id.outstation, R.id.transfer, R.id.Deal};
        Class<?>[] screens = {Local.class, Outstation.class, Transfer.class, Deal.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.ccrnumber).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        // The phone icon only opens the dialer with the number filled in; it does not place the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:55501 23456", dial.getData().toString());

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        ListView rows = home.findViewById(R.id.drawerList);
        drawer.openDrawer(GravityCompat.START);
        // Goes through fragmentdrawer's click handler, which closes the drawer and passes position
        // 1 to displayView.
        shadowOf(rows).performItemClick(1);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        Intent bookings = shadowOf(home).getNextStartedActivity();
        assertEquals(MenuOption2Activity.class.getName(), bookings.getComponent().getClassName());
        // Built from the started intent so its tabs can be inspected.
        MenuOption2Activity tabs = Robolectric.buildActivity(MenuOption2Activity.class, bookings).setup().get();
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("My Bookings", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Cancellations", tabLayout.getTabAt(1).getText().toString());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());

        drawer.openDrawer(GravityCompat.START);
        // Row 3's result is checked only by its toast text.
        shadowOf(rows).performItemClick(3);
        assertEquals("Clicked4", ShadowToast.getTextOfLatestToast());
    }
}
