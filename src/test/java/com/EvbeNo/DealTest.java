/*
 * Drives the deal flow end to end against the booking server. It then checks the pickup-slot rules
 * and the deal list's status labels on screens built from hand-made intents. Each screen started
 * by an activity is built from the intent that activity started. waitUntil idles the main looper
 * until background replies have filled the awaited field. The 4-hour limit depends on the current
 * clock, so the slot test computes its times from now and swaps the default time zone for the
 * evening case.
 */
package com.EvbeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Deal search -> deal list -> pickup time and terms -> booking screen. A tall screen shows every deal row. */
@Config(qualifiers = "h1200dp")
public class DealTest extends AppTest {

    @Test
    public void searchDealPickSlotAndReachBooking() throws IOException {
        // A new user at the server with no wallet balance, so the booking ends at the
        // insufficient-balance alert.
        signIn(freshUser("7000000093"), 0);
        Deal deal = Robolectric.buildActivity(Deal.class).setup().get();
        // The city lists load in the background into MainActivity's static lists, and the search
        // needs both cities there.
        waitUntil(() -> MainActivity.source_city.contains("New Delhi") && MainActivity.destination_city.contains("Agra"));
        deal.Dealsource_city.setText("New Delhi");
        deal.Dealdestination_city.setText("Agra");
        LocalDate on = LocalDate.now().plusDays(2);
        deal.DealDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one.
        picker.updateDate(on.getYear(), on.getMonthValue() - 1, on.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field shows day-month-year without zero padding, e.g. 5-1-2030 for 5 January 2030.
        String date = on.getDayOfMonth() + "-" + on.getMonthValue() + "-" + on.getYear();
        waitUntil(() -> date.equals(deal.DealDate.getText().toString()));
        deal.searchDeal.performClick();

        ccrdeal list = Robolectric.buildActivity(ccrdeal.class, started(deal)).setup().get();
        // json_tc is set once the terms request has come back.
        waitUntil(() -> list.json_tc != null);
        ListView rows = list.findViewById(R.id.deal);
        assertEquals(3, rows.getChildCount());
        // Each row reads deal id, button label and discount joined by spaces.
        String[] shown = {"701 Book Deal 46%", "702 Sold out 33%", "703 Deal in Process 48%"};
        for (int i = 0; i < 3; i++) {
            assertEquals(shown[i], text(rows.getChildAt(i), R.id.dealid) + " " + text(rows.getChildAt(i), R.id.dealbook)
                    + " " + text(rows.getChildAt(i), R.id.dealdiscount));
        }
        assertEquals(date, text(rows.getChildAt(0), R.id.dealdate));
        rows.getChildAt(0).findViewById(R.id.dealbook).performClick();

        Dealterms terms = Robolectric.buildActivity(Dealterms.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(terms.TermsandCond.getText().toString().contains("Usable Oneway Limit: 230 KM"));
        // The total 1575 is the 1500 deal fare plus 75.00 GST.
        assertEquals(" = 1575 /-", terms.dl_total.getText().toString());
        assertEquals(" = 75.00 /-", terms.dl_gstTotal.getText().toString());
        assertTrue(((TextView) ((ViewGroup) terms.findViewById(R.id.dl_tandc_layout)).getChildAt(2)).getText()
                .toString().contains("at least 4 hours ahead"));
        // The deal is two days ahead, so 07:30 clears the 4-hour limit.
        pick(terms, "07:30");
        terms.Dealbooking.performClick();

        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals("07:30", next.getStringExtra("PTime"));
        bookingdetails booking = Robolectric.buildActivity(bookingdetails.class, next).setup().get();
        assertEquals("Swift Dzire", text(booking.getWindow().getDecorView(), R.id.carname));
        assertEquals("1575", text(booking.getWindow().getDecorView(), R.id.displaypayment));
        assertEquals("1500.00", text(booking.getWindow().getDecorView(), R.id.basic));
        // The new user's empty wallet is refused before any booking is made.
        booking.Traveleraddress.setText("12 Ring Road, New Delhi");
        booking.CCRcash.performClick();
        PaymentTest.alert("You have Insufficient Balance in your Wallet");
    }

    @Test
    public void slotsEveryFiveMinutesAndFourHoursAheadToday() {
        LocalDate today = LocalDate.now();
        Dealterms terms = terms(today, "00:00", "23:55");
        Spinner slots = terms.DealTime;
        // 24 hours of 5-minute slots, 24 × 12 = 288, from 00:00 to 23:55.
        assertEquals(288, slots.getCount());
        assertEquals("00:00", slots.getItemAtPosition(0));
        assertEquals("00:05", slots.getItemAtPosition(1));
        assertEquals("23:55", slots.getItemAtPosition(287));
        // 08:30 to 12:00 inclusive gives 3.5 × 12 + 1 = 43 slots.
        assertEquals(43, terms(today, "08:30", "12:00").DealTime.getCount());

        // The limit is now + 4 hours; after 20:00 it lies past today's last slot.
        int now = LocalTime.now().toSecondOfDay() / 60;
        // The latest slot at or before now + 239 minutes, capped at 23:55, so it still lies before
        // the limit; e.g. at 10:00 (now = 600), 839 rounds down to 835, i.e. 13:55.
        int below = Math.min((now + 239) / 5 * 5, 1435);
        pick(terms, String.format("%02d:%02d", below / 60, below % 60));
        terms.Dealbooking.performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal shows this alert and starts no screen.
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Please select time after "));
        assertNull(shadowOf(terms).getNextStartedActivity());
        // now counts whole minutes, so the clock may be up to a minute later. Rounding now + 246
        // down to a multiple of 5 still gives at least now + 242, past the limit either way; at
        // 10:00 this is 845, i.e. 14:05.
        int above = (now + 246) / 5 * 5;
        // Past 23:55 there is no later slot today, so the accepted case is skipped.
        if (above <= 1435) {
            pick(terms, String.format("%02d:%02d", above / 60, above % 60));
            terms.Dealbooking.performClick();
            assertEquals("D", shadowOf(terms).getNextStartedActivity().getStringExtra("search"));
        }

        // The limit applies only to today, so midnight two days ahead is accepted.
        Dealterms later = terms(today.plusDays(2), "00:00", "23:55");
        pick(later, "00:00");
        later.Dealbooking.performClick();
        assertEquals("00:00", shadowOf(later).getNextStartedActivity().getStringExtra("PTime"));
        // A window sent as 12-hour text gives its slots too.
        assertEquals(49, terms(today.plusDays(2), "6:00 AM", "10:00 AM").DealTime.getCount());

        // At 21:xx the limit is 01:xx tomorrow, so even today's last slot is refused.
        TimeZone zone = ninePm();
        // The default zone is set back even when an assertion fails, so later tests see the real
        // clock.
        try {
            Dealterms evening = terms(LocalDate.now(), "00:00", "23:55");
            pick(evening, "23:55");
            evening.Dealbooking.performClick();
            assertNull(shadowOf(evening).getNextStartedActivity());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dealStatusesAndNoDeals() {
        String row = "{\"responseCode\":\"1\",\"vehicleName\":\"Swift Dzire\",\"vPhoto\":\"dzire.png\",\"dealFare\":\"1500\","
                + "\"basicFare\":\"2000\",\"travelDate\":\"5-1-2030\",\"serviceTaxAmount\":\"75.00\",\"totalAmount\":\"1575\","
                + "\"distance\":\"%s\",\"extKm\":\"11\",\"fromTimeNew\":\"06:00\",\"toTimeNew\":\"10:00\",\"VehicleCategory\":\"Sedan\",";
        // The four rows differ in distance, status and delaExpire: status 0, 1 and 2 give Book
        // Deal, Sold out and Deal in Process, and delaExpire 1 gives Expire Deal.
        String json = "[" + String.format(row, "230") + "\"dealId\":\"1\",\"status\":\"0\",\"delaExpire\":\"0\"},"
                + String.format(row, "240") + "\"dealId\":\"2\",\"status\":\"1\",\"delaExpire\":\"0\"},"
                + String.format(row, "250") + "\"dealId\":\"3\",\"status\":\"2\",\"delaExpire\":\"0\"},"
                + String.format(row, "260") + "\"dealId\":\"4\",\"status\":\"0\",\"delaExpire\":\"1\"}]";
        // The terms request never comes back, so a deal is booked before its terms are in.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // With the executor doing nothing, no background request runs, so the rows come only from
        // the JsonResponse extra.
        ccrdeal list = Robolectric.buildActivity(ccrdeal.class, new Intent(context, ccrdeal.class)
                .putExtra("JsonResponse", json).putExtra("PDate", "5-1-2030")).setup().get();
        ListView rows = list.findViewById(R.id.deal);
        String[] shown = {"Book Deal", "Sold out", "Deal in Process", "Expire Deal"};
        assertEquals(4, rows.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(shown[i], text(rows.getChildAt(i), R.id.dealbook));
            // Every row has deal fare 1500 against basic fare 2000, and 25% is the 500 difference
            // over 2000.
            assertEquals("25%", text(rows.getChildAt(i), R.id.dealdiscount));
        }
        for (int i = 1; i < 4; i++) {
            // Only the Book Deal row opens the terms screen; clicks on the other three start
            // nothing.
            rows.getChildAt(i).findViewById(R.id.dealbook).performClick();
            assertNull(shadowOf(list).getNextStartedActivity());
        }
        // Each deal hands its own distance on as the usable one-way limit.
        rows.getChildAt(0).findViewById(R.id.dealbook).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("230", next.getStringExtra("Approx"));
        // The terms never arrived, so the list hands on an empty JSON array.
        assertEquals("[]", next.getStringExtra("json_tc"));

        ccrdeal none = Robolectric.buildActivity(ccrdeal.class, new Intent(context, ccrdeal.class)
                .putExtra("JsonResponse", "[{\"responseCode\":\"0\",\"responseMessage\":\"No deals available\"}]")).setup().get();
        // A responseCode of "0" shows the no-data view instead of the list.
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_no_aprv_data).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.deal).getVisibility());
    }

    /** Dealterms for a deal on the given date with the given pickup window, as ccrdeal opens it. */
    private Dealterms terms(LocalDate on, String from, String to) {
        // Carries the extras Dealterms reads; PDate uses the same unpadded day-month-year form as
        // the date field.
        Intent intent = new Intent(context, Dealterms.class).putExtra("Name", "Swift Dzire").putExtra("Fare", "1400")
                .putExtra("Dealid", "704").putExtra("Tax", "70.00").putExtra("Totalamount", "1470.00")
                .putExtra("PDate", on.getDayOfMonth() + "-" + on.getMonthValue() + "-" + on.getYear())
                .putExtra("StartTime", from).putExtra("EndTime", to).putExtra("Approx", "230").putExtra("perkm", "11")
                .putExtra("search", "D").putExtra("json_tc", "[]");
        return Robolectric.buildActivity(Dealterms.class, intent).setup().get();
    }

    private static void pick(Dealterms terms, String slot) {
        Spinner slots = terms.DealTime;
        // Looks the slot up by its label, since positions shift with the window.
        for (int i = 0; i < slots.getCount(); i++) {
            if (slots.getItemAtPosition(i).equals(slot)) {
                slots.setSelection(i);
                // The selection reaches PTime through a listener run on the main looper, which
                // waitUntil idles.
                waitUntil(() -> slot.equals(terms.PTime));
                return;
            }
        }
        throw new AssertionError("no slot " + slot);
    }
}
