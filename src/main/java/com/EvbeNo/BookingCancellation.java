/*
 * Shows the cancellation terms for one booking reference and sends the cancellation request. On
 * start, and on each Request tap, sendbookingidNew fetches the booking in a background task. Its
 * reply either carries a responseCode, which opens an alert or per-record detail popups, or
 * carries the policy, which showcancelpolicy and getcanceldetails write into the fare fields and
 * into the list that CustomList renders. Picking a reason fills the static Remark, and the confirm
 * button then runs CancellationBooking on a worker thread, which reports back on the UI thread.
 * The base URL, ApiKey and UserIPAddress come from ConnectionDetector, and the user id comes from
 * shared preferences.
 */
package com.EvbeNo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This page helps us to cancel the booking
 * If user enters the booking id and request for cancellation details
 * Popup will has policy of that booking
 * If user confirms then confirmation will pop shows like it has been cancelled
 */
public class BookingCancellation extends AppCompatActivity {
    /**
     * Name of the private preferences file read in onCreate; uid below is the key under which the
     * user id is stored.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String uid = "uId";

    public static final String Tag_uid = "uId";
    /**
     * Key of the status field in the first object of an array-shaped reply; sendbookingidNew,
     * sendbookingid and CancellationBooking all branch on its text value.
     */
    public static final String Tag_Sign = "responseCode";

    /**
     * Static, so the chosen reason is shared by every instance of this screen and outlives it
     * while the process lives. The dropdown sets it to the picked entry, and the confirm button
     * replaces "Other reason" with the typed text before sending.
     */
    public static String Remark = "";
    /**
     * JSON keys of the cancellation response
     */
    private static final String Tagdeductedamt = "deductedamt";
    private static final String Tagminimum = "minhour";
    private static final String Tag_canceldatetime = "canceldateTime";
    private static final String Tagpercentage = "percentage";
    private static final String Tagmindeductionamount = "mindeductionamount";
    private static final String Tagfinalrefund = "finalrefund";
    private static final String Tagcity = "ctname";
    private static final String TagBasic = "totalBasicFare";
    private Toolbar toolbar;
    static final String DATA_RECEIVE = "data_receive";
    /**
     * Key of the nested array read both from the first responseMessage element of a code 3 reply
     * and from the policy object's fare rows.
     */
    private static final String TAG_RESULTS = "result";
    /**
     * Policy values kept between calls: showcancelpolicy fills Minimum, deductedamount,
     * finalrefund and userpaidamount, and getcanceldetails copies Minimum into every policy row;
     * refundamount is read from the same key as Minimum.
     */
    String Fare, refundamount, Minimum, Cancel, City, deductedamount, paidamount, finalrefund, userpaidamount;
    String Usersessionid;
    String email;

    public EditText Bookingcancel, ed_OtherRsn;
    public TextView pickupcity, cancelcharge, Totalfare, RefundAmount, Paiduseramount;
    public  TextView Amountrefunded, PaidAmount, cancelrequestDate, RefundedDate, Deduct;
    public Button Cancellationsdetails, Requestcancel;
    /**
     * date_time holds the range caption that CustomList shows on the first policy row; percetage
     * is scratch for the row being built.
     */
    String date_time, percetage;
    public AutoCompleteTextView cancelreason;
    public ImageView Popupcancel;
    /**
     * CancelData is the responseMessage array of a code 3 reply, Finalcancel its first element's
     * result array, and CashData the policy object's fare rows.
     */
    JSONArray CancelData = null, Finalcancel, CashData;
    /**
     * myJson keeps the raw reply of the latest lookup; myJSON holds the re-serialised
     * responseMessage array or getData's reply; response is filled by the synchronous senders.
     */
    String myJSON, response, myJson, refNo;
    /**
     * dialog covers the lookup task and dialog1 covers the confirm request; each flow dismisses
     * its own dialog.
     */
    ProgressDialog dialog = null;
    ProgressDialog dialog1 = null;
    public LinearLayout cancellayout;

