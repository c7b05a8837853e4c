/*
 * Shows a booking's price summary, collects the traveller's details, and submits the booking to
 * the server under one of two payment modes. onCreate reads the session from SharedPreferences and
 * picks one loader by the one-letter search type to copy fare extras from the launching Intent
 * into fields and views. Applying a coupon calls the coupon endpoint and rewrites the basic, tax,
 * total, advance, balance and payable views. The payable text in displayamount is the shared value
 * every booking request later sends as paidAmount. The card row posts the booking on a worker
 * thread; the wallet row first fetches the wallet balance and checks it against that amount.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the card and wallet rows registered in onCreate share the
 * single onClick method further down.
 */
public class bookingdetails extends AppCompatActivity implements View.OnClickListener{
    private Context mContext;
    /**
     * Traveller input fields; the validators read them, and so does each send method right before
     * it builds its request.
     */
    EditText Travname,Traveleraddress;
    EditText Traveler_email;
    EditText Travelermobile;
    /**
     * Payable amount as text. Every booking request sends this text as paidAmount, and the wallet
     * check rounds it, so any change to the amount due must be written here.
     */
    TextView displayamount;
    /**
     * Basic is read back by couponResponse as the pre-discount fare, so it must hold a parseable
     * number whenever a coupon is applied.
     */
    TextView Basic,Tax,Totalamount,payment,Balance;
    String Bookcarname;
    TextView Advance,days,Discountvalue,CarName;
    /**
     * Holds the coupon entry controls; hidden once a discount coupon is applied or a deal is
     * shown, and shown again by the remove-coupon button.
     */
    public LinearLayout CouponLayout;
    LinearLayout Balance_ll;
    /**
     * Source of the base URL, device IP address, API key and connectivity check used by every
     * request in this activity.
     */
    ConnectionDetector cd;
    String Url,APIKEY,IPAddress;
    public ImageView imageview;
    public EditText Coupponcode;
    Button Applycoupon,RemoveCouponcode;
    String basic;
    LinearLayout CC,CCRcash;
    /**
     * paymentMode is set by whichever payment row was tapped ("19" for the card path, "7" for the
     * wallet path) and goes out as the paymentMode query value.
     */
    String paymentMode, UserEmail;
    String Usersessionid,Fname;
    String Email1;
    EditText AgentCode;
    String AgentCodevalue;
    /**
     * Both are copied unchanged from the Intent extras "triptype" and "tripRoot" and sent back to
     * the server; the loaders also compare triproot against "4" and "5".
     */
    String triproot,triptype;
    /**
     * Stays null until all four permissions are granted; the coupon request then sends an empty
     * deviceimei value.
     */
    String imei;
    /**
     * Checked by index in onCreate and onRequestPermissionsResult, so the order of these four
     * entries must stay in step with those checks.
     */
    String [] mPermission = {Manifest.permission.READ_SMS,Manifest.permission.SEND_SMS,Manifest.permission.RECEIVE_SMS,Manifest.permission.READ_PHONE_STATE};
    /**
     * Shared by the wallet-balance fetch and the coupon check; each run stores a new dialog here,
     * and later dismiss calls act on the latest one.
     */
    ProgressDialog progressDialog;
    /**
     * Raw body of the wallet-balance response, handed from getData's onPostExecute to showcash.
     */
    String myJSON = null;
    JSONArray CashData = null;
    /**
     * JSON keys for the wallet response: an array under "result" whose first object carries
     * "balance".
     */
    private static final String TAG_RESULTS="result";
    private static final String Tag_Availbalance = "balance";
    private static final String Tag_balance = "balance";
    /**
     * ccrbookamount is the payable amount rounded to whole units and cashwalletbalance is the
     * fetched balance; WalletBookingallservice allows the booking only when balance >= amount.
     */
    long ccrbookamount;
    long cashwalletbalance;
    String PickupT,DropT;
    TextView AdvanRup,Agentpopup;
    /**
     * Booking progress dialog, shown on the UI thread before a send method starts and dismissed by
     * that method through runOnUiThread.
     */
    ProgressDialog dialog = null;
    LinearLayout Advanceinvisible;

    /**
     * Coupon type from the server; "0" selects the discount path in couponResponse, and any other
     * value selects the cashback path.
     */
    String Ctype;
    //shared preference
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Keys into the "MyPrefs" SharedPreferences file; onCreate reads the user id, first name,
     * email and mobile through them.
     */
    public static final String Tagname = "firstName";
    public static final String Name = "nameKey";
    public static final String Email = "email";
    public static final String phone = "mobile";
    public static final String uid = "uId";
    public static final String balance = "balance";
    public static final String TagprefernceBalance = "balance";

    Boolean isInternetPresent = false;
    /**
     * Passed to requestPermissions and checked again in onRequestPermissionsResult to recognise
     * the answer to this request.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    //local Details
    String City;
    /**
     * Trip values copied from Intent extras by the loaders and sent unchanged in the booking and
     * coupon requests.
     */
    String day;
    String PDate;
    String PTime;
    /**
     * Fare holds the "Basic" extra, which the coupon request sends as basicAmount; the lowercase
     * "basic" extra, kept in basic, is what the views show.
     */
    String Fare;
    String ServiceTax;
    String PaidAmount;
    /**
     * Advanceamount is the part payable up front when the mode is not "Full"; Dropcity is sent as
     * dropCity by the outstation and deal requests.
     */
    String Advanceamount,Dropcity;
    String Taxpercentage;
    String Totalcars,BookAmount,Enddate;
    /**
     * searchType is the one-letter code L, T, R, O, M or D that chooses both the loader in
     * onCreate and the send method after confirmation.
     */
    String searchType,responsecode,BasicDeal,Dealid;
    /**
     * Couponvalue stays null until the server accepts a coupon and is set back to null on
     * rejection, on "already applied", or on removal; it is sent as couponValue.
     */
    String Couponvalue,couponNumber;
    TextView have_code;
    public TextView CouponVisisbility;
    //Booking Details
    String reference;
    String TravName;
    String Mobile;
    String pickupAdress;
    /**
     * Couponid and abcid come from an accepted coupon response and are forwarded to the booking
     * request and the next activity; null means no coupon.
     */
    String Couponid;
    String abcid;
    /**
     * Payment comes from the "mode" extra: "Full" means the whole amount is charged, and anything
     * else is handled as an advance booking.
     */
    String Payment,Bookingamount;
    String mobile;



    /**
     * Wires up the views and listeners, reads the session, then fills the summary by calling the
     * loader that matches searchType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookingdetails_new);
        // Switches off StrictMode checks for this thread, so network or disk calls made on the UI
        // thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {

             // The device id is read only when all four permissions are already granted; otherwise
             // the request is raised and the id is read later in onRequestPermissionsResult.
             if((ActivityCompat.checkSelfPermission(getApplicationContext(), mPermission[0]) == PackageManager.PERMISSION_GRANTED)
               && (ActivityCompat.checkSelfPermission(getApplicationContext(), mPermission[1]) == PackageManager.PERMISSION_GRANTED)
               && (ActivityCompat.checkSelfPermission(getApplicationContext(), mPermission[2]) == PackageManager.PERMISSION_GRANTED)
               && (ActivityCompat.checkSelfPermission(getApplicationContext(), mPermission[3]) == PackageManager.PERMISSION_GRANTED)) {


                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // Stored in imei for the coupon request; on an exception the catch below only
                // prints the stack trace and imei stays null.
                imei = tm.getDeviceId();
                 }
            else {

                // Asynchronous: onCreate goes on without the id, and the result arrives in
                // onRequestPermissionsResult with the request code 2.
                ActivityCompat.requestPermissions(this, mPermission, REQUEST_CODE_PERMISSION);

             }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL, IP address and API key are read once here and reused by every request the
        // activity makes.
        cd = new ConnectionDetector(getApplicationContext());
        Url = cd.geturl();
        IPAddress = cd.getLocalIpAddress();
        APIKEY = cd.getAPIKEY();

        //Shared Preference of user
        SharedPreferences shared = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // Each key defaults to an empty string when it is absent, so a missing session gives an
        // empty uId rather than null.
        Usersessionid = (shared.getString(uid, ""));
        Fname = (shared.getString(Tagname, ""));
        Email1 = shared.getString(Email, "");
        mobile = (shared.getString(phone, ""));

        Travname       =(EditText)findViewById(R.id.Trav_name);
        Traveler_email   =(EditText)findViewById(R.id.Traveller_email);
        Travelermobile   = (EditText)findViewById(R.id.trav_mobile);
        Traveleraddress =(EditText)findViewById(R.id.Trav_pickaddress);
        AgentCode = (EditText) findViewById(R.id.AgentCode);

        // Only onTextChanged does anything: any edit clears the hint error that a tap on the field
        // shows.
        AgentCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AgentCode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A tap shows the agent-code hint through setError; the next edit clears it through the
        // watcher above.
        AgentCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentCode.setError("If you satisfy with info given by customer Support Agent, please enter his Agent code.help us to improve our customer Experience");
            }
        });

        Applycoupon = (Button)findViewById(R.id.Applycoupon);
        CouponVisisbility = (TextView)findViewById(R.id.couponapplied);
        Coupponcode = (EditText)findViewById(R.id.coupon);
        CouponLayout = (LinearLayout) findViewById(R.id.CouponLayout);
        RemoveCouponcode = (Button)findViewById(R.id.Removecoupon);
        have_code=(TextView)findViewById(R.id.have_code);

        // The coupon request starts only when the code field is not empty; isvalidcoupon marks the
        // field otherwise.
        Applycoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isvalidcoupon()){
                    couponcode();
                }
            }
        });
        // Read before the user types anything; every send method reads the address field again
        // before building its request, replacing this value.
        pickupAdress  =   Traveleraddress.getText().toString();

        // Marks the mobile field when it has fewer than 10 trimmed characters. Returning false
        // lets the touch continue to the field's normal focus and cursor handling.
        Travelermobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(Travelermobile.getText().toString().trim().length()<10)
                {
                    Travelermobile.setError("Failed");
                }else{
                    Travelermobile.setError(null);

                }
                return false;
            }
        });
        // Runs the same 10-character check when the field gains focus; losing focus leaves any
        // error as it is.
        Travelermobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    if (Travelermobile.getText().toString().trim().length() < 10) {
                        Travelermobile.setError("Failed");
                    } else {
                        Travelermobile.setError(null);
                    }
                }
            }
        });


        CarName            = (TextView)findViewById(R.id.carname);
        Basic              = (TextView)findViewById(R.id.basic);
        Tax                = (TextView)findViewById(R.id.servicetax);
        Totalamount        = (TextView)findViewById(R.id.Totalamount);
        Advance            = (TextView)findViewById(R.id.advance);
        displayamount      = (TextView)findViewById(R.id.displaypayment);
        Advanceinvisible   = (LinearLayout)findViewById(R.id.advanceinvi);
        Balance            = (TextView)findViewById(R.id.balance);
        Balance_ll         = (LinearLayout) findViewById(R.id.balance_ll);
        CC                 = (LinearLayout)findViewById(R.id.CCdbib);
        CCRcash            = (LinearLayout)findViewById(R.id.ccrcash);
        CC.setOnClickListener(this);
        CCRcash.setOnClickListener(this);

        // Prefills email, mobile and name from SharedPreferences; the user can still edit them
        // before booking.
        Traveler_email.setText(Email1);
        Travelermobile.setText(mobile);
        Travname.setText(Fname);

        Toolbar toolbar       =(Toolbar)findViewById(R.id.toolbar_inner);
        TextView  tool_text   = (TextView)findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("BOOKING");
            // Tints the back arrow with BlackTextColor, using SRC_ATOP so only the arrow's own
            // pixels take the colour.
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(getResources().getColor(R.color.BlackTextColor), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The "search" extra must be present: the equalsIgnoreCase calls below throw on a null
        // searchType.
        searchType= getIntent().getStringExtra("search");
         // Used only as endDate in the coupon request.
         Enddate= getIntent().getStringExtra("endate");

        // The codes are distinct, so at most one loader runs. R, O and M all use the outstation
        // loader, and D uses the deal loader.
        if(searchType.equalsIgnoreCase("L")){
            Log.i("Local","L");
            getlocaldetails();
        }
        if(searchType.equalsIgnoreCase("T")){
            Log.i("Transfer","T");
            getTransferDetails();
        }
        if(searchType.equalsIgnoreCase("R")){
            Log.i("oustation-Roundtrip","R");
            getoutstationsdetails();

        }
        if(searchType.equalsIgnoreCase("O")){
            Log.i("oustation-oneway","O");
            getoutstationsdetails();
        }
        if(searchType.equalsIgnoreCase("M")){
            Log.i("oustation-oneway","M");
            getoutstationsdetails();
        }
        if(searchType.equalsIgnoreCase("D")){
            getonewaydeal();
        }
}

//Result of the SMS and phone-state permission request

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Handles the answer to the request made in onCreate, reading the device id only if all
        // four permissions were granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Req Code", "" + requestCode);
        // Requests with any other code are ignored apart from the log.
        if (requestCode == REQUEST_CODE_PERMISSION) {

            //Checking the request code of our request
            if (grantResults.length == 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                //If permission is granted
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                imei = tm.getDeviceId();

            } else {
                //Permission is not granted
                Log.i("Permission","Denied");
            }
        }
    }
    /**
     * Fails only on a completely empty field; a code made of spaces passes and is sent as typed.
     */
    public boolean isvalidcoupon(){
        boolean p=true;
        if(Coupponcode.getText().toString().equals("")) {
            Coupponcode.setError("Enter Coupon Code");
            p = false;
        }
        return p;
    }

