/*
 * Drives the local-trip search through its pickers and follow-on screens against the booking
 * server. It checks fares, advance and balance, field errors, a city without cars and failed
 * requests. Each test opens Local through openLocal, which waits for the city list, then fills the
 * form through the real date and time dialogs. Each next screen is built from the intent the
 * previous one started. Row and fare checks join several text views with "|" so a whole row is
 * compared at once.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Local search -> search ("L") -> Fare_Details -> search_booking -> bookingdetails. */
public class LocalTest extends AppTest {

    @Test
    public void fullDayTwoDaysTwoCarsAdvanceReachesBooking() {
        Local local = openLocal();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow at 10:30, well clear of the current time.
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 30);
        fill(local, "Navi Mumbai", start, 2, true);
        search s = search(local);
        String date = start.get(Calendar.DAY_OF_MONTH) + "-" + (start.get(Calendar.MONTH) + 1) + "-" + start.get(Calendar.YEAR);
        // The search dialog is closed once the result screen is up.
        assertFalse(local.dialog.isShowing());
        assertEquals("Full Day>Navi Mumbai>2Days>" + date + ", 10:30AM", s.Userinput.getText().toString());
        // Seed tariff, Navi Mumbai: full day per car and day, 2 days, 5 % GST.
        assertEquals(4, s.list.getCount());
        assertEquals("Tata Indica (4+1)|(Compact)|3360|9.00 / Km|80", row(s, 0));
        // Dzire at 2000 a day plus 5% GST is 2100, times 2 days is 4200; the other rows follow the
        // same sum, e.g. Indica 1600 × 1.05 × 2 = 3360.
        assertEquals("Swift Dzire (4+1)|(Sedan)|4200|11.00 / Km|100", row(s, 1));
        assertEquals("Toyota Etios (4+1)|(Sedan)|4620|12.00 / Km|110", row(s, 2));
        assertEquals("Toyota Innova (6+1)|(SUV)|5880|14.00 / Km|150", row(s, 3));

        Fare_Details fd = fareDetails(s, 1);
        assertEquals("Per Day|5 % GST On Rs 2000|= 2000/-|= 100.0/-|2100 X 2 Days|= 4200/-", fareText(fd));