    ListView list;
    JSONArray minhours = null;
    JSONArray Canceldetails = null;
    Snackbar snackbar;
    ConnectionDetector cd;
    CoordinatorLayout snackbarCoordinatorLayout;
    String Url, APIKEY, IPAddress;
    /**
     * Dropdown choices; only the entry matching "Other reason", case ignored, enables the
     * free-text reason field.
     */
    String[] CancellationReason = {"Driver not available", "Driver not arrived on time", "Trip cancelled", "Plan not confirm", "Unavoidable conditions", "Got better deal", "Amendments required", "Guest not coming", "Cab/Driver not in good condition", "Other reason"};
    /**
     * Backing list of the policy adapter, one map per cancellation window; the same list is
     * cleared and refilled on each successful lookup.
     */
    final ArrayList<HashMap<String, String>> Cashwallet = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybooking_cancellation);
        // Lifts the thread policy's penalties on this thread, including the one for network
        // access; sendbookingid performs its request on whatever thread calls it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        // The title text and tinted back arrow are set only when the toolbar has become the action
        // bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("CANCELLATION");
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            // SRC_ATOP keeps the arrow's shape and replaces its colour with the text colour.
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

        // Values from ConnectionDetector become the base of each request URL and its ApiKey and
        // UserIPAddress parameters, and its connectivity check guards each request.
        cd = new ConnectionDetector(getApplicationContext());
        Url = cd.geturl();
        APIKEY = cd.getAPIKEY();
        IPAddress = cd.getLocalIpAddress();
        SharedPreferences sp = getApplicationContext().getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // Empty string when no user id was stored; the requests still send it as uId.
        Usersessionid = sp.getString(uid, "");
        Intent passedIntent = getIntent();
        // Reference passed by the calling screen; it prefills the input so the lookup below can
        // run without typing.
        refNo = passedIntent.getStringExtra("refNo");
        snackbarCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarCoordinatorLayout_att);
        Bookingcancel = (EditText) findViewById(R.id.bookingcancel);
        pickupcity = (TextView) findViewById(R.id.pickupcity);
        Totalfare = (TextView) findViewById(R.id.fare);
        Paiduseramount = (TextView) findViewById(R.id.paidamount);
        cancelcharge = (TextView) findViewById(R.id.cancelcharges);
        RefundAmount = (TextView) findViewById(R.id.refundamount);
        cancelreason = (AutoCompleteTextView) findViewById(R.id.cancelreason);
        Cancellationsdetails = (Button) findViewById(R.id.confirmcancel);
        Requestcancel = (Button) findViewById(R.id.requestcancel);

        cancellayout = (LinearLayout) findViewById(R.id.cancellationsData);
        list = (ListView) findViewById(R.id.Expand);
        ed_OtherRsn = (EditText) findViewById(R.id.ed_other_rsn);
        // Disabled until "Other reason" is picked from the dropdown.
        ed_OtherRsn.setEnabled(false);
        Bookingcancel.setText(refNo);
        // Looks the booking up at once; without a connection only a snackbar appears and the
        // fields stay empty until Request is tapped.
        if (cd.hasConnection(BookingCancellation.this)) {
            sendbookingidNew();

        } else {
            snackbar = Snackbar.make(snackbarCoordinatorLayout, "Check internet connection", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        Bookingcancel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Request disables itself on each tap, so editing the reference is what makes it
                // usable again.
                Requestcancel.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.my_list_item, CancellationReason);
        cancelreason.setAdapter(adapter1);

        cancelreason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the "Please select reason" error as soon as the field's text changes.
                cancelreason.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelreason.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the touch opens the list on every tap instead of placing a cursor in
                // the field.
                cancelreason.showDropDown();
                return true;
            }
        });


        cancelreason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: picking "Other reason" shows and enables ed_OtherRsn; any other pick
                // hides and disables it, while Remark keeps the picked text either way.
                Remark = parent.getItemAtPosition(position).toString();
                cancelreason.getText().toString();
                if (Remark.equalsIgnoreCase("Other reason")) {
                    ed_OtherRsn.setVisibility(View.VISIBLE);
                    ed_OtherRsn.setEnabled(true);
                } else {
                    ed_OtherRsn.setVisibility(View.GONE);
                    ed_OtherRsn.setEnabled(false);
                }

            }
        });
        Requestcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on every tap, not only when the screen opens.
                if (cd.hasConnection(BookingCancellation.this)) {
                    // Only a non-blank reference is sent; the button then stays disabled until the
                    // reference text changes.
                    if (validatebookingid()) {
                        Requestcancel.setEnabled(false);
                        sendbookingidNew();
                    }
                } else {
                    snackbar = Snackbar.make(snackbarCoordinatorLayout, "Check internet connection", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
        /**
         * Here the cancellation is confirmed with the selected reason
         */
        Cancellationsdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.hasConnection(BookingCancellation.this)) {

                    // The reason field must be non-empty; when "Other reason" was picked, a typed
                    // reason is also required and replaces Remark before the request.
                    if (!cancelreason.getText().toString().equals("")) {
                        if (Remark.equalsIgnoreCase("Other reason")) {
                            if (!ed_OtherRsn.getText().toString().equals("")) {
                                Remark = ed_OtherRsn.getText().toString();
                                // The dialog is shown on the UI thread before the worker starts;
                                // CancellationBooking dismisses it when the request ends.
                                dialog1 = ProgressDialog.show(BookingCancellation.this, "", "Please Wait...", true);
                                // The request runs off the UI thread; CancellationBooking posts
                                // its dialogs back with runOnUiThread.
                                new Thread(new Runnable() {
                                    public void run() {

                                        CancellationBooking();
                                    }
                                }).start();
                            } else {
                                ed_OtherRsn.setError("Please enter reason");
                            }
                        } else {

                            dialog1 = ProgressDialog.show(BookingCancellation.this, "", "Please Wait...", true);
                            new Thread(new Runnable() {
                                public void run() {

                                    CancellationBooking();
                                }
                            }).start();
                        }
                    } else {
                        cancelreason.setError("Please select reason");
                    }
                } else {
                    snackbar = Snackbar.make(snackbarCoordinatorLayout, "Check internet connection", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Sets an error on the field and returns false when the reference is blank after trimming;
     * returns true otherwise.
     */
    public boolean validatebookingid() {
        boolean result = true;
        if (Bookingcancel.getText().toString().trim().equals("")) {

            Bookingcancel.setError("Enter CRN Number");

            result = false;
        }

        return result;


    }

    /**
     * Fetches the booking's cancellation state in an AsyncTask declared inside this method, so
     * each call builds and runs a fresh task.
     */
    public void sendbookingidNew() {
        class GetDataJSON extends AsyncTask<String, Void, String> {
            private String Bookingid;
            private URL url;
            private String response = "";

            protected void onPreExecute() {
                // The reference is read in onPreExecute, on the UI thread, before the background
                // work begins.
                Bookingid = Bookingcancel.getText().toString();
                dialog = ProgressDialog.show(BookingCancellation.this, "", "Please Wait...", true);
            }

            @Override
            protected String doInBackground(String... arg0) {
                try {
                    String Transurl = Url + "/cancellation/?";
                    // Each value is URL-encoded and remark is sent empty because this call only
                    // looks the booking up. Example: a reference "AB 12" goes out as crnNo=AB+12.
                    String postString = String.format("crnNo=%s&uId=%s&remark=%s&ApiKey=%s&UserIPAddress=%s&UserID=%s&UserAgent=%s&responsetype=%s",
                            URLEncoder.encode(Bookingid, "UTF-8"),
                            URLEncoder.encode(Usersessionid, "UTF-8"),
                            URLEncoder.encode("", "UTF-8"),
                            URLEncoder.encode(APIKEY, "UTF-8"),
                            URLEncoder.encode(IPAddress, "UTF-8"),
                            URLEncoder.encode("1212", "UTF-8"),
                            URLEncoder.encode("androidApp", "UTF-8"),
                            URLEncoder.encode("2", "UTF-8"));
                    url = new URL(Transurl + postString);

                    // Only the base path is logged, not the query with the key.
                    Log.i("url", Transurl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connecting and reading each wait at most 10 seconds; a timeout lands in the
                    // catch blocks below.
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    int responseCode = conn.getResponseCode();
                    // Only an HTTP 200 body is kept, its lines joined without separators; any
                    // other status leaves an empty reply.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            response += line;
                        }
                    } else {
                        response = "";
                    }
                } catch (final SocketTimeoutException e) {
                    // Each failure dismisses the dialog and shows the toast on the UI thread, then
                    // returns whatever text was read so far, usually empty.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(BookingCancellation.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("SocketTimeoutException", e.toString());
                } catch (final ConnectTimeoutException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(BookingCancellation.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("ConnectTimeoutException", e.toString());
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(BookingCancellation.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("Exception", e.toString());

                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                myJson = result;
                // A literal "[]" reply is treated as a failed lookup and only shows a toast.
                if (result.equals("[]")) {

                    dialog.dismiss();
                    Toast.makeText(BookingCancellation.this, "Slow internet connection", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    try {
                        // The reply comes in one of two shapes. An array carries a responseCode in
                        // its first object and is handled here; a plain object carries the policy,
                        // makes this parse throw, and is handled by showcancelpolicy below.
                        JSONArray json = new JSONArray(myJson);
                        JSONObject jsonObject = json.getJSONObject(0);
                        // A missing responseCode throws, and the catch then skips every code
                        // branch.
                        String responseCode = jsonObject.getString(Tag_Sign);
                        // Code 2 means the booking is already cancelled; OK on the alert leaves
                        // the screen.
                        if (responseCode.equals("2")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BookingCancellation.this);
                            // Setting Dialog Title
                            alertDialog.setTitle("");
                            // Setting Dialog Message
                            alertDialog.setMessage("Your Booking already cancelled and amount will be refunded in 7 Days");
                            // Setting Positive Button
                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                            alertDialog.show();
                        }

                        // Code 3 lists cancellation records: the first responseMessage element
                        // holds a result array, and each record opens its own detail popup.
                        if (responseCode.equals("3")) {
                            try {
                                JSONArray jsonArray = new JSONArray(myJson);
                                JSONObject jsonObj = jsonArray.getJSONObject(0);
                                CancelData = jsonObj.getJSONArray("responseMessage");
                                // The array is serialised and parsed again before its first
                                // element is read; the copy holds the same data.
                                myJSON = CancelData.toString();
                                JSONArray jsonarray = new JSONArray(myJSON);
                                JSONObject jsonObj1 = jsonarray.getJSONObject(0);
                                Finalcancel = jsonObj1.getJSONArray(TAG_RESULTS);
                                for (int i = 0; i < Finalcancel.length(); i++) {
                                    // Each record needs all five keys; a missing key throws and
                                    // stops the popups at that record.
                                    JSONObject c = Finalcancel.getJSONObject(i);

                                    String cancelationReqDateTime = c.getString("cancelationReqDateTime");
                                    String cancelationRefundAmount = c.getString("cancelationRefundAmount");
                                    String RefundcancelationDateTime = c.getString("RefundcancelationDateTime");
                                    String deduct = c.getString("deduct");
                                    String paidamount = c.getString("amount");
                                    LayoutInflater layoutInflater
                                            = (LayoutInflater) getApplicationContext()
                                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                                    // Each record gets a freshly inflated view, so after the loop
                                    // the shared TextView fields point into the last record's
                                    // popup.
                                    View popupView = layoutInflater.inflate(R.layout.cancellationsdetails, null);
                                    PaidAmount = (TextView) popupView.findViewById(R.id.paidamt);
                                    Amountrefunded = (TextView) popupView.findViewById(R.id.refund);
                                    cancelrequestDate = (TextView) popupView.findViewById(R.id.cancelrequest);
                                    RefundedDate = (TextView) popupView.findViewById(R.id.refundeddate);
                                    Deduct = (TextView) popupView.findViewById(R.id.deduct);
                                    Popupcancel = (ImageView) popupView.findViewById(R.id.cancelpopup);

                                    // One full-screen popup opens per record, each centred on top
                                    // of the last, over this screen's window. Each close icon
                                    // dismisses only its own popup.
                                    final PopupWindow popupWindow = new PopupWindow(
                                            popupView,
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                    Amountrefunded.setText(cancelationRefundAmount);
                                    RefundedDate.setText(RefundcancelationDateTime);
                                    cancelrequestDate.setText(cancelationReqDateTime);
                                    Deduct.setText(deduct);
                                    PaidAmount.setText(paidamount);
                                    Popupcancel.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            popupWindow.dismiss();
                                        }
                                    });
                                    // Anchored to this activity's window, which must already be
                                    // attached for the popup to show.
                                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Code 4 means the cancellation window has passed and code 5 below means
                        // the reference is unknown; both leave the screen on OK.
                        if (responseCode.equals("4")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BookingCancellation.this);
                            // Setting Dialog Title
                            alertDialog.setTitle("");
                            // Setting Dialog Message
                            alertDialog.setMessage("Your cancellation time is over");
                            // Setting Positive Button
                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                            alertDialog.show();
                        }

                        if (responseCode.equals("5")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BookingCancellation.this);
                            // Setting Dialog Title
                            alertDialog.setTitle("");
                            // Setting Dialog Message
                            alertDialog.setMessage("CRN number does not exist");
                            // Setting Positive Button
                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs whichever branch ran above. For an array reply the policy parsers throw
                    // and change nothing, so only object replies fill the fields and the list.
                    showcancelpolicy(myJson);
                }
            }

        }
        GetDataJSON getDataJSON = new GetDataJSON();
        getDataJSON.execute();
    }

    /**
     * Synchronous variant of the lookup: it makes the request on the calling thread with
     * HttpClient, handles the same response codes, and then passes the response field to
     * showcancelpolicy.
     */
    public void sendbookingid() {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String Bookingid = Bookingcancel.getText().toString();
        nameValuePairs.add(new BasicNameValuePair("bookingId", Bookingid));
        nameValuePairs.add(new BasicNameValuePair("uId", Usersessionid));
        nameValuePairs.add(new BasicNameValuePair("remark", Remark));
        //http post
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // Values are concatenated into the URL without encoding, and the reference, user and
            // remark are also sent as a form body under bookingId, uId and remark.
            String Transurl = "" + Url + "/cancellation/?crnNo=" + Bookingid + "&uId=" + Usersessionid + "&remark=" + Remark + "&responsetype=2&ApiKey="+APIKEY+"&UserIPAddress="+IPAddress+"&UserID=1212&UserAgent=androidapp&";
            HttpPost httppost = new HttpPost(Transurl);
            Log.i("Transurl", Url + "/cancellation/");
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body for a status below 300 and throws for any
            // higher status, which lands in the outer catch.
            response = httpclient.execute(httppost, responseHandler);
            Log.i("response", "" + response);
            JSONArray json = new JSONArray(response);
            Log.i("json", "" + json);
            JSONObject jsonObject = json.getJSONObject(0);
            Log.i("json", "" + jsonObject);
            String responseCode = jsonObject.getString(Tag_Sign);
            Log.i("LoginStatus", "" + responseCode);
            if (responseCode.equals("2")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setTitle("");
                // Setting Dialog Message
                alertDialog.setMessage("Your Booking already cancelled and amount will be refunded in 7 Days");
                // Setting Positive Button
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
                alertDialog.show();
            }
            // Same record-per-popup handling as the code 3 branch of sendbookingidNew.
            if (responseCode.equals("3")) {
                try {
                    Log.i("inside", "inside try");
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    CancelData = jsonObj.getJSONArray("responseMessage");
                    Log.i("CancelData", "" + CancelData);
                    myJSON = CancelData.toString();
                    JSONArray jsonarray = new JSONArray(myJSON);
                    Log.i("jsonarray", "" + jsonarray);
                    JSONObject jsonObj1 = jsonarray.getJSONObject(0);
                    Finalcancel = jsonObj1.getJSONArray(TAG_RESULTS);
                    Log.i("Finalcancel", "" + Finalcancel);
                    for (int i = 0; i < Finalcancel.length(); i++) {
                        JSONObject c = Finalcancel.getJSONObject(i);

                        String cancelationReqDateTime = c.getString("cancelationReqDateTime");
                        Log.i("cancelationReqDateTime", cancelationReqDateTime);
                        String cancelationRefundAmount = c.getString("cancelationRefundAmount");
                        String RefundcancelationDateTime = c.getString("RefundcancelationDateTime");
                        String deduct = c.getString("deduct");
                        String paidamount = c.getString("amount");
                        LayoutInflater layoutInflater
                                = (LayoutInflater) getApplicationContext()
                                .getSystemService(LAYOUT_INFLATER_SERVICE);
                        View popupView = layoutInflater.inflate(R.layout.cancellationsdetails, null);
                        PaidAmount = (TextView) popupView.findViewById(R.id.paidamt);
                        Amountrefunded = (TextView) popupView.findViewById(R.id.refund);
                        cancelrequestDate = (TextView) popupView.findViewById(R.id.cancelrequest);
                        RefundedDate = (TextView) popupView.findViewById(R.id.refundeddate);
                        Deduct = (TextView) popupView.findViewById(R.id.deduct);
                        Popupcancel = (ImageView) popupView.findViewById(R.id.cancelpopup);

                        final PopupWindow popupWindow = new PopupWindow(
                                popupView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        Amountrefunded.setText(cancelationRefundAmount);
                        RefundedDate.setText(RefundcancelationDateTime);
                        cancelrequestDate.setText(cancelationReqDateTime);
                        Deduct.setText(deduct);
                        PaidAmount.setText(paidamount);
                        Popupcancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (responseCode.equals("4")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setTitle("");
                // Setting Dialog Message
                alertDialog.setMessage("Your cancellations Time is over");
                // Setting Positive Button
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
                alertDialog.show();
            }

            if (responseCode.equals("5")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setTitle("");
                // Setting Dialog Message
                alertDialog.setMessage("CRN Number doesnot exist");
                // Setting Positive Button
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
                alertDialog.show();
            }

        } catch (Exception e) {
            // A failure from the request or from parsing is only logged, and the code checks after
            // the failing step are skipped.
            Log.e("Fail 1", e.toString());

        }

        // Runs even after a failure, using whatever the response field holds, which may be the
        // reply of an earlier call.
        showcancelpolicy(response);

    }

    /**
     * Reads the summary amounts from an object-shaped reply, writes them into the screen's fields
     * with each fare row's city and fare, then passes the same text on to getcanceldetails.
     */
    public void showcancelpolicy(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            // Each pass reads the same keys, so the loop has the effect of one pass; an empty
            // object skips it, and the result lookup below then throws.
            for (int j = 0; j < jsonObj.length(); j++) {
                // Any missing key throws JSONException, which skips every later read and field
                // update in this method.
                Minimum = jsonObj.getString(Tagmindeductionamount);
                deductedamount = jsonObj.getString(Tagdeductedamt);
                refundamount = jsonObj.getString("mindeductionamount");

                finalrefund = jsonObj.getString(Tagfinalrefund);
                userpaidamount = jsonObj.getString("paidAmount");
            }

            // Fare rows of the policy object; the fields are rewritten per row, so the last row's
            // city and fare remain on screen.
            CashData = jsonObj.getJSONArray(TAG_RESULTS);

            for (int i = 0; i < CashData.length(); i++) {
                JSONObject c = CashData.getJSONObject(i);
                Fare = c.getString(TagBasic);
                City = c.getString(Tagcity);
                pickupcity.setText(City);
                Totalfare.setText(Fare);
                // These amounts do not depend on the row and are rewritten on each pass with the
                // values read above.
                cancelcharge.setText(deductedamount);
                RefundAmount.setText(finalrefund);
                Paiduseramount.setText(userpaidamount);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        getcanceldetails(result);
    }

    /**
     * Builds the policy list: each minhour entry is paired by index with the canceldateTime array
     * and the shared Minimum, and CustomList renders the rows.
     */
    public void getcanceldetails(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            minhours = jsonObj.getJSONArray(Tagminimum);
            Canceldetails = jsonObj.getJSONArray(Tag_canceldatetime);
            // Needs at least two times; with fewer, getString(1) throws before the list is
            // cleared, so the earlier rows stay. Example: times [t0, t1, t2] give "Between t1  To
            // t0" as the first row's caption.
            date_time = "Between " + Canceldetails.getString(1) + "  To  " + Canceldetails.getString(0);
            Cashwallet.clear();
            list.setAdapter(null);
            // canceldateTime must hold at least as many entries as minhour; a shorter array throws
            // partway and leaves the rows added so far.
            for (int j = 0; j < minhours.length(); j++) {
                percetage = minhours.getJSONObject(j).getString(Tagpercentage);
                Cancel = Canceldetails.getString(j);

                HashMap<String, String> map = new HashMap<String, String>();
                // adding each child node to HashMap key => value
                map.put(Tagpercentage, percetage);
                map.put(Tag_canceldatetime, Cancel);
                map.put(Tagmindeductionamount, Minimum);
                // The index is stored as text; CustomList uses "0" to pick the range caption for
                // the first row.
                map.put("count", "" + j);
                // adding HashMap to ArrayList
                Cashwallet.add(map);

                // A new adapter over the whole list is set on every pass, so after the loop it
                // shows all rows.
                final ListAdapter adapter = new CustomList(BookingCancellation.this, Cashwallet, R.layout.cancellationspolicy, new String[]{}, new int[]{});
                list.setAdapter(adapter);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method used for cancel the booking
     */
    public void CancellationBooking() {
        // Runs on the worker thread started by the confirm button and reads the reference from the
        // input field there.
        String Bookingid = Bookingcancel.getText().toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();

            String Transurl = Url + "/cancellation/?";
            // Uri.Builder encodes each value, so a typed reason with spaces or symbols is sent as
            // typed; the parameters travel in the URL and the POST body is empty.
            String uri = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("crnNo", Bookingid)
                    .appendQueryParameter("uId", Usersessionid)
                    .appendQueryParameter("remark", Remark)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("UserID", "1212")
                    .appendQueryParameter("UserIPAddress", IPAddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .appendQueryParameter("responsetype", "2")
                    .build().toString();

            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // A status of 300 or above, a network failure or a non-array reply throws, and all of
            // these land in the catch below.
            response = httpclient.execute(httppost, responseHandler);
            JSONArray json1 = new JSONArray(response);
            JSONObject jsonObject = json1.getJSONObject(0);
            // Final so the runnable posted to the UI thread can read it.
            final String responseCode = jsonObject.getString(Tag_Sign);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The progress dialog closes before either outcome dialog appears.
                    dialog1.dismiss();
                    // Only code 1 counts as cancelled; OK opens Menuactivtiy and finishes this
                    // screen so back does not return to it.
                    if (responseCode.equals("1")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BookingCancellation.this);
                        // Setting Dialog Title
                        alertDialog.setTitle("Confirmed");
                        // Setting Dialog Message
                        alertDialog.setMessage("Your Booking has been Cancelled");
                        // Setting Positive Button
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent in = new Intent(BookingCancellation.this, Menuactivtiy.class);
                                startActivity(in);
                                finish();
                            }
                        });
                        alertDialog.show();
                    }else{
                        // Any other code shows a generic alert and keeps the user on this screen
                        // to try again.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BookingCancellation.this);
                        // Setting Dialog Message
                        alertDialog.setMessage("Something Went Wrong");
                        // Setting Positive Button
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        alertDialog.show();

                    }
                }
            });

        } catch (Exception e) {

            // A failed request or an unparseable reply closes the progress dialog and shows a
            // toast.
            dialog1.dismiss();

            Log.e("Fail 1", e.toString());
            // The toast is posted to the UI thread because this method runs on a worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BookingCancellation.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The home button goes back, and the item is then still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts a fixed query in its own AsyncTask and stores the raw body in myJSON when it finishes.
     */
    public void getData() {
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
                HttpPost httppost = new HttpPost(Url + "/cancellation/?bookingId=5405&uId=466&remark=&responsetype=2");
                InputStream is = null;
                String result = null;
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    is = entity.getContent();

                    // Lines are rejoined with newline separators; the 8-character buffer only
                    // sizes the reader.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    // result is assigned only here, so a failed request or read leaves it null and
                    // the exception is dropped.
                    result = sb.toString();
                } catch (Exception e) {
                } finally {
                    // The stream is closed whether or not reading succeeded; errors while closing
                    // are ignored.
                    try {
                        if (is != null) {
                            is.close();
                            is = null;
                        }
                    } catch (Exception e) {
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                myJSON = result;

            }
        }

        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Adapter for the policy rows; it inflates and binds each row itself, and the empty from and
     * to arrays give SimpleAdapter no bindings of its own.
     */
    public class CustomList extends SimpleAdapter {

        private Context mContext;
        public LayoutInflater inflater = null;

        public CustomList(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {

            super(context, data, resource, from, to);
            mContext = context;
            // The inflater is taken from the context passed in, which getcanceldetails supplies as
            // this activity.
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Reuses a recycled row view when one is passed and inflates the row layout only
            // otherwise.
            if (convertView == null)
                vi = inflater.inflate(R.layout.cancellationspolicy, null);

            HashMap<String, Object> data;
            // Each item is one of the maps that getcanceldetails put into Cashwallet.
            data = (HashMap<String, Object>) getItem(position);

            TextView text2 = (TextView) vi.findViewById(R.id.canceltime);
            String name2 = (String) data.get(Tag_canceldatetime);
            // Row 0 shows the range from date_time, set by getcanceldetails before the rows; later
            // rows show "Before" with their own time.
            if (((String) data.get("count")).equals("0")) {
                text2.setText(date_time);
            } else {
                text2.setText("Before " + name2);
            }
            TextView text3 = (TextView) vi.findViewById(R.id.charges);
            String name3 = (String) data.get(Tagpercentage);
            text3.setText(name3);

            TextView text4 = (TextView) vi.findViewById(R.id.minimumcharges);
            String name4 = (String) data.get(Tagmindeductionamount);
            text4.setText(name4);
            // The policy section becomes visible once any row is rendered, so it stays hidden
            // while the list is empty.
            cancellayout.setVisibility(View.VISIBLE);

            return vi;
        }
    }


}
