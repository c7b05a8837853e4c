/*
 * Drives the My Bookings and Cancellations tabs of MenuOption2Activity, plus the details and
 * cancellation screens, against the test server inherited from AppTest. Each test signs user 101
 * in and books trips by calling the same endpoints the app calls. It then builds the activity,
 * finds its fragments and waits with waitUntil for their background loads. Checks cover the texts
 * on screen and the server's own records, such as booking status and wallet balance. Some tests
 * swap a screen's Url field for a one-reply server made by serve, or for a path the server lacks,
 * to feed it crafted or failing replies.
 */
package com.EvbeNo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * My Bookings list -> details -> cancellation, and the Cancellations tab. Bookings
 * are made for the seeded user 101 (a new user has no wallet money), so wallet checks are relative.
 */
public class MyBookingsTest extends AppTest {

    /**
     * Trip params for a local trip in New Delhi. The tests book it for 945, and the details screen
     * then shows it as Local - Half Day with a 945.00 total.
     */
    static final String LOCAL = "tripType=2&tripRoot=5&pickupCity=New+Delhi&DropCity=New+Delhi&vehicleName=Tata+Indica";
    /** Round trip Mumbai - Navi Mumbai, paid as the 20% advance. */
    static final String OUTSTATION = "tripType=1&tripRoot=1&pickupCity=Mumbai&dropCity=Navi+Mumbai&vehicleName=Tata+Indica";

    /**
     * Books three trips: a paid local one, a paid outstation one and an unpaid local one. Checks
     * how the list labels them and what each details screen shows, then cancels the local one from
     * its details and follows the refund into the wallet.
     */
    @Test
    public void listDetailsAndCancelFromDetails() throws Exception {
        signIn("101", 5000);
        // Mode "7" with paid true also reports the payment, so the server marks the booking
        // Confirmed.
        String local = book(LOCAL, "945", "7", true);
        String outstation = book(OUTSTATION, "525", "7", true);
        // With paid false no payment status is sent, so this booking is still Pending in the list.
        String pending = book(LOCAL, "945", "7", false);
        MenuOption2Activity menu = Robolectric.buildActivity(MenuOption2Activity.class).setup().get();
        MyBooking bookings = fragment(menu, MyBooking.class);
        // The list fills in the background; row returns null until the adapter holds this CRN.
        waitUntil(() -> row(bookings, local) != null);
        assertEquals("Local-Half Day", text(row(bookings, local), R.id.traveltype));
        assertEquals("Confirmed", text(row(bookings, outstation), R.id.status));
        assertEquals("Pending", text(row(bookings, pending), R.id.status));
        // A Pending row's tap must start no activity, so there is no details screen to open for
        // it.
        row(bookings, pending).findViewById(R.id.booking_layout).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());

        // details taps the row and waits until the new screen shows this CRN, so its fields are
        // loaded when it returns.
        MyBookingDetails os = details(menu, bookings, outstation);
        shows("Outstation - Round Trip", os.txt_travelType);
        shows("Mumbai - Navi Mumbai - Mumbai", os.txt_travelRoute);
        // Worked through: 250 km at 9 per km is 2250, and the driver adds 250, giving 2500. With 5
        // % on top the total is 2625, 525 is 20 % of that and 2100 is left to pay.
        shows("9 * 250 = ₹ 2250.0", os.txt_os_perKm);
        shows("250 * 1 Day(s) = 250", os.txt_os_driverCharges);
        shows("2625.00", os.txt_os_totalFare);
        shows("525", os.txt_os_paidAmnt);
        shows("2100.00", os.txt_os_balanceAmnt);
        assertEquals(View.VISIBLE, os.Outstation_layout.getVisibility());
        MyBookingDetails lc = details(menu, bookings, local);
        shows("Local - Half Day", lc.txt_travelType);
        shows("945.00", lc.txt_lc_total);
        shows("Minimum charged hours 4 Hour(s)", lc.txt_lc_minHrs);
        assertEquals(View.VISIBLE, lc.Local_layout.getVisibility());
        // 500001 is not booked here; the server already holds it as a completed booking, so its
        // details show a driver and offer no cancel button.
        MyBookingDetails done = details(menu, bookings, "500001");
        shows("Suresh Patil", done.txt_driverName);
        assertEquals(View.GONE, done.btn_cancel.getVisibility());

