/*
 * Shows the details of one booking. onCreate reads the reference number, status and travel date
 * from the launching intent, binds every view into fields and sets the cancel button from the
 * status. It then starts an AsyncTask that fetches the booking from the bookingdetails endpoint.
 * The JSON reply is read as three objects in order: booking overview, driver details and payment
 * details. The travel type picks the header captions and which one of five fare panels is shown.
 * The shared progressDialog opens in onPreExecute and is dismissed in each failure branch and
 * before parsing.
 */
package com.EvbeNo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every view as a field because the nested task's UI-thread callbacks write into them
 * directly. onCreate must assign all of them before the task finishes.
 */
public class MyBookingDetails extends AppCompatActivity {

    /**
     * Bound in onCreate and set as the support action bar. Its navigation icon is wired to
     * onBackPressed.
     */
    Toolbar toolbar;
    /**
     * Copied from the intent extras "refno", "status" and "travelDate". refNo becomes the bid
     * query parameter and is passed on to cancellation. status decides the cancel button.
     * travelDate is what the travel date row shows; the Travel_Date value from the reply is not
     * used for that row.
     */
    String refNo, status, travelDate;
    /**
     * Created in onPreExecute. It is dismissed from the worker's error handlers through
     * runOnUiThread and from onPostExecute, so it lives on the activity rather than inside the
     * task.
     */
    ProgressDialog progressDialog;

    /**
     * Header rows of the booking overview. For Transfer bookings txt_travelRoute and txt_pickAdd
     * show the pickup and drop locations instead of route and address.
     */
    TextView txt_travelType, txt_crnNo, txt_pickCity, txt_travelRoute, txt_pickAdd,
            txt_bookDateTime, txt_travelDateTime, txt_vehicleType, txt_noOfDays;
    /**
     * Driver and vehicle rows plus txt_route and txt_add. Those two are the captions of the route
     * and address rows, and their text is rewritten for each travel type.
     */
    TextView txt_vehicleName, txt_vehicleNo, txt_driverName, txt_driverMobNo, txt_vehAssign, txt_route, txt_add;

    /**
     * One fare panel per travel type. Each matched case of the payment switch makes its own panel
     * VISIBLE and the other four GONE. An unmatched type leaves all five as the layout declares
     * them.
     */
    LinearLayout Outstation_layout, Local_layout, Transfer_layout, Package_layout, Deal_layout;
    /**
     * The two vehicle layouts are toggled as a pair by whether the reply names a driver.
     * layout_oneway holds the one-way rate row of the outstation panel. layout_rt holds the route
     * row, which is hidden only for Local bookings.
     */
    LinearLayout layout_vehNotAssign, layout_vehAssign, layout_oneway, layout_rt;
    /**
     * Outstation panel rows. Three of them show computed "rate * quantity = total" strings built
     * from values parsed as numbers; the rest show reply strings as they are.
     */
    TextView txt_os_aprxDist, txt_os_minChargeDist, txt_os_perKm, txt_os_perKmOneWay, txt_os_driverCharges,
            txt_os_serviceTax, txt_os_totalFare, txt_os_paidAmnt, txt_os_balanceAmnt, txt_os_afterKm, txt_os_afterKmDist,
            txt_os_driverChargePerDay;
    /**
     * Local panel rows. All are filled with reply strings plus fixed captions; nothing here is
     * parsed as a number.
     */
    TextView txt_lc_basicFare, txt_lc_gst, txt_lc_total, txt_lc_paidAmnt, txt_lc_balanceAmnt, txt_lc_minHrs,
             txt_lc_minKm, txt_lc_perHr, txt_lc_perKm, txt_lc_nightCharges;
    /**
     * Transfer panel rows. The waiting-time row is worded in minutes and the waiting-charge row in
     * a per-hour rate.
     */
    TextView txt_tr_basicFare, txt_tr_gst, txt_tr_total, txt_tr_paidAmnt, txt_tr_balanceAmnt, txt_tr_waitHrs,
            txt_tr_perHr;
    /**
     * Package panel rows. Toll, state border, night and per-day charges each get their own row,
     * filled from separate payment keys.
     */
    TextView txt_pk_basicFare, txt_pk_tollPark, txt_pk_stateBorder, txt_pk_gst, txt_pk_total, txt_pk_paidAmnt,
            txt_pk_balanceAmnt, txt_pk_minKm, txt_pk_perKm, txt_pk_perHr, txt_pk_nightCharges, txt_pk_perDay;
    /**
     * Deal panel rows. Two of them, the after-km row and the minimum distance row, both show
     * maxTotalDistance.
     */
    TextView txt_dl_basicFare, txt_dl_gst, txt_dl_total, txt_dl_paidAmnt, txt_dl_balanceAmnt,
            txt_dl_afterKm, txt_dl_perKm, txt_dl_minChargeDist;
    /**
     * Visible only when the intent status is "Confirmed" in any letter case. Pressing it hands off
     * to the cancellation screen.
     */
    Button btn_cancel;

    //Booking_Overview
    public static final String TAG_Booking_Overview = "Booking_overview";
    /**
     * Keys read from the Booking_overview object. Travel_Route and Travel_Root are separate keys:
     * the route text, and the sub-type that is appended to the travel type and compared with
     * "Oneway".
     */
    public static final String TAG_RefNo = "refNo";
    public static final String TAG_Status = "Status";
    public static final String TAG_No_Of_Days = "No_Of_Days";
    public static final String TAG_Travel_Route = "Travel_Route";
    public static final String TAG_Travel_Root = "Travel_Root";
    public static final String TAG_Travel_Type = "Travel_Type";
    public static final String TAG_Booking_DateTime = "Booking_DateTime";
    public static final String TAG_Travel_Date = "Travel_Date";
    public static final String TAG_Traveller_Pickup_Address = "travellerPickupAddress";
    public static final String TAG_Pickup_City = "Pickup_City";
    public static final String TAG_Pickup_Loc = "pickloc";
    public static final String TAG_Drop_Loc = "droploc";

