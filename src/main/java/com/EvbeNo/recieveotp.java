package com.EvbeNo;

import android.app.Activity;
import android.os.Bundle;

public class recieveotp extends Activity {
    /**
     * Holds the "key" extra, and is null when the intent lacks it.
     */
    String msg;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is only available once the activity is attached
        msg = getIntent().getStringExtra("key");
    }

}
