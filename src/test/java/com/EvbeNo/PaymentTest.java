/*
 * Tests the booking screen end to end against the test server that AppTest supplies. Most tests
 * reach bookingdetails through open, which runs a real search, picks its first car and presses
 * Book; direct instead builds the booking intent by hand with chosen search type and pickup date.
 * pay, coupon and alert drive the screen by clicks and then poll with waitUntil until the next
 * dialog, toast or activity appears. Results are checked on the screen and also on the server
 * through its wallet balance and its recorded BookingState.
 */
package com.EvbeNo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.PaymentGateway;
import server.BookingServer.BookingState;

/** bookingdetails checks the traveller, applies coupons, books and pays by wallet or card. */
public class PaymentTest extends AppTest {

    /**
     * Confirmation prompt every booking path shows; alert matches it exactly, so it must keep the
     * app's spelling.
     */
    static final String CONFIRM = "Are you sure to confirm Booking?";

    @Test
    public void walletPaymentConfirmsTheBookingAndTakesTheAmountFromTheWallet() throws IOException {
        // Balance is read before opening, so the final check measures only this booking's debit.
        int before = server.walletBalance("101");
        bookingdetails bd = open("101");
        assertEquals("1680", bd.displayamount.getText().toString());
        PaymentStatusActivity status = pay(bd, bd.CCRcash);
        String crn = status.tripid;
        assertEquals("Payment of Rs 1680 received; booking " + crn + " is confirmed", status.StatusMessage.getText().toString());
        assertEquals("CRN : " + crn, status.StatusCrn.getText().toString());
        assertEquals(before - 1680, server.walletBalance("101"));
        // The wallet booking is recorded with 1, the amount paid and "7"; the card bookings
        // further down carry "19" instead.
        assertEquals(new BookingState(1, 1680, "7"), server.booking(crn));
    }

    @Test
    public void unpaidCardPaymentLeavesTheBookingPending() throws IOException {
        // With PaymentGateway.paid left false, the gateway reports no payment, so the booking
        // stays at 0, 0.
        PaymentStatusActivity status = pay(open("101"), null);
        String crn = status.tripid;
        assertEquals("Payment not received; booking " + crn + " is pending", status.StatusMessage.getText().toString());
        assertEquals(new BookingState(0, 0, "19"), server.booking(crn));
    }

    @Test
    public void travellerDetailsAreCheckedBeforeBooking() throws IOException {
        bookingdetails bd = open("101");
        bd.Travname.setText("R2 D2");
        bd.CC.performClick();
        assertEquals("Enter Traveller Name", bd.Travname.getError().toString());
        bd.Travname.setText("Asha Verma");
        bd.Traveler_email.setText("asha@mail");
        bd.CC.performClick();
        assertEquals("Enter Valid Email address", bd.Traveler_email.getError().toString());
        bd.Traveler_email.setText("asha@mail.com");
        bd.Travelermobile.setText("98765");
        bd.CC.performClick();
        assertEquals("Enter Correct Mobile Number", bd.Travelermobile.getError().toString());
        bd.Travelermobile.setText("9876543210");
        bd.Traveleraddress.setText(" ");
        bd.CC.performClick();
        assertEquals("Enter valid Address", bd.Traveleraddress.getError().toString());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be null or one left from before; either is accepted as long as no
        // confirm prompt appeared while the address was blank.
        assertTrue(shown == null || !CONFIRM.equals(String.valueOf(shadowOf(shown).getMessage())));
        bd.Traveleraddress.setText("12 Hill Road, Mumbai");
        bd.CC.performClick();
        alert(CONFIRM);
    }