    //Driver_Details
    public static final String TAG_Driver_Details = "driver_detail";
    /**
     * Keys read from the driver_detail object. Every key here is fetched with getString, so each
     * must be present even when no driver is assigned.
     */
    public static final String TAG_Driver_Name = "driverName";
    public static final String TAG_Driver_ContactNo = "driverContactNo";
    public static final String TAG_Vehicle_Number = "vehicleNumber";
    public static final String TAG_Vehicle_Name = "Vehicle_Name";
    public static final String TAG_VehicleTypeName = "vehicleTypeName";

    //Payment_Details
    public static final String TAG_Payment_Details = "payment_details";
    /**
     * Keys read from the payment_details object. Which ones are required depends on the travel
     * type, because each switch case fetches its own subset with getString and a missing key
     * throws JSONException.
     */
    public static final String TAG_BasicFare = "basicFare";
    public static final String TAG_ApproxDist = "approxDist";
    public static final String TAG_MaxTotalDistance = "maxTotalDistance";
    public static final String TAG_PerKmCharge = "perKmCharge";
    public static final String TAG_OwPerKmCharge = "perOwKmCharge";
    public static final String TAG_DriverCharges = "driverCharges";
    public static final String TAG_ServiceTaxAmt = "serviceTaxAmt";
    public static final String TAG_TotalFareWithTax = "totalFareWithTax";
    public static final String TAG_PaidAmt = "paidAmt";
    public static final String TAG_BalanceAmt = "balanceAmt";
    public static final String TAG_MinHourPerDay = "minHourPerDay";
    public static final String TAG_MinDistPerDay = "minDistPerDay";
    public static final String TAG_ExPerKm = "exPerKm";
    public static final String TAG_MaxHrRate = "maxHrRate";
    public static final String TAG_NightHaltRate = "nightHaltRate";
    public static final String TAG_StdWaitTime = "stdWaitTime";
    public static final String TAG_PerDayCharges = "perDayCharge";
    public static final String TAG_Toll_Park_Charges = "tollParkRate";
    public static final String TAG_State_Border_Charges = "stateEntryRate";
    public static final String TAG_DriverTotalCharges = "driverTotalCharges";
    public static final String TAG_ExtraWaitingCharges = "extraWaitingCharges";
    public static final String TAG_PerHrWaitingCharges = "perHrWaitCharge";

