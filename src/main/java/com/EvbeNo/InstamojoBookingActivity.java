/*
 * Shows the order's CRN and amount, then on a worker thread passes the order to PaymentGateway.pay
 * and forwards the result to PaymentStatusActivity before closing. onCreate reads every intent
 * extra into fields before starting the thread, because sendpayment reads those fields. The
 * coupon, user and abc ids are not used here and are only carried through to the status screen.
 */
package com.EvbeNo;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import gateway.PaymentGateway;

/**
 * Card payment. Takes the order bookingdetails hands over (tripid is the CRN), passes it to the
 * payment gateway and opens PaymentStatusActivity with the gateway's transaction id, which is null
 * when the order was not paid.
 */
public class InstamojoBookingActivity extends AppCompatActivity {

    TextView PayCrn, PayAmount;
    /**
     * Each value is an intent extra read in onCreate; a missing extra leaves its field null.
     */
    String Name, Email, Amount, Mobile, tripid, modeofPayment, couponvalue, Couponid, uId, abcId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instamojo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("PAYMENT");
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

        // Deal orders come without coupon extras; those stay null.
        Name = getIntent().getStringExtra("Name");
        Email = getIntent().getStringExtra("Email");
        Amount = getIntent().getStringExtra("Amount");
        Mobile = getIntent().getStringExtra("Mobile");
        tripid = getIntent().getStringExtra("tripid");
        modeofPayment = getIntent().getStringExtra("modeofPayment");
        couponvalue = getIntent().getStringExtra("couponvalue");
        Couponid = getIntent().getStringExtra("Couponid");
        uId = getIntent().getStringExtra("uId");
        abcId = getIntent().getStringExtra("abcId");

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Raleway.ttf");
        PayCrn = (TextView) findViewById(R.id.pay_crn);
        PayAmount = (TextView) findViewById(R.id.pay_amount);
        PayCrn.setTypeface(typeFace);
        PayAmount.setTypeface(typeFace);
        // A null tripid or Amount shows up as the text "null".
        PayCrn.setText("CRN : " + tripid);
        PayAmount.setText("Amount : Rs " + Amount);

        // The gateway is an outside service, so it is called off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendpayment();
            }
        }).start();
    }

    /**
     * Hands the order to the gateway, then reports the result through PaymentStatusActivity.
     */
    public void sendpayment() {
        // The worker thread waits here until the gateway returns.
        String transactionId = PaymentGateway.pay(tripid, Amount, Name, Email, Mobile);
        Log.i("transaction_id", "" + transactionId);
        Intent intent = new Intent(this, PaymentStatusActivity.class);
        intent.putExtra("PaidAmount", Amount);
        intent.putExtra("uId", uId);
        intent.putExtra("tripid", tripid);
        intent.putExtra("modeofPayment", modeofPayment);
        intent.putExtra("couponvalue", couponvalue);
        // The coupon id leaves under the key "couponid", lower case, though it arrived as
        // "Couponid".
        intent.putExtra("couponid", Couponid);
        intent.putExtra("abcId", abcId);
        intent.putExtra("transaction_id", transactionId);
        startActivity(intent);
        // finish takes this screen off the back stack, so Back from the status screen does not
        // return to a payment that already ran.
        finish();
    }
}