    @Test
    public void couponLowersTheFareUntilRemovedAndCountsOncePaid() throws IOException {
        // A fresh user is needed because a coupon counts once per user; 101 would already have it
        // used.
        String uId = freshUser("7000000091");
        bookingdetails bd = open(uId);
        coupon(bd, "SAVE10");
        // SAVE10 takes 10% of 1680, which is 168, off the basic 1600 to give 1432. The 5% that
        // turned 1600 into 1680 (80) then turns 1432 into 1504 (71.6, rounded).
        assertEquals("Code Applied You Got Discount of Rs 168", bd.CouponVisisbility.getText().toString());
        assertEquals("1432.00", bd.Basic.getText().toString());
        assertEquals("1504", bd.displayamount.getText().toString());
        bd.RemoveCouponcode.performClick();
        assertEquals("1600.00", bd.Basic.getText().toString());
        assertEquals("1680", bd.displayamount.getText().toString());
        coupon(bd, "SAVE99");
        assertEquals("Invalid Coupon Code", bd.CouponVisisbility.getText().toString());
        assertEquals("1680", bd.displayamount.getText().toString());

        coupon(bd, "SAVE10");
        // paid is static and shared by every test, so it is reset in finally even if an assertion
        // fails.
        PaymentGateway.paid = true;
        try {
            PaymentStatusActivity status = pay(bd, null);
            assertEquals(new BookingState(1, 1504, "19"), server.booking(status.tripid));
        } finally {
            PaymentGateway.paid = false;
        }
        // A new screen for the same user shows that the paid booking used up the coupon; the
        // amount stays at 1680.
        bookingdetails again = open(uId);
        coupon(again, "SAVE10");
        assertEquals("Code Already Applied ", again.CouponVisisbility.getText().toString());
        assertEquals("1680", again.displayamount.getText().toString());
    }

    @Test
    public void walletShortOfTheAmountIsRefused() throws IOException {
        bookingdetails bd = open(freshUser("7000000092"));
        bd.CCRcash.performClick();
        alert("You have Insufficient Balance in your Wallet");
    }

