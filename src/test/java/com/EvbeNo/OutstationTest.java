/*
 * Drives the outstation round-trip and multicity forms through search results to the Fare_Details
 * screen. openOutstation signs in, opens Outstation from the Menuactivtiy tile and waits until the
 * MainActivity city lists shared by the tabs hold Navi Mumbai. Cities are picked through the
 * autocomplete popups, and dates and times are set through the picker dialogs. After each dialog
 * the main looper is idled so the dialog's effects are in place. Search builds the search activity
 * from the started intent and waits for its data. Fare rows and the Fare_Details breakdown are
 * then read as "|"-joined strings. Lone fragments are also hosted in a plain FragmentActivity, and
 * Url fields get a missing path to force server errors.
 */
package com.EvbeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Outstation round trip ("R") and multicity ("M") -> search -> Fare_Details. */
public class OutstationTest extends AppTest {

    /**
     * Start 5 days ahead and end 7 days ahead make a 3-day round trip.
     */
    @Test
    public void roundTripBetweenMultiWordCitiesOverThreeDays() {
        Outstation out = openOutstation();
        pick(out, R.id.Source_City, "New Delhi");
        pick(out, R.id.RTDest_city, "Navi Mumbai");
        dates(out, R.id.RoundsDate, 5, 7);
        search s = search(out, R.id.SearchRT);
        // The summary text and the user input line are joined so one assert checks both.
        assertEquals("ROUNDTRIP|New Delhi>Navi Mumbai>3Days>" + date(5) + ", 9:30AM", s.Displaysearch.getText() + "|" + s.Userinput.getText());
        // 2 x 1420 km at the tariff's rate per km, driver per day, 5 % GST.
        assertEquals(3, s.list.getCount());
        // 2840 km × 9 = 25560, plus 3 × 250 for the driver = 26310, and 5 % on top gives 27625.5,
        // shown as 27626.
        assertEquals("Tata Indica (4+1)|(Compact)|27626|9 /Km", row(s, 0));
        // 2840 km × 14 = 39760, plus 3 × 350 for the driver = 40810; 40810 × 1.05 = 42850.5 is
        // shown as 42851.
        assertEquals("Toyota Innova (6+1)|(SUV)|42851|14 /Km", row(s, 2));
    }

    @Test
    public void roundTripRequestsCloseTheirDialogs() {
        // The first opening loads both city lists.
        openOutstation();
        // Only the source list is missing: its download closes the loading dialog.
        MainActivity.source_city.clear();
        // Opening again finds only the source list empty, so only that list is fetched.
        Outstation out = openOutstation();
        roundtripFragment rt = roundTrip(out);
        waitUntil(() -> !rt.dialog.isShowing());
        // A city list that fails to load is said so, and leaves the list as it was.
        int cities = MainActivity.source_city.size();
        // Runs the tab's city-list task directly against a path the server lacks.
        rt.new GetDataJSON().execute(rt.Url + "/missing/");
        waitUntil(() -> !rt.dialog.isShowing());
        // Both the toast and the unchanged list size are checked in one string.
        assertEquals("Server Error|" + cities, ShadowToast.getTextOfLatestToast() + "|" + MainActivity.source_city.size());
        // A search that fails closes its dialog and is said so.
        pick(out, R.id.Source_City, "New Delhi");
        pick(out, R.id.RTDest_city, "Navi Mumbai");
        dates(out, R.id.RoundsDate, 5, 7);
        // The search request goes to rt.Url, so this path makes it fail.
        rt.Url += "/missing";
        out.findViewById(R.id.SearchRT).performClick();
        waitUntil(() -> !rt.dialog.isShowing());
        // Two toasts: one from the failed city list and one from the failed search.
        assertEquals(2, ShadowToast.shownToastCount());
        // A failed search opens no results screen.
        assertNull(shadowOf(out).getNextStartedActivity());
    }

