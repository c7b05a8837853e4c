package com.EvbeNo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher opens the sign-in screen, or the home when a user is signed in. */
public class StartTest extends AppTest {

    private String started() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(true, launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedOutOpensSignIn() {
        assertEquals(ccrlogin.class.getName(), started());
    }

    @Test
    public void signedInOpensHome() {
        signIn("101", 5000);
        assertEquals(Menuactivtiy.class.getName(), started());
    }
}
