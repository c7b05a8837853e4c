/*
 * Saves a signed-in flag, name and email under fixed keys in the private preferences file
 * UserSession. The constructor opens the file and a single editor, and createUserLoginSession
 * writes all three values through that editor.
 */
package com.EvbeNo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's session in its own preferences file.
 */
public class UserSessionManager {

    private static final String PREFER_NAME = "UserSession";
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    public UserSessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void createUserLoginSession(String name, String email) {
        editor.putBoolean(IS_USER_LOGIN, true);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_EMAIL, email);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