    /**
     * Built once in onCreate. It supplies the base URL, the local IP address and the API key that
     * the worker thread reads later.
     */
    ConnectionDetector cd;
    /**
     * Url is the base the "/bookingdetails/?" path is appended to. IPAddress and APIKEY are sent
     * as the UserIPAddress and ApiKey query parameters.
     */
    String Url, IPAddress, APIKEY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybooking_details);

        toolbar =(Toolbar)findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        // The action bar title is blanked because header_text carries the screen title. The back
        // arrow is tinted with SRC_ATOP so it draws in BlackTextColor. Its clicks go to
        // onBackPressed, which by default finishes the activity.
        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
            tool_text.setText("BOOKING DETAILS");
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

        // Read once on the main thread, so the background request only uses plain string fields.
        cd = new ConnectionDetector(getApplicationContext());
        Url= cd.geturl();
        IPAddress = cd.getLocalIpAddress();
        APIKEY = cd.getAPIKEY();

        // Extra keys are case-sensitive: this screen reads "refno", while the cancel button passes
        // the value to the next screen under "refNo".
        refNo = getIntent().getStringExtra("refno");
        status = getIntent().getStringExtra("status");
        travelDate = getIntent().getStringExtra("travelDate");
        Log.i("ref_no", refNo);
        Log.i("status", status);
        Log.i("travelDate", travelDate);

        // The ids follow the mybooking_details layout. Each lookup must succeed, since later code
        // calls setText and setVisibility on these fields without null checks.
        txt_travelType = (TextView)findViewById(R.id.txt_bd_travelType);
        txt_crnNo = (TextView)findViewById(R.id.txt_bd_crnNo);
        txt_pickCity = (TextView)findViewById(R.id.txt_bd_pickCity);
        txt_travelRoute = (TextView)findViewById(R.id.txt_bd_travelRoute);
        txt_pickAdd = (TextView)findViewById(R.id.txt_bd_pickAddress);
        txt_bookDateTime = (TextView)findViewById(R.id.txt_bd_bookDateTime);
        txt_travelDateTime = (TextView)findViewById(R.id.txt_bd_travelDateTime);
        txt_vehicleType = (TextView)findViewById(R.id.txt_bd_vehType);
        txt_noOfDays = (TextView)findViewById(R.id.txt_bd_noOfDays);

        txt_vehicleName = (TextView)findViewById(R.id.txt_bd_vehicleName);
        txt_vehicleNo = (TextView)findViewById(R.id.txt_bd_vehicleNo);
        txt_driverName = (TextView)findViewById(R.id.txt_bd_driverName);
        txt_driverMobNo = (TextView)findViewById(R.id.txt_bd_driverMobNo);
        txt_vehAssign = (TextView)findViewById(R.id.txt_bd_vehAssign);
        txt_route = (TextView)findViewById(R.id.txt_rt);
        txt_add = (TextView)findViewById(R.id.txt_add);

        Outstation_layout = (LinearLayout)findViewById(R.id.outstation_layout);
        Local_layout = (LinearLayout)findViewById(R.id.local_layout);
        Transfer_layout = (LinearLayout)findViewById(R.id.transfer_layout);
        Package_layout = (LinearLayout)findViewById(R.id.package_layout);
        Deal_layout = (LinearLayout)findViewById(R.id.deal_layout);

        layout_vehNotAssign = (LinearLayout)findViewById(R.id.layout_vehNotAssign);
        layout_vehAssign = (LinearLayout)findViewById(R.id.layout_vehAssign);
        layout_oneway = (LinearLayout)findViewById(R.id.layout_oneway);
        layout_rt = (LinearLayout)findViewById(R.id.layout_rt);

        txt_os_aprxDist = (TextView)findViewById(R.id.txt_bd_aprxDist);
        txt_os_minChargeDist = (TextView)findViewById(R.id.txt_bd_minChrgDist);
        txt_os_perKm = (TextView)findViewById(R.id.txt_bd_perKmChrg);
        txt_os_perKmOneWay = (TextView)findViewById(R.id.txt_bd_perKmOWChrg);
        txt_os_driverCharges = (TextView)findViewById(R.id.txt_bd_driverChrg);
        txt_os_serviceTax = (TextView)findViewById(R.id.txt_bd_serviceTax);
        txt_os_totalFare = (TextView)findViewById(R.id.txt_bd_totalFare);
        txt_os_paidAmnt = (TextView)findViewById(R.id.txt_bd_paidAmt);
        txt_os_balanceAmnt = (TextView)findViewById(R.id.txt_bd_balAmt);
        txt_os_afterKm = (TextView)findViewById(R.id.txt_bd_afterKm);
        txt_os_afterKmDist = (TextView)findViewById(R.id.txt_bd_afterKmdist);
        txt_os_driverChargePerDay = (TextView)findViewById(R.id.txt_bd_driverChargePerDay);

        txt_lc_basicFare = (TextView)findViewById(R.id.txt_bd_lc_basicFare);
        txt_lc_gst = (TextView)findViewById(R.id.txt_bd_lc_gst);
        txt_lc_total = (TextView)findViewById(R.id.txt_bd_lc_total);
        txt_lc_paidAmnt = (TextView)findViewById(R.id.txt_bd_lc_paidAmt);
        txt_lc_balanceAmnt = (TextView)findViewById(R.id.txt_bd_lc_balance);
        txt_lc_minHrs = (TextView)findViewById(R.id.txt_bd_lc_minHrs);
        txt_lc_minKm = (TextView)findViewById(R.id.txt_bd_lc_minDist);
        txt_lc_perHr = (TextView)findViewById(R.id.txt_bd_lc_perHr);
        txt_lc_perKm = (TextView)findViewById(R.id.txt_bd_lc_perKm);
        txt_lc_nightCharges = (TextView)findViewById(R.id.txt_bd_lc_nightCharges);

        txt_tr_basicFare = (TextView)findViewById(R.id.txt_bd_tr_basicFare);
        txt_tr_gst = (TextView)findViewById(R.id.txt_bd_tr_gst);
        txt_tr_total = (TextView)findViewById(R.id.txt_bd_tr_total);
        txt_tr_paidAmnt = (TextView)findViewById(R.id.txt_bd_tr_paidAmt);
        txt_tr_balanceAmnt = (TextView)findViewById(R.id.txt_bd_tr_balance);
        txt_tr_waitHrs = (TextView)findViewById(R.id.txt_bd_tr_waitTime);
        txt_tr_perHr = (TextView)findViewById(R.id.txt_bd_tr_perHr);

        txt_pk_basicFare = (TextView)findViewById(R.id.txt_bd_pk_basicFare);
        txt_pk_tollPark = (TextView)findViewById(R.id.txt_bd_pk_tollCharges);
        txt_pk_stateBorder = (TextView)findViewById(R.id.txt_bd_pk_stateCharges);
        txt_pk_gst = (TextView)findViewById(R.id.txt_bd_pk_gst);
        txt_pk_total = (TextView)findViewById(R.id.txt_bd_pk_total);
        txt_pk_paidAmnt = (TextView)findViewById(R.id.txt_bd_pk_paidAmt);
        txt_pk_balanceAmnt = (TextView)findViewById(R.id.txt_bd_pk_balance);
        txt_pk_minKm = (TextView)findViewById(R.id.txt_bd_pk_minKm);
        txt_pk_perHr = (TextView)findViewById(R.id.txt_bd_pk_perHr);
        txt_pk_perKm = (TextView)findViewById(R.id.txt_bd_pk_perKm);
        txt_pk_nightCharges = (TextView)findViewById(R.id.txt_bd_pk_perNight);
        txt_pk_perDay = (TextView)findViewById(R.id.txt_bd_pk_perDay);

        txt_dl_basicFare = (TextView)findViewById(R.id.txt_bd_dl_basicFare);
        txt_dl_gst = (TextView)findViewById(R.id.txt_bd_dl_gst);
        txt_dl_total = (TextView)findViewById(R.id.txt_bd_dl_total);
        txt_dl_paidAmnt = (TextView)findViewById(R.id.txt_bd_dl_paidAmt);
        txt_dl_balanceAmnt = (TextView)findViewById(R.id.txt_bd_dl_balance);
        txt_dl_afterKm = (TextView)findViewById(R.id.txt_bd_dl_afterKm);
        txt_dl_perKm = (TextView)findViewById(R.id.txt_bd_dl_perKm);
        txt_dl_minChargeDist = (TextView)findViewById(R.id.txt_bd_dl_minchrgDist);

        btn_cancel = (Button)findViewById(R.id.btn_bd_cancel);

        // Decided only from the intent status, before the reply arrives. "Cancelled" gets a
        // message and no button, "Confirmed" gets the button, and any other status hides it. The
        // Status value in the reply does not change this.
        if(status.equalsIgnoreCase("Cancelled")){
            txt_vehAssign.setText("Booking has been cancelled");
            btn_cancel.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
        }else if(status.equalsIgnoreCase("Confirmed")){
            txt_vehAssign.setText("Vehicle not assigned yet !");
            btn_cancel.setVisibility(View.VISIBLE);
        }else{
            btn_cancel.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
        }

        // Opens BookingCancellation with the reference number and finishes this screen, so going
        // back from cancellation does not return to these details.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBookingDetails.this, BookingCancellation.class);
                intent.putExtra("refNo", refNo);
                startActivity(intent);
                finish();
            }
        });

        // Called last so the dialog, URL values and all view fields are ready when onPreExecute
        // and onPostExecute run.
        getBookingDetails();
    }

    /**
     * Starts one fetch per call. The task writes straight into the activity's fields, so the
     * results land in whatever views are bound at that time.
     */
    public void getBookingDetails(){

        // Local AsyncTask subclass. doInBackground runs on a worker thread; onPreExecute and
        // onPostExecute run on the UI thread, so only those two and the runOnUiThread blocks touch
        // views.
        class GetDataJSON extends AsyncTask<String, Void, String> {

            /**
             * Starts as "" and gains response lines joined without separators. If an exception
             * happens mid-read, the partial text is returned as it stands.
             */
            private String response = "";
            private URL url;

            /**
             * Runs on the UI thread inside execute(), before the worker starts, so the
             * indeterminate dialog is already showing when the request begins.
             */
            @Override
            protected void onPreExecute() {
                // this method is the first to be called
                progressDialog = ProgressDialog.show(MyBookingDetails.this, "Please Wait", "Loading details...", true);
            }

            /**
             * Returns the raw response body. It returns "" for a non-200 status, or whatever was
             * read before an exception, and it never returns null.
             */
            @Override
            protected String doInBackground(String... params) {

                try {
                    // Each value is URL-encoded as UTF-8 before String.format joins them. Example:
                    // refNo "AB 12" is sent as bid=AB+12.
                    String Transurl = Url+"/bookingdetails/?";
                    String query = String.format("bid=%s&ApiKey=%s&UserIPAddress=%s&UserID=%s&UserAgent=%s&responsetype=%s",
                            URLEncoder.encode(refNo, "UTF-8"),
                            URLEncoder.encode(APIKEY, "UTF-8"),
                            URLEncoder.encode(IPAddress, "UTF-8"),
                            URLEncoder.encode("1212", "UTF-8"),
                            URLEncoder.encode("androidApp","UTF-8"),
                            URLEncoder.encode("2","UTF-8"));

                    // The base URL from ConnectionDetector must include the scheme; otherwise new
                    // URL throws MalformedURLException, which the generic catch below handles.
                    url = new URL(Transurl + query);
                    // the query carries the API key, so only the endpoint is logged
                    Log.i("url", ""+Transurl);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Ten seconds each for connecting and for waiting on data. A timeout surfaces
                    // as SocketTimeoutException and ends in the "Slow internet connection" toast.
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(10000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setDoOutput(true);

                    // getResponseCode sends the request. Only 200 is read; any other code,
                    // redirects included, leaves response empty.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String line;
                        // InputStreamReader without a charset uses the platform default, so the
                        // reply body is decoded with it.
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            response += line;
                        }
                    } else {
                        // Makes non-200 replies reach onPostExecute as "". That string is not
                        // "[]", so it goes on to parsing, where JSONException is caught.
                        response = "";
                    }
                }catch (final SocketTimeoutException e) {
                    // The dialog and Toast must be touched on the UI thread, so each failure
                    // branch posts them with runOnUiThread. onPostExecute still runs afterwards
                    // with the empty or partial response.
                    MyBookingDetails.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(MyBookingDetails.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("SocketTimeoutException", e.toString());
                }
                catch(final ConnectTimeoutException e){
                    // Same handling as the socket timeout: dismiss, toast, log. The method then
                    // falls through to return the current response.
                    MyBookingDetails.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(MyBookingDetails.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });

                    Log.e("ConnectTimeoutException", e.toString());
                }
                catch (final Exception e) {
                    // Catches everything else, such as MalformedURLException or I/O errors. The
                    // user sees the same "Slow internet connection" message whatever the cause.
                    MyBookingDetails.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(MyBookingDetails.this, "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("Exception", e.toString());
                }
                // Reached on every path, so onPostExecute always gets a non-null string.
                return response;
            }

            /**
             * An exact "[]" reply counts as no data: the dialog is dismissed and a toast shown.
             * Any other text, including "" from a failure, is handed to JSONObject.
             */
            @Override
            protected void onPostExecute(String result) {
                // this statement runs when above function returns any value
                if(result.equals("[]")) {
                    // Dismiss can run twice after a failed request, once from the worker's
                    // runOnUiThread block and once here or in the catch below.
                    progressDialog.dismiss();
                    Toast.makeText(MyBookingDetails.this, "Sorry... Slow internet connection", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Sections are parsed and shown in order: overview, driver, payment. An
                    // exception partway leaves the earlier sections filled and the later ones at
                    // their layout defaults.
                    try {
                        progressDialog.dismiss();
                        // A body that is not a JSON object, such as "" or partial text, throws
                        // JSONException here. The catch at the end only logs it.
                        JSONObject json = new JSONObject(result);
                        Log.i("json", "" + json);

                        // Each overview key is fetched with getString, so all twelve must be
                        // present even when the travel type does not use them, such as pickloc and
                        // droploc outside Transfer.
                        JSONObject jsonObject_booking = json.getJSONObject(TAG_Booking_Overview);
                        Log.i("jsonObject_booking", "" + jsonObject_booking);
                        String RefNo = jsonObject_booking.getString(TAG_RefNo);
                        String Status = jsonObject_booking.getString(TAG_Status);
                        String NoOfDays = jsonObject_booking.getString(TAG_No_Of_Days);
                        String TravelRoute = jsonObject_booking.getString(TAG_Travel_Route);
                        String TravelRoot = jsonObject_booking.getString(TAG_Travel_Root);
                        String TravelType = jsonObject_booking.getString(TAG_Travel_Type);
                        String BookDateTime = jsonObject_booking.getString(TAG_Booking_DateTime);
                        String TravelDate = jsonObject_booking.getString(TAG_Travel_Date);
                        String PickUpAdd = jsonObject_booking.getString(TAG_Traveller_Pickup_Address);
                        String PickupCity = jsonObject_booking.getString(TAG_Pickup_City);
                        String PickupLoc = jsonObject_booking.getString(TAG_Pickup_Loc);
                        String DropLoc = jsonObject_booking.getString(TAG_Drop_Loc);
                        Log.i("Booking_Overview", "RefNo" + RefNo + "\nStatus" + Status + "\nNoOfDays" + NoOfDays
                                + "\nTravelRoute" + TravelRoute + "\nTravelRoot" + TravelRoot + "\nTravelType" + TravelType
                                + "\nBookDateTime" + BookDateTime + "\nTravelDate" + TravelDate + "\nPickUpAdd" + PickUpAdd);

                        // Header captions per travel type, matched in any letter case. Example:
                        // type "Outstation" with root "Oneway" shows "Outstation - Oneway". Any
                        // other type, such as "Oneway Deals", leaves the header rows and captions
                        // as the layout sets them.
                        if(TravelType.equalsIgnoreCase("Packages")){
                            txt_travelType.setText(TravelType);
                            txt_travelRoute.setText(TravelRoute);
                            txt_pickAdd.setText(PickUpAdd);
                            txt_route.setText("Cities Covered");
                            txt_add.setText("Pickup Address");
                            layout_rt.setVisibility(View.VISIBLE);
                        }
                        else if(TravelType.equalsIgnoreCase("Outstation")){
                            txt_travelType.setText(TravelType+" - "+TravelRoot);
                            txt_travelRoute.setText(TravelRoute);
                            txt_pickAdd.setText(PickUpAdd);
                            txt_route.setText("Travel Route");
                            txt_add.setText("Pickup Address");
                            layout_rt.setVisibility(View.VISIBLE);
                        }
                        else if(TravelType.equalsIgnoreCase("Local")){
                            txt_travelType.setText(TravelType+" - "+TravelRoot);
                            txt_pickAdd.setText(PickUpAdd);
                            txt_route.setText("Travel Route");
                            txt_add.setText("Pickup Address");
                            // Local bookings show no route, so the row is hidden and
                            // txt_travelRoute is never set for them.
                            layout_rt.setVisibility(View.GONE);
                        }
                        else if(TravelType.equalsIgnoreCase("Transfer")){
                            txt_travelType.setText(TravelType+" - "+TravelRoot);
                            // Transfer reuses the route and address rows: the route row gets the
                            // pickup location and the address row gets the drop location, with
                            // matching captions.
                            txt_travelRoute.setText(PickupLoc);
                            txt_pickAdd.setText(DropLoc);
                            txt_route.setText("Pickup Location");
                            txt_add.setText("Drop Location");
                            layout_rt.setVisibility(View.VISIBLE);
                        }

                        // Filled for every travel type, matched or not. The travel date row uses
                        // the intent's travelDate rather than the TravelDate read from the reply.
                        txt_crnNo.setText(RefNo);
                        txt_pickCity.setText(PickupCity);
                        txt_bookDateTime.setText(BookDateTime);
                        txt_travelDateTime.setText(travelDate);
                        txt_noOfDays.setText(NoOfDays);


                        // A missing driver_detail object throws JSONException here, after the
                        // overview is already shown.
                        JSONObject jsonObject_driver = json.getJSONObject(TAG_Driver_Details);
                        Log.i("jsonObject_driver", "" + jsonObject_driver);
                        String DriverName = jsonObject_driver.getString(TAG_Driver_Name);
                        String DriverMobNo = jsonObject_driver.getString(TAG_Driver_ContactNo);
                        String VehicleNo = jsonObject_driver.getString(TAG_Vehicle_Number);
                        String VehicleName = jsonObject_driver.getString(TAG_Vehicle_Name);
                        // The result is discarded, but getString still throws if vehicleTypeName
                        // is absent, so the reply must carry it.
                        jsonObject_driver.getString(TAG_VehicleTypeName);
                        Log.i("Driver_Details", "DriverName" + DriverName + "\nDriverMobNo" + DriverMobNo+ "\nVehicleNo" + VehicleNo
                                + "\nVehicleName" + VehicleName);

                        // The vehicle type row shows the Vehicle_Name value.
                        txt_vehicleType.setText(VehicleName);
                        // With Android's org.json, getString turns a JSON null into the text
                        // "null". That text is treated as "no driver assigned" and shows the
                        // not-assigned layout.
                        if(DriverName.equals("null")){
                            layout_vehNotAssign.setVisibility(View.VISIBLE);
                            layout_vehAssign.setVisibility(View.GONE);
                        }
                        else{
                            layout_vehNotAssign.setVisibility(View.GONE);
                            layout_vehAssign.setVisibility(View.VISIBLE);
                            txt_vehicleName.setText(VehicleName);
                            txt_vehicleNo.setText(VehicleNo);
                            txt_driverName.setText(DriverName);
                            txt_driverMobNo.setText(DriverMobNo);
                        }

                        // Fetched before the switch, so the payment object is required even for a
                        // travel type that no case matches.
                        JSONObject jsonObject_payment = json.getJSONObject(TAG_Payment_Details);
                        Log.i("jsonObject_payment", "" + jsonObject_payment);

                        // Unlike the header chain above, switch on a String is case-sensitive.
                        // "outstation" gets its header set but no fare panel; only exact values
                        // select a panel.
                        switch(TravelType) {
                            case "Outstation":
                                Outstation_layout.setVisibility(View.VISIBLE);
                                Local_layout.setVisibility(View.GONE);
                                Transfer_layout.setVisibility(View.GONE);
                                Package_layout.setVisibility(View.GONE);
                                Deal_layout.setVisibility(View.GONE);
                                String ApproxDist = jsonObject_payment.getString(TAG_ApproxDist);
                                String MaxTotalDist = jsonObject_payment.getString(TAG_MaxTotalDistance);
                                String PerKmRate = jsonObject_payment.getString(TAG_PerKmCharge);
                                String OwPerKmCharge = jsonObject_payment.getString(TAG_OwPerKmCharge);
                                String DriverCharges = jsonObject_payment.getString(TAG_DriverCharges);
                                String ServiceTaxAmt_os = jsonObject_payment.getString(TAG_ServiceTaxAmt);
                                String TotalFareWithTax_os = jsonObject_payment.getString(TAG_TotalFareWithTax);
                                String PaidAmt_os = jsonObject_payment.getString(TAG_PaidAmt);
                                String BalanceAmt_os = jsonObject_payment.getString(TAG_BalanceAmt);
                                String DriverTotalCharges = jsonObject_payment.getString(TAG_DriverTotalCharges);
                                Log.i("Payment_Details", "ApproxDist" + ApproxDist + "\nMaxTotalDist" + MaxTotalDist
                                        + "\nPerKmRate" + PerKmRate + "\nOwPerKmCharge" + OwPerKmCharge
                                        + "\nDriverCharges" + DriverCharges + "\nDriverTotalCharges" + DriverTotalCharges
                                        + "\nServiceTaxAmt" + ServiceTaxAmt_os + "\nTotalFareWithTax" + TotalFareWithTax_os
                                        + "\nPaidAmt" + PaidAmt_os + "\nBalanceAmt" + BalanceAmt_os);

                                // perKmCharge and maxTotalDistance must be numeric strings.
                                // Double.parseDouble throws NumberFormatException, which the
                                // catch at the end handles like a missing key.
                                double per_km = Double.parseDouble(PerKmRate);
                                // maxTotalDistance is used as the minimum charged distance in both
                                // products below and in the "After N Kms" caption.
                                double min_dist = Double.parseDouble(MaxTotalDist);
                                double total_calc_ow = 0;
                                // Exact, case-sensitive match on the overview's Travel_Root. Any
                                // other root hides the one-way row and leaves total_calc_ow at 0,
                                // which still goes into that hidden row as "= ₹ 0.0".
                                if(TravelRoot.equals("Oneway")){
                                    layout_oneway.setVisibility(View.VISIBLE);
                                    // Parsed only for one-way trips, so a non-numeric
                                    // perOwKmCharge fails only then. Example: "9" per km over
                                    // "250" km gives 2250.0.
                                    total_calc_ow = Double.parseDouble(OwPerKmCharge) * min_dist;
                                }else{
                                    layout_oneway.setVisibility(View.GONE);
                                }
                                // Example: perKmCharge "12" and maxTotalDistance "250" give
                                // 3000.0. String.valueOf on a double keeps the ".0", so the row
                                // reads "12 * 250 = ₹ 3000.0".
                                double total_calc = per_km * min_dist;
                                // Both values must be whole-number strings; Integer.parseInt
                                // rejects "300.0" with a NumberFormatException, which the catch at
                                // the end handles like a missing key. Example: "300" per day over
                                // "2" days gives tot_charge 600, shown as "300 * 2 Day(s) = 600".
                                int drv_charge = Integer.parseInt(DriverTotalCharges);
                                int no_of_days = Integer.parseInt(NoOfDays);
                                // int multiplication. Driver charge and day count come from
                                // driverTotalCharges and No_Of_Days, not from driverCharges, which
                                // is only logged.
                                int tot_charge = drv_charge * no_of_days;

                                // Rate and distance rows echo the reply strings unchanged. Only
                                // the three product rows carry computed totals.
                                txt_os_aprxDist.setText(ApproxDist+" Kms");
                                txt_os_minChargeDist.setText(MaxTotalDist+" Kms");
                                txt_os_perKm.setText(PerKmRate+" * "+ MaxTotalDist+" = ₹ "+ String.valueOf(total_calc));
                                txt_os_perKmOneWay.setText(OwPerKmCharge+" * "+ MaxTotalDist+" = ₹ "+ String.valueOf(total_calc_ow));
                                // Shows the integer product, so no ".0" is appended here, unlike
                                // the per-km rows.
                                txt_os_driverCharges.setText(DriverTotalCharges+" * "+NoOfDays +" Day(s) = "+String.valueOf(tot_charge));
                                txt_os_serviceTax.setText(ServiceTaxAmt_os);
                                txt_os_totalFare.setText(TotalFareWithTax_os);
                                txt_os_paidAmnt.setText(PaidAmt_os);
                                txt_os_balanceAmnt.setText(BalanceAmt_os);
                                txt_os_afterKm.setText(PerKmRate+" Per Km");
                                txt_os_afterKmDist.setText("After "+MaxTotalDist+" Kms");
                                txt_os_driverChargePerDay.setText("Driver Charges : ₹ "+DriverTotalCharges+" per day");

                                break;
                            case "Local":
                                Outstation_layout.setVisibility(View.GONE);
                                Local_layout.setVisibility(View.VISIBLE);
                                Transfer_layout.setVisibility(View.GONE);
                                Package_layout.setVisibility(View.GONE);
                                Deal_layout.setVisibility(View.GONE);
                                // Every value is displayed as received, with no parsing. A
                                // non-numeric value still shows; only a missing key fails, with
                                // JSONException.
                                String BasicFare = jsonObject_payment.getString(TAG_BasicFare);
                                String ServiceTaxAmt = jsonObject_payment.getString(TAG_ServiceTaxAmt);
                                String TotalFareWithTax = jsonObject_payment.getString(TAG_TotalFareWithTax);
                                String PaidAmt = jsonObject_payment.getString(TAG_PaidAmt);
                                String BalanceAmt = jsonObject_payment.getString(TAG_BalanceAmt);
                                String MinHourPerDay = jsonObject_payment.getString(TAG_MinHourPerDay);
                                String MinDistPerDay = jsonObject_payment.getString(TAG_MinDistPerDay);
                                String ExPerKm = jsonObject_payment.getString(TAG_ExPerKm);
                                String MaxHrRate = jsonObject_payment.getString(TAG_MaxHrRate);
                                String NightHaltRate = jsonObject_payment.getString(TAG_NightHaltRate);
                                Log.i("Payment_Details", "BasicFare" + BasicFare + "\nMinDistPerDay" +MinDistPerDay+ "\nServiceTaxAmt" + ServiceTaxAmt + "\nTotalFareWithTax" + TotalFareWithTax
                                        + "\nPaidAmt" + PaidAmt + "\nBalanceAmt" + BalanceAmt+ "\nExPerKm" + ExPerKm+ "\nNightHaltRate" + NightHaltRate
                                        + "\nMinHourPerDay" + MinHourPerDay);

                                txt_lc_basicFare.setText(BasicFare);
                                txt_lc_gst.setText(ServiceTaxAmt);
                                txt_lc_total.setText(TotalFareWithTax);
                                txt_lc_paidAmnt.setText(PaidAmt);
                                txt_lc_balanceAmnt.setText(BalanceAmt);
                                txt_lc_minHrs.setText("Minimum charged hours "+MinHourPerDay+" Hour(s)");
                                txt_lc_minKm.setText("Minimum charged distance "+MinDistPerDay+" Kms");
                                txt_lc_perHr.setText(MaxHrRate+" / Hour(s)");
                                txt_lc_perKm.setText(ExPerKm+" / Km");
                                txt_lc_nightCharges.setText(NightHaltRate+" Night charges (if applicable)");
                                break;

                            case "Transfer":
                                Outstation_layout.setVisibility(View.GONE);
                                Local_layout.setVisibility(View.GONE);
                                Transfer_layout.setVisibility(View.VISIBLE);
                                Package_layout.setVisibility(View.GONE);
                                Deal_layout.setVisibility(View.GONE);
                                String BasicFare_tr = jsonObject_payment.getString(TAG_BasicFare);
                                String ServiceTaxAmt_tr = jsonObject_payment.getString(TAG_ServiceTaxAmt);
                                String TotalFareWithTax_tr = jsonObject_payment.getString(TAG_TotalFareWithTax);
                                String PaidAmt_tr = jsonObject_payment.getString(TAG_PaidAmt);
                                String BalanceAmt_tr = jsonObject_payment.getString(TAG_BalanceAmt);
                                String MinHourPerDay_tr = jsonObject_payment.getString(TAG_MinHourPerDay);
                                String MinDistPerDay_tr = jsonObject_payment.getString(TAG_MinDistPerDay);
                                // The Transfer per-km value comes from perKmCharge, not exPerKm.
                                // Several values fetched here, such as minimum hours and night
                                // rate, are only logged, yet each key must still exist.
                                String ExPerKm_tr = jsonObject_payment.getString(TAG_PerKmCharge);
                                String MaxHrRate_tr = jsonObject_payment.getString(TAG_MaxHrRate);
                                String NightHaltRate_tr = jsonObject_payment.getString(TAG_NightHaltRate);
                                String ExtraWaitingCharges = jsonObject_payment.getString(TAG_ExtraWaitingCharges);
                                String perHrWaitingCharges = jsonObject_payment.getString(TAG_PerHrWaitingCharges);
                                String StdWaitingTime = jsonObject_payment.getString(TAG_StdWaitTime);
                                Log.i("Payment_Details", "BasicFare" + BasicFare_tr + "\nMinDistPerDay" +MinDistPerDay_tr+ "\nServiceTaxAmt" + ServiceTaxAmt_tr + "\nTotalFareWithTax" + TotalFareWithTax_tr
                                        + "\nPaidAmt" + PaidAmt_tr + "\nBalanceAmt" + BalanceAmt_tr+ "\nExPerKm" + ExPerKm_tr + "\nNightHaltRate" + NightHaltRate_tr
                                        + "\nMinHourPerDay" + MinHourPerDay_tr + "\nMaxHrRate" + MaxHrRate_tr + "\nExtraWaitingCharges" + ExtraWaitingCharges);

                                txt_tr_basicFare.setText(BasicFare_tr);
                                txt_tr_gst.setText(ServiceTaxAmt_tr);
                                txt_tr_total.setText(TotalFareWithTax_tr);
                                txt_tr_paidAmnt.setText(PaidAmt_tr);
                                txt_tr_balanceAmnt.setText(BalanceAmt_tr);
                                // stdWaitTime is captioned in minutes while perHrWaitCharge is
                                // captioned per hour. Both are shown as the server sends them.
                                txt_tr_waitHrs.setText(": "+ StdWaitingTime +" Minute(s)");
                                txt_tr_perHr.setText(perHrWaitingCharges+" / Hour");

                                break;

                            case "Packages":
                                Outstation_layout.setVisibility(View.GONE);
                                Local_layout.setVisibility(View.GONE);
                                Transfer_layout.setVisibility(View.GONE);
                                Package_layout.setVisibility(View.VISIBLE);
                                Deal_layout.setVisibility(View.GONE);
                                String BasicFare_pk = jsonObject_payment.getString(TAG_BasicFare);
                                String ServiceTaxAmt_pk = jsonObject_payment.getString(TAG_ServiceTaxAmt);
                                String TotalFareWithTax_pk = jsonObject_payment.getString(TAG_TotalFareWithTax);
                                String PaidAmt_pk = jsonObject_payment.getString(TAG_PaidAmt);
                                String BalanceAmt_pk = jsonObject_payment.getString(TAG_BalanceAmt);
                                String MinDistPerDay_pk = jsonObject_payment.getString(TAG_MinDistPerDay);
                                // As with Transfer, the package per-km rate comes from
                                // perKmCharge. tollParkRate, stateEntryRate and perDayCharge are
                                // required keys only in this case.
                                String ExPerKm_pk = jsonObject_payment.getString(TAG_PerKmCharge);
                                String MaxHrRate_pk = jsonObject_payment.getString(TAG_MaxHrRate);
                                String NightHaltRate_pk = jsonObject_payment.getString(TAG_NightHaltRate);
                                String ExtraWaitingCharges_pk = jsonObject_payment.getString(TAG_ExtraWaitingCharges);
                                String DriverCharges_pk = jsonObject_payment.getString(TAG_DriverCharges);
                                String TollParkingCharges = jsonObject_payment.getString(TAG_Toll_Park_Charges);
                                String StateBorderCharges = jsonObject_payment.getString(TAG_State_Border_Charges);
                                String PerDayCharges = jsonObject_payment.getString(TAG_PerDayCharges);
                                Log.i("Payment_Details", "BasicFare" + BasicFare_pk + "\nMinDistPerDay" +MinDistPerDay_pk+ "\nServiceTaxAmt" + ServiceTaxAmt_pk + "\nTotalFareWithTax" + TotalFareWithTax_pk
                                        + "\nPaidAmt" + PaidAmt_pk + "\nBalanceAmt" + BalanceAmt_pk+ "\nExPerKm" + ExPerKm_pk + "\nNightHaltRate" + NightHaltRate_pk
                                        + "\nDriverCharges" + DriverCharges_pk + "\nTollParkingCharges" + TollParkingCharges + "\nExtraWaitingCharges" + ExtraWaitingCharges_pk
                                        + "\nStateBorderCharges" + StateBorderCharges + "\nMaxHrRate" + MaxHrRate_pk);

                                txt_pk_basicFare.setText(BasicFare_pk);
                                txt_pk_tollPark.setText(TollParkingCharges);
                                txt_pk_stateBorder.setText(StateBorderCharges);
                                txt_pk_gst.setText(ServiceTaxAmt_pk);
                                txt_pk_total.setText(TotalFareWithTax_pk);
                                txt_pk_paidAmnt.setText(PaidAmt_pk);
                                txt_pk_balanceAmnt.setText(BalanceAmt_pk);
                                txt_pk_minKm.setText("After "+MinDistPerDay_pk+" Kms");
                                txt_pk_perHr.setText(MaxHrRate_pk+" Per Hour(Waiting Charges)");
                                txt_pk_perKm.setText(ExPerKm_pk+" Per Km");
                                txt_pk_nightCharges.setText(NightHaltRate_pk+" Per Night(Night Charges)");
                                // perDayCharge fills the driver-charges row. driverCharges and
                                // extraWaitingCharges are fetched but only logged.
                                txt_pk_perDay.setText(PerDayCharges+" Per Day(Driver Charges)");

                                break;

                            // Selected only by the exact type "Oneway Deals", which no branch of
                            // the header chain matches, so this case sets payment rows but no
                            // header captions.
                            case "Oneway Deals":
                                Outstation_layout.setVisibility(View.GONE);
                                Local_layout.setVisibility(View.GONE);
                                Transfer_layout.setVisibility(View.GONE);
                                Package_layout.setVisibility(View.GONE);
                                Deal_layout.setVisibility(View.VISIBLE);
                                String BasicFare_dl = jsonObject_payment.getString(TAG_BasicFare);
                                String MaxTotalDist_dl = jsonObject_payment.getString(TAG_MaxTotalDistance);
                                String ServiceTaxAmt_dl = jsonObject_payment.getString(TAG_ServiceTaxAmt);
                                String TotalFareWithTax_dl = jsonObject_payment.getString(TAG_TotalFareWithTax);
                                String PaidAmt_dl = jsonObject_payment.getString(TAG_PaidAmt);
                                String BalanceAmt_dl = jsonObject_payment.getString(TAG_BalanceAmt);
                                String ExPerKm_dl = jsonObject_payment.getString(TAG_ExPerKm);
                                Log.i("Payment_Details", "BasicFare" + BasicFare_dl + "\nServiceTaxAmt" + ServiceTaxAmt_dl + "\nTotalFareWithTax" + TotalFareWithTax_dl
                                        + "\nPaidAmt" + PaidAmt_dl + "\nBalanceAmt" + BalanceAmt_dl+ "\nExPerKm" + ExPerKm_dl );

                                txt_dl_basicFare.setText(BasicFare_dl);
                                txt_dl_gst.setText(ServiceTaxAmt_dl);
                                txt_dl_total.setText(TotalFareWithTax_dl);
                                txt_dl_paidAmnt.setText(PaidAmt_dl);
                                txt_dl_balanceAmnt.setText(BalanceAmt_dl);
                                // maxTotalDistance fills both the after-km caption and the minimum
                                // distance row.
                                txt_dl_afterKm.setText("After "+MaxTotalDist_dl+" Kms");
                                txt_dl_perKm.setText(ExPerKm_dl+" / Km");
                                txt_dl_minChargeDist.setText("Minimum charged distance : "+MaxTotalDist_dl+" / Kms");
                                break;
                            // Unknown types set no panel visibility, so the five fare panels keep
                            // their layout defaults.
                            default:
                                break;
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // Covers bad JSON, a missing key, and non-numeric strings in the
                        // outstation math. The user gets no message here; only the log records the
                        // cause.
                        progressDialog.dismiss();
                        Log.i("Exception", e.toString());
                    }
                }
            }
        }
        // An AsyncTask instance can run only once, so each getBookingDetails call builds a new
        // one. execute() runs it on AsyncTask's default executor.
        GetDataJSON getDataJSON = new GetDataJSON();
        getDataJSON.execute();
    }
}
