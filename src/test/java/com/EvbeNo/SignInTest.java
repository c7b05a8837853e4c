/*
 * Tests sign-in by one-time code on ccrlogin and OTPActivity against the test server. requestOtp
 * enters a number, asks for the code and opens the OTP screen that the app starts. The code is
 * then typed, or delivered as an SMS broadcast built by pdu. The outcome is checked in the MyPrefs
 * and UserSession preferences and by which activity is started next. Wrong codes and field checks
 * must leave the user signed out.
 */
package com.EvbeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sign in with the OTP the server sends, typed or read from the SMS. */
public class SignInTest extends AppTest {

    /** On ccrlogin: types the number, asks for the OTP and opens the OTP screen the app starts. */
    private OTPActivity requestOtp(Activity login, String mobile) {
        // The SMS permissions are granted so the OTP screen can listen for the incoming code
        // without a prompt.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        ((EditText) login.findViewById(R.id.ed_enter_mob)).setText(mobile);
        login.findViewById(R.id.btn_proceed).performClick();
        Intent in = started(login);
        // The OTP screen must receive the same number, as it signs in for it.
        assertEquals(mobile, in.getStringExtra("mobile"));
        return Robolectric.buildActivity(OTPActivity.class, in).setup().get();
    }

    private SharedPreferences prefs() {
        // Holds the signed-in user's uId, firstName and mobile.
        return context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void typedOtpSignsInAndOpensHome() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(ccrlogin.class, started(launcher)).setup().get();
        OTPActivity otp = requestOtp(login, "9876543210");
        ((EditText) otp.findViewById(R.id.ed_enter_otp)).setText(server.lastOtp("9876543210"));
        otp.findViewById(R.id.btn_signin_otp).performClick();
        Intent home = started(otp);
        assertEquals(Menuactivtiy.class.getName(), home.getComponent().getClassName());
        assertEquals("101", prefs().getString("uId", null));
        assertEquals("Asha Verma", prefs().getString("firstName", null));
        assertEquals("9876543210", prefs().getString("mobile", null));
        assertTrue(context.getSharedPreferences("UserSession", 0).getBoolean("IsUserLoggedIn", false));
        // Building the home screen makes sure it starts with the stored session.
        Robolectric.buildActivity(Menuactivtiy.class, home).setup();
        // The next start skips sign-in.
        assertEquals(Menuactivtiy.class.getName(), started(Robolectric.buildActivity(MainActivity.class).setup().get())
                .getComponent().getClassName());
    }

    @Test
    public void otpFromSmsSignsInNewUser() {
        // Pads the time-based part to nine digits after a leading 9; for example, a remainder of
        // 12345 gives 9000012345. This makes a ten-digit number unlikely to be known yet.
        String mobile = String.format("9%09d", System.currentTimeMillis() % 1000000000L);
        OTPActivity otp = requestOtp(Robolectric.buildActivity(ccrlogin.class).setup().get(), mobile);
        String code = server.lastOtp(mobile);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // SMS_RECEIVED carries raw PDUs under pdus with their encoding under format, as
        // SmsMessage.createFromPdu expects.
        sms.putExtra("pdus", new Object[] {pdu("Your OTP is " + code)});
        sms.putExtra("format", "3gpp");
        context.sendBroadcast(sms);
        // The broadcast alone fills the field and signs in, with no click.
        assertEquals(Menuactivtiy.class.getName(), started(otp).getComponent().getClassName());
        assertEquals(code, ((EditText) otp.findViewById(R.id.ed_enter_otp)).getText().toString());
        assertEquals(mobile, prefs().getString("mobile", null));
        // The default of 101 makes a missing uId fail too, so the new user must get its own stored
        // id.
        assertNotEquals("101", prefs().getString("uId", "101"));
    }

    @Test
    public void wrongOtpShowsServerMessage() {
        OTPActivity otp = requestOtp(Robolectric.buildActivity(ccrlogin.class).setup().get(), "9876543210");
        ((EditText) otp.findViewById(R.id.ed_enter_otp)).setText("0" + server.lastOtp("9876543210"));
        otp.findViewById(R.id.btn_signin_otp).performClick();
        // The progress dialog is an AlertDialog subclass, so waiting past it leaves the server's
        // message dialog as the latest.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("Invalid OTP, please try again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(otp.isFinishing());
        assertNull(prefs().getString("uId", null));
    }

    @Test
    public void fieldChecksAndBack() {
        Activity login = Robolectric.buildActivity(ccrlogin.class).setup().get();
        EditText mob = login.findViewById(R.id.ed_enter_mob);
        login.findViewById(R.id.btn_proceed).performClick();
        assertEquals("Please enter mobile number", mob.getError().toString());
        mob.setText("98765");
        login.findViewById(R.id.btn_proceed).performClick();
        assertEquals("Please enter valid mobile number", mob.getError().toString());
        // After idling, no dialog and no started activity show that neither bad number reached the
        // server.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());

        Intent in = new Intent(context, OTPActivity.class).putExtra("mobile", "9876543210");
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, in).setup().get();
        otp.findViewById(R.id.btn_signin_otp).performClick();
        assertEquals("Please enter OTP", ((EditText) otp.findViewById(R.id.ed_enter_otp)).getError().toString());
        // Back from the OTP screen starts ccrlogin again rather than only closing.
        otp.onBackPressed();
        assertEquals(ccrlogin.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
    }

    /** An SMS-DELIVER PDU (3GPP, no SMSC, UCS-2 text) as the radio hands it to SMS_RECEIVED. */
    private static byte[] pdu(String body) {
        // UTF_16BE gives two bytes per character, the size UCS-2 text takes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header's last byte is the body length in bytes; the (byte) cast keeps this right up
        // to 255.
        out.writeBytes(new byte[] {0, 4, 10, (byte) 0x81, 0x55, 0x55, 0x55, 0x10, 0x00, 0, 8,
                0x62, 0x10, 0x10, 0x01, 0x00, 0x00, 0x00, (byte) text.length});
        out.writeBytes(text);
        return out.toByteArray();
    }
}