        s.list.getChildAt(1).findViewById(R.id.book_now).performClick();
        search_booking sb = Robolectric.buildActivity(search_booking.class, shadowOf(s).getNextStartedActivity()).setup().get();
        // Position 1 picks two cars, as the 8000.00 basic below (2000 × 2 days × 2 cars) shows;
        // each selection is followed by idling the main looper so its listener runs.
        sb.Totalcars.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        sb.Paymentmode.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Advance on a local trip: 1000 per car and day when the fare is above that.
        assertEquals("4000.00", sb.Payable.getText().toString());
        sb.Book.performClick();
        bookingdetails bd = Robolectric.buildActivity(bookingdetails.class, shadowOf(sb).getNextStartedActivity()).setup().get();
        assertEquals("Swift Dzire ", bd.CarName.getText().toString());
        // Tax 400.00 is 5% of 8000.00, the total is 8400.00, and the balance 4400.0 is that total
        // less the 4000 advance.
        assertEquals("8000.00|400.00|8400.00|4000.00|4000|4400.0", bd.Basic.getText() + "|" + bd.Tax.getText() + "|"
                + bd.Totalamount.getText() + "|" + bd.Advance.getText() + "|" + bd.displayamount.getText() + "|" + bd.Balance.getText());
    }

    @Test
    public void fieldChecksAndCityWithoutCars() {
        Local local = openLocal();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        fill(local, "Navi Mumbai", start, 1, false);
        // fill was told not to pick a time, so the search stops on the time field and starts
        // nothing.
        local.searchcab.performClick();
        assertEquals("Select Time", local.SelectTime.getError().toString());
        assertNull(shadowOf(local).getNextStartedActivity());

        local.SelectTime.performClick();
        pickTime(start);
        local.CityLocal.setText("Atlantis");
        local.searchcab.performClick();
        assertEquals("please select Valid City", local.CityLocal.getError().toString());
        // An unknown city is rejected and the field cleared, so it must be typed again.
        assertEquals("", local.CityLocal.getText().toString());
        assertNull(shadowOf(local).getNextStartedActivity());

        // Lonavala passes the city check but has no cars, so search shows its empty view.
        local.CityLocal.setText("Lonavala");
        search s = search(local);
        assertEquals(View.VISIBLE, s.empty_ll.getVisibility());
        assertEquals(View.GONE, s.list.getVisibility());
    }

    @Test
    public void halfDayFareIsHalfDayRatePerDayPlusGst() {
        Local local = openLocal();
        Calendar start = Calendar.getInstance();
        // Five hours from now; the date pickers take the date from the same Calendar, so it may
        // fall tomorrow.
        start.add(Calendar.HOUR_OF_DAY, 5);
        // Hday is clicked before the form is filled, selecting the half-day tariff.
        local.Hday.performClick();
        fill(local, "New Delhi", start, 1, true);
        search s = search(local);
        assertEquals(3, s.list.getCount());
        // Half-day rates plus 5% GST for one day: 900 → 945, 1100 → 1155, 1600 → 1680.
        assertEquals("Tata Indica (4+1)|(Compact)|945|9.00 / Km|80", row(s, 0));
        assertEquals("Swift Dzire (4+1)|(Sedan)|1155|11.00 / Km|100", row(s, 1));
        assertEquals("Toyota Innova (6+1)|(SUV)|1680|14.00 / Km|150", row(s, 2));
        Fare_Details fd = fareDetails(s, 2);
        assertEquals("Per Day|5 % GST On Rs 1600|= 1600/-|= 80.0/-|1680 X 1 Days|= 1680/-", fareText(fd));
        // Whitespace is collapsed so line breaks in the terms text do not affect the match.
        assertEquals("If you will use car/cab more than 4 hours / 40 kms , extra charges as follows: After 4 Hours / 40 Kms : "
                + "+RS 150 / Hour +Rs 14.00 / Km", fd.TermsandCond_lc.getText().toString().replaceAll("\\s+", " ").trim());
    }

    @Test
    public void todayAfterEightPmLeavesNoPickupTimeToday() {
        TimeZone zone = ninePm();
        try {
            Local local = openLocal();
            Calendar today = Calendar.getInstance();
            // ninePm put the clock at 21:xx; the test expects 23:30 today to be rejected, leaving
            // the time field empty with an error.
            today.set(Calendar.HOUR_OF_DAY, 23);
            today.set(Calendar.MINUTE, 30);
            fill(local, "Navi Mumbai", today, 1, true);
            assertEquals("|Please select valid time", local.SelectTime.getText() + "|" + local.SelectTime.getError());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void failedRequestsCloseTheirDialogsWithAMessage() {
        openLocal();
        // The cities are kept, so this screen loads none; then a city list that fails to load.
        Local local = Robolectric.buildActivity(Local.class).setup().get();
        // Runs the screen's own city-list task against a path that gives no list.
        local.new GetDataJSON().execute(local.Finalurl + "/missing/");
        // Waiting on the dialog, not the toast, checks that the failure path dismisses it.
        waitUntil(() -> !local.progressDialog.isShowing());
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());

        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        fill(local, "Navi Mumbai", start, 1, true);
        // The search request now goes to a missing path too.
        local.Finalurl += "/missing";
        local.searchcab.performClick();
        waitUntil(() -> !local.dialog.isShowing());
        // One toast from the city list and one from the failed search.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(local).getNextStartedActivity());
    }

    @Test
    public void rowTapsSendTheTappedCarAndFareDetailsOpenWithoutTerms() {
        Local local = openLocal();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        fill(local, "Navi Mumbai", start, 1, true);
        local.searchcab.performClick();
        // The search screen's intent is taken first, while the server still answers.
        Intent in = started(local);
        // The terms request finds no server (the next test starts a new one).
        server.stop();
        server = null;
        search s = Robolectric.buildActivity(search.class, in).setup().get();
        waitUntil(() -> "Slow internet connection".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(s.list).populateItems();
        s.list.getChildAt(0).findViewById(R.id.fare_details).performClick();
        Intent fare = shadowOf(s).getNextStartedActivity();
        // The fare screen gets row 0's image as a full URL.
        assertEquals("https://www.cabs.example/photocar/indica.png", fare.getStringExtra("carimage"));
        Fare_Details fd = Robolectric.buildActivity(Fare_Details.class, fare).setup().get();
        // Only the "Terms & Conditions:" heading.
        assertEquals(1, ((ViewGroup) fd.findViewById(R.id.linearlayout2)).getChildCount());
        s.list.getChildAt(0).findViewById(R.id.book_now).performClick();
        // Booking from the same row carries the same image.
        assertEquals("https://www.cabs.example/photocar/indica.png", shadowOf(s).getNextStartedActivity().getStringExtra("carimage"));
    }

    private Local openLocal() {
        signIn("101", 5000);
        // source_city is a static list that outlives the screen; clearing it makes the wait below
        // prove that this load filled it.
        MainActivity.source_city.clear();
        Local local = Robolectric.buildActivity(Local.class).setup().get();
        waitUntil(() -> MainActivity.source_city.contains("Navi Mumbai"));
        return local;
    }

    /** Types the city and picks start date, end date (days later) and, or not, the time on the pickers. */
    private static void fill(Local local, String city, Calendar start, int days, boolean time) {
        local.CityLocal.setText(city);
        // A touch-down on the start field opens the first date picker, and each picker's confirm
        // opens the next: start date, end date, then time.
        local.StartEdit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Calendar day = (Calendar) start.clone();
        pickDate(day);
        // The end date is start plus days − 1, so days = 1 means the same day and 2 means the
        // next.
        day.add(Calendar.DAY_OF_MONTH, days - 1);
        pickDate(day);
        if (time) {
            pickTime(start);
        } else {
            // Cancelling the time picker leaves the time field empty.
            click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
    }

    private static void pickDate(Calendar c) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as updateDate expects.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(d, DialogInterface.BUTTON_POSITIVE);
    }

    private static void pickTime(Calendar c) {
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        click(t, DialogInterface.BUTTON_POSITIVE);
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling lets the listener run and the next dialog appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static search search(Local local) {
        local.searchcab.performClick();
        Intent in = started(local);
        search s = Robolectric.buildActivity(search.class, in).setup().get();
        // Waits for json_tc, set when the terms request has come back.
        waitUntil(() -> s.json_tc != null);
        // populateItems lays out the adapter's rows so getChildAt can return them.
        shadowOf(s.list).populateItems();
        return s;
    }

    private static Fare_Details fareDetails(search s, int row) {
        s.list.getChildAt(row).findViewById(R.id.fare_details).performClick();
        return Robolectric.buildActivity(Fare_Details.class, shadowOf(s).getNextStartedActivity()).setup().get();
    }

    /**
     * Joins five row fields in this id order, matching how the expected strings read them, e.g.
     * carprice comes first and holds the car name.
     */
    private static String row(search s, int i) {
        View v = s.list.getChildAt(i);
        return text(v, R.id.carprice) + "|" + text(v, R.id.txt__vehType) + "|" + text(v, R.id.carname) + "|"
                + text(v, R.id.perkm) + "|" + text(v, R.id.extrahoursrate);
    }

    /**
     * The fare breakdown in this order: base, GST line, base total, GST amount, per-day-times-days
     * line, total.
     */
    private static String fareText(Activity a) {
        View v = a.getWindow().getDecorView();
        return text(v, R.id.ow_onewayDist) + "|" + text(v, R.id.ow_gstCalc) + "|" + text(v, R.id.ow_onewayTotal) + "|"
                + text(v, R.id.ow_gstTotal) + "|" + text(v, R.id.ow_totCalc) + "|" + text(v, R.id.ow_total);
    }
}