    /**
     * Accepts only ASCII letters and spaces, at least one character: "Anna Marie" passes, while
     * "O'Neil", accented letters and an empty field fail.
     */
    public boolean valtravellername(){
        boolean s=true;
        Pattern ps = Pattern.compile("^[a-zA-Z ]+$");
        Matcher ms = ps.matcher(Travname.getText().toString());
        boolean bs = ms.matches();

        if (!bs){
            Travname.setError("Enter Traveller Name");
            s=false;
        }
        return s;
    }

    /**
     * Trims before testing, so an address of spaces alone is rejected.
     */
    public boolean isValidAddress(){
        boolean p=true;
        if(Traveleraddress.getText().toString().trim().equals("")) {
            Traveleraddress.setError("Enter valid Address");
            p = false;
        }
        return p;
    }

    /**
     * Needs both an Android Patterns.PHONE match and at least 10 characters. The length counts the
     * raw text, including any spaces or dashes the pattern allows, so "98765-4321" has 10
     * characters.
     */
    public boolean isValidPhoneNumber() {
        boolean isValid =false;
        boolean chk = android.util.Patterns.PHONE.matcher(Travelermobile.getText().toString()).matches();
        if(!chk) {
            Travelermobile.setError("Enter Correct Mobile Number");

        }else{
            if(Travelermobile.getText().toString().length() >= 10)
                isValid=true;
            else{

                Travelermobile.setError("Enter Correct Mobile Number");
            }
        }
        return isValid;
    }


    //Validates the traveller email
    private boolean isValidEmail(String email) {
        boolean isValid = false;
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        if(Traveler_email.getText().toString().trim().equals("")) {
            Traveler_email.setError("Enter Valid Email address");
        }else if (matcher.matches())
        {  return isValid=true;
        } else{
            Traveler_email.setError("Enter Valid Email address");
        }
        return isValid;
    }




