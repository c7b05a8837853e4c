package com.EvbeNo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BookingServer;

/**
 * Base of the tests: the stand-in booking server on the port of the app's base-URL setting, a
 * signed-in user, and waiting for the app's background requests to come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static BookingServer server;

    /** A port where nothing answers. */
    static final String DOWN = "http://127.0.0.1:1";

    Context context;

    @Before
    public void startServer() {
        context = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = BookingServer.start(URI.create(context.getString(R.string.base_url)).getPort());
        }
    }

    /** Writes the prefs that OTPActivity writes after a sign-in. */
    void signIn(String uId, int balance) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("uId", uId).putString("firstName", "Test").putInt("balance", balance)
                .putString("email", "test@example.com").putString("mobile", "9876543210").apply();
    }

    /** Signs a new mobile number in at the server; returns its uId. */
    String freshUser(String mobile) throws IOException {
        get("/sendotp/?mobile=" + mobile);
        return get("/otplogin/?mobile=" + mobile + "&otp=" + server.lastOtp(mobile)).replaceAll(".*\"uId\":\"(\\d+)\".*", "$1");
    }

    /** The stand-in server's answer to a call, as the app would get it. */
    String get(String path) throws IOException {
        try (InputStream in = new URL(context.getString(R.string.base_url) + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The next screen the activity starts, once its background work has started it; a permission
     * request (no component) that the activity starts first is not taken for it.
     */
    static Intent started(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
                && shadowOf(activity).peekNextStartedActivity().getComponent() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Makes the default time zone one where it is now 21:xx, so four hours ahead is past midnight;
     * returns the zone it replaces, for the test to set back.
     */
    static TimeZone ninePm() {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (45 - utcHour) % 24 + ":00"));
        return zone;
    }
}
