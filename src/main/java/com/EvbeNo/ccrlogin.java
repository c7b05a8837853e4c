/*
 * Validates a typed mobile number, checks connectivity, then requests an OTP in a background task.
 * When the reply's code is "1", it opens OTPActivity with that number and closes itself. onCreate
 * fills the base URL, API key and device IP from ConnectionDetector. The click handler sets MobNo
 * just before starting SendOtp, whose background thread reads all these fields, so they must be
 * set first. The activity-level dialog field is shown in onPreExecute and dismissed in
 * onPostExecute.
 */
package com.EvbeNo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: asks the server to send an OTP to the typed mobile number, then opens
 * OTPActivity with that number.
 */
public class ccrlogin extends AppCompatActivity {
    EditText ed_enter_mob;
    Button btn_proceed;
    ProgressDialog dialog = null;
    ConnectionDetector cd;
    /**
     * Set once in onCreate and read by SendOtp on its worker thread; MobNo is replaced on each
     * accepted click.
     */
    String Url, APIKEY, IPAddress, MobNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccrlogin);

        cd = new ConnectionDetector(getApplicationContext());
        Url = cd.geturl();
        APIKEY = cd.getAPIKEY();
        IPAddress = cd.getLocalIpAddress();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        // The visible title is the header_text view, so the action bar's own title is blanked; the
        // styling runs only when an action bar was set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("Sign In");
            tool_text.setTextColor(getResources().getColor(R.color.WhiteTextColor));
            tool_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Raleway.ttf");
        ed_enter_mob = (EditText) findViewById(R.id.ed_enter_mob);
        btn_proceed = (Button) findViewById(R.id.btn_proceed);
        ed_enter_mob.setTypeface(typeFace);
        btn_proceed.setTypeface(typeFace);

        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation comes first, so an invalid number shows its field error without the
                // connection check or any dialog.
                if (valMobile()) {
                    if (cd.hasConnection(ccrlogin.this)) {
                        // Trimmed the same way valMobile trims, so the number sent is the one that
                        // passed the checks.
                        MobNo = ed_enter_mob.getText().toString().trim();
                        // A fresh task per click, since an AsyncTask instance can be executed only
                        // once.
                        new SendOtp().execute();
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ccrlogin.this);
                        alertDialog.setMessage("No Internet Connection");
                        alertDialog.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });
                        alertDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Only emptiness and length are checked after trimming: "" gets the enter-number error, "
     * 12345 " (5 characters) gets the valid-number error, and any 10 or more characters pass.
     */
    private boolean valMobile() {
        boolean status = true;
        String mobile = ed_enter_mob.getText().toString().trim();
        if (mobile.equals("")) {
            ed_enter_mob.setError("Please enter mobile number");
            status = false;
        } else if (mobile.length() < 10) {
            ed_enter_mob.setError("Please enter valid mobile number");
            status = false;
        }
        return status;
    }

    /**
     * Requests the OTP; on responseCode "1" opens OTPActivity, otherwise shows the server's
     * message.
     */
    class SendOtp extends AsyncTask<String, Void, String> {
        /**
         * Starts empty for each task; doInBackground appends lines to it and returns it as-is if
         * the request fails part way.
         */
        private String response = "";
        private String line;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(ccrlogin.this, "Please Wait", "Sending OTP... ", true);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String Transurl = Url + "/sendotp/?";
                // Each value is URL-encoded as UTF-8 and joined after the "?" of Transurl; the
                // last three parameters are fixed.
                String query = String.format("mobile=%s&ApiKey=%s&UserIPAddress=%s&UserID=%s&UserAgent="
                                + "%s&responsetype=%s",
                        URLEncoder.encode(MobNo, "UTF-8"),
                        URLEncoder.encode(APIKEY, "UTF-8"),
                        URLEncoder.encode(IPAddress, "UTF-8"),
                        URLEncoder.encode("1212", "UTF-8"),
                        URLEncoder.encode("androidApp", "UTF-8"),
                        URLEncoder.encode("2", "UTF-8"));
                URL url = new URL(Transurl + query);
                Log.i("Transurl", "" + url);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and each read give up after 5 seconds, which ends in the catch below.
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Any status other than 200 leaves response empty; a 200 body is joined line by
                // line without newlines.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                }
            } catch (Exception e) {
                // Any failure, timeouts included, is only logged, so onPostExecute gets whatever
                // was read, often "".
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("Content", "" + result);
            // Dismissed before parsing so the dialog closes on the success, error and exception
            // paths alike.
            dialog.dismiss();
            try {
                // An empty or non-array body, an empty array, or a missing key throws
                // JSONException and ends in the toast below.
                JSONArray jsonarray = new JSONArray(result);
                JSONObject jsonobject = jsonarray.getJSONObject(0);
                String responseCode = jsonobject.getString(OTPActivity.Tag_Sign);
                String responseMessage = jsonobject.getString("responseMessage");
                // The code is compared as a string; only exactly "1" continues to OTP entry.
                if (responseCode.equals("1")) {
                    Intent in = new Intent(ccrlogin.this, OTPActivity.class);
                    in.putExtra(OTPActivity.Tagmobile, MobNo);
                    startActivity(in);
                    // Finishing removes this screen from the back stack, so going back from
                    // OTPActivity does not return here.
                    finish();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ccrlogin.this);
                    alertDialog.setMessage(responseMessage);
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            } catch (JSONException e) {
                Log.i("Exception", e.toString());
                Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_LONG).show();
            }
        }
    }
}