    /**
     * Dispatches the two payment rows. The card row validates and confirms here; the wallet row
     * defers validation until the balance has been fetched.
     */
    @Override
    public void onClick(View v) {


        if(v.getId()==R.id.CCdbib){

             // "19" is sent as paymentMode in the booking request; the card send methods also pass
             // "19" to the next activity.
             paymentMode ="19";
             UserEmail = Traveler_email.getText().toString();
             // Checked before validation, so with no connection only the no-internet dialog
             // appears and no fields are marked.
             isInternetPresent =  cd.isConnectingToInternet();
            Log.i("isInternetPresent",""+isInternetPresent);

            if(isInternetPresent)
            {
                // && stops at the first failing check, so only that field shows an error; the
                // traveller fixes fields one at a time.
                if(valtravellername() && isValidEmail(UserEmail) && isValidPhoneNumber() && isValidAddress()){
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(bookingdetails.this);
                        alertDialog.setMessage("Are you sure to confirm Booking?");
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Each branch stores its progress dialog in the shared dialog
                                // field, then runs the send method on a new thread so the HTTP
                                // call stays off the UI thread. L, T and D are compared with case,
                                // R, O and M without.
                                if(searchType.equals("L")){
                                    dialog = ProgressDialog.show(bookingdetails.this, "Please Wait ", "We are processing...", true);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendLocalBookingService();
                                        }
                                    }).start();
                                }
                                if(searchType.equals("T")){
                                    dialog = ProgressDialog.show(bookingdetails.this, "Please Wait", "We are processing...", true);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SendTransferBookingservice();
                                        }
                                    }).start();
                                }
                                if(searchType.equalsIgnoreCase("R")){
                                    dialog = ProgressDialog.show(bookingdetails.this, "Please Wait", " We are processing...", true);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SendoutstationBookingservice();
                                        }
                                    }).start();
                                }
                                if(searchType.equalsIgnoreCase("O")){
                                    dialog = ProgressDialog.show(bookingdetails.this, "Please Wait", "We are processing...", true);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SendoutstationBookingservice();
                                        }
                                    }).start();
                                }
                                if(searchType.equalsIgnoreCase("M")){
                                    dialog = ProgressDialog.show(bookingdetails.this, "Please Wait", "We are processing...", true);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SendoutstationBookingservice();
                                        }
                                    }).start();
                                }
                                if(searchType.equals("D")){
                                    dialog = ProgressDialog.show(bookingdetails.this, "Please Wait", "We are processing...", true);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SendDealBookingservice();
                                        }
                                    }).start();
                                }
                            }
                        });

                        // Cancel just closes the confirmation and leaves all fields and amounts
                        // untouched.
                        alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        AlertDialog alertDialog1 = alertDialog.create();
                        alertDialog1.show();
                }//validation


            }
            //Internet connection Check
            else
            {
                // The Ok button's handler is empty; the dialog closes by default when a button is
                // pressed.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(bookingdetails.this);
                //Setting Dialog Message
                alertDialog.setMessage("You Don't have Internet Connection");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1) {
                }
                });

                //Showing Alert Message
                AlertDialog alertDialog1 = alertDialog.create();
                alertDialog1.show();
            }//internet connection
        }//cc payment
        // Starts the wallet path: getData fetches the balance, and its completion calls
        // WalletBookingallservice, which validates and confirms.
        if (v.getId() == R.id.ccrcash){

            getData();
        }
    }



    /**
     * Fetches the user's wallet balance in an AsyncTask; its onPostExecute parses the balance and
     * then starts the wallet booking flow.
     */
    public void getData() {
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the request; dismissed in onPostExecute on both
                // outcomes.
                progressDialog = ProgressDialog.show(bookingdetails.this, "", "Please Wait...", true);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
                // Built by plain concatenation, so the session id, API key and IP address go into
                // the query without URL encoding.
                String cashurl = Url+"/cashWallet/?"
                        + "uId=" + Usersessionid
                        + "&ApiKey=" + APIKEY
                        +"&UserIPAddress="  + IPAddress
                        +"&UserID=1212"
                        + "&UserAgent=androidapp"
                        + "&responsetype=2";

                HttpPost httppost = new HttpPost(cashurl);
                Log.i("Json", "Get Json");
                String result = null;
                InputStream inputStream = null;
                try {
                    // Any exception from the request or read is swallowed, leaving result null,
                    // which onPostExecute reports as a slow connection.
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();
                    // Reads the body as UTF-8 line by line and puts back a newline after each
                    // line; the buffer size of 8 only affects read chunking.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (Exception e) {}
                finally {
                    try {
                        // Closed in finally so the stream is released on both success and failure;
                        // close errors are ignored.
                        if (inputStream != null) inputStream.close();
                    } catch (Exception squish) {
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Stored before the null check; on success showcash parses this field rather than
                // a parameter.
                myJSON = result;
                if (result == null) {
                    progressDialog.dismiss();
                    Toast.makeText(bookingdetails.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Order matters: showcash must set cashwalletbalance before
                // WalletBookingallservice compares it with the payable amount.
                showcash();
                progressDialog.dismiss();
                WalletBookingallservice();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }


    /**
     * Expects {"result":[{"balance":N,...}]} and reads N with getInt from the first entry. On a
     * JSONException, cashwalletbalance keeps its earlier value, which is 0 before any successful
     * fetch.
     */
    public void showcash() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
           CashData = jsonObj.getJSONArray(TAG_RESULTS);

            JSONObject c = CashData.getJSONObject(0);
            cashwalletbalance = c.getInt(Tag_Availbalance);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Copies the local-trip extras into fields and renders the fare summary. Also called by the
     * remove-coupon button to restore the amounts from before the coupon. Always returns true.
     */
    public boolean getlocaldetails(){
        triptype = getIntent().getStringExtra("triptype");
        triproot = getIntent().getStringExtra("tripRoot");
        City = getIntent().getStringExtra("City");
        day = getIntent().getStringExtra("day");
        PDate = getIntent().getStringExtra("PDate");
        PTime = getIntent().getStringExtra("PTime");
        Dropcity = getIntent().getStringExtra("Dropcity");
        Totalcars = getIntent().getStringExtra("Cars");
        getIntent().getStringExtra("carimage");
        Bookcarname = getIntent().getStringExtra("Name");
        Payment = getIntent().getStringExtra("mode");
        Log.i("Payment",Payment);
        CarName.setText(Bookcarname);
        Fare= getIntent().getStringExtra("Basic");
        basic= getIntent().getStringExtra("basic");
        Fare.split("=");
        ServiceTax = getIntent().getStringExtra("Tax");
        Taxpercentage =  getIntent().getStringExtra("Taxper");
        PaidAmount = getIntent().getStringExtra("Total");
        Advanceamount = getIntent().getStringExtra("Advance");
        BookAmount = getIntent().getStringExtra("BookAmount");
        Log.i("Local Fare", "Fare" + Fare + "\n" + "ServiceTax" + ServiceTax + "\n" + "Taxpercentage" + Taxpercentage + "\n" + "PaidAmount" + PaidAmount + "\n" + "Advanceamount" + Advanceamount + "\n" + "BookAmount" + BookAmount);

        Log.i("basic",basic);
        // "#.00" always gives two decimals but no forced leading digit: 1234.5 becomes "1234.50"
        // and 0.5 becomes ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        // The "basic" and "Tax" extras must be present and numeric; Double.parseDouble throws on
        // null or malformed text and onCreate does not catch it.
        Double fare= Double.parseDouble(basic);
        Basic.setText(String.valueOf(df.format(fare)));
        Double service_tax=Double.parseDouble(ServiceTax);
        Tax.setText(String.valueOf(df.format(service_tax)));
        // Four branches by payment mode and tripRoot "4" or "5". With any other tripRoot, none of
        // them run and the amount views keep their layout text.
        if(Payment.equalsIgnoreCase("Full") && triproot.equals("4")){

            // The payable amount is rounded to a whole number for display and for sending:
            // "1499.6" becomes "1500".
            displayamount.setText(String.valueOf((int) Math.round(Double.parseDouble(PaidAmount))));
            Double paid_amount=Double.parseDouble(PaidAmount);
            Totalamount.setText(String.valueOf(df.format(paid_amount)));
            Advance.setText(String.valueOf(df.format(paid_amount)));
            Balance.setText("0");
        }
        if(Payment.equalsIgnoreCase("Advance") && triproot.equals("4")){
            displayamount.setText(String.valueOf((int) Math.round(Double.parseDouble(Advanceamount))));
            Double paid_amount=Double.parseDouble(PaidAmount);
            Double advance_amount=Double.parseDouble(Advanceamount);
            Totalamount.setText(String.valueOf(df.format(paid_amount)));
            Advance.setText(String.valueOf(df.format(advance_amount)));
            Double advance=Double.parseDouble(Advanceamount);
            Double Paid=Double.parseDouble(PaidAmount);
            // Balance = total − advance, shown with Double.toString and not df: 1500 − 450 shows
            // "1050.0".
            Double balance=Paid-advance;
            String Rembal=String.valueOf(balance);
            Balance.setText(Rembal);
        }
        if(Payment.equalsIgnoreCase("Full") && triproot.equals("5")) {

            displayamount.setText(String.valueOf((int) Math.round(Double.parseDouble(PaidAmount))));
            Double paid_amount=Double.parseDouble(PaidAmount);
            Totalamount.setText(String.valueOf(df.format(paid_amount)));
            Advance.setText(String.valueOf(df.format(paid_amount)));
            Double advance=Double.parseDouble(Advanceamount);
            Double Paid=Double.parseDouble(PaidAmount);
            Double balance=Paid-advance;
            String Rembal=String.valueOf(balance);
            Balance.setText("0");
        }
        // Same as the advance branch for tripRoot "4", except the balance here goes through df:
        // 1500 − 450.25 shows "1049.75".
        if(Payment.equalsIgnoreCase("Advance") && triproot.equals("5")){
            displayamount.setText(String.valueOf((int) Math.round(Double.parseDouble(Advanceamount))));
            Double paid_amount=Double.parseDouble(PaidAmount);
            Double advance=Double.parseDouble(Advanceamount);
            Double Paid=Double.parseDouble(PaidAmount);
            Double balance=Paid-advance;
            String Rembal=String.valueOf(balance);
            Totalamount.setText(String.valueOf(df.format(paid_amount)));
            Advance.setText(String.valueOf(df.format(advance)));
            Balance.setText(String.valueOf(df.format(balance)));
        }
        return true;


    }
    /**
     * Copies the transfer extras, including the pickup and drop locations sent only by the
     * transfer requests, and renders the summary. Also used by remove-coupon. Always returns true.
     */
    public boolean getTransferDetails(){
        triptype = getIntent().getStringExtra("triptype");
        triproot = getIntent().getStringExtra("tripRoot");
        City = getIntent().getStringExtra("City");
        day = getIntent().getStringExtra("day");
        PDate = getIntent().getStringExtra("PDate");
        PTime = getIntent().getStringExtra("PTime");
        Log.i("Time",PTime);
        Dropcity = getIntent().getStringExtra("Dropcity");
        Totalcars = getIntent().getStringExtra("Cars");
        getIntent().getStringExtra("carimage");
       Bookcarname  = getIntent().getStringExtra("Name");
        CarName.setText(Bookcarname);
        Payment = getIntent().getStringExtra("mode");
        Log.i("Payment",Payment);
        Fare = getIntent().getStringExtra("Basic");
        basic = getIntent().getStringExtra("basic");
        Log.i("Basic", Fare);
        ServiceTax = getIntent().getStringExtra("Tax");
        Taxpercentage = getIntent().getStringExtra("Taxper");
        Log.i("Taxpercentage ", Taxpercentage);
        PaidAmount = getIntent().getStringExtra("Total");
        Log.i("totalamount ", PaidAmount);
        Advanceamount = getIntent().getStringExtra("Advance");
        Log.i("Advanceamount",""+Advanceamount);
        BookAmount = getIntent().getStringExtra("BookAmount");
        PickupT = getIntent().getStringExtra("PickLocation");
        DropT = getIntent().getStringExtra("DropLocation");

        DecimalFormat df = new DecimalFormat("#.00");
        // ServiceTax and basic must parse as numbers; a missing extra throws NullPointerException
        // from parseDouble.
        Double service_tax=Double.parseDouble(ServiceTax);
        Double fare=Double.parseDouble(basic);
        Basic.setText(String.valueOf(df.format(fare)));
        Tax.setText(String.valueOf(df.format(service_tax)));
        // Both branches put the rounded full total in displayamount and "0" in Balance; the else
        // branch also parses Advanceamount, so that extra must be numeric there.
        if(Payment.equalsIgnoreCase("Full")){

            displayamount.setText(String.valueOf((int) Math.round(Double.parseDouble(PaidAmount))));
            Double paid_amount=Double.parseDouble(PaidAmount);
            Totalamount.setText(String.valueOf(df.format(paid_amount)));
            Advance.setText(String.valueOf(df.format(paid_amount)));
            Balance.setText("0");
        }else{
            displayamount.setText(String.valueOf((int) Math.round(Double.parseDouble(PaidAmount))));
            Double paid_amount=Double.parseDouble(PaidAmount);
            Totalamount.setText(String.valueOf(df.format(paid_amount)));
            Advance.setText(String.valueOf(df.format(paid_amount)));
            Double advance=Double.parseDouble(Advanceamount);
            Double Paid=Double.parseDouble(PaidAmount);
            Double balance=Paid-advance;
            String Rembal=String.valueOf(balance);
            Balance.setText("0");
        }
        return true;
    }

    /**
     * Shared loader for R, O and M searches: copies the outstation extras and renders the summary.
     * Also used by remove-coupon. Always returns true.
     */
    public boolean getoutstationsdetails(){
        triptype = getIntent().getStringExtra("triptype");
        triproot = getIntent().getStringExtra("tripRoot");
        City = getIntent().getStringExtra("City");
        day = getIntent().getStringExtra("day");
        PDate = getIntent().getStringExtra("PDate");
        PTime = getIntent().getStringExtra("PTime");
        Dropcity = getIntent().getStringExtra("Dropcity");
        Totalcars = getIntent().getStringExtra("Cars");
        getIntent().getStringExtra("carimage");
        Bookcarname = getIntent().getStringExtra("Name");
        Payment = getIntent().getStringExtra("mode");
        CarName.setText(Bookcarname);
        Fare= getIntent().getStringExtra("Basic");
        basic= getIntent().getStringExtra("basic");
        Fare.split("=");
        ServiceTax = getIntent().getStringExtra("Tax");
        Taxpercentage =  getIntent().getStringExtra("Taxper");
        PaidAmount = getIntent().getStringExtra("Total");
        Advanceamount = getIntent().getStringExtra("Advance");
        BookAmount = getIntent().getStringExtra("BookAmount");


        DecimalFormat df = new DecimalFormat("#.00");
        Double service_tax=Double.parseDouble(ServiceTax);
        Double fare=Double.parseDouble(basic);
        Basic.setText(String.valueOf(df.format(fare)));
        Tax.setText(String.valueOf(df.format(service_tax)));
        if(Payment.equalsIgnoreCase("Full")){

            displayamount.setText(String.valueOf((int) Math.round(Double.parseDouble(PaidAmount))));
            Double paid_amount=Double.parseDouble(PaidAmount);
            Totalamount.setText(String.valueOf(df.format(paid_amount)));
            Advance.setText(String.valueOf(df.format(paid_amount)));

            Balance.setText("0");
        }else{
            // The advance is rounded once and that value is used for both payable and advance
            // views: "450.4" shows "450" and "450.00".
            int rounded_advance = (int)Math.round(Double.parseDouble(Advanceamount));
            displayamount.setText(String.valueOf(rounded_advance));
            Double paid_amount=Double.parseDouble(PaidAmount);
            Totalamount.setText(String.valueOf(df.format(paid_amount)));
            Advance.setText(String.valueOf(df.format(rounded_advance)));
            Double advance=Double.parseDouble(Advanceamount);
            Double Paid=Double.parseDouble(PaidAmount);
            // The balance uses the unrounded advance: 1500 − 450.4 shows "1049.6".
            Double balance=Paid-advance;
            String Rembal=String.valueOf(balance);
            Balance.setText(Rembal);
        }
        return true;
    }



    /**
     * Deal loader: reads the deal extras ("Fare", "Dealid", "Totalamount"), shows the total as
     * both total and payable without rounding, and hides the advance, balance and coupon controls,
     * so no coupon can be applied. Always returns true.
     */
    public boolean getonewaydeal(){
         triptype = getIntent().getStringExtra("triptype");
         triproot = getIntent().getStringExtra("tripRoot");
         City = getIntent().getStringExtra("City");
         day = getIntent().getStringExtra("day");
         PDate = getIntent().getStringExtra("PDate");
         PTime = getIntent().getStringExtra("PTime");
         Dropcity = getIntent().getStringExtra("Dropcity");
        BasicDeal = getIntent().getStringExtra("Fare");
        Dealid = getIntent().getStringExtra("Dealid");
        Bookcarname = getIntent().getStringExtra("Name");
        CarName.setText(Bookcarname);
        // A local variable that hides the ServiceTax field; the field keeps whatever an earlier
        // loader set, or null.
        String ServiceTax = getIntent().getStringExtra("Tax");
        BookAmount = getIntent().getStringExtra("Totalamount");
        Totalamount.setText(BookAmount);
        displayamount.setText(BookAmount);
        Advance.setVisibility(View.GONE);
        Advanceinvisible.setVisibility(View.GONE);
        Balance.setVisibility(View.GONE);
        Balance_ll.setVisibility(View.GONE);
        CouponLayout.setVisibility(View.GONE);
        have_code.setVisibility(View.GONE);
        DecimalFormat df = new DecimalFormat("#.00");
        Double service_tax=Double.parseDouble(ServiceTax);
        Double fare=Double.parseDouble(BasicDeal);
        Basic.setText(String.valueOf(df.format(fare)));
        Tax.setText(String.valueOf(df.format(service_tax)));

        return true;
    }


//send booking service local
    String Tripid;
    /**
     * Runs on the worker thread started from the confirmation dialog. It posts the local booking,
     * reads the reference from the JSON reply, and hands over to the card-payment activity; any
     * failure becomes a "Server Error" toast. Always returns true.
     */
    public boolean sendLocalBookingService() {
        String responsetype="2";
        TravName = Travname.getText().toString();
        Mobile	 = Travelermobile.getText().toString();
        pickupAdress =  Traveleraddress.getText().toString();
        // The amount charged is whatever displayamount shows at confirm time, so a discount
        // applied through couponResponse is included.
        Bookingamount = displayamount.getText().toString();
        AgentCodevalue = AgentCode.getText().toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            String Transurl =  Url+"/bookingRequestNew/?";

            // Uri.Builder percent-encodes each value. Every field travels in the query string and
            // the POST carries no body.
            String uri = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("uniqueRefNo", Usersessionid)
                    .appendQueryParameter("guestName",TravName)
                    .appendQueryParameter("guestMobileNo",Mobile )
                    .appendQueryParameter("guestMailId", UserEmail)
                    .appendQueryParameter("guestCountry","India" )
                    .appendQueryParameter("pickupCity",City)
                    .appendQueryParameter("DropCity",City)
                    .appendQueryParameter("pickUpaddress",pickupAdress)
                    .appendQueryParameter("travelDate",PDate )
                    .appendQueryParameter("pickupTime",PTime)
                    .appendQueryParameter("vehicleName",Bookcarname)
                    .appendQueryParameter("cars",Totalcars)
                    .appendQueryParameter("days",day)
                    .appendQueryParameter("tripType",triptype)
                    .appendQueryParameter("tripRoot",triproot)
                    .appendQueryParameter("paidAmount",Bookingamount )
                    .appendQueryParameter("paymentMode",paymentMode)
                    .appendQueryParameter("couponId",Couponid)
                    .appendQueryParameter("couponValue",Couponvalue)
                    .appendQueryParameter("ctype", Ctype)
                    .appendQueryParameter("agentCode", AgentCodevalue)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("UserID","234")
                    .appendQueryParameter("UserIPAddress",IPAddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .appendQueryParameter("responsetype",responsetype)

                    .build().toString();

            // Logs only the base address, not the built query.
            Log.i("uri",Transurl);
            HttpPost httppost = new HttpPost(uri);
            // BasicResponseHandler returns the body for 2xx replies and throws for status 300 and
            // above, which lands in the catch below.
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response = httpclient.execute(httppost,responseHandler);
            // The dialog is dismissed as soon as a reply arrives, before parsing; the catch also
            // dismisses it, which covers a failure in the request itself.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            Log.i("response",""+response);

            // The reply must be a JSON object with a "reference" field; a missing key or a
            // non-object body throws JSONException, shown as "Server Error".
            JSONObject jsonObj = new JSONObject(response);
            Tripid = jsonObj.getString("reference");


            // Passes the traveller, amount, reference and coupon details to the card-payment
            // activity; "modeofPayment" is the same "19" sent above.
            Intent intent = new Intent(this, InstamojoBookingActivity.class);
            intent.putExtra("Name", TravName);
            intent.putExtra("Email", UserEmail);
            intent.putExtra("Amount", Bookingamount);
            intent.putExtra("Mobile", Mobile);
            intent.putExtra("tripid", Tripid);
            intent.putExtra("modeofPayment", "19");
            intent.putExtra("couponvalue", Couponvalue);
            intent.putExtra("Couponid", Couponid);
            intent.putExtra("uId", Usersessionid);
            intent.putExtra("abcId", abcid);
            startActivity(intent);
            // Finishes this screen so Back from the payment screen does not return to the filled
            // booking form.
            finish();
        }
        catch(Exception e) {
            // This method runs off the main thread, so the dismiss and toast are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(bookingdetails.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            });

            Log.e("Fail1",e.toString());

        }

        return true;
    }

    /**
     * Transfer version of the card booking: the same query as the local one plus pickUpLocation
     * and dropLocation taken from PickupT and DropT.
     */
    public void SendTransferBookingservice() {

        String responsetype="2";
        TravName = Travname.getText().toString();
        Mobile	 = Travelermobile.getText().toString();
        pickupAdress =  Traveleraddress.getText().toString();
        Bookingamount = displayamount.getText().toString();
        AgentCodevalue = AgentCode.getText().toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            String Transurl =  Url+"/bookingRequestNew/?";

            String uri = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("uniqueRefNo", Usersessionid)
                    .appendQueryParameter("guestName",TravName)
                    .appendQueryParameter("guestMobileNo",Mobile )
                    .appendQueryParameter("guestMailId", UserEmail)
                    .appendQueryParameter("guestCountry","India" )
                    .appendQueryParameter("pickupCity",City)
                    .appendQueryParameter("DropCity",City)
                    .appendQueryParameter("pickUpaddress",pickupAdress)
                    .appendQueryParameter("travelDate",PDate )
                    .appendQueryParameter("pickupTime",PTime)
                    .appendQueryParameter("vehicleName",Bookcarname)
                    .appendQueryParameter("cars",Totalcars)
                    .appendQueryParameter("days",day)
                    .appendQueryParameter("tripType",triptype)
                    .appendQueryParameter("tripRoot",triproot)
                    .appendQueryParameter("paidAmount",Bookingamount )
                    .appendQueryParameter("paymentMode",paymentMode)
                    .appendQueryParameter("couponId",Couponid)
                    .appendQueryParameter("couponValue", Couponvalue)
                    .appendQueryParameter("ctype", Ctype)
                    .appendQueryParameter("agentCode", AgentCodevalue)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("UserID", "234")
                    .appendQueryParameter("UserIPAddress", IPAddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .appendQueryParameter("responsetype",responsetype)
                    .appendQueryParameter("pickUpLocation",PickupT)
                    .appendQueryParameter("dropLocation",DropT)
                    .build().toString();

            // Logs only the base address; the transfer-specific parameters are not shown.
            Log.i("uri",Transurl);
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response = httpclient.execute(httppost,responseHandler);
            Log.i("response",""+response);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            // Same reply contract as the local booking: a JSON object with a "reference" string,
            // or "Server Error".
            JSONObject jsonObj = new JSONObject(response);
            Tripid =jsonObj.getString("reference");
            Log.i("reference",Tripid);

            Intent intent = new Intent(this, InstamojoBookingActivity.class);
            intent.putExtra("Name", TravName);
            intent.putExtra("Email", UserEmail);
            intent.putExtra("Amount", Bookingamount);
            intent.putExtra("Mobile", Mobile);
            intent.putExtra("tripid", Tripid);
            intent.putExtra("modeofPayment", "19");
            intent.putExtra("couponvalue", Couponvalue);
            intent.putExtra("Couponid", Couponid);
            intent.putExtra("uId", Usersessionid);
            intent.putExtra("abcId", abcid);
            startActivity(intent);
            finish();
        }
        catch(Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(bookingdetails.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            });

            Log.e("Fail1",e.toString());

        }

    }

    /**
     * Card booking for R, O and M searches; unlike local and transfer, it sends Dropcity under the
     * key "dropCity".
     */
    public void SendoutstationBookingservice(){

        String responsetype="2";
        TravName = Travname.getText().toString();
        Mobile	 = Travelermobile.getText().toString();
        pickupAdress =  Traveleraddress.getText().toString();
        Bookingamount = displayamount.getText().toString();
        AgentCodevalue = AgentCode.getText().toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            String Transurl =  Url+"/bookingRequestNew/?";

            String uri = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("uniqueRefNo", Usersessionid)
                    .appendQueryParameter("guestName",TravName)
                    .appendQueryParameter("guestMobileNo",Mobile )
                    .appendQueryParameter("guestMailId", UserEmail)
                    .appendQueryParameter("guestCountry","India" )
                    .appendQueryParameter("pickupCity",City)
                    .appendQueryParameter("dropCity",Dropcity)
                    .appendQueryParameter("pickUpaddress",pickupAdress)
                    .appendQueryParameter("travelDate",PDate )
                    .appendQueryParameter("pickupTime",PTime)
                    .appendQueryParameter("vehicleName",Bookcarname)
                    .appendQueryParameter("cars",Totalcars)
                    .appendQueryParameter("days",day)
                    .appendQueryParameter("tripType",triptype)
                    .appendQueryParameter("tripRoot",triproot)
                    .appendQueryParameter("paidAmount",Bookingamount)
                    .appendQueryParameter("paymentMode",paymentMode)
                    .appendQueryParameter("couponId",Couponid)
                    .appendQueryParameter("couponValue", Couponvalue)
                    .appendQueryParameter("ctype", Ctype)
                    .appendQueryParameter("agentCode", AgentCodevalue)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("UserID", "234")
                    .appendQueryParameter("UserIPAddress", IPAddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .appendQueryParameter("responsetype", responsetype)
                    .build().toString();

            Log.i("uri",Transurl);
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // Non-2xx statuses throw from the response handler and reach the catch, so only a 2xx
            // reply is parsed.
            String response = httpclient.execute(httppost,responseHandler);
            Log.i("response",""+response);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            // A missing "reference" raises JSONException, handled like a network failure.
            JSONObject jsonObj = new JSONObject(response);
            Tripid =jsonObj.getString("reference");
            Log.i("reference",Tripid);
            Intent intent = new Intent(this, InstamojoBookingActivity.class);
            intent.putExtra("Name", TravName);
            intent.putExtra("Email", UserEmail);
            intent.putExtra("Amount", Bookingamount);
            intent.putExtra("Mobile", Mobile);
            intent.putExtra("tripid", Tripid);
            intent.putExtra("modeofPayment", "19");
            intent.putExtra("couponvalue", Couponvalue);
            intent.putExtra("Couponid", Couponid);
            intent.putExtra("uId", Usersessionid);
            intent.putExtra("abcId", abcid);
            startActivity(intent);
            finish();

        }
        catch(Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(bookingdetails.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            });

            Log.e("Fail1",e.toString());

        }
    }


    /**
     * Card booking for a deal: sends dealId, fixed cars and days of "1", and no coupon parameters,
     * since deals cannot take a coupon.
     */
    public void SendDealBookingservice(){

        String responsetype="2";
        TravName = Travname.getText().toString();
        Mobile	 = Travelermobile.getText().toString();
        pickupAdress =  Traveleraddress.getText().toString();
        Bookingamount = displayamount.getText().toString();
        AgentCodevalue = AgentCode.getText().toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            String Transurl =  Url+"/bookingRequestNew/?";

            String uri = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("uniqueRefNo", Usersessionid)
                    .appendQueryParameter("dealId",Dealid)
                    .appendQueryParameter("guestName",TravName)
                    .appendQueryParameter("guestMobileNo",Mobile )
                    .appendQueryParameter("guestMailId", UserEmail)
                    .appendQueryParameter("guestCountry","India" )
                    .appendQueryParameter("pickupCity",City)
                    .appendQueryParameter("dropCity",Dropcity)
                    .appendQueryParameter("pickUpaddress",pickupAdress)
                    .appendQueryParameter("travelDate",PDate )
                    .appendQueryParameter("pickupTime",PTime)
                    .appendQueryParameter("vehicleName",Bookcarname)
                    .appendQueryParameter("cars","1")
                    .appendQueryParameter("days","1")
                    .appendQueryParameter("tripType",triproot)
                    .appendQueryParameter("tripRoot",triptype)
                    .appendQueryParameter("paidAmount",Bookingamount )
                    .appendQueryParameter("paymentMode",paymentMode)
                    .appendQueryParameter("agentCode", AgentCodevalue)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("UserID", "234")
                    .appendQueryParameter("UserIPAddress", IPAddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .appendQueryParameter("responsetype", responsetype)

                    .build().toString();

            Log.i("uri",Transurl);
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response = httpclient.execute(httppost,responseHandler);
            Log.i("response",""+response);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            JSONObject jsonObj = new JSONObject(response);
            Tripid =jsonObj.getString("reference");
            Log.i("reference",Tripid);
            // A reference of "0" means the server did not create the booking; a toast asks for a
            // later pickup time and the user stays on this screen to change it.
            if(Tripid.equals("0")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Select Time After 4 hours from Current Time",Toast.LENGTH_LONG).show();
                    }
                });
            }else {
                Intent intent = new Intent(this, InstamojoBookingActivity.class);
                intent.putExtra("Name", TravName);
                intent.putExtra("Email", UserEmail);
                intent.putExtra("Amount", Bookingamount);
                intent.putExtra("Mobile", Mobile);
                intent.putExtra("tripid", Tripid);
                intent.putExtra("modeofPayment", "19");
                intent.putExtra("DealId",Dealid);
                // "Deal" = "D" and the deal id go to the payment activity in place of the coupon
                // extras the other card paths send.
                intent.putExtra("Deal","D");
                intent.putExtra("uId", Usersessionid);
                startActivity(intent);
                finish();
            }

        }
        catch(Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(bookingdetails.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            });

            Log.e("Fail1",e.toString());

        }
    }


    //Wallet payment for all trip types

    public void WalletBookingallservice(){
         // "7" is sent as paymentMode and forwarded as "modeofPayment" by every wallet send
         // method.
         paymentMode ="7";
         UserEmail = Traveler_email.getText().toString();
        try {
            // Rounds half up to a whole amount: "1499.50" becomes 1500. On a parse failure,
            // ccrbookamount keeps its earlier value, 0 on first use.
            ccrbookamount = Math.round(Double.parseDouble(displayamount.getText().toString()));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
         isInternetPresent =  cd.isConnectingToInternet();
        if(isInternetPresent)
        {
           // Same short-circuit validation as the card path: only the first failing field is
           // marked, and on failure nothing else happens.
           if(valtravellername() && isValidEmail(UserEmail) && isValidPhoneNumber() && isValidAddress()) {
               // The balance must cover the rounded payable amount: a balance of 1500 against 1500
               // passes, 1499 against 1500 shows the insufficient-balance dialog.
               if(cashwalletbalance >=  ccrbookamount) {
                   AlertDialog.Builder alertDialog = new AlertDialog.Builder(bookingdetails.this);
                   alertDialog.setMessage("Are you sure to confirm Booking?");
                   alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface arg0, int arg1) {
                           // Mirrors the card dispatch: each branch stores a progress dialog in
                           // the shared field and runs the wallet send method on a new thread.
                           if(searchType.equals("L")){
                               dialog = ProgressDialog.show(bookingdetails.this, "Please Wait", "We are processing", true);
                               new Thread(new Runnable() {
                                   @Override
                                   public void run() {
                                       WalletsendLocalBookingService();
                                   }
                               }).start();
                           }
                           if(searchType.equals("T")){
                               dialog = ProgressDialog.show(bookingdetails.this, "Please Wait", "We are processing", true);
                               new Thread(new Runnable() {
                                   @Override
                                   public void run() {
                                      WalletSendTransferBookingservice();
                                   }
                               }).start();
                           }
                           if(searchType.equalsIgnoreCase("R")){
                               dialog = ProgressDialog.show(bookingdetails.this, "Please Wait", "We are processing", true);
                               new Thread(new Runnable() {
                                   @Override
                                   public void run() {
                                       WalletSendoutstationBookingservice();
                                   }
                               }).start();
                           }
                           if(searchType.equalsIgnoreCase("O")){
                               dialog = ProgressDialog.show(bookingdetails.this, "Please Wait", "We are processing", true);
                               new Thread(new Runnable() {
                                   @Override
                                   public void run() {
                                       WalletSendoutstationBookingservice();
                                   }
                               }).start();
                           }
                           if(searchType.equalsIgnoreCase("M")){
                               dialog = ProgressDialog.show(bookingdetails.this, "Please Wait", "We are processing", true);
                               new Thread(new Runnable() {
                                   @Override
                                   public void run() {
                                       WalletSendoutstationBookingservice();
                                   }
                               }).start();
                           }
                           if(searchType.equalsIgnoreCase("D")){
                               dialog = ProgressDialog.show(bookingdetails.this, "Please Wait", "We are processing", true);
                               new Thread(new Runnable() {
                                   @Override
                                   public void run() {
                                       WalletDealBookingService();
                                   }
                               }).start();

                           }
                       }
                   });

                   alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface arg0, int arg1) {
                           arg0.dismiss();
                       }
                   });
                   AlertDialog alertDialog2 = alertDialog.create();
                   alertDialog2.show();
               }else{
                   // No booking request is made; the user can tap the wallet row again, which
                   // fetches the balance anew.
                   AlertDialog.Builder alertDialog = new AlertDialog.Builder(bookingdetails.this);
                   alertDialog.setMessage("You have Insufficient Balance in your Wallet");
                   alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface arg0, int arg1) {
                           arg0.dismiss();
                       }
                   });
                   AlertDialog alertDialog1 = alertDialog.create();
                   alertDialog1.show();
               }
           }
        }
        else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(bookingdetails.this);
            //Setting Dialog Message
            alertDialog.setMessage("You Don't have Internet Connection");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1) {
            }
            });

            //Showing Alert Message
            AlertDialog alertDialog1 = alertDialog.create();
            alertDialog1.show();
        }
    }

    /**
     * Wallet version of the local booking: the same query, sent with paymentMode "7". On success
     * it opens PaymentStatusActivity with the paid amount, reference and coupon details; on
     * failure it shows "Server Error". Always returns true.
     */
    public boolean WalletsendLocalBookingService() {
        String responsetype="2";
        TravName = Travname.getText().toString();
        Mobile	 = Travelermobile.getText().toString();
        pickupAdress =  Traveleraddress.getText().toString();
        Bookingamount = displayamount.getText().toString();
        AgentCodevalue = AgentCode.getText().toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            String Transurl =  Url+"/bookingRequestNew/?";

            String uri = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("uniqueRefNo", Usersessionid)
                    .appendQueryParameter("guestName",TravName)
                    .appendQueryParameter("guestMobileNo",Mobile )
                    .appendQueryParameter("guestMailId", UserEmail)
                    .appendQueryParameter("guestCountry","India" )
                    .appendQueryParameter("pickupCity",City)
                    .appendQueryParameter("DropCity",City)
                    .appendQueryParameter("pickUpaddress",pickupAdress)
                    .appendQueryParameter("travelDate",PDate )
                    .appendQueryParameter("pickupTime",PTime)
                    .appendQueryParameter("vehicleName",Bookcarname)
                    .appendQueryParameter("cars",Totalcars)
                    .appendQueryParameter("days",day)
                    .appendQueryParameter("tripType",triptype)
                    .appendQueryParameter("tripRoot",triproot)
                    .appendQueryParameter("paidAmount",Bookingamount)
                    .appendQueryParameter("paymentMode",paymentMode)
                    .appendQueryParameter("couponId",Couponid)
                    .appendQueryParameter("couponValue",Couponvalue)
                    .appendQueryParameter("ctype",Ctype)
                    .appendQueryParameter("agentCode", AgentCodevalue)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("UserID", "234")
                    .appendQueryParameter("UserIPAddress", IPAddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .appendQueryParameter("responsetype",responsetype)

                    .build().toString();

            Log.i("uri",Transurl);
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // Non-2xx replies throw here and reach the catch.
            String response = httpclient.execute(httppost,responseHandler);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            Log.i("response",""+response);
            JSONObject jsonObj = new JSONObject(response);
            Tripid =jsonObj.getString("reference");

            // The wallet flow skips the card-payment screen and passes "response" = "D" straight
            // to the status screen.
            Intent intent = new Intent(getApplicationContext(), PaymentStatusActivity.class);
            intent.putExtra("PaidAmount", Bookingamount);
            intent.putExtra("uId", Usersessionid);
            intent.putExtra("tripid", Tripid);
            intent.putExtra("modeofPayment", "7");
            intent.putExtra("couponvalue", Couponvalue);
            intent.putExtra("couponid", Couponid);
            intent.putExtra("abcId", abcid);
            intent.putExtra("response","D");
            startActivity(intent);
            finish();
        }
        catch(Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(bookingdetails.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            });

            Log.e("Fail1",e.toString());

        }

        return true;
    }

    /**
     * Wallet version of the transfer booking; it adds pickUpLocation and dropLocation like the
     * card transfer request and opens PaymentStatusActivity on success.
     */
    public void WalletSendTransferBookingservice() {

        String responsetype="2";
        TravName = Travname.getText().toString();
        Mobile	 = Travelermobile.getText().toString();
        pickupAdress =  Traveleraddress.getText().toString();
        Bookingamount = displayamount.getText().toString();
        AgentCodevalue = AgentCode.getText().toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            String Transurl =  Url+"/bookingRequestNew/?";

            String uri = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("uniqueRefNo", Usersessionid)
                    .appendQueryParameter("guestName",TravName)
                    .appendQueryParameter("guestMobileNo",Mobile )
                    .appendQueryParameter("guestMailId", UserEmail)
                    .appendQueryParameter("guestCountry","India" )
                    .appendQueryParameter("pickupCity",City)
                    .appendQueryParameter("DropCity",City)
                    .appendQueryParameter("pickUpaddress",pickupAdress)
                    .appendQueryParameter("travelDate",PDate )
                    .appendQueryParameter("pickupTime",PTime)
                    .appendQueryParameter("vehicleName",Bookcarname)
                    .appendQueryParameter("cars",Totalcars)
                    .appendQueryParameter("days",day)
                    .appendQueryParameter("tripType",triptype)
                    .appendQueryParameter("tripRoot",triproot)
                    .appendQueryParameter("paidAmount",Bookingamount)
                    .appendQueryParameter("paymentMode",paymentMode)
                    .appendQueryParameter("couponId",Couponid)
                    .appendQueryParameter("couponValue",Couponvalue)
                    .appendQueryParameter("ctype", Ctype)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("agentCode", AgentCodevalue)
                    .appendQueryParameter("UserID", "234")
                    .appendQueryParameter("UserIPAddress", IPAddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .appendQueryParameter("responsetype", responsetype)
                    .appendQueryParameter("pickUpLocation",PickupT)
                    .appendQueryParameter("dropLocation",DropT)

                    .build().toString();

            Log.i("uri",Transurl);
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response = httpclient.execute(httppost,responseHandler);
            Log.i("response",""+response);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            // The reply must be a JSON object with "reference"; any failure reaches the catch and
            // shows "Server Error".
            JSONObject jsonObj = new JSONObject(response);
            Tripid =jsonObj.getString("reference");
            Log.i("reference",Tripid);

            Intent intent = new Intent(getApplicationContext(), PaymentStatusActivity.class);
            intent.putExtra("PaidAmount", Bookingamount);
            intent.putExtra("uId", Usersessionid);
            intent.putExtra("tripid", Tripid);
            intent.putExtra("modeofPayment", "7");
            intent.putExtra("couponvalue", Couponvalue);
            intent.putExtra("couponid", Couponid);
            intent.putExtra("abcId", abcid);
            intent.putExtra("response","D");
            startActivity(intent);
            finish();
            Log.e("pass 1","connection success ");


        }
        catch(Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(bookingdetails.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            });

            Log.e("Fail1",e.toString());

        }
    }

    /**
     * Wallet version of the R, O and M booking, sending Dropcity as "dropCity"; on success it
     * opens PaymentStatusActivity with mode "7".
     */
    public void WalletSendoutstationBookingservice() {
        String responsetype="2";
        TravName = Travname.getText().toString();
        Mobile	 = Travelermobile.getText().toString();
        pickupAdress =  Traveleraddress.getText().toString();
        Bookingamount = displayamount.getText().toString();
        AgentCodevalue = AgentCode.getText().toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            String Transurl =  Url+"/bookingRequestNew/?";
            String uri = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("uniqueRefNo", Usersessionid)
                    .appendQueryParameter("guestName",TravName)
                    .appendQueryParameter("guestMobileNo",Mobile )
                    .appendQueryParameter("guestMailId", UserEmail)
                    .appendQueryParameter("guestCountry","India" )
                    .appendQueryParameter("pickupCity",City)
                    .appendQueryParameter("dropCity",Dropcity)
                    .appendQueryParameter("pickUpaddress",pickupAdress)
                    .appendQueryParameter("travelDate",PDate )
                    .appendQueryParameter("pickupTime",PTime)
                    .appendQueryParameter("vehicleName",Bookcarname)
                    .appendQueryParameter("cars",Totalcars)
                    .appendQueryParameter("days",day)
                    .appendQueryParameter("tripType",triptype)
                    .appendQueryParameter("tripRoot",triproot)
                    .appendQueryParameter("paidAmount",Bookingamount )
                    .appendQueryParameter("paymentMode",paymentMode)
                    .appendQueryParameter("couponId",Couponid)
                    .appendQueryParameter("couponValue",Couponvalue)
                    .appendQueryParameter("ctype", Ctype)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("agentCode", AgentCodevalue)
                    .appendQueryParameter("UserID", "234")
                    .appendQueryParameter("UserIPAddress", IPAddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .appendQueryParameter("responsetype", responsetype)
                    .build().toString();

            Log.i("uri",Transurl);
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response = httpclient.execute(httppost,responseHandler);
            Log.i("response",""+response);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            // Same reply contract as the other send methods: an object with a "reference" string.
            JSONObject jsonObj = new JSONObject(response);
            Tripid =jsonObj.getString("reference");
            Log.i("reference",Tripid);

            Intent intent = new Intent(getApplicationContext(), PaymentStatusActivity.class);
            intent.putExtra("PaidAmount", Bookingamount);
            intent.putExtra("uId", Usersessionid);
            intent.putExtra("tripid", Tripid);
            intent.putExtra("modeofPayment", "7");
            intent.putExtra("couponvalue", Couponvalue);
            intent.putExtra("couponid", Couponid);
            intent.putExtra("abcId", abcid);
            intent.putExtra("response","D");
            startActivity(intent);
            finish();

        }
        catch(Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(bookingdetails.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            });

            Log.e("Fail1",e.toString());

        }
    }

    /**
     * Wallet version of the deal booking: sends dealId with fixed cars and days of "1" and no
     * coupon parameters.
     */
    public void WalletDealBookingService(){

        String responsetype = "2";
        TravName = Travname.getText().toString();
        Mobile	 = Travelermobile.getText().toString();
        pickupAdress = Traveleraddress.getText().toString();
        Bookingamount = displayamount.getText().toString();
        AgentCodevalue = AgentCode.getText().toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            String Transurl = Url + "/bookingRequestNew/?";
            String uri = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("uniqueRefNo", Usersessionid)
                    .appendQueryParameter("dealId", Dealid)
                    .appendQueryParameter("guestName",TravName)
                    .appendQueryParameter("guestMobileNo",Mobile )
                    .appendQueryParameter("guestMailId", UserEmail)
                    .appendQueryParameter("guestCountry","India" )
                    .appendQueryParameter("pickupCity",City)
                    .appendQueryParameter("dropCity",Dropcity)
                    .appendQueryParameter("pickUpaddress",pickupAdress)
                    .appendQueryParameter("travelDate",PDate )
                    .appendQueryParameter("pickupTime",PTime)
                    .appendQueryParameter("vehicleName",Bookcarname)
                    .appendQueryParameter("cars","1")
                    .appendQueryParameter("days","1")
                    .appendQueryParameter("tripType",triproot)
                    .appendQueryParameter("tripRoot",triptype)
                    .appendQueryParameter("paidAmount",Bookingamount )
                    .appendQueryParameter("paymentMode",paymentMode)
                    .appendQueryParameter("agentCode", AgentCodevalue)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("UserID", "234")
                    .appendQueryParameter("UserIPAddress", IPAddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .appendQueryParameter("responsetype", responsetype)

                    .build().toString();

            Log.i("uri",Transurl);
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response = httpclient.execute(httppost, responseHandler);
            Log.i("response",""+response);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            JSONObject jsonObj = new JSONObject(response);
            Tripid =jsonObj.getString("reference");
            Log.i("reference",Tripid);
          // A reference of "0" means the booking was refused; the user gets the pickup-time toast
          // and stays here.
          if(Tripid.equals("0")){
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      Toast.makeText(getApplicationContext(),"Select Time After 4 hours from Current Time",Toast.LENGTH_LONG).show();
                  }
              });
          }else {
              Intent intent = new Intent(this, PaymentStatusActivity.class);
              intent.putExtra("Dealid", Dealid);
              intent.putExtra("Deal", "D");
              intent.putExtra("PaidAmount", Bookingamount);
              intent.putExtra("uId", Usersessionid);
              intent.putExtra("tripid", Tripid);
              // The booking reference is also passed as "transaction_id", since the wallet path
              // has no separate payment transaction.
              intent.putExtra("transaction_id", Tripid);
              intent.putExtra("modeofPayment", "7");
              startActivity(intent);
              finish();
          }
            Log.e("pass 1","connection success ");

        }
        catch(Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(bookingdetails.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            });

            Log.e("Fail1",e.toString());

        }
    }



        //coupon script
        public void couponcode() {
            class GetDataJSON extends AsyncTask<String, Void, String> {
                private URL url;
                /**
                 * Starts empty and is only appended to, so doInBackground never returns null;
                 * every failure yields an empty string.
                 */
                private String response= "";

                @Override
                protected void onPreExecute() {
                    // The code is read here on the UI thread, before the background work starts.
                    couponNumber = Coupponcode.getText().toString();
                    Log.i("couponNumber", couponNumber);
                    progressDialog = ProgressDialog.show(bookingdetails.this, "Please Wait",
                            "Checking Coupon... ", true);
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        String Transurl = Url + "/coupon/?";
                        // Seventeen placeholders filled in a fixed order, each value URL-encoded.
                        // URLEncoder.encode throws NullPointerException on null, caught below as a
                        // slow-connection toast. imei is mapped to "" first, and concatenating
                        // Dropcity turns null into the text "null".
                        String query = String.format("userId=%s&couponCode=%s&appliedfor=%s&deviceimei=%s&basicAmount=%s&fromCity=%s&toCity=%s&startDate=%s&endDate=%s&cars=%s&login_state=%s&tripType=%s&ApiKey=%s&UserIPAddress=%s&UserID=%s&UserAgent=%s&responsetype=%s",
                                URLEncoder.encode(Usersessionid, "UTF-8"),
                                URLEncoder.encode(couponNumber, "UTF-8"),
                                URLEncoder.encode("1", "UTF-8"),
                                URLEncoder.encode(imei == null ? "" : imei, "UTF-8"),
                                URLEncoder.encode(Fare, "UTF-8"),
                                URLEncoder.encode(City, "UTF-8"),
                                URLEncoder.encode("" + Dropcity, "UTF-8"),
                                URLEncoder.encode(PDate, "UTF-8"),
                                URLEncoder.encode(Enddate, "UTF-8"),
                                URLEncoder.encode(Totalcars, "UTF-8"),
                                URLEncoder.encode("1", "UTF-8"),
                                URLEncoder.encode(triproot, "UTF-8"),
                                URLEncoder.encode(APIKEY, "UTF-8"),
                                URLEncoder.encode(IPAddress, "UTF-8"),
                                URLEncoder.encode("1212", "UTF-8"),
                                URLEncoder.encode("androidApp", "UTF-8"),
                                URLEncoder.encode("2", "UTF-8")
                        );
                        // Transurl already ends in "?", so the encoded query is appended directly.
                        url = new URL(Transurl + query);
                        Log.i("url", Transurl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // Ten-second connect and read limits; hitting either raises
                        // SocketTimeoutException, handled below.
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setDoOutput(true);
                        // Only a 200 reply is read; its lines are joined with no separator. Any
                        // other status leaves the response empty.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String line;
                            while ((line = br.readLine()) != null) {
                                response += line;
                            }
                        } else {
                            response = "";

                        }
                    }
                    catch (SocketTimeoutException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(bookingdetails.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
                            }
                        });
                        Log.e("SocketTimeoutException",e.toString());
                    }

                    catch (ConnectTimeoutException e){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(bookingdetails.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
                            }
                        });
                        Log.e("ConnectTimeoutException",e.toString());
                    }
                    catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(bookingdetails.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
                            }
                        });
                        Log.e("Exception",e.toString());
                    }
                    // Returns an empty string after any failure, which couponResponse then fails
                    // to parse as JSON.
                    return response;
                }

                @Override
                protected void onPostExecute(String result) {
                    if (result != null) {
                        // "[]" is an empty JSON array, i.e. no coupon data; the dialog is
                        // dismissed here because couponResponse is skipped.
                        if (response.equals("[]")){
                            progressDialog.dismiss();
                            Toast.makeText(bookingdetails.this, "No data for coupon", Toast.LENGTH_LONG).show();
                        }else {
                            couponResponse(result);
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(bookingdetails.this, "Slow internet connection", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
            GetDataJSON getDataJSON = new GetDataJSON();
            getDataJSON.execute();
        }
        /**
         * Parses the coupon reply: a JSON array whose first object has a "responseCode" of "1"
         * (accepted), "2" (already applied) or "0" (invalid). For an accepted discount coupon it
         * recomputes and rewrites the amount views, including the payable amount the booking
         * request sends.
         */
        public void couponResponse(String result) {
            try {
                String Discount;
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                responsecode = jsonObject.getString("responseCode");
                Log.i("responseCode", responsecode);
                // The coupon details are stored only on code "1"; the other codes clear or leave
                // them null.
                if (responsecode.equals("1")) {
                    Couponvalue = jsonObject.getString("couponValue");
                    Couponid = jsonObject.getString("couponId");
                    abcid = jsonObject.getString("abcId");
                    Ctype = jsonObject.getString("ctype");

                }
                // Dismissed before the code branches, so every later path already has the dialog
                // closed.
                progressDialog.dismiss();
                if (responsecode.equals("2")) {
                    CouponVisisbility.setVisibility(View.VISIBLE);
                    Discount = "Code Already Applied ";
                    CouponVisisbility.setText(Discount);
                    Couponvalue =null;
                    Couponid =null;
                    abcid =null;
                }
                // Success: Ctype "0" is a discount that changes the amounts now; any other type
                // only announces a cashback.
                if (responsecode.compareTo("1") == 0) {
                    //coupon sucess
                    if (Ctype.equals("0")) {
                        //discount coupon

                        CouponVisisbility.setVisibility(View.VISIBLE);
                        Discount = "Code Applied You Got Discount of Rs " + Couponvalue;
                        CouponVisisbility.setText(Discount);
                        // The basic fare is read back from the Basic view rather than a field; a
                        // df-formatted value such as ".50" still parses.
                        String PayAmount =Basic.getText().toString();

                        Double pay = Double.parseDouble(PayAmount);
                        Double discount = Double.parseDouble(Couponvalue);

                        Double tax = Double.parseDouble(Taxpercentage);
                        // Discount applies to the whole basic fare, then tax is added on the
                        // reduced fare: pay 1000, coupon 100, tax 5 gives 900, tax 45.0, total
                        // 945.
                        Double deductamount = pay-discount;
                        double servicetaxcal = (deductamount*tax)/100;
                        double discountvamount = Math.round(deductamount+servicetaxcal);
                        int finalamount = (int) Math.round(discountvamount);
                        // Double.toString form, e.g. "900.0"; the advance branches show it
                        // directly or parse it back.
                        String BasicDeduct =String.valueOf(deductamount);
                        BookAmount=String.valueOf(finalamount);
                        RemoveCouponcode.setVisibility(View.VISIBLE);
                        // Remove reloads the original amounts from the Intent extras through the
                        // same loader onCreate used, then clears the coupon fields so the booking
                        // request sends none. Each accepted coupon replaces this listener.
                        RemoveCouponcode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CouponVisisbility.setVisibility(View.GONE);
                                CouponLayout.setVisibility(View.VISIBLE);
                                RemoveCouponcode.setVisibility(View.GONE);
                                if(searchType.equals("L")){
                                    getlocaldetails();
                                    Couponvalue =null;
                                    Couponid =null;
                                    abcid =null;
                                }
                                if(searchType.equals("T")){
                                    getTransferDetails();
                                    Couponvalue =null;
                                    Couponid =null;
                                    abcid =null;
                                }
                                if(searchType.equals("R")){
                                    getoutstationsdetails();
                                    Couponvalue =null;
                                    Couponid =null;
                                    abcid =null;
                                }
                                if(searchType.equals("M")){
                                    getoutstationsdetails();
                                    Couponvalue =null;
                                    Couponid =null;
                                    abcid =null;
                                }
                                if(searchType.equals("O")){
                                    getoutstationsdetails();
                                    Couponvalue =null;
                                    Couponid =null;
                                    abcid =null;
                                }
                            }
                        });
                        // Full payment spreads the discount per unit and rounds per unit before
                        // multiplying back, so the total can differ from the flat calculation
                        // above.
                        if (Payment.equalsIgnoreCase("Full")) {

                            // Outstation: per-car fare, with the discount rounded per car. With
                            // pay 2000, 2 cars, coupon 100 and tax 5: fare 1000, discount 50, 950
                            // + 47.5 = 997.5, rounded to 998, total 2 × 998 = 1996.
                            if (searchType.equals("R") || searchType.equals("O") || searchType.equals("M")) {
                                Double TotalcarCount = Double.parseDouble(Totalcars);;
                                Double singlebasicfare = pay / TotalcarCount;
                                double discountedsingle = Math.round(discount / TotalcarCount);
                                Double Discountedfare = singlebasicfare - discountedsingle;
                                double servicetaxcal1 = (Discountedfare * tax) / 100;
                                double discountvamount1 = Math.round(Discountedfare + servicetaxcal1);
                                Double Basiccal = Discountedfare * TotalcarCount;
                                int finalamount1 = (int) (TotalcarCount * discountvamount1);
                                String BasicDeduct1 = String.valueOf(Discountedfare);
                                BookAmount = String.valueOf(finalamount1);
                                DecimalFormat df = new DecimalFormat("#.00");
                                Basic.setText(String.valueOf(df.format(Basiccal)));
                                displayamount.setText(BookAmount);
                                Totalamount.setText(BookAmount);
                                Advance.setText(BookAmount);
                                // The tax shown is servicetaxcal from the flat calculation, not
                                // the per-car tax used for the total.
                                Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                CouponLayout.setVisibility(View.GONE);
                            } else {
                                // Local and transfer: the unit is car-day. With pay 3000, 1 car, 3
                                // days, coupon 150 and tax 5: unit 1000, discount 50, 950 + 47.5
                                // rounded to 998, total 2994. The "day" extra must parse as a
                                // number.
                                Double TotalcarCount = Double.parseDouble(Totalcars);
                                Double Days = Double.parseDouble(day);
                                Double count = TotalcarCount * Days;
                                Double singlebasicfare = pay / count;
                                double discountedsingle = Math.round(discount / count);
                                Double Discountedfare = singlebasicfare - discountedsingle;
                                double servicetaxcal1 = (Discountedfare * tax) / 100;
                                double discountvamount1 = Math.round(Discountedfare + servicetaxcal1);
                                int finalamount1 = (int) (count * discountvamount1);
                                Double Basiccal = Discountedfare * count;

                                String BasicDeduct1 = String.valueOf(Discountedfare);
                                BookAmount = String.valueOf(finalamount1);
                                DecimalFormat df = new DecimalFormat("#.00");
                                Basic.setText(String.valueOf(df.format(Basiccal)));
                                displayamount.setText(BookAmount);
                                Totalamount.setText(BookAmount);
                                Advance.setText(BookAmount);
                                Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                CouponLayout.setVisibility(View.GONE);
                            }
                        }else{
                            if(searchType.equals("T")){
                                Double basic = Double.parseDouble(BasicDeduct);
                                Double advance = Double.parseDouble(Advanceamount);
                                // When the reduced basic exceeds the advance, the advance stays
                                // payable now: deduct 900, advance 300, flat total 945 show
                                // payable "300.00", total 945 and balance "645.00".
                                if(basic > advance){
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    Basic.setText(String.valueOf(df.format(basic)));
                                    displayamount.setText(String.valueOf(df.format(advance)));
                                    Totalamount.setText(BookAmount);
                                    Advance.setText(String.valueOf(df.format(advance)));
                                    Tax.setText(String.valueOf(servicetaxcal));
                                    Double balance= Double.parseDouble(BookAmount)-advance;
                                    String Rembal=String.valueOf(df.format(balance));
                                    Balance.setText(Rembal);
                                    Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                    CouponLayout.setVisibility(View.GONE);
                                }else {

                                    // Here the whole coupon is taken off the per-car fare: pay
                                    // 1000, 2 cars, coupon 100 gives 400.
                                    Double TotalcarCount = Double.parseDouble(Totalcars);
                                    Double Discountedfare= pay/TotalcarCount-discount;
                                    double servicetaxcal1 = (Discountedfare * tax) / 100;
                                    double discountvamount1 = Math.round(Discountedfare + servicetaxcal1);
                                    int finalamount1 = (int) Math.round(discountvamount1);
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    String BasicDeduct1 = String.valueOf(df.format(Discountedfare));
                                    BookAmount = String.valueOf(finalamount1);
                                    Basic.setText(BasicDeduct1);
                                    displayamount.setText(BookAmount);
                                    Totalamount.setText(BookAmount);
                                    Advance.setText(BookAmount);
                                    Tax.setText(String.valueOf(df.format(servicetaxcal1)));


                                    Double Paid=Double.parseDouble(BookAmount);
                                    // Advance was set to BookAmount just above, so this balance
                                    // comes out as "0.00".
                                    Double advanceamount=Double.parseDouble(Advance.getText().toString());
                                    Double balance=Paid-advanceamount;
                                    String Rembal=String.valueOf(df.format(balance));
                                    Balance.setText(Rembal);
                                    Tax.setText(String.valueOf(df.format(servicetaxcal1)));
                                    CouponLayout.setVisibility(View.GONE);
                                }
                            }
                            // For tripRoot "5" the whole discounted total becomes payable and the
                            // balance shows "0".
                            if(triproot.equals("5")) {
                                DecimalFormat df = new DecimalFormat("#.00");
                                Double basic = Double.parseDouble(BasicDeduct);
                                Basic.setText(String.valueOf(df.format(basic)));
                                displayamount.setText(BookAmount);
                                Totalamount.setText(BookAmount);
                                Advance.setText(BookAmount);
                                Tax.setText(String.valueOf(servicetaxcal));
                                Double advance=Double.parseDouble(Advanceamount);
                                Double Paid=Double.parseDouble(BookAmount);
                                Double balance=Paid-advance;
                                String Rembal=String.valueOf(balance);
                                Balance.setText("0");
                                Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                CouponLayout.setVisibility(View.GONE);
                            }
                            // For every search type except T, the payable amount is the rounded
                            // original advance, and the balance is the discounted total minus that
                            // advance in Double.toString form.
                            if(searchType.compareTo("T")!=0) {
                                Basic.setText(BasicDeduct);
                                displayamount.setText(String.valueOf((int) Math.round(Double.parseDouble(Advanceamount))));
                                Totalamount.setText(BookAmount);
                                Advance.setText(Advanceamount);
                                Tax.setText(String.valueOf(servicetaxcal));

                                Double advance=Double.parseDouble(Advanceamount);
                                Double Paid=Double.parseDouble(BookAmount);
                                Double balance=Paid-advance;
                                String Rembal=String.valueOf(balance);
                                Balance.setText(Rembal);
                                DecimalFormat df = new DecimalFormat("#.00");
                                Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                CouponLayout.setVisibility(View.GONE);
                            }

                            // For a non-T search with tripRoot "5", this block runs last, so its
                            // full-amount values are what remain on screen.
                            if(triproot.equals("5")){
                                Basic.setText(BasicDeduct);
                                displayamount.setText(BookAmount);
                                Totalamount.setText(BookAmount);
                                Advance.setText(BookAmount);
                                Tax.setText(String.valueOf(servicetaxcal));
                                Double advance=Double.parseDouble(Advanceamount);
                                Double Paid=Double.parseDouble(BookAmount);
                                Double balance=Paid-advance;
                                String Rembal=String.valueOf(balance);
                                Balance.setText("0");
                                DecimalFormat df = new DecimalFormat("#.00");
                                Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                CouponLayout.setVisibility(View.GONE);
                            }

                        }

                    } else {
                        //cashback coupon
                        CouponVisisbility.setVisibility(View.VISIBLE);
                        CouponVisisbility.setText("You will get cashback of Rs" + Couponvalue + " after journey");
                        RemoveCouponcode.setVisibility(View.GONE);

                    }
                }
                // Invalid code: the coupon fields are cleared and the coupon entry stays visible
                // for another try.
                if (responsecode.equals("0")) {
                    CouponVisisbility.setVisibility(View.VISIBLE);
                    CouponVisisbility.setText("Invalid Coupon Code");
                    Couponvalue =null;
                    Couponid =null;
                    abcid =null;
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                Log.e("JsonException", e.toString());
            }
        }

    ///// coupon
    public void couponcode_old() {
        String responsetype="2";
        couponNumber= Coupponcode.getText().toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            String Transurl = Url + "/coupon/?";
            // Uri.Builder encodes each value; unlike couponcode, this request sends UserID "234"
            // and passes imei and Dropcity as they are.
            String uri = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("userId",Usersessionid)
                    .appendQueryParameter("couponCode",couponNumber)
                    .appendQueryParameter("appliedfor","1")
                    .appendQueryParameter("deviceimei",imei)
                    .appendQueryParameter("basicAmount",Fare)
                    .appendQueryParameter("fromCity",City)
                    .appendQueryParameter("toCity",Dropcity)
                    .appendQueryParameter("startDate", PDate)
                    .appendQueryParameter("endDate", Enddate)
                    .appendQueryParameter("cars", Totalcars)
                    .appendQueryParameter("login_state", "1")
                    .appendQueryParameter("tripType", triproot)
                    .appendQueryParameter("ApiKey",APIKEY)
                    .appendQueryParameter("UserID","234")
                    .appendQueryParameter("UserIPAddress",IPAddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .appendQueryParameter("responsetype",responsetype)
                    .build().toString();
            Log.i("uri",Transurl);
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response1  = httpclient.execute(httppost, responseHandler);
            Log.i("response", "" + response1);

            // The reply must be a JSON array; only its first object is read.
            JSONObject jsonObject = new JSONArray(response1).getJSONObject(0);
            responsecode = jsonObject.getString("responseCode");
            Log.i("responseCode", responsecode);
            if (responsecode.equals("1")) {
                Couponvalue = jsonObject.getString("couponValue");
                Couponid = jsonObject.getString("couponId");
                abcid = jsonObject.getString("abcId");
                Ctype = jsonObject.getString("ctype");

            }
            // Every view change happens inside this runnable, since this method does its network
            // work off the UI thread's queue.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    String  Discount ;

                    if (responsecode.equals("2")) {
                        CouponVisisbility.setVisibility(View.VISIBLE);
                        Discount = "Code Already Applied ";
                        CouponVisisbility.setText(Discount);
                        Couponvalue =null;
                        Couponid =null;
                        abcid =null;
                    }

                    if (responsecode.compareTo("1") == 0) {
                        //coupon sucess
                        if (Ctype.equals("0")) {
                            //discount coupon

                            CouponVisisbility.setVisibility(View.VISIBLE);
                            Discount = "Code Applied You Got Discount of Rs " + Couponvalue;
                            CouponVisisbility.setText(Discount);
                            String PayAmount =Basic.getText().toString();
                            Double pay = Double.parseDouble(PayAmount);
                            Double discount = Double.parseDouble(Couponvalue);
                            Double tax = Double.parseDouble(Taxpercentage);
                            // Flat calculation: pay 1000, coupon 100, tax 5 gives 900 + 45 = 945,
                            // used as BookAmount unless a later branch replaces it.
                            Double deductamount = pay-discount;
                            double servicetaxcal = (deductamount*tax)/100;
                            double discountvamount = Math.round(deductamount+servicetaxcal);
                            Log.i("Discountvamount",""+discountvamount);

                            int finalamount = (int) Math.round(discountvamount);
                            Log.i("finalamount",""+finalamount);
                            String BasicDeduct =String.valueOf(deductamount);
                            BookAmount=String.valueOf(finalamount);
                            Log.i("BookAmount", "" + BookAmount);
                            RemoveCouponcode.setVisibility(View.VISIBLE);
                            RemoveCouponcode.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CouponVisisbility.setVisibility(View.GONE);
                                    CouponLayout.setVisibility(View.VISIBLE);
                                    RemoveCouponcode.setVisibility(View.GONE);
                                    if(searchType.equals("L")){
                                        getlocaldetails();
                                        Couponvalue =null;
                                        Couponid =null;
                                        abcid =null;
                                    }
                                    if(searchType.equals("T")){
                                        getTransferDetails();
                                        Couponvalue =null;
                                        Couponid =null;
                                        abcid =null;
                                    }
                                    if(searchType.equals("R")){
                                        getoutstationsdetails();
                                        Couponvalue =null;
                                        Couponid =null;
                                        abcid =null;
                                    }
                                    if(searchType.equals("M")){
                                        getoutstationsdetails();
                                        Couponvalue =null;
                                        Couponid =null;
                                        abcid =null;
                                    }
                                    if(searchType.equals("O")){
                                        getoutstationsdetails();
                                        Couponvalue =null;
                                        Couponid =null;
                                        abcid =null;
                                    }
                                }
                            });
                            if (Payment.equalsIgnoreCase("Full")) {

                                // Per-car split as in couponResponse: pay 2000, 2 cars, coupon
                                // 100, tax 5 gives a total of 1996.
                                if (searchType.equals("R") || searchType.equals("O") || searchType.equals("M")) {
                                    Double TotalcarCount = Double.parseDouble(Totalcars);;
                                    Double singlebasicfare = pay / TotalcarCount;
                                    double discountedsingle = Math.round(discount / TotalcarCount);
                                    Double Discountedfare = singlebasicfare - discountedsingle;
                                    double servicetaxcal1 = (Discountedfare * tax) / 100;
                                    double discountvamount1 = Math.round(Discountedfare + servicetaxcal1);
                                    Double Basiccal = Discountedfare * TotalcarCount;
                                    int finalamount1 = (int) (TotalcarCount * discountvamount1);
                                    String BasicDeduct1 = String.valueOf(Discountedfare);
                                    BookAmount = String.valueOf(finalamount1);
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    Basic.setText(String.valueOf(df.format(Basiccal)));
                                    displayamount.setText(BookAmount);
                                    Totalamount.setText(BookAmount);
                                    Advance.setText(BookAmount);
                                    Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                    CouponLayout.setVisibility(View.GONE);
                                } else {
                                    // Car-day split as in couponResponse: 3000 over 1 car × 3 days
                                    // with coupon 150 and tax 5 gives 2994.
                                    Double TotalcarCount = Double.parseDouble(Totalcars);
                                    Double Days = Double.parseDouble(day);
                                    Double count = TotalcarCount * Days;
                                    Double singlebasicfare = pay / count;
                                    double discountedsingle = Math.round(discount / count);
                                    Double Discountedfare = singlebasicfare - discountedsingle;
                                    double servicetaxcal1 = (Discountedfare * tax) / 100;
                                    double discountvamount1 = Math.round(Discountedfare + servicetaxcal1);
                                    int finalamount1 = (int) (count * discountvamount1);
                                    Double Basiccal = Discountedfare * count;

                                    String BasicDeduct1 = String.valueOf(Discountedfare);
                                    BookAmount = String.valueOf(finalamount1);
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    Basic.setText(String.valueOf(df.format(Basiccal)));
                                    displayamount.setText(BookAmount);
                                    Totalamount.setText(BookAmount);
                                    Advance.setText(BookAmount);
                                    Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                    CouponLayout.setVisibility(View.GONE);
                                }
                            }else{
                                if(searchType.equals("T")){
                                    Double basic = Double.parseDouble(BasicDeduct);
                                    Double advance = Double.parseDouble(Advanceamount);
                                    // Same advance rule as couponResponse: deduct 900 over advance
                                    // 300 leaves 300 payable now and a balance of 645.00.
                                    if(basic > advance){
                                        DecimalFormat df = new DecimalFormat("#.00");
                                        Basic.setText(String.valueOf(df.format(basic)));
                                        displayamount.setText(String.valueOf(df.format(advance)));
                                        Totalamount.setText(BookAmount);
                                        Advance.setText(String.valueOf(df.format(advance)));
                                        Tax.setText(String.valueOf(servicetaxcal));
                                        Double balance= Double.parseDouble(BookAmount)-advance;
                                        String Rembal=String.valueOf(df.format(balance));
                                        Balance.setText(Rembal);
                                        Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                        CouponLayout.setVisibility(View.GONE);
                                    }else {

                                        Double TotalcarCount = Double.parseDouble(Totalcars);
                                        Double Discountedfare= pay/TotalcarCount-discount;
                                        double servicetaxcal1 = (Discountedfare * tax) / 100;
                                        double discountvamount1 = Math.round(Discountedfare + servicetaxcal1);
                                        int finalamount1 = (int) Math.round(discountvamount1);
                                        DecimalFormat df = new DecimalFormat("#.00");
                                        String BasicDeduct1 = String.valueOf(df.format(Discountedfare));
                                        BookAmount = String.valueOf(finalamount1);
                                        Basic.setText(BasicDeduct1);
                                        displayamount.setText(BookAmount);
                                        Totalamount.setText(BookAmount);
                                        Advance.setText(BookAmount);
                                        Tax.setText(String.valueOf(df.format(servicetaxcal1)));


                                        Double Paid=Double.parseDouble(BookAmount);
                                        Double advanceamount=Double.parseDouble(Advance.getText().toString());
                                        Double balance=Paid-advanceamount;
                                        String Rembal=String.valueOf(df.format(balance));
                                        Balance.setText(Rembal);
                                        Tax.setText(String.valueOf(df.format(servicetaxcal1)));
                                        CouponLayout.setVisibility(View.GONE);
                                    }
                                }
                                if(triproot.equals("5")) {
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    Double basic = Double.parseDouble(BasicDeduct);
                                    Basic.setText(String.valueOf(df.format(basic)));
                                    displayamount.setText(BookAmount);
                                    Totalamount.setText(BookAmount);
                                    Advance.setText(BookAmount);
                                    Tax.setText(String.valueOf(servicetaxcal));
                                    Double advance=Double.parseDouble(Advanceamount);
                                    Double Paid=Double.parseDouble(BookAmount);
                                    Double balance=Paid-advance;
                                    String Rembal=String.valueOf(balance);
                                    Balance.setText("0");
                                    Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                    CouponLayout.setVisibility(View.GONE);
                                }
                                // Non-T advance bookings keep the rounded original advance as the
                                // payable amount and show the balance against the discounted
                                // total.
                                if(searchType.compareTo("T")!=0) {
                                    Basic.setText(BasicDeduct);
                                    displayamount.setText(String.valueOf((int) Math.round(Double.parseDouble(Advanceamount))));
                                    Totalamount.setText(BookAmount);
                                    Advance.setText(Advanceamount);
                                    Tax.setText(String.valueOf(servicetaxcal));

                                    Double advance=Double.parseDouble(Advanceamount);
                                    Double Paid=Double.parseDouble(BookAmount);
                                    Double balance=Paid-advance;
                                    String Rembal=String.valueOf(balance);
                                    Balance.setText(Rembal);
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                    CouponLayout.setVisibility(View.GONE);
                                }

                                // For tripRoot "5" this block runs last and leaves the full
                                // discounted total as the payable amount, with the balance at "0".
                                if(triproot.equals("5")){
                                    Basic.setText(BasicDeduct);
                                    displayamount.setText(BookAmount);
                                    Totalamount.setText(BookAmount);
                                    Advance.setText(BookAmount);
                                    Tax.setText(String.valueOf(servicetaxcal));
                                    Double advance=Double.parseDouble(Advanceamount);
                                    Double Paid=Double.parseDouble(BookAmount);
                                    Double balance=Paid-advance;
                                    String Rembal=String.valueOf(balance);
                                    Balance.setText("0");
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    Tax.setText(String.valueOf(df.format(servicetaxcal)));
                                    CouponLayout.setVisibility(View.GONE);
                                }

                            }

                        } else {
                            //cashback coupon
                            CouponVisisbility.setVisibility(View.VISIBLE);
                            CouponVisisbility.setText("You will get cashback of Rs" + Couponvalue + " after journey");
                            RemoveCouponcode.setVisibility(View.GONE);

                        }
                    }




                    if (responsecode.equals("0")) {
                        CouponVisisbility.setVisibility(View.VISIBLE);
                        CouponVisisbility.setText("Invalid Coupon Code");
                        Couponvalue =null;
                        Couponid =null;
                        abcid =null;
                    }



                }



            });


        }
        catch(Exception e)
        {
            // Any failure, including an HTTP error status or a malformed body, is only logged; no
            // UI update is posted.
            Log.e("Fail1",e.toString());

        }

    }

    /**
     * Shows a "Loading data" dialog in the shared dialog field and dismisses it on the same thread
     * right after starting a thread whose run body is empty, so the dialog closes within this
     * call.
     */
    public void prgrssDialod(){

        dialog = ProgressDialog.show(bookingdetails.this, "", "Loading data... Please Wait", true);
        new Thread(new Runnable() {
            @Override
            public void run() {

            }
        }).start();
        dialog.dismiss();

    }


}
