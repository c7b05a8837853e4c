package com.EvbeNo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Launcher. Opens the home when a user id is stored (OTPActivity stores it after sign-in),
 * otherwise the sign-in screen. The city lists are shared by the search screens.
 */
public class MainActivity extends AppCompatActivity {

    public static ArrayList<String> source_city = new ArrayList<String>();
    public static ArrayList<String> destination_city = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedpreferences = getSharedPreferences(OTPActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        Intent in;
        if (sharedpreferences.contains(OTPActivity.Tag_uid)) {
            in = new Intent(MainActivity.this, Menuactivtiy.class);
        } else {
            in = new Intent(MainActivity.this, ccrlogin.class);
        }
        startActivity(in);
        finish();
    }
}
