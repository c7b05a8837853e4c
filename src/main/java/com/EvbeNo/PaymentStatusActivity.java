/*
 * Reports a payment's outcome to the server and shows the server's verdict. onCreate reads the
 * booking and payment extras from the launching intent, fills the CRN and amount labels, shows a
 * blocking progress dialog and starts a worker thread. On that thread, sendpaymentstatus sends
 * every value as URL-encoded query parameters and reads the first object of the JSON array reply.
 * It then hands the message and a confirmed flag back to the UI thread, which dismisses the dialog
 * and colours the text. The Home button returns to Menuactivtiy and closes this screen.
 */
package com.EvbeNo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports a payment (wallet from bookingdetails, card from InstamojoBookingActivity) to the
 * server and shows the server's answer with the CRN and the amount.
 */
public class PaymentStatusActivity extends AppCompatActivity {

    TextView StatusMessage, StatusCrn, StatusAmount;
    Button Home;
    /**
     * Taken from ConnectionDetector in onCreate; these supply the base address, API key and device
     * IP of the status request.
     */
    String Url, APIKEY, IPAddress;
    /**
     * Raw intent extras. Any of them can be null when the launcher did not supply it, and only
     * four are turned into empty strings before sending.
     */
    String PaidAmount, uId, tripid, modeofPayment, couponvalue, couponid, abcId, transactionId;
    /**
     * Created in onCreate before the worker thread starts, and dismissed by the UI runnable at the
     * end of sendpaymentstatus.
     */
    ProgressDialog dialog = null;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_status);

        cd = new ConnectionDetector(getApplicationContext());
        Url = cd.geturl();
        IPAddress = cd.getLocalIpAddress();
        APIKEY = cd.getAPIKEY();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("PAYMENT STATUS");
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

        // Coupon extras are absent for deals and bookings without a coupon, and the transaction
        // id is absent for an unpaid card order; all of these go out empty.
        PaidAmount = getIntent().getStringExtra("PaidAmount");
        // An extra that was not put on the intent reads as null. For uId, tripid, PaidAmount and
        // modeofPayment, a null makes URLEncoder.encode throw, so the request ends as "Server
        // Error".
        uId = getIntent().getStringExtra("uId");
        tripid = getIntent().getStringExtra("tripid");
        modeofPayment = getIntent().getStringExtra("modeofPayment");
        couponvalue = getIntent().getStringExtra("couponvalue");
        couponid = getIntent().getStringExtra("couponid");
        abcId = getIntent().getStringExtra("abcId");
        transactionId = getIntent().getStringExtra("transaction_id");

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Raleway.ttf");
        StatusMessage = (TextView) findViewById(R.id.status_message);
        StatusCrn = (TextView) findViewById(R.id.status_crn);
        StatusAmount = (TextView) findViewById(R.id.status_amount);
        Home = (Button) findViewById(R.id.status_home);
        StatusMessage.setTypeface(typeFace);
        StatusCrn.setTypeface(typeFace);
        StatusAmount.setTypeface(typeFace);
        Home.setTypeface(typeFace);
        StatusCrn.setText("CRN : " + tripid);
        StatusAmount.setText("Amount : Rs " + PaidAmount);

        Home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(PaymentStatusActivity.this, Menuactivtiy.class);
                // With CLEAR_TOP, if Menuactivtiy is already in the task, the activities above it
                // are removed; finish() also closes this screen when a new instance is started
                // instead.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            }
        });

        // The dialog is indeterminate and not cancelable, and it is shown before the thread
        // starts, so the runnable that dismisses it always finds it set.
        dialog = ProgressDialog.show(PaymentStatusActivity.this, "Please Wait", "Checking Payment... ", true);
        // The HTTP call blocks, so it runs on a plain thread; Android refuses network access on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendpaymentstatus();
            }
        }).start();
    }

    /**
     * Runs on a worker thread. Reports the payment and shows the server's responseMessage, green
     * for responseCode "1" and red otherwise.
     */
    public void sendpaymentstatus() {
        String message;
        // This stays false unless parsing reaches the responseCode check, so every failure path
        // ends with red text.
        boolean confirmed = false;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // Each value is URL-encoded separately, so a space becomes "+" and ":" becomes "%3A".
            // Encoding a null throws NullPointerException, which the catch below turns into
            // "Server Error".
            String query = String.format("?tripid=%s&uId=%s&paidAmount=%s&paymentMode=%s&transactionId=%s&couponId=%s&couponValue=%s&abcId=%s&ApiKey=%s&UserIPAddress=%s&UserID=%s&UserAgent=%s&responsetype=%s",
                    URLEncoder.encode(tripid, "UTF-8"),
                    URLEncoder.encode(uId, "UTF-8"),
                    URLEncoder.encode(PaidAmount, "UTF-8"),
                    URLEncoder.encode(modeofPayment, "UTF-8"),
                    URLEncoder.encode(transactionId == null ? "" : transactionId, "UTF-8"),
                    URLEncoder.encode(couponid == null ? "" : couponid, "UTF-8"),
                    URLEncoder.encode(couponvalue == null ? "" : couponvalue, "UTF-8"),
                    URLEncoder.encode(abcId == null ? "" : abcId, "UTF-8"),
                    URLEncoder.encode(APIKEY, "UTF-8"),
                    URLEncoder.encode(IPAddress, "UTF-8"),
                    URLEncoder.encode("234", "UTF-8"),
                    URLEncoder.encode("androidApp", "UTF-8"),
                    URLEncoder.encode("2", "UTF-8"));
            // All data travels in the URL: the query is appended after "/paymentstatus/", and the
            // POST carries no body.
            String uri = Url + "/paymentstatus/" + query;
            Log.i("uri", uri);
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a string and throws HttpResponseException
            // for a status of 300 or higher, which lands in the catch.
            String response = httpclient.execute(httppost, responseHandler);
            Log.i("response", "" + response);
            // The reply must be a JSON array whose first element is an object. An empty array, a
            // bare object or non-JSON text throws JSONException.
            JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
            message = jsonObject.getString("responseMessage");
            // Only the exact text "1" counts as confirmed. Any other code, such as "0" or "01",
            // shows the server message in red.
            confirmed = jsonObject.getString("responseCode").equals("1");
        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            // This also overwrites a responseMessage already read when the responseCode lookup is
            // what failed.
            message = "Server Error";
        }
        // message and confirmed are assigned in more than one place, so they are not effectively
        // final; the anonymous Runnable can only capture these final copies.
        final String Message = message;
        final boolean Confirmed = confirmed;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views may only be changed on the UI thread, so dismissing the dialog and setting
                // the text are posted there.
                dialog.dismiss();
                StatusMessage.setText(Message);
                StatusMessage.setTextColor(getResources().getColor(Confirmed ? R.color.GreenColor : R.color.RedColor));
            }
        });
    }
}