        lc.btn_cancel.performClick();
        // The cancel button starts BookingCancellation; the screen is built from that started
        // intent, so it gets the extras the app sent.
        BookingCancellation cancel = Robolectric.buildActivity(BookingCancellation.class, shadowOf(lc).getNextStartedActivity()).setup().get();
        waitUntil(() -> cancel.RefundAmount.getText().length() > 0);
        shows("945", cancel.Paiduseramount);
        shows("100", cancel.cancelcharge); // 10% of what was paid, at least 100, three days ahead
        // 945 paid minus the 100 charge.
        shows("845", cancel.RefundAmount);
        assertEquals(2, cancel.list.getAdapter().getCount());
        // Read after the booking was paid and just before cancelling, so the only change still to
        // come is the refund.
        int wallet = server.walletBalance("101");
        pick(cancel.cancelreason, "Got better deal");
        cancel.Cancellationsdetails.performClick();
        // Waits past the progress dialog to the result alert.
        AlertDialog cancelled = alert();
        assertEquals("Your Booking has been Cancelled", shadowOf(cancelled).getMessage().toString());
        cancelled.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Menuactivtiy.class.getName(), started(cancel).getComponent().getClassName());
        // 2 is the status the lookup test below treats as cancelled.
        assertEquals(2, server.booking(local).status());
        assertEquals(wallet + 845, server.walletBalance("101"));

        // A new activity loads the list again from the server, so the row shows the stored status
        // rather than anything left over from before.
        MenuOption2Activity again = Robolectric.buildActivity(MenuOption2Activity.class).setup().get();
        MyBooking after = fragment(again, MyBooking.class);
        waitUntil(() -> row(after, local) != null);
        assertEquals("Cancelled", text(row(after, local), R.id.status));
    }

    /**
     * Cancels through the Cancellations tab. The CRN is picked from the tab's dropdown, and the
     * refund terms are asked for before sending.
     */
    @Test
    public void cancellationTab() throws Exception {
        signIn("101", 5000);
        String outstation = book(OUTSTATION, "525", "7", true);
        MenuOption2Activity menu = Robolectric.buildActivity(MenuOption2Activity.class).setup().get();
        Cancellations tab = fragment(menu, Cancellations.class);
        // The dropdown has no adapter until the user's CRN list has arrived.
        waitUntil(() -> tab.Bookingcancel.getAdapter() != null);
        pick(tab.Bookingcancel, outstation);
        tab.Requestcancel.performClick();
        waitUntil(() -> tab.RefundAmount.getText().length() > 0);
        shows("Mumbai", tab.pickupcity);
        // The total here is the fare before the 5 %, i.e. the 2500 that makes 2625 on the details
        // screen.
        shows("2500.00", tab.Totalfare);
        shows("525", tab.Paiduseramount);
        // 10 % of 525 is 52.5, below the minimum, so 100 is charged; 525 - 100 = 425.
        shows("100", tab.cancelcharge);
        shows("425", tab.RefundAmount);
        int wallet = server.walletBalance("101");
        pick(tab.cancelreason, "Other reason");
        // Only "Other reason" shows the free-text field.
        assertEquals(View.VISIBLE, tab.ed_OtherRsn.getVisibility());
        tab.ed_OtherRsn.setText("Flight rescheduled");
        tab.Cancellationsdetails.performClick();
        AlertDialog done = alert();
        assertEquals("Your Booking has been Cancelled", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tab lives in menu, so the activity after OK is started from menu, not from a
        // cancellation screen.
        assertEquals(Menuactivtiy.class.getName(), started(menu).getComponent().getClassName());
        assertEquals(2, server.booking(outstation).status());
        assertEquals(wallet + 425, server.walletBalance("101"));
    }

    /**
     * Looks up CRNs whose server status differs and checks how the tab answers each one. The card
     * booking is cancelled straight through the server's cancellation endpoint first.
     */
    @Test
    public void lookUpCodes() throws Exception {
        signIn("101", 5000);
        // Mode "19" with paid true reports a transaction id, so the booking counts as paid by
        // card.
        String card = book(LOCAL, "945", "19", true);
        get("/cancellation/?crnNo=" + card + "&uId=101&remark=Trip+cancelled");
        MenuOption2Activity menu = Robolectric.buildActivity(MenuOption2Activity.class).setup().get();
        Cancellations tab = fragment(menu, Cancellations.class);
        // Waits for the tab's own CRN list to finish, so its dialog is not the one lookUp waits
        // on.
        waitUntil(() -> !tab.dialog.isShowing());
        lookUp(tab, "500002"); // 3: cancelled and refunded: the refund's details pop up
        PopupWindow refund = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // 956 is 10 % of 9555 (955.5) rounded up; 9555 - 956 = 8599.
        assertEquals("9555", text(refund.getContentView(), R.id.paidamt));
        assertEquals("956", text(refund.getContentView(), R.id.deduct));
        assertEquals("8599", text(refund.getContentView(), R.id.refund));
        lookUp(tab, card); // 2: cancelled, the card refund is on its way
        // The answer arrives after lookUp returns and is set as the CRN field's error, hence the
        // wait.
        waitUntil(() -> "Your Booking already cancelled and amount will be refunded in 7 Days".equals(String.valueOf(tab.Bookingcancel.getError())));
        lookUp(tab, "500001"); // 4: completed
        waitUntil(() -> "Your cancellations Time is over".equals(String.valueOf(tab.Bookingcancel.getError())));
        // A CRN the server does not know.
        lookUp(tab, "999999"); // 5
        waitUntil(() -> "CRN Number does not exist".equals(String.valueOf(tab.Bookingcancel.getError())));
        // Looking codes up changes nothing on the server.
        assertEquals(2, server.booking(card).status());
    }

    /** No request goes out without a CRN to look up, a reason, or, for "Other reason", its text. */
    @Test
    public void reasonChecks() {
        // None of these checks needs an answer from the server, so no booking is made.
        signIn("101", 5000);
        MenuOption2Activity menu = Robolectric.buildActivity(MenuOption2Activity.class).setup().get();
        Cancellations tab = fragment(menu, Cancellations.class);
        waitUntil(() -> !tab.dialog.isShowing());
        // Pressed with an empty CRN field.
        tab.Requestcancel.performClick();
        assertEquals("Enter CRN Number", tab.Bookingcancel.getError().toString());
        tab.Bookingcancel.setText("500001");
        // A CRN is given but no reason is chosen.
        tab.Cancellationsdetails.performClick();
        assertEquals("Please select reason", tab.cancelreason.getError().toString());
        pick(tab.cancelreason, "Other reason");
        assertTrue(tab.ed_OtherRsn.isEnabled());
        // "Other reason" chosen, but its text field is still empty.
        tab.Cancellationsdetails.performClick();
        assertEquals("Please enter reason", tab.ed_OtherRsn.getError().toString());
        // Switching to a fixed reason both hides and disables the text field, so the field's old
        // text is not sent.
        pick(tab.cancelreason, "Trip cancelled");
        assertEquals(View.GONE, tab.ed_OtherRsn.getVisibility());
        assertFalse(tab.ed_OtherRsn.isEnabled());
    }

    /** A refunded booking opened from its details: the refund pops up over the cancellation screen. */
    @Test
    public void refundPopupOnCancellationScreen() {
        signIn("101", 5000);
        // 500002 is the seeded booking that the lookup test treats as cancelled and refunded.
        Intent open = new Intent(context, BookingCancellation.class).putExtra("refNo", "500002");
        BookingCancellation cancel = Robolectric.buildActivity(BookingCancellation.class, open).setup().get();
        // The popup is shown once the screen's own lookup finishes and its dialog closes.
        waitUntil(() -> !cancel.dialog.isShowing());
        PopupWindow refund = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("8599", text(refund.getContentView(), R.id.refund));
        // a popup needs the token of the window it shows over
        assertNotNull(((WindowManager.LayoutParams) refund.getContentView().getRootView().getLayoutParams()).token);
    }

    /** Codes without their own label show as "Other", also in a row view that showed "Pending". */
    @Test
    public void otherStatuses() throws Exception {
        // Serves a crafted list with status codes 0, 9 and 5 and checks the labels and the reuse
        // of row views.
        signIn("101", 5000);
        MenuOption2Activity menu = Robolectric.buildActivity(MenuOption2Activity.class).setup().get();
        MyBooking bookings = fragment(menu, MyBooking.class);
        // Waits for the fragment's first load, so it cannot overwrite the served list after
        // getData below.
        waitUntil(() -> !bookings.progressDialog.isShowing());
        // One row of the list reply; %s is the CRN and %d the numeric status.
        String row = "{\"refNo\":\"%s\",\"ctname\":\"Pune\",\"tDate\":\"1-1-2030\",\"pickupTime\":\"9:00AM\","
                + "\"tariffName\":\"Local\",\"tariffSubName\":\"Full Day\",\"vehicleName\":\"Tata Indica\",\"status\":%d}";
        // Url points at a one-reply server, so getData reads this list instead of the real one.
        bookings.Url = serve("{\"result\":[" + String.format(row, "700000", 0) + "," + String.format(row, "700009", 9) + ","
                + String.format(row, "700005", 5) + "]}");
        bookings.getData();
        waitUntil(() -> row(bookings, "700005") != null);
        assertEquals("Other", text(row(bookings, "700005"), R.id.status));
        ListView list = bookings.list;
        // Counting from the end reaches the three served rows whatever the list held before: count
        // - 3 is 700000 (status 0, shown Pending) and count - 2 is 700009 (status 9).
        View recycled = list.getAdapter().getView(list.getAdapter().getCount() - 3, null, list);
        assertEquals("Pending", text(recycled, R.id.status));
        // Passing the Pending view as convertView makes the adapter reuse it for the status-9 row.
        // The text must then change to Other, not keep Pending.
        list.getAdapter().getView(list.getAdapter().getCount() - 2, recycled, list);
        assertEquals("Other", text(recycled, R.id.status));
        recycled.findViewById(R.id.booking_layout).performClick();
        // The reused view's click must open the row it now shows, 700009, under the "refno" extra.
        assertEquals("700009", shadowOf(menu).getNextStartedActivity().getStringExtra("refno"));
    }

    /** Both tabs list each booking once after their views are made again. */
    @Test
    public void viewsMadeAgain() throws Exception {
        // Checks that both tabs list each booking once after their views are made again.
        signIn("101", 5000);
        String crn = book(LOCAL, "945", "7", true);
        MenuOption2Activity menu = Robolectric.buildActivity(MenuOption2Activity.class).setup().get();
        MyBooking bookings = fragment(menu, MyBooking.class);
        Cancellations tab = fragment(menu, Cancellations.class);
        // Both tabs must have loaded before their counts are taken.
        waitUntil(() -> row(bookings, crn) != null && tab.Bookingcancel.getAdapter() != null);
        int rows = bookings.list.getAdapter().getCount(), crns = tab.Bookingcancel.getAdapter().getCount();
        // Detaching and attaching destroys and remakes the fragments' views, which runs their
        // loading code again.
        menu.getSupportFragmentManager().beginTransaction().detach(bookings).detach(tab).commitNow();
        menu.getSupportFragmentManager().beginTransaction().attach(bookings).attach(tab).commitNow();
        waitUntil(() -> row(bookings, crn) != null && !tab.dialog.isShowing());
        // Equal counts mean the second load replaced the rows instead of appending to them.
        assertEquals(rows, bookings.list.getAdapter().getCount());
        assertEquals(crns, tab.Bookingcancel.getAdapter().getCount());
    }

    /** Leaving My Bookings before its lists arrive. */
    @Test
    public void leaveBeforeLoaded() {
        signIn("101", 5000);
        // AsyncTasks queue on this executor and run only on runAll, so the requests can be held
        // back until after the activity is gone.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        ActivityController<MenuOption2Activity> open = Robolectric.buildActivity(MenuOption2Activity.class).setup();
        MyBooking bookings = fragment(open.get(), MyBooking.class);
        Cancellations tab = fragment(open.get(), Cancellations.class);
        // Tears the activity down while both list requests are still queued.
        open.pause().stop().destroy();
        // The replies are handled with the activity already destroyed.
        requests.runAll();
        // Both fragments still store their replies, and nothing thrown on the way fails the test.
        waitUntil(() -> bookings.myJSON != null && tab.myJson != null);
    }

    /** A list request that gets no answer, and a cancel request the server refuses. */
    @Test
    public void failedRequests() throws Exception {
        // A list request that gets no answer, and a cancel request the server refuses.
        signIn("101", 5000);
        String crn = book(LOCAL, "945", "7", true);
        MenuOption2Activity menu = Robolectric.buildActivity(MenuOption2Activity.class).setup().get();
        MyBooking bookings = fragment(menu, MyBooking.class);
        waitUntil(() -> !bookings.progressDialog.isShowing());
        // DOWN comes from AppTest and is used as an address that gives no answer.
        bookings.Url = DOWN;
        bookings.getData();
        // The progress dialog must close even though the request failed.
        waitUntil(() -> !bookings.progressDialog.isShowing());

        Cancellations tab = fragment(menu, Cancellations.class);
        lookUp(tab, crn);
        pick(tab.cancelreason, "Trip cancelled");
        // A path the server lacks makes the cancel request fail.
        tab.Url += "/missing";
        tab.Cancellationsdetails.performClick();
        waitUntil(() -> !tab.dialog1.isShowing());
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        // The refused request leaves the booking at its booked status.
        assertEquals(1, server.booking(crn).status());
    }

    /** Replies spread over several lines, as a server that indents its JSON sends them. */
    @Test
    public void repliesOverLines() throws Exception {
        // Replies spread over several lines, as a server that indents its JSON sends them.
        signIn("101", 5000);
        String crn = book(LOCAL, "945", "7", true);
        String other = book(LOCAL, "945", "7", true);
        // Both raw replies are fetched while user 101 is signed in and owns the bookings.
        String refNos = get("/confirmbookingdata/?uID=101");
        String terms = get("/cancellation/?crnNo=" + crn + "&uId=101&remark=");
        // A fresh user has no bookings, so any of these CRNs in the tab can only come from the
        // served reply.
        signIn(freshUser("9800000018"), 0);
        MenuOption2Activity menu = Robolectric.buildActivity(MenuOption2Activity.class).setup().get();
        Cancellations tab = fragment(menu, Cancellations.class);
        waitUntil(() -> !tab.dialog.isShowing());
        // Puts a line break before each key after the first and between the array's objects.
        tab.Url = serve(refNos.replace(",\"", ",\n\"").replace("},{", "},\n{"));
        tab.getAllRefNo();
        waitUntil(() -> !tab.dialog.isShowing());
        // Both CRNs must survive the line breaks.
        assertTrue(tab.refNo_list.contains(crn) && tab.refNo_list.contains(other));
        tab.Url = serve(terms.replace(",\"", ",\n\""));
        lookUp(tab, crn);
        // The refund, 945 - 100, is still read from the multi-line terms.
        shows("845", tab.RefundAmount);
        assertEquals(2, tab.list.getAdapter().getCount());
    }

    /** An outstation booking whose driver charge per day has paise. */
    @Test
    public void driverChargeWithPaise() throws Exception {
        // An outstation booking whose driver charge per day has paise.
        signIn("101", 5000);
        String outstation = book(OUTSTATION, "525", "7", true);
        MenuOption2Activity menu = Robolectric.buildActivity(MenuOption2Activity.class).setup().get();
        MyBooking bookings = fragment(menu, MyBooking.class);
        waitUntil(() -> row(bookings, outstation) != null);
        MyBookingDetails os = details(menu, bookings, outstation);
        // The real details reply with the driver charge changed from "250" to "250.50".
        os.Url = serve(get("/bookingdetails/?bid=" + outstation).replace("\"driverTotalCharges\":\"250\"", "\"driverTotalCharges\":\"250.50\""));
        os.getBookingDetails();
        waitUntil(() -> !os.progressDialog.isShowing());
        // The CRN being shown means the whole reply was handled, paise and all.
        shows(outstation, os.txt_crnNo);
    }

    /** A server on a free port that answers every request with this body; returns its base URL. */
    static String serve(String body) throws IOException {
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // The length sent is the UTF-8 byte count, which differs from the char count when the
            // body has non-ASCII text such as ₹.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            // Closing the exchange ends the response so the client stops reading.
            ex.close();
        });
        http.start();
        // The port is read back from the bound address, since 0 was asked for.
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Enters a CRN, presses the request button and returns once the lookup's dialog has closed.
     */
    static void lookUp(Cancellations tab, String crn) {
        tab.Bookingcancel.setText(crn);
        tab.Requestcancel.performClick();
        waitUntil(() -> !tab.dialog.isShowing());
    }

    /** Taps the booking's row in the list and opens the details screen it starts, once loaded. */
    static MyBookingDetails details(MenuOption2Activity menu, MyBooking bookings, String crn) {
        // Rows are made with a null convertView, so this view is a new one. Its tap still starts
        // the details activity for that CRN.
        row(bookings, crn).findViewById(R.id.booking_layout).performClick();
        MyBookingDetails d = Robolectric.buildActivity(MyBookingDetails.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        waitUntil(() -> d.txt_crnNo.getText().toString().equals(crn));
        return d;
    }

    /**
     * Books for user 101 with the params bookingdetails sends (trip: its trip, city and car params) and,
     * when paid, reports the payment as PaymentStatusActivity does ("7" wallet; "19" card with the
     * gateway's transaction id).
     */
    String book(String trip, String amount, String mode, boolean paid) throws Exception {
        String date = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("d-M-yyyy"));
        String crn = new JSONObject(get("/bookingRequestNew/?uniqueRefNo=101&guestName=Asha&guestMobileNo=9876543210"
                + "&guestMailId=asha%40example.com&guestCountry=India&" + trip + "&pickUpaddress=12+Hill+Road&travelDate=" + date
                + "&pickupTime=9:00AM&cars=1&days=1&paidAmount=" + amount + "&paymentMode=" + mode
                + "&couponId=&couponValue=&ctype=&agentCode=")).getString("reference");
        if (paid) {
            get("/paymentstatus/?tripid=" + crn + "&uId=101&paidAmount=" + amount + "&paymentMode=" + mode
                    + "&transactionId=" + (mode.equals("19") ? "MOJO" + crn : "") + "&couponId=&couponValue=&abcId=");
        }
        return crn;
    }

    /**
     * Returns the first fragment of that type in the menu, or fails the test if there is none.
     */
    static <T extends Fragment> T fragment(MenuOption2Activity menu, Class<T> type) {
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getName());
    }

    /** The list row the user sees for this CRN, or null. */
    static View row(MyBooking fragment, String crn) {
        ListView list = fragment.list;
        // A list with no adapter yet counts as having no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built with a null convertView, which gives the view for position i as
            // the adapter makes it from scratch.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.refno).equals(crn)) {
                return row;
            }
        }
        return null;
    }

    /** Taps the field and then the item in its dropdown. */
    static void pick(AutoCompleteTextView field, String item) {
        // Opening the dropdown creates the popup whose list is read next.
        field.showDropDown();
        ListView drop = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        for (int i = 0; i < drop.getCount(); i++) {
            if (item.equals(drop.getItemAtPosition(i))) {
                // performItemClick runs the field's item listener as a tap would, so the choice is
                // applied as well as shown.
                drop.performItemClick(drop.getAdapter().getView(i, null, drop), i, i);
                return;
            }
        }
        // Fails when the item is not offered.
        fail("no " + item);
    }

    /**
     * Compares the field's text as a plain string.
     */
    static void shows(String expected, TextView v) {
        assertEquals(expected, v.getText().toString());
    }

    /** The latest alert that is not a progress dialog, once it shows. */
    static AlertDialog alert() {
        // ProgressDialog extends AlertDialog, so the loading dialog has to be skipped to reach the
        // result alert.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
