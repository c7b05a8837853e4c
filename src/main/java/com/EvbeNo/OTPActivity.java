/*
 * Verifies a one-time code for the mobile number passed in the launching intent and signs the user
 * in when the server accepts it. The code reaches getOtp in one of two ways: an SMS listener bound
 * through SmsReceiver submits the whole message text, or the sign-in button submits what the user
 * typed. While waiting, a 30-second countdown shows a reading panel and hides the button. If the
 * SMS permissions are missing, they are requested, and the listener and timer are set up in
 * onRequestPermissionsResult instead. getOtp sends a GET request in the background; a responseCode
 * of "1" stores the profile in shared preferences, creates a session and opens Menuactivtiy.
 */
package com.EvbeNo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class OTPActivity extends AppCompatActivity {
    /**
     * Name of the SharedPreferences file that the login result is written to.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String Email = "emailKey";
    public static final String Name = "nameKey";
    /**
     * The Tag constants serve both as field names read from the server's JSON reply and as keys
     * the values are stored under.
     */
    public static final String Tag_uid = "uId";
    public static final String Tagname = "firstName";
    public static final String TagprefernceBalance = "balance";
    /**
     * JSON field holding the result code; "1" means the code was accepted.
     */
    public static final String Tag_Sign = "responseCode";
    public static final String Tag_Subuserid = "subuserid";
    public static final String Tagemail = "email";
    public static final String Tagmobile = "mobile";
    LinearLayout ll_reading_otp;
    ProgressBar progressBar;
    TextView txt_readTime;
    TextView txt_MobileSms;
    EditText ed_enter_mob, ed_enter_otp;
    /**
     * dialog is the spinner shown in onPreExecute; it is kept in a field so onPostExecute can
     * dismiss it.
     */
    ProgressDialog dialog = null, dialog1 = null;
    /**
     * Read as an int from the "balance" field and stored with putInt, so a non-integer balance
     * fails the JSON parse.
     */
    int Cashwalletbalance;
    UserSessionManager session;
    ProgressDialog progressDialog;
    SharedPreferences sharedpreferences;
    ConnectionDetector cd;
    /**
     * Url, APIKEY and IPAddress are filled once in onCreate and MobNo from the intent; OTP is
     * reassigned just before each getOtp call, which reads all of them when the request runs.
     */
    String Url, APIKEY, IPAddress, OTP, Useremail, Usermobile, LoginStatus, MobNo, fname, uId;
    Button btn_proceed, btn_otp_signin;
    private static final int REQUEST_CODE_PERMISSION = 2;
    /**
     * Checked by index 0 to 2 and requested together; all three must be granted before SMS reading
     * starts.
     */
    String mPermission[] = {
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // Allows disk and network calls on the main thread without StrictMode flagging them.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        session = new UserSessionManager(getApplicationContext());
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        cd = new ConnectionDetector(getApplicationContext());
        // The server base URL, API key and device address used to build every sign-in request.
        Url = cd.geturl();
        APIKEY = cd.getAPIKEY();
        IPAddress = cd.getLocalIpAddress();
        Toolbar toolbar = findViewById(R.id.toolbar_inner);
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        TextView tool_text = findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("Verify OTP");
            tool_text.setTextColor(getResources().getColor(R.color.WhiteTextColor));
            tool_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        Intent intent = getIntent();
        // The number comes from the "mobile" extra; it is used both in the label below and as the
        // mobile query parameter.
        MobNo = intent.getStringExtra(Tagmobile);

        ed_enter_otp = findViewById(R.id.ed_enter_otp);

        btn_otp_signin = findViewById(R.id.btn_signin_otp);

        txt_readTime = findViewById(R.id.txt_readTime);

        txt_MobileSms = findViewById(R.id.txt_mbl_sms);

        ll_reading_otp = findViewById(R.id.ll_reading);

        progressBar = findViewById(R.id.progress_bar_reading);

        txt_MobileSms.setText("Your OTP has been sent on "+MobNo+" by SMS");

        ed_enter_otp.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // count is the number of characters just inserted, so any typing or paste hides the
            // reading panel and shows the button; deletions leave the layout unchanged.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (count >= 1) {
                    ll_reading_otp.setVisibility(View.GONE);
                    btn_otp_signin.setVisibility(View.VISIBLE);
                }

            }


        });

        // With every permission granted, SMS reading starts at once; otherwise the same setup runs
        // in onRequestPermissionsResult after the user answers.
        try {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), mPermission[0]) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), mPermission[1]) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), mPermission[2]) == PackageManager.PERMISSION_GRANTED
                    ) {
                Log.i("Permission", "Granted");
                // The whole SMS text is taken as the code and submitted at once, without a button
                // press.
                SmsReceiver.bindListener(new SmsListener() {

                    @Override
                    public void messageReceived(String messageText) {

                        ll_reading_otp.setVisibility(View.GONE);
                        btn_otp_signin.setVisibility(View.VISIBLE);
                        ed_enter_otp.setText(messageText);
                        OTP = messageText;
                        getOtp();

                    }
                });


                // Counts down 30 seconds in 1-second ticks; the label truncates, e.g. 29400 ms
                // left shows 29.
                new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // An OTP already typed keeps the sign-in button that its text showed.
                        if (ed_enter_otp.getText().length() == 0) {
                            ll_reading_otp.setVisibility(View.VISIBLE);
                            btn_otp_signin.setVisibility(View.INVISIBLE);
                        }
                        txt_readTime.setText("Auto Detecting OTP : " + (millisUntilFinished / 1000));
                    }

                    // After the timeout the spinner is hidden and the button shown, so the code
                    // must be typed.
                    public void onFinish() {
                        txt_readTime.setText("Enter Manually");
                        ll_reading_otp.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        btn_otp_signin.setVisibility(View.VISIBLE);
                    }
                }.start();


            } else {
                // The answer arrives in onRequestPermissionsResult with requestCode 2.
                ActivityCompat.requestPermissions(this, mPermission, REQUEST_CODE_PERMISSION);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        btn_otp_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field only shows an error; no request is sent.
                if (!ed_enter_otp.getText().toString().equals("")) {
                    OTP = ed_enter_otp.getText().toString();
                    getOtp();


                } else {
                    ed_enter_otp.setError("Please enter OTP");
                }

            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Mirrors the granted branch of onCreate, but with "Reading:" labels.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Req Code", "" + requestCode);

        if (requestCode == REQUEST_CODE_PERMISSION) {

            // All three results must be granted. On any denial only a log line is written, so
            // there is no listener and no timer, though typing still reveals the button through
            // the text watcher.
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Log.i("Permission", "Granted");
                // As in onCreate, the received text becomes OTP and is submitted immediately.
                SmsReceiver.bindListener(new SmsListener() {

                    @Override
                    public void messageReceived(String messageText) {

                        ll_reading_otp.setVisibility(View.GONE);
                        btn_otp_signin.setVisibility(View.VISIBLE);
                        ed_enter_otp.setText(messageText);
                        OTP = messageText;
                        getOtp();

                    }

                });


                // Same 30-second, 1-second countdown as in onCreate.
                new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // An OTP already typed keeps the sign-in button that its text showed.
                        if (ed_enter_otp.getText().length() == 0) {
                            ll_reading_otp.setVisibility(View.VISIBLE);
                            btn_otp_signin.setVisibility(View.INVISIBLE);
                        }
                        txt_readTime.setText("Reading: " + (millisUntilFinished / 1000));
                    }

                    // Switches to manual entry once the countdown ends.
                    public void onFinish() {
                        txt_readTime.setText("Enter manually");
                        ll_reading_otp.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        btn_otp_signin.setVisibility(View.VISIBLE);
                    }
                }.start();

            } else {
                Log.i("Permission", "Denied");
            }
        }

    }


    /**
     * Each call starts a new request task with its own spinner; the parameters are read from the
     * activity fields when the task runs.
     */
    public void getOtp() {

        class GetData extends AsyncTask<String, Void, String> {
            /**
             * Lines are concatenated without separators; the result stays "" on a non-200 status
             * or any exception.
             */
            private String response = "";
            private URL url;
            private String line;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialog = ProgressDialog.show(OTPActivity.this, "Please Wait", "Signing In... ", true);

            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    String Transurl = Url + "/otplogin/?";
                    Log.i("Transurl", "" + Transurl);
                    // With mobile 9876543210 and otp 1234 this gives
                    // "mobile=9876543210&otp=1234&ApiKey=…&UserIPAddress=…&UserID=1212&UserAgent=androidApp&responsetype=2",
                    // each value URL-encoded.
                    String query = String.format("mobile=%s&otp=%s&ApiKey=%s&UserIPAddress=%s&UserID=%s&UserAgent="
                                    + "%s&responsetype=%s",
                            URLEncoder.encode(MobNo, "UTF-8"),
                            URLEncoder.encode(OTP, "UTF-8"),
                            URLEncoder.encode(APIKEY, "UTF-8"),
                            URLEncoder.encode(IPAddress, "UTF-8"),
                            URLEncoder.encode("1212", "UTF-8"),
                            URLEncoder.encode("androidApp", "UTF-8"),
                            URLEncoder.encode("2", "UTF-8"));
                    url = new URL(Transurl + query);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connect and read each time out after 5 seconds; a timeout throws, is caught
                    // below, and leaves the empty response.
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);

                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setDoOutput(true);
                    int responseCode = conn.getResponseCode();
                    // Only HTTP 200 is read; any other status returns "".
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            response += line;
                            Log.i("response_Line", response);
                        }

                    } else {
                        response = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i("Content", "" + result);

                // The spinner is dismissed before parsing, so it closes whatever the reply holds.
                dialog.dismiss();

                try {

                    // The reply must be a JSON array whose first object has responseCode and
                    // responseMessage; an empty or non-JSON reply, or a missing field, throws
                    // JSONException.
                    JSONArray jsonarray = new JSONArray(result);
                    JSONObject jsonobject = jsonarray.getJSONObject(0);

                    String str = "4", responseCode = "", responseMessage = "";

                    responseCode = jsonobject.getString(Tag_Sign);
                    Log.i(Tag_Sign, responseCode);
                    responseMessage = jsonobject.getString("responseMessage");
                    Log.i("responseMessage", responseMessage);
                    // Only the string "1" counts as success; every other code shows the server's
                    // message.
                    if (responseCode.equals("1")) {
                        Log.i("str", str);

                        // The mobile number is passed as both session arguments.
                        session.createUserLoginSession(MobNo, MobNo);
                        // The profile fields are read before any are saved, so a missing field
                        // throws and stores nothing.
                        uId = jsonobject.getString(Tag_uid);
                        Cashwalletbalance = jsonobject.getInt(TagprefernceBalance);
                        Useremail = jsonobject.getString(Tagemail);
                        Usermobile = jsonobject.getString(Tagmobile);
                        fname = jsonobject.getString(Tagname);

                        // apply writes asynchronously; the email is stored under both Email and
                        // Tagemail.
                        SharedPreferences.Editor editor = sharedpreferences.edit();

                        editor.putString(Email, Useremail);
                        editor.putString(Tag_uid, uId);
                        editor.putString(Tagname, fname);
                        editor.putInt(TagprefernceBalance, Cashwalletbalance);
                        editor.putString(Tagemail, Useremail);
                        editor.putString(Tagmobile, Usermobile);
                        editor.apply();

                        Intent in = new Intent(OTPActivity.this, Menuactivtiy.class);
                        startActivity(in);
                        // Finishing removes this screen from the back stack, so Back from the menu
                        // does not return here.
                        finish();

                    } else {

                        // The dialog shows the server's message, and Ok only closes it, leaving
                        // the code editable for another try.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(OTPActivity.this);
                        alertDialog.setMessage(responseMessage);

                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        alertDialog.show();

                    }
                } catch (JSONException e) {
                    dialog.dismiss();

                    // Reached on network failures too, because they produce an empty reply.
                    Log.i("Exception", e.toString());
                    Toast.makeText(OTPActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();

                }
            }
        }
        GetData getData = new GetData();
        getData.execute();


    }

    /**
     * Back, and the toolbar arrow that calls this, always open ccrlogin and close this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(OTPActivity.this, ccrlogin.class);
        startActivity(intent);
        finish();
    }
}