    @Test
    public void couponNeedsNoDeviceIdAndTheIdIsReadOnceAllowed() {
        // On the direct path the basic is 1000, so SAVE10 gives Rs 100, and it works before any
        // device id is read.
        bookingdetails bd = direct("101", "L", LocalDate.now().plusDays(1));
        coupon(bd, "SAVE10");
        assertEquals("Code Applied You Got Discount of Rs 100", bd.CouponVisisbility.getText().toString());
        // The user allows all that is asked; the device gives its id only if phone state is among it.
        String[] asked = shadowOf(bd).getLastRequestedPermission().requestedPermissions;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setReadPhoneStatePermission(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // new int[n] is all zeros, which equals PERMISSION_GRANTED, so every asked permission
        // reads as granted under request code 2.
        bd.onRequestPermissionsResult(2, asked, new int[asked.length]);
        assertEquals("356938035643809", bd.imei);
    }

    @Test
    public void failedWalletRequestsAreReported() {
        bookingdetails bd = direct("101", "L", LocalDate.now().plusDays(1));
        // DOWN is set before the first click, so the wallet balance request itself fails.
        bd.Url = DOWN;
        bd.CCRcash.performClick();
        waitUntil(() -> !bd.progressDialog.isShowing());
        assertEquals("Slow internet connection", ShadowToast.getTextOfLatestToast());
        // Each search type books by its own route, so each must report a failed request.
        for (String search : new String[] {"L", "T", "R", "D"}) {
            bookingdetails each = direct("101", search, LocalDate.now().plusDays(2));
            each.CCRcash.performClick();
            AlertDialog confirm = alert(CONFIRM);
            // Switching the URL only after the prompt appears lets the balance check pass; only
            // the booking request fails.
            each.Url = DOWN;
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> !each.dialog.isShowing());
            // The search letter is the assertion message, naming the route that failed.
            assertEquals(search, "Server Error", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void dealTotalIsCheckedAgainstTheWalletAndALatePickupIsRefused() throws IOException {
        // A total with paise (1050.00) is still weighed against the empty wallet.
        direct(freshUser("7000000095"), "D", LocalDate.now().plusDays(2)).CCRcash.performClick();
        alert("You have Insufficient Balance in your Wallet");
        // The server refuses yesterday's pickup (reference 0), by card and by wallet.
        for (boolean card : new boolean[] {true, false}) {
            // A pickup one day back is in the past; both card and wallet must be refused by the
            // server.
            bookingdetails bd = direct("101", "D", LocalDate.now().minusDays(1));
            (card ? bd.CC : bd.CCRcash).performClick();
            alert(CONFIRM).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Select Time After 4 hours from Current Time", ShadowToast.getTextOfLatestToast());
            // Clearing the toast keeps the next loop's waitUntil from passing on this toast.
            ShadowToast.reset();
        }
    }

    /**
     * bookingdetails opened straight, as search_booking (L, T, R: a full-fare Swift Dzire in Mumbai) or Dealterms
     * (D: deal 704) opens it; 1000 + 50 tax, the deal's total with paise.
     */
    bookingdetails direct(String uId, String search, LocalDate on) {
        signIn(uId, 0);
        // Day and month carry no leading zero, as the screens pass them.
        String date = on.format(DateTimeFormatter.ofPattern("d-M-yyyy"));
        Intent in = new Intent(context, bookingdetails.class).putExtra("search", search).putExtra("Name", "Swift Dzire")
                .putExtra("triptype", "2").putExtra("tripRoot", "4").putExtra("City", "Mumbai").putExtra("Dropcity", "Pune")
                .putExtra("PickLocation", "Airport").putExtra("DropLocation", "Vashi").putExtra("day", "1").putExtra("Cars", "1")
                .putExtra("PDate", date).putExtra("endate", date).putExtra("PTime", "10:30AM").putExtra("mode", "Full")
                .putExtra("Basic", "1000").putExtra("basic", "1000").putExtra("Tax", "50").putExtra("Taxper", "5")
                .putExtra("Total", "1050").putExtra("Advance", "1050").putExtra("BookAmount", "1050")
                .putExtra("Fare", "1000").putExtra("Dealid", "704").putExtra("Totalamount", "1050.00");
        // setup runs the full lifecycle, so the screen is built and shown before it returns.
        bookingdetails bd = Robolectric.buildActivity(bookingdetails.class, in).setup().get();
        // The intent carries no address, and the booking check refuses a blank one.
        bd.Traveleraddress.setText("12 Hill Road, Mumbai");
        return bd;
    }

    /** A Local search (Mumbai, full day, tomorrow) as Local sends it; its first car booked through search_booking. */
    bookingdetails open(String uId) throws IOException {
        // Granting these up front keeps any permission prompt from stopping the flow.
        signIn(uId, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        String date = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("d-M-yyyy"));
        // The live search answer is passed in as JsonResponse, so the list shows what the server
        // offers for tomorrow.
        String json = get("/vehiclesearchresultapp/?tripTypeOption=4&sourceCity=Mumbai&travelDate=" + date
                + "&pTime=10:30AM&travelTypeOption=2&days=1");
        Intent in = new Intent(context, search.class).putExtra("triptype", "2").putExtra("tripRoot", "4")
                .putExtra("pickCityName", "Mumbai").putExtra("day", "1").putExtra("travelDate", date)
                .putExtra("enddate", date).putExtra("Time", "10:30AM").putExtra("search", "L").putExtra("JsonResponse", json);
        search s = Robolectric.buildActivity(search.class, in).setup().get();
        ListView list = s.list;
        // Rows exist only once the ListView is laid out; populateItems forces that, so child 0 can
        // be clicked.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.book_now).performClick();
        search_booking sb = Robolectric.buildActivity(search_booking.class, shadowOf(s).getNextStartedActivity()).setup().get();
        // Work queued on the main thread by search_booking must finish before Book is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        sb.Book.performClick();
        bookingdetails bd = Robolectric.buildActivity(bookingdetails.class, shadowOf(sb).getNextStartedActivity()).setup().get();
        bd.Traveleraddress.setText("12 Hill Road, Mumbai");
        return bd;
    }

    /**
     * Applying a code is a server request; the progress dialog closing marks its end.
     */
    static void coupon(bookingdetails bd, String code) {
        bd.Coupponcode.setText(code);
        bd.Applycoupon.performClick();
        waitUntil(() -> !bd.progressDialog.isShowing());
    }

    /** Pays from the wallet (option ccrcash) or, option null, by card through the gateway; returns the shown result. */
    static PaymentStatusActivity pay(bookingdetails bd, View option) {
        (option == null ? bd.CC : option).performClick();
        // Confirming starts the next activity, which started reads from bd.
        alert(CONFIRM).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = started(bd);
        if (option == null) {
            assertEquals(InstamojoBookingActivity.class.getName(), next.getComponent().getClassName());
            // The card route passes through the gateway activity, whose own started intent carries
            // on to the status screen.
            next = started(Robolectric.buildActivity(InstamojoBookingActivity.class, next).setup().get());
        }
        PaymentStatusActivity status = Robolectric.buildActivity(PaymentStatusActivity.class, next).setup().get();
        // The status text is filled only after a server answer, so an empty message means not yet
        // ready.
        waitUntil(() -> status.StatusMessage.getText().length() > 0);
        return status;
    }

    /** Waits for the alert showing this message. */
    static AlertDialog alert(String message) {
        // Polls until the newest dialog is showing with this exact text. String.valueOf turns a
        // null message into "null", so it never matches.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