    @Test
    public void roundTripTodayAfterEightPmLeavesNoPickupTimeToday() {
        // ninePm hands back a zone that the finally block restores as the default, so later tests
        // run in the usual zone.
        TimeZone zone = ninePm();
        try {
            Outstation out = openOutstation();
            // Start and end are both today.
            dates(out, R.id.RoundsDate, 0, 0);
            out.findViewById(R.id.RoundTime).performClick();
            TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // Even 23:30 is rejected late in the evening, so the field is left empty with an
            // error.
            t.updateTime(23, 30);
            click(t);
            assertEquals("|Please select valid time", state(out, R.id.RoundTime));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void multicityFromItsTab() {
        Outstation out = openOutstation();
        ((TabLayout) out.findViewById(R.id.tabs)).getTabAt(1).select();
        // The multicity tab's own fields, picked after switching tabs.
        pick(out, R.id.multisource, "Mumbai");
        pick(out, R.id.multidestination, "Navi Mumbai");
        // Same start and end day: a one-day trip.
        dates(out, R.id.MCSDate, 5, 5);
        search s = search(out, R.id.search1);
        // This tab writes "9:30 AM" with a space, while the round-trip tab writes "9:30AM".
        assertEquals("MULTICITY|Mumbai>Navi Mumbai>1Days>" + date(5) + ", 9:30 AM", s.Displaysearch.getText() + "|" + s.Userinput.getText());
        // 50 km there and back is below the minimum km per day, which is charged.
        assertEquals(4, s.list.getCount());
        // 250 km × 9 = 2250, plus 250 for the driver = 2500; 2500 × 1.05 = 2625.
        assertEquals("Tata Indica (4+1)|(Compact)|2625|9 /Km", row(s, 0));
        assertEquals("Toyota Innova (6+1)|(SUV)|4778|14 /Km", row(s, 3));
    }

    /**
     * The stop list sent keeps multi-word names and drops a stop that was removed.
     */
    @Test
    public void stopListSentKeepsMultiWordNamesAndDropsRemovedStop() {
        Outstation out = openOutstation();
        ((TabLayout) out.findViewById(R.id.tabs)).getTabAt(1).select();
        pick(out, R.id.multisource, "Pune");
        pick(out, R.id.multidestination, "Mumbai");
        // add makes the first stop row.
        out.findViewById(R.id.add).performClick();
        ViewGroup form = out.findViewById(R.id.linearLayoutForm_new);
        pick(stop(form, 0), "Lonavala");
        // The row's own add button makes the next row.
        form.getChildAt(0).findViewById(R.id.add_city_add).performClick();
        pick(stop(form, 1), "Lonavala");
        // A stop equal to the one before it is cleared and flagged.
        assertEquals("|Same city not allowed", stop(form, 1).getText() + "|" + stop(form, 1).getError());
        pick(stop(form, 1), "Navi Mumbai");
        // Closing the first row removes Lonavala, leaving the Navi Mumbai row.
        form.getChildAt(0).findViewById(R.id.ll_close_city).performClick();
        assertEquals(1, form.getChildCount());
        dates(out, R.id.MCSDate, 5, 6);
        search s = search(out, R.id.search1);
        // destinationCity is the destination followed by the remaining stops, joined by commas.
        assertEquals("Mumbai,Navi Mumbai", s.getIntent().getStringExtra("destinationCity"));
        assertEquals("Pune>Mumbai,Navi Mumbai>2Days>" + date(5) + ", 9:30 AM", s.Userinput.getText().toString());
        // Pune - Mumbai - Navi Mumbai - Pune: 150 + 25 + 120 km; Pune has two vehicles.
        assertEquals(2, s.list.getCount());
        // 295 km is below 2 days × 250 km, so 500 km × 11 = 5500 plus 2 × 300 for the driver =
        // 6100 is charged; 6100 × 1.05 = 6405.
        assertEquals("Swift Dzire (4+1)|(Sedan)|6405|11 /Km", row(s, 0));
    }

    /**
     * Fare details charge the larger of the route and the minimum km, plus the driver's charge per
     * day.
     */
    @Test
    public void fareDetailsChargeTheLargerOfRouteAndMinimumKmPlusDriverPerDay() throws Exception {
        // R, route above the minimum: 2840 km are charged.
        search s = list("R", "New Delhi", "Navi Mumbai", "3");
        // (25560 + 750) × 1.05 = 27625.5 is shown as 27626.
        assertEquals("2840 Km X 9.0 Rs/Km|= 25560.0/-|Rs 250 X 3 Days|= 750/-|5 % GST On Rs 26310|= 1315.50/-|= 27626/-", fare(s, 0));
        // R, 300 km is below 3 days x 250 km; the Swift Dzire has the route's offer (10/km, 200 km a day).
        s = list("R", "Mumbai", "Pune", "3");
        assertEquals("750 Km X 9.0 Rs/Km|= 6750.0/-|Rs 250 X 3 Days|= 750/-|5 % GST On Rs 7500|= 375.00/-|= 7875/-", fare(s, 0));
        // Only the offer row shows the actual tariff block.
        assertEquals(View.GONE, s.list.getChildAt(0).findViewById(R.id.actual_ll).getVisibility());
        assertEquals(View.VISIBLE, s.list.getChildAt(1).findViewById(R.id.actual_ll).getVisibility());
        // 9607.50 is what the tariff alone would charge: (750 × 11 + 3 × 300) × 1.05. 250 and
        // 11.00 are its km per day and rate.
        assertEquals("9607.50|250|11.00", text(s.list.getChildAt(1), R.id.txt_search_offPrice) + "|"
                + text(s.list.getChildAt(1), R.id.km_actual) + "|" + text(s.list.getChildAt(1), R.id.txt_search_offKm));
        // The offer charges 3 × 200 = 600 km at 10, with 300 a day for the driver.
        assertEquals("600 Km X 10.0 Rs/Km|= 6000.0/-|Rs 300 X 3 Days|= 900/-|5 % GST On Rs 6900|= 345.00/-|= 7245/-", fare(s, 1));
        // Fare details strike the tariff's minimum km and rate out next to the offer's.
        assertEquals("250|11.00", struck(last.TermsandCond) + "|" + struck(last.TermsandCond_lc));
        // M: the route runs through every stop and back; 295 km is below 3 days x 250 km.
        s = list("M", "Mumbai", "Navi Mumbai,Pune", "3");
        assertEquals("750 Km X 9.0 Rs/Km|= 6750.0/-|Rs 250 X 3 Days|= 750/-|5 % GST On Rs 7500|= 375.00/-|= 7875/-", fare(s, 0));
        // M: 230 + 240 + 280 km is above 2 days x 250 km.
        s = list("M", "New Delhi", "Agra,Jaipur", "2");
        // (750 × 11 + 2 × 300) × 1.05 = 9292.5 is shown as 9293.
        assertEquals("750 Km X 11.0 Rs/Km|= 8250.0/-|Rs 300 X 2 Days|= 600/-|5 % GST On Rs 8850|= 442.50/-|= 9293/-", fare(s, 1));
    }

    @Test
    public void fareDetailsStrikeTheTariffOutOverTenDays() throws Exception {
        // 10 days: the day count and the km charged (2000) are one digit longer than over 3 days.
        fare(list("R", "Mumbai", "Pune", "10"), 1);
        assertEquals("250|11.00", struck(last.TermsandCond) + "|" + struck(last.TermsandCond_lc));
    }

    @Test
    public void fieldChecks() {
        Outstation out = openOutstation();
        out.findViewById(R.id.SearchRT).performClick();
        // state joins text and error; an empty text with an error means the field was cleared and
        // flagged.
        assertEquals("|Select Source City", state(out, R.id.Source_City));
        pick(out, R.id.Source_City, "Navi Mumbai");
        pick(out, R.id.RTDest_city, "Navi Mumbai");
        dates(out, R.id.RoundsDate, 5, 7);
        out.findViewById(R.id.SearchRT).performClick();
        assertEquals("|source and Destinations are same", state(out, R.id.RTDest_city));
        out.findViewById(R.id.RoundEDate).performClick();
        // An end date 3 days ahead is before the start date 5 days ahead.
        pickDate(3);
        assertEquals("|Date is not valid", state(out, R.id.RoundEDate));
        assertNull(shadowOf(out).getNextStartedActivity());

        ((TabLayout) out.findViewById(R.id.tabs)).getTabAt(1).select();
        out.findViewById(R.id.search1).performClick();
        // With nothing filled in, each of these fields carries the same error text.
        for (int id : new int[]{R.id.multisource, R.id.multidestination, R.id.MCSDate, R.id.MCEDate, R.id.MCSTime}) {
            assertEquals("|Start date is empty", state(out, id));
        }
        pick(out, R.id.multisource, "Agra");
        pick(out, R.id.multidestination, "Agra");
        // The same city as destination and source is cleared and flagged as soon as it is picked.
        assertEquals("|Same City Not Allowed", state(out, R.id.multidestination));
        assertNull(shadowOf(out).getNextStartedActivity());
    }

    @Test
    public void multicityRowsCloseAndChangeWithoutLosingStopsOrTheAddButton() {
        Outstation out = openOutstation();
        ((TabLayout) out.findViewById(R.id.tabs)).getTabAt(1).select();
        pick(out, R.id.multisource, "Pune");
        // Typed in full, not picked from the popup: no stop is registered yet.
        ((TextView) out.findViewById(R.id.multidestination)).setText("Mumbai");
        View add = out.findViewById(R.id.add);
        ViewGroup form = out.findViewById(R.id.linearLayoutForm_new);
        add.performClick();
        // Closing the only row, with no stop picked, must leave the form's add button showing.
        form.getChildAt(0).findViewById(R.id.ll_close_city).performClick();
        assertEquals(View.VISIBLE, add.getVisibility());

        pick(out, R.id.multidestination, "Mumbai");
        add.performClick();
        pick(stop(form, 0), "Lonavala");
        form.getChildAt(0).findViewById(R.id.add_city_add).performClick();
        pick(stop(form, 1), "Navi Mumbai");
        // Closing the last row must bring back the add button on the row before it.
        form.getChildAt(1).findViewById(R.id.ll_close_city).performClick();
        assertEquals(View.VISIBLE, form.getChildAt(0).findViewById(R.id.add_city_add).getVisibility());

        form.getChildAt(0).findViewById(R.id.add_city_add).performClick();
        pick(stop(form, 1), "Mumbai");
        // The first stop is changed after the second is set, giving Mumbai, Navi Mumbai, Mumbai.
        pick(stop(form, 0), "Navi Mumbai");
        dates(out, R.id.MCSDate, 5, 6);
        out.findViewById(R.id.search1).performClick();
        assertEquals("Mumbai,Navi Mumbai,Mumbai", started(out).getStringExtra("destinationCity"));
        // Closing the middle stop puts Mumbai twice in a row: the last field is cleared, and not sent.
        form.getChildAt(0).findViewById(R.id.ll_close_city).performClick();
        out.findViewById(R.id.search1).performClick();
        // Only the destination is left once the repeated stop is cleared.
        assertEquals("Mumbai", started(out).getStringExtra("destinationCity"));
    }

    @Test
    public void multicityPickupTimeKeepsFourHoursNoticeLateInTheEvening() {
        Outstation out = openOutstation();
        ((TabLayout) out.findViewById(R.id.tabs)).getTabAt(1).select();
        TimeZone zone = ninePm();
        try {
            // The start picker is followed by the end picker, so two dates are picked: start and
            // end both today.
            out.findViewById(R.id.MCSDate).performClick();
            pickDate(0);
            pickDate(0);
            // Noon today is already past late in the evening, so no time is kept.
            setTime(12, 0);
            assertEquals("", text(out.getWindow().getDecorView(), R.id.MCSTime));

            // The older form is hosted alone, with its own pickers.
            FragmentActivity older = host(new multicity_backup());
            assertEquals("", olderFormDates(older, 0, 1, 12, 0));
            older.findViewById(R.id.MCSDate).performClick();
            // Moving the start to tomorrow makes a morning time valid again.
            pickDate(1);
            assertEquals("9:30 AM", time(older, 9, 30));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void multicitySearchFailureIsReported() {
        Outstation out = openOutstation();
        ((TabLayout) out.findViewById(R.id.tabs)).getTabAt(1).select();
        // The multicity tab's fragment, whose Url is made to fail.
        MulticityFragment multicity = (MulticityFragment) out.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MulticityFragment).findFirst().get();
        multicity.Url += "/missing";
        pick(out, R.id.multisource, "Mumbai");
        pick(out, R.id.multidestination, "Navi Mumbai");
        dates(out, R.id.MCSDate, 5, 5);
        out.findViewById(R.id.search1).performClick();
        // The toast comes after the background request, hence the wait.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        // The failure must also close the loading dialog.
        assertFalse(multicity.dialog.isShowing());

        multicity_backup older = new multicity_backup();
        FragmentActivity a = host(older);
        older.Url += "/missing";
        // The older form fails the same way, counted as the second toast.
        pick(a, R.id.multidestination, "Navi Mumbai");
        ((TextView) a.findViewById(R.id.multisource)).setText("Mumbai");
        // End and start 5 days ahead, at 9:30.
        olderFormDates(a, 5, 5, 9, 30);
        a.findViewById(R.id.search1).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void multicityLoadsTheMissingStartListAloneAndChecksAgainstIt() {
        openOutstation();
        // The round-trip tab is not there to load the start cities; the destinations are loaded.
        MainActivity.source_city.clear();
        // Hosted alone, the fragment has no round-trip tab beside it.
        MulticityFragment multicity = new MulticityFragment();
        FragmentActivity a = host(multicity);
        // The start cities it loads for itself land in the shared list.
        waitUntil(() -> MainActivity.source_city.contains("Mumbai"));
        // Its own loading dialog has closed.
        assertFalse(multicity.Dialog1.isShowing());
        pick(a, R.id.multisource, "Mumbai");
        pick(a, R.id.multidestination, "Navi Mumbai");
        dates(a, R.id.MCSDate, 5, 5);
        a.findViewById(R.id.search1).performClick();
        // The search is accepted against the list the fragment loaded.
        assertEquals("Navi Mumbai", started(a).getStringExtra("destinationCity"));
    }

    @Test
    public void olderMulticityFormClosesAnEmptyRowAndSendsStopsAndDays() throws Exception {
        FragmentActivity a = host(new multicity_backup());
        pick(a, R.id.multidestination, "Navi Mumbai");
        // The older form asks for its start cities at a path the server does not have.
        ((TextView) a.findViewById(R.id.multisource)).setText("Pune");
        ViewGroup form = a.findViewById(R.id.linearLayoutForm_new);
        // A row opened and closed while empty leaves no stop behind.
        a.findViewById(R.id.add).performClick();
        form.getChildAt(0).findViewById(R.id.ll_close_city).performClick();
        a.findViewById(R.id.add).performClick();
        pick(stop(form, 0), "Mumbai");
        form.getChildAt(0).findViewById(R.id.add_city_add).performClick();
        pick(stop(form, 1), "Navi Mumbai");
        // The first stop changes from Mumbai to Lonavala.
        pick(stop(form, 0), "Lonavala");
        olderFormDates(a, 5, 6, 9, 30);
        a.findViewById(R.id.search1).performClick();
        Intent in = started(a);
        // Destination first, then the stops in order; 5 to 6 days ahead counts as 2 days.
        assertEquals("Navi Mumbai,Lonavala,Navi Mumbai|2", in.getStringExtra("destinationCity") + "|" + in.getStringExtra("day"));
        // Its destination look-up on a host that does not answer.
        assertNull(new multicity_backup.GetData_dest_city().execute().get());
        // Runs what the task posted to the main thread before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hosts a fragment in a plain activity. */
    private static FragmentActivity host(Fragment fragment) {
        // commitNow adds the fragment at once, so its views can be found when this returns.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return a;
    }

    /** The older multicity form's pickers, end date first; returns the time shown. */
    private static String olderFormDates(Activity a, int startDays, int endDays, int hour, int minute) {
        // The older form opens separate pickers for each date; the end is set before the start.
        a.findViewById(R.id.MCEDate).performClick();
        pickDate(endDays);
        a.findViewById(R.id.MCSDate).performClick();
        pickDate(startDays);
        return time(a, hour, minute);
    }

    private static String time(Activity a, int hour, int minute) {
        // The time field's text is read back from the decor view after the picker closes.
        a.findViewById(R.id.MCSTime).performClick();
        setTime(hour, minute);
        return text(a.getWindow().getDecorView(), R.id.MCSTime);
    }

    private Outstation openOutstation() {
        // Signs in and opens Outstation through its tile on the home menu.
        signIn("101", 5000);
        Menuactivtiy home = Robolectric.buildActivity(Menuactivtiy.class).setup().get();
        home.findViewById(R.id.outstation).performClick();
        Outstation out = Robolectric.buildActivity(Outstation.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Both shared city lists must be loaded before any city can be picked.
        waitUntil(() -> MainActivity.source_city.contains("Navi Mumbai") && MainActivity.destination_city.contains("Navi Mumbai"));
        return out;
    }

    private static roundtripFragment roundTrip(Outstation out) {
        // Finds the round-trip tab's fragment, or fails if there is none.
        for (android.support.v4.app.Fragment f : out.getSupportFragmentManager().getFragments()) {
            if (f instanceof roundtripFragment) {
                return (roundtripFragment) f;
            }
        }
        throw new AssertionError("no round-trip tab");
    }

    private static void pick(Activity out, int id, String city) {
        pick((AutoCompleteTextView) out.findViewById(id), city);
    }

    /** Types the city and taps it in the suggestion popup. */
    private static void pick(AutoCompleteTextView field, String city) {
        // Focus lets the field show its dropdown.
        field.requestFocus();
        field.setText(city);
        // Setting the text starts filtering, which fills the adapter later.
        waitUntil(() -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        // The popup's rows are laid out after it shows.
        waitUntil(() -> popup.getListView().getChildCount() > 0);
        ListAdapter shown = field.getAdapter();
        for (int i = 0; i < shown.getCount(); i++) {
            if (shown.getItem(i).equals(city)) {
                // A tap on the popup runs the field's item listener, which is what registers a
                // stop; setting text alone does not.
                popup.performItemClick(i);
                return;
            }
        }
        // Fails when the city is not among the suggestions.
        throw new AssertionError(city + " not offered");
    }

    private static AutoCompleteTextView stop(ViewGroup form, int row) {
        // Relies on the row layout: row, then its first child group, then the field as that
        // group's first child.
        return (AutoCompleteTextView) ((ViewGroup) ((ViewGroup) form.getChildAt(row)).getChildAt(0)).getChildAt(0);
    }

    /** Start and end date (today + days) on the chained pickers, then 9:30 on the time picker. */
    private static void dates(Activity out, int startField, int startDays, int endDays) {
        // Tapping the start field opens the date picker; picking it opens the end picker, and
        // picking that opens the time picker.
        out.findViewById(startField).performClick();
        pickDate(startDays);
        pickDate(endDays);
        setTime(9, 30);
    }

    private static void setTime(int hour, int minute) {
        // The dialog opened last is taken to be this time picker.
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(hour, minute);
        click(t);
    }

    private static void pickDate(int days) {
        // Today plus days in the default zone, so a changed zone moves the date too.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(d);
    }

    private static void click(AlertDialog d) {
        // Idling lets what the button posted run before the next step.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Day and month without leading zeros, joined by "-", with the month counted from 1.
        return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    }

    private static search search(Outstation out, int button) {
        // The search button starts search; its intent opens the results.
        out.findViewById(button).performClick();
        return open(started(out));
    }

    private static search open(Intent in) {
        search s = Robolectric.buildActivity(search.class, in).setup().get();
        // json_tc is filled when the results have loaded.
        waitUntil(() -> s.json_tc != null);
        // Lays out the list's children, so getChildAt returns rows.
        shadowOf(s.list).populateItems();
        return s;
    }

    /** The search list as the fragments open it, with the server's answer to that search. */
    private search list(String letter, String from, String to, String days) throws Exception {
        // R asks for trip root 1; any other letter asks for 3.
        String root = letter.equals("R") ? "1" : "3";
        String json = get("/vehiclesearchresultapp/?travelTypeOption=1&tripTypeOption="
                + root + "&sourceCity=" + URLEncoder.encode(from, "UTF-8") + "&destinationCity=" + URLEncoder.encode(to, "UTF-8")
                + "&days=" + days + "&travelDate=" + date(5));
        // The end date is the start plus days - 1, e.g. 3 days from 5 days ahead end 7 days ahead.
        return open(new Intent(context, search.class).putExtra("search", letter).putExtra("triptype", "1").putExtra("tripRoot", root)
                .putExtra("pickCityName", from).putExtra("destinationCity", to).putExtra("day", days).putExtra("travelDate", date(5))
                .putExtra("enddate", date(4 + Integer.parseInt(days))).putExtra("Time", "9:30AM").putExtra("JsonResponse", json));
    }

    /**
     * The Fare_Details screen opened last, kept for struck.
     */
    private Fare_Details last;

    private String fare(search s, int row) {
        s.list.getChildAt(row).findViewById(R.id.fare_details).performClick();
        // Built from the intent the fare button started.
        last = Robolectric.buildActivity(Fare_Details.class, shadowOf(s).getNextStartedActivity()).setup().get();
        View v = last.getWindow().getDecorView();
        return text(v, R.id.ow_onewayDist) + "|" + text(v, R.id.ow_onewayTotal) + "|" + text(v, R.id.ow_driverAllow) + "|"
                + text(v, R.id.ow_driverAllowTotal) + "|" + text(v, R.id.ow_gstCalc) + "|" + text(v, R.id.ow_gstTotal) + "|"
                + text(v, R.id.ow_total);
    }

    private static String struck(TextView t) {
        Spanned text = (Spanned) t.getText();
        // Takes the first strike-through span; there being none throws.
        StrikethroughSpan span = text.getSpans(0, text.length(), StrikethroughSpan.class)[0];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    private static String row(search s, int i) {
        View v = s.list.getChildAt(i);
        // Joins what the four fields show: price, type, name and rate per km.
        return text(v, R.id.carprice) + "|" + text(v, R.id.txt__vehType) + "|" + text(v, R.id.carname) + "|" + text(v, R.id.perkm);
    }

    private static String state(Outstation out, int id) {
        // Text and error joined by "|"; an error that was never set prints as null.
        TextView t = out.findViewById(id);
        return t.getText() + "|" + t.getError();
    }
}
