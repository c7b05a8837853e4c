/*
 * Shows the cab options returned by an earlier fare search and lets the user open fare details or
 * start a booking for one of them. onCreate reads the trip letter (L, T, O, R or M) and the raw
 * JSON from the launching intent. One show method parses that JSON into row maps in Carlist,
 * gettripdetails copies the trip parameters from the intent into fields and writes a one-line
 * summary, and getTermsConditions fetches a terms list in the background. Three SimpleAdapter
 * subclasses draw rows from Carlist; their button listeners read the shown values back out of the
 * row's views and forward them, with the trip fields, as extras to Fare_Details or search_booking.
 * The trip fields must be set before getTermsConditions runs, because its request URL is built
 * from triptype and tripRoot.
 */
package com.EvbeNo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-search state lives in instance fields shared by the parsing methods, the three inner adapter
 * classes and the terms task. The adapters are non-static inner classes, so their listeners read
 * and overwrite these same fields.
 */
public class search extends AppCompatActivity {
    /**
     * Displaysearch gets the trip-type word chosen in onCreate; Userinput gets the '>'-separated
     * trip summary built by gettripdetails.
     */
    public TextView Displaysearch;
    public TextView Userinput;
    /**
     * JSON keys of each vehicle object in the search response. The show methods reuse them as keys
     * of the row maps in Carlist, so an adapter finds a value only under the key a show method
     * stored it with.
     */
    private static final String TAG_VehicleCategory = "VehicleCategory";
    private static final String TAG_RESULTS = "result";
    private static final String Tavpic = "vpic";
    private static final String Tag_basicRate = "basicRate";
    private static final String TAG_perkm = "perKm";
    private static final String TAG_serviceTax = "serviceTaxAmount";
    private static final String TAG_Vehicle = "vehicle";
    private static final String Tag_capacity = "seatingCapacity";
    private static final String TAG_serviceTaxpercentage = "ServiceTax";
    private static final String TAG_amount = "totalAmount";
    private static final String TAG_waiting = "waitingHourRate";
    private static final String TAG_Basic = "localBasicRate";
    private static final String TAG_Drivercharges = "driverCharges";
    private static final String TAG_OnewayPerKmRate = "OnewayPerKmRate";
    private static final String TAG_extraHourRate = "extraHourRate";
    private static final String TAG_CITY = "cityname";
    private static final String TAG_Transferbasic = "transferBasicRate";
    private static final String TAG_minAvgPerDay = "minAvgPerDay";
    private static final String TAG_waitingChargesPerHour = "waitingChargesPerHour";
    private static final String TAG_Minimumcharge = "MinimumChargedDistance";
    private static final String TAG_Approx = "ApproxDistance";
    /**
     * The four ...Actual keys are read by showoneway; showRoundtrip reads all of them but
     * OnewayPerKmRateActual. Their values drive the offer rows in OutstatioTrip.
     */
    private static final String TAG_PerKmActual = "perKmActual";
    private static final String TAG_MiniChargDistActual = "MinimumChargedDistanceActual";
    private static final String TAG_OWKmActual = "OnewayPerKmRateActual";
    private static final String TAG_BasicRateActual = "totalAmountActual";

    /**
     * Per-row scratch fields. Each show method overwrites them for every JSON element, so after
     * parsing they hold the last row's values. Row listeners overwrite several of them again just
     * before building an intent.
     */
    private String name;
    private String capacity;
    private String amount;
    private String perkm;
    private String pic;
    /**
     * Prefix joined with each row's vpic value to form the image URL that Picasso loads for that
     * row.
     */
    String carImageUrl="https://www.cabs.example/photocar/";

    AlertDialog.Builder builder;
    /**
     * Trip letter from the "search" extra. It picks the show method, the OutstatioTrip branch and
     * the summary format, and every listener forwards it as the "search" extra.
     */
    String searchType;
    /**
     * Raw response text passed in the "JsonResponse" extra; each show method parses it again as a
     * JSONArray.
     */
    String myJSON;
    RelativeLayout layout;
    public EditText coupon;
    public ListView list;
    /**
     * Basic is assigned only in showLocal, from the last row parsed. Every row listener sends it
     * as the "Basic" extra, whichever row was tapped.
     */
    private String Basic;
    private String Tax;
    private String Totalamount;

    private Toolbar toolbar;

    AlertDialog alertDialog;
    public Spinner Payment;
    public PopupWindow pwindo;
    ProgressDialog progressDialog;
    /**
     * Trip parameters filled by gettripdetails from intent extras. The row listeners forward them
     * unchanged, and the terms request uses triptype and tripRoot.
     */
    String triptype,tripRoot,City,PDate,PTime;
    String day;
    Bundle bundle;
    Context context;
    /**
     * Url is the server base from ConnectionDetector. PickupT and DropT are filled only for
     * transfers, and Dropcity only for oneway, roundtrip and multicity. The remaining fields are
     * overwritten by the show methods and the row listeners.
     */
    String Dropcity,Waitingcharges,extrahours,DropT,PickupT,Endate,DriverCharges,ApproxDist,Minimumcharge,Taxpercentage,Url;
    LinearLayout container,type_compact,type_sedan,type_suv,empty_ll;
    TextView txt_compact,txt_sedan,txt_suv;
    ImageView img_compact,img_sedan,img_suv;
    ConnectionDetector cd;
    /**
     * Terms array written by the terms task on the UI thread and read by every fare_details
     * listener.
     */
    JSONArray json_tc;
    String picUrl;
    /**
     * Set per row by showoneway. The OutstatioTrip fare_details listener declares a local of the
     * same name, which shadows this field there.
     */
    String Ow_perKm ="";

    /**
     * Static, so it is shared across instances. Every getView call writes the vehicle name of the
     * row it draws, so Car holds whichever row was rendered last, not the tapped one.
     */
    public static String Car;

    /**
     * Backing list for whichever adapter is bound. onCreate calls at most one show method, so it
     * holds rows from one response only. It is final and only ever appended to.
     */
    final ArrayList<HashMap<String, String>> Carlist = new ArrayList<HashMap<String, String>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // ConnectionDetector supplies the base URL that getTermsConditions appends its path to.
        cd = new ConnectionDetector(getApplicationContext());
        Url = cd.geturl();

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.pop1);

        Displaysearch=(TextView)findViewById(R.id.searchdata);
        Userinput=(TextView)findViewById(R.id.userinput);


        // These three extras are read with no default. The equals chain below calls
        // searchType.equals, so the "search" extra must be present.
        searchType = getIntent().getStringExtra("search");
        myJSON=getIntent().getStringExtra("JsonResponse");
        Endate = getIntent().getStringExtra("enddate");

        bundle = new Bundle();
        // The layout field is set from layout_popup here; the local variable declared above with
        // the same name refers to a different view.
        this.layout = (RelativeLayout) findViewById(R.id.layout_popup);


        type_compact=(LinearLayout)findViewById(R.id.type_compact);
        type_sedan=(LinearLayout)findViewById(R.id.type_sedan);
        type_suv=(LinearLayout)findViewById(R.id.type_suv);

        txt_compact=(TextView)findViewById(R.id.txt_compact);
        txt_sedan=(TextView)findViewById(R.id.txt_sedan);
        txt_suv=(TextView)findViewById(R.id.txt_suv);


        img_compact=(ImageView)findViewById(R.id.img_compact);
        img_sedan=(ImageView)findViewById(R.id.img_sedan);
        img_suv=(ImageView)findViewById(R.id.img_suv);


        list=(ListView)findViewById(R.id.Expand);
        empty_ll=(LinearLayout)findViewById(R.id.txt_no_aprv_data);

        // The three category tabs only restyle themselves. Each listener gives its own tab the
        // blue background, white text and selected icon, and resets the other two to white, black
        // text and plain icons. None of them touches Carlist or the adapter.
        type_compact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_compact.setBackgroundResource(R.color.BlueColor);
                type_sedan.setBackgroundResource(R.color.WhiteBgColor);
                type_suv.setBackgroundResource(R.color.WhiteBgColor);

                txt_compact.setTextColor(getResources().getColor(R.color.WhiteTextColor));
                txt_sedan.setTextColor(getResources().getColor(R.color.BlackTextColor));
                txt_suv.setTextColor(getResources().getColor(R.color.BlackTextColor));

                img_compact.setImageDrawable(getResources().getDrawable(R.drawable.compact_selected));
                img_sedan.setImageDrawable(getResources().getDrawable(R.drawable.sedan));
                img_suv.setImageDrawable(getResources().getDrawable(R.drawable.suv));
            }
        });
        // Same restyling as the compact tab, with sedan as the highlighted one.
        type_sedan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_compact.setBackgroundResource(R.color.WhiteBgColor);
                type_sedan.setBackgroundResource(R.color.BlueColor);
                type_suv.setBackgroundResource(R.color.WhiteBgColor);

                txt_compact.setTextColor(getResources().getColor(R.color.BlackTextColor));
                txt_sedan.setTextColor(getResources().getColor(R.color.WhiteTextColor));
                txt_suv.setTextColor(getResources().getColor(R.color.BlackTextColor));

                img_compact.setImageDrawable(getResources().getDrawable(R.drawable.compact));
                img_sedan.setImageDrawable(getResources().getDrawable(R.drawable.sedan_selected));
                img_suv.setImageDrawable(getResources().getDrawable(R.drawable.suv));
            }
        });
        // Same restyling again, with suv highlighted.
        type_suv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_compact.setBackgroundResource(R.color.WhiteBgColor);
                type_sedan.setBackgroundResource(R.color.WhiteBgColor);
                type_suv.setBackgroundResource(R.color.BlueColor);

                txt_compact.setTextColor(getResources().getColor(R.color.BlackTextColor));
                txt_sedan.setTextColor(getResources().getColor(R.color.BlackTextColor));
                txt_suv.setTextColor(getResources().getColor(R.color.WhiteTextColor));

                img_compact.setImageDrawable(getResources().getDrawable(R.drawable.compact));
                img_sedan.setImageDrawable(getResources().getDrawable(R.drawable.sedan));
                img_suv.setImageDrawable(getResources().getDrawable(R.drawable.suv_selected));

            }
        });


        // Each branch parses the response first and then reads the trip fields. The show methods
        // do not need the trip fields, while the row listeners read them only later, on a tap. A
        // letter outside these five leaves the list, the header text and all trip fields unset.
        if (searchType.equals("L")) {
            showLocal();
            gettripdetails();
            Displaysearch.setText("LOCAL");
        }
        else if (searchType.equals("T")) {
            showTransfer();
            gettripdetails();
            Displaysearch.setText("TRANSFER");
        }
        else if (searchType.equals("O")) {
            showoneway();
            gettripdetails();
            Displaysearch.setText("ONEWAY");
        }
        else if (searchType.equals("R")) {
            showRoundtrip();
            gettripdetails();
            Displaysearch.setText("ROUNDTRIP");
        }
        else if (searchType.equals("M")) {
            showmulticity();
            gettripdetails();
            Displaysearch.setText("MULTICITY");
        }

        // This call must come after the branch above: the request URL-encodes triptype and
        // tripRoot, which only gettripdetails assigns.
        getTermsConditions();



        /** Inner toolbar*/
        toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text=(TextView)findViewById(R.id.header_text);
        // The toolbar replaces the action bar, so the menu inflated in onCreateOptionsMenu and the
        // up arrow appear on it.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("SELECT A CAB");
            // The stock back-arrow drawable is tinted with BlackTextColor using SRC_ATOP, which
            // recolours its opaque pixels only. The navigation click calls onBackPressed, so it
            // behaves like the system back button.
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

    }

    /**
     * Parses the local-trip response into Carlist and binds it to CustomList. Unlike the other
     * show methods, "no results" is signalled by the first element's responseCode being "0", not
     * by an empty array. An empty array makes getJSONObject(0) throw; the catch only prints the
     * error, leaving both views as the layout defines them.
     */
    public void showLocal() {
        try {
            JSONArray json = new JSONArray(myJSON);

            String response_code=json.getJSONObject(0).getString("responseCode");
            if(response_code.equals("0")){
                empty_ll.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }else {


                empty_ll.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);

                // Each element becomes one row map. A missing key makes getString throw
                // JSONException, which ends the loop; rows parsed before that stay in Carlist and
                // stay bound, because the adapter is set inside the loop.
                for (int i = 0; i < json.length(); i++) {
                    JSONObject c = json.getJSONObject(i);
                    name = c.getString(TAG_Vehicle);
                    capacity = c.getString(Tag_capacity);
                    pic = c.getString(Tavpic);

                    // Example: a vpic of "car1.png" gives the prefix followed by "car1.png".
                    picUrl = carImageUrl+pic;

                    perkm = c.getString(TAG_perkm);
                    Basic = c.getString(TAG_Basic);
                    Tax = c.getString(TAG_serviceTax);
                    Totalamount = c.getString(TAG_amount);
                    extrahours = c.getString(TAG_extraHourRate);
                    Taxpercentage = c.getString(TAG_serviceTaxpercentage);
                    String vehType = c.getString(TAG_VehicleCategory);
                    // The map carries only the keys CustomList reads. Because TAG_amount is put
                    // twice, the later value, totalAmount, is the one the map keeps.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_Vehicle, name);
                    map.put(Tag_capacity, capacity);
                    map.put(TAG_amount, amount);
                    map.put(TAG_perkm, perkm);
                    map.put(TAG_Basic, Basic);
                    map.put(TAG_serviceTax, Tax);
                    map.put(TAG_amount, Totalamount);
                    map.put(Tavpic, picUrl);
                    map.put(TAG_extraHourRate, extrahours);
                    map.put(TAG_serviceTaxpercentage, Taxpercentage);
                    map.put(TAG_VehicleCategory, vehType);
                    Carlist.add(map);
                    // A new adapter over the whole Carlist is set on each pass, so after the last
                    // pass the list shows every row. The from and to arrays are empty because
                    // getView fills every view itself.
                    ListAdapter adapter1 = new CustomList(this, Carlist, R.layout.layout_new, new String[]{}, new int[]{});
                    list = (ListView) findViewById(R.id.Expand);
                    list.setAdapter(adapter1);
                }
            }
        } catch (JSONException e) {

            // A parse failure is only printed; the user sees whatever rows were bound before it.
            e.printStackTrace();
        }

    }


    /**
     * Same flow as showLocal for transfer rows, but here an empty array is the "no results" case.
     * Rows store transferBasicRate and waitingChargesPerHour instead of per-km and local rates,
     * and are bound to TransferList.
     */
    public void showTransfer() {
        try {
            JSONArray json = new JSONArray(myJSON);

            // A non-empty array whose first element is a responseCode marker goes down the else
            // branch and fails on the first missing vehicle key.
            if(json.length() ==0){
                empty_ll.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);

            }else {
                empty_ll.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);


                for (int i = 0; i < json.length(); i++) {
                    JSONObject c = json.getJSONObject(i);
                    name = c.getString(TAG_Vehicle);
                    capacity = c.getString(Tag_capacity);
                    pic = c.getString(Tavpic);

                    picUrl = carImageUrl + pic;

                    amount = c.getString(TAG_Transferbasic);
                    Tax = c.getString(TAG_serviceTax);
                    Taxpercentage = c.getString(TAG_serviceTaxpercentage);
                    Totalamount = c.getString(TAG_amount);
                    Waitingcharges = c.getString(TAG_waitingChargesPerHour);
                    String vehType = c.getString(TAG_VehicleCategory);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_Vehicle, name);
                    map.put(Tag_capacity, capacity);
                    map.put(TAG_Transferbasic, amount);
                    map.put(Tavpic, picUrl);
                    map.put(TAG_serviceTax, Tax);
                    map.put(TAG_amount, Totalamount);
                    map.put(TAG_waitingChargesPerHour, Waitingcharges);
                    map.put(TAG_serviceTaxpercentage, Taxpercentage);
                    map.put(TAG_VehicleCategory, vehType);
                    Carlist.add(map);
                    // As in showLocal, the adapter is rebuilt over the full list on each pass, so
                    // the final one shows all rows.
                    ListAdapter adapter1 = new TransferList(this, Carlist, R.layout.layout_new, new String[]{}, new int[]{});
                    list = (ListView) findViewById(R.id.Expand);
                    list.setAdapter(adapter1);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Parses oneway rows for OutstatioTrip. It is the only method that stores OnewayPerKmRate and
     * OnewayPerKmRateActual. It reads minAvgPerDay but stores it under the MinimumChargedDistance
     * key, so the adapter's minimum-distance view shows that value for oneway trips.
     */
    public void showoneway() {
        try {
            JSONArray json = new JSONArray(myJSON);

            if(json.length() ==0){
                empty_ll.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);

            }else {
                empty_ll.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);


                for (int i = 0; i < json.length(); i++) {
                    JSONObject c = json.getJSONObject(i);
                    name = c.getString(TAG_Vehicle);
                    capacity = c.getString(Tag_capacity);
                    pic = c.getString(Tavpic);

                    picUrl = carImageUrl + pic;

                    amount = c.getString(Tag_basicRate);
                    perkm = c.getString(TAG_perkm);

                    // Read into the field, then copied into the map; OutstatioTrip shows it in its
                    // oneway per-km view.
                    Ow_perKm =  c.getString(TAG_OnewayPerKmRate);

                    Tax = c.getString(TAG_serviceTax);
                    Taxpercentage = c.getString(TAG_serviceTaxpercentage);
                    Totalamount = c.getString(TAG_amount);
                    Minimumcharge = c.getString(TAG_minAvgPerDay);
                    ApproxDist = c.getString(TAG_Approx);
                    DriverCharges = c.getString(TAG_Drivercharges);
                    String vehType = c.getString(TAG_VehicleCategory);

                    // These four values are required: a row lacking any of them throws and ends
                    // parsing at that row.
                    String perKmActual =c.getString(TAG_PerKmActual);
                    String minChargeDistActual =c.getString(TAG_MiniChargDistActual);
                    String basicRateActual =c.getString(TAG_BasicRateActual);
                    String OwPerKmActual =c.getString(TAG_OWKmActual);



                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_Vehicle, name);
                    map.put(Tag_capacity, capacity);
                    map.put(TAG_amount, Totalamount);
                    map.put(TAG_perkm, perkm);
                    map.put(TAG_serviceTax, Tax);
                    map.put(Tag_basicRate, amount);
                    map.put(Tavpic, picUrl);
                    map.put(TAG_Minimumcharge, Minimumcharge);
                    map.put(TAG_Approx, ApproxDist);
                    map.put(TAG_Drivercharges, DriverCharges);
                    map.put(TAG_serviceTaxpercentage, Taxpercentage);
                    map.put(TAG_VehicleCategory, vehType);
                    map.put(TAG_OnewayPerKmRate, Ow_perKm);
                    map.put(TAG_PerKmActual, perKmActual);
                    map.put(TAG_MiniChargDistActual,minChargeDistActual);
                    map.put(TAG_BasicRateActual,basicRateActual);
                    map.put(TAG_OWKmActual,OwPerKmActual);


                    Carlist.add(map);
                    // OutstatioTrip serves oneway, roundtrip and multicity; it tells them apart
                    // through searchType, not through the map contents.
                    ListAdapter adapter1 = new OutstatioTrip(this, Carlist, R.layout.layout_new, new String[]{}, new int[]{});
                    list = (ListView) findViewById(R.id.Expand);
                    list.setAdapter(adapter1);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Same as showoneway, except the minimum distance comes from MinimumChargedDistance and no
     * oneway per-km keys are stored. OutstatioTrip therefore reads OnewayPerKmRateActual only in
     * its "O" branch.
     */
    public void showRoundtrip() {
        try {
            JSONArray json = new JSONArray(myJSON);

            if(json.length() ==0){
                empty_ll.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);

            }else {
                empty_ll.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);


                for (int i = 0; i < json.length(); i++) {
                    JSONObject c = json.getJSONObject(i);
                    name = c.getString(TAG_Vehicle);
                    capacity = c.getString(Tag_capacity);
                    pic = c.getString(Tavpic);

                    picUrl = carImageUrl + pic;

                    amount = c.getString(Tag_basicRate);
                    perkm = c.getString(TAG_perkm);
                    Tax = c.getString(TAG_serviceTax);
                    Taxpercentage = c.getString(TAG_serviceTaxpercentage);
                    Totalamount = c.getString(TAG_amount);
                    Minimumcharge = c.getString(TAG_Minimumcharge);
                    ApproxDist = c.getString(TAG_Approx);
                    DriverCharges = c.getString(TAG_Drivercharges);
                    String vehType = c.getString(TAG_VehicleCategory);

                    // Three ...Actual values feed the roundtrip branch of OutstatioTrip, where
                    // totalAmountActual alone decides whether the offer rows show.
                    String perKmActual =c.getString(TAG_PerKmActual);
                    String minChargeDistActual =c.getString(TAG_MiniChargDistActual);
                    String basicRateActual =c.getString(TAG_BasicRateActual);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_Vehicle, name);
                    map.put(Tag_capacity, capacity);
                    map.put(TAG_amount, Totalamount);
                    map.put(TAG_perkm, perkm);
                    map.put(Tavpic, picUrl);
                    map.put(TAG_serviceTax, Tax);
                    map.put(Tag_basicRate, amount);
                    map.put(TAG_Minimumcharge, Minimumcharge);
                    map.put(TAG_Approx, ApproxDist);
                    map.put(TAG_Drivercharges, DriverCharges);
                    map.put(TAG_serviceTaxpercentage, Taxpercentage);
                    map.put(TAG_VehicleCategory, vehType);
                    map.put(TAG_PerKmActual, perKmActual);
                    map.put(TAG_MiniChargDistActual,minChargeDistActual);
                    map.put(TAG_BasicRateActual,basicRateActual);

                    Carlist.add(map);
                    ListAdapter adapter1 = new OutstatioTrip(this, Carlist, R.layout.layout_new, new String[]{}, new int[]{});
                    list = (ListView) findViewById(R.id.Expand);
                    list.setAdapter(adapter1);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Stores only the shared outstation keys and no ...Actual values. The "M" branch of
     * OutstatioTrip hides the offer rows without reading them, so their absence does no harm
     * there.
     */
    public void showmulticity() {

        try {
            JSONArray json = new JSONArray(myJSON);

            if(json.length() ==0){
                empty_ll.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);

            }else {
                empty_ll.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);

                for (int i = 0; i < json.length(); i++) {
                    JSONObject c = json.getJSONObject(i);
                    name = c.getString(TAG_Vehicle);
                    capacity = c.getString(Tag_capacity);
                    pic = c.getString(Tavpic);

                    picUrl = carImageUrl + pic;

                    Totalamount = c.getString(TAG_amount);
                    perkm = c.getString(TAG_perkm);
                    Tax = c.getString(TAG_serviceTax);
                    Taxpercentage = c.getString(TAG_serviceTaxpercentage);
                    amount = c.getString(Tag_basicRate);
                    Minimumcharge = c.getString(TAG_Minimumcharge);
                    ApproxDist = c.getString(TAG_Approx);
                    DriverCharges = c.getString(TAG_Drivercharges);
                    String vehType = c.getString(TAG_VehicleCategory);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_Vehicle, name);
                    map.put(Tag_capacity, capacity);
                    map.put(TAG_amount, Totalamount);
                    map.put(TAG_perkm, perkm);
                    map.put(Tavpic, picUrl);
                    map.put(TAG_serviceTax, Tax);
                    map.put(Tag_basicRate, amount);
                    map.put(TAG_Minimumcharge, Minimumcharge);
                    map.put(TAG_Approx, ApproxDist);
                    map.put(TAG_Drivercharges, DriverCharges);
                    map.put(TAG_serviceTaxpercentage, Taxpercentage);
                    map.put(TAG_VehicleCategory, vehType);

                    Carlist.add(map);
                    ListAdapter adapter1 = new OutstatioTrip(this, Carlist, R.layout.layout_new, new String[]{}, new int[]{});
                    list = (ListView) findViewById(R.id.Expand);
                    list.setAdapter(adapter1);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Row adapter for local trips. It extends SimpleAdapter only for its list storage and getItem;
     * getView inflates layout_new itself and fills every view from the row map.
     */
    public class CustomList extends SimpleAdapter {
        public LayoutInflater inflater = null;
        private Context mContext;

        public CustomList(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
            // The inflater comes from the context passed in, which is the activity in every
            // constructor call here.
            this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the ListView offers one. Every view below is set again
            // on each call, so no value from a previous row remains.
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.layout_new, null);

            // getItem returns the map stored in Carlist at this position. The cast holds because
            // the show methods only add HashMap<String, String>.
            HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);

            final TextView txt_carName = (TextView) vi.findViewById(R.id.carprice);//car name
            final TextView fare_details = (TextView) vi.findViewById(R.id.fare_details);
            TextView book_now = (TextView) vi.findViewById(R.id.book_now);

            DecimalFormat df = new DecimalFormat("#.00");
            Car =    (String) data.get(TAG_Vehicle);
            String seatCapacity = (String) data.get(Tag_capacity);
            // Seating capacity is shown plus one, e.g. "Sedan" with capacity "4" becomes "Sedan
            // (4+1)".
            String seatCapacity1="("+seatCapacity+"+1)";
            txt_carName.setText(Car + " "+ seatCapacity1);//car Name

            final TextView txt_serviceTax = (TextView) vi.findViewById(R.id.tax);
            String taxText = (String) data.get(TAG_serviceTax);
            txt_serviceTax.setText(taxText);

            final TextView basic_fare = (TextView) vi.findViewById(R.id.basic_fare);
            String namebasic = (String) data.get(TAG_Basic);
            basic_fare.setText(namebasic);

            final TextView txt_fare = (TextView) vi.findViewById(R.id.carname);//Fare
            // The shown fare is localBasicRate plus serviceTaxAmount rounded half up to a whole
            // number, e.g. 1200 + 60.5 = 1260.5, shown as 1261. Both strings must parse as
            // doubles; a non-numeric value throws NumberFormatException out of getView.
            double res = Double.parseDouble((String) data.get(TAG_Basic)) + Double.parseDouble(taxText);
            txt_fare.setText(String.valueOf(Math.round(res)));//Fare

            final TextView txt_perKm = (TextView) vi.findViewById(R.id.perkm); //perkmrate
            // "#.00" always prints two decimals and drops a zero integer part: 12 becomes "12.00",
            // 0.5 becomes ".50". The result is shown with a " / Km" suffix.
            double per_kms = Double.parseDouble((String) data.get(TAG_perkm));
            String PerKms = df.format(per_kms);
            txt_perKm.setText(PerKms + " / Km");

            final TextView txt_percntg = (TextView) vi.findViewById(R.id.taxpercentage); //tax percentage
            String nameper = (String) data.get(TAG_serviceTaxpercentage);
            txt_percntg.setText(nameper);

            final TextView txt_amount = (TextView) vi.findViewById(R.id.totalamt);//TotalFare
            String totalText = (String) data.get(TAG_amount);
            txt_amount.setText(totalText);

            final TextView txt_waitCharge = (TextView) vi.findViewById(R.id.waitingcharges);//WaitingChargePerhour
            String waitcharges = (String) data.get(TAG_waitingChargesPerHour);
            txt_waitCharge.setText(waitcharges);

            final TextView txt_extraHrs = (TextView) vi.findViewById(R.id.extrahoursrate);//extra hourrate
            String extraHrs = (String) data.get(TAG_extraHourRate);
            txt_extraHrs.setText(extraHrs);

            final TextView txt_vehType = (TextView) vi.findViewById(R.id.txt__vehType);//vehicle category
            String vehType = (String) data.get(TAG_VehicleCategory);
            txt_vehType.setText("("+vehType+")");

            ImageView image = (ImageView) vi.findViewById(R.id.carimg);//car image
            final String image_url = (String) data.get(Tavpic);
            // Picasso loads the image off the UI thread and puts it into this row's ImageView when
            // it arrives.
            Picasso.with(mContext).load(image_url).into(image);


            // The listener reads values back from this row's TextViews rather than the map, so the
            // extras carry display text; for example, perkm includes its " / Km" suffix. The
            // activity's shared fields are overwritten with this row's values before the intent is
            // built.
            fare_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fare = txt_fare.getText().toString();//fare incl. tax
                    String basic=basic_fare.getText().toString();

                    String carName = txt_carName.getText().toString();//car name 

                    Tax = txt_serviceTax.getText().toString();//tax  amount
                    Totalamount = txt_amount.getText().toString();//amount
                    perkm = txt_perKm.getText().toString();//perkm
                    Waitingcharges = txt_waitCharge.getText().toString();//waiting charges
                    extrahours = txt_extraHrs.getText().toString();//extra hour rate
                    Taxpercentage = txt_percntg.getText().toString();//tax  percentage
                    Log.i("basic", basic);
                    Log.i("Carname", fare);
                    Log.i("Taxpercentage", Taxpercentage);


                    Intent intent = new Intent(search.this, Fare_Details.class);
                    intent.putExtra("Name", carName);
                    intent.putExtra("carimage", image_url);
                    // Here "Fare" carries the basic-fare text, not the rounded tax-inclusive fare
                    // that book_now sends under the same key.
                    intent.putExtra("Fare", basic);
                    intent.putExtra("Basic", Basic);
                    intent.putExtra("Tax", Tax);
                    intent.putExtra("Taxper", Taxpercentage);
                    intent.putExtra("TotalAmount", Totalamount);
                    intent.putExtra("triptype", triptype);
                    intent.putExtra("tripRoot", tripRoot);
                    intent.putExtra("City", City);
                    intent.putExtra("day", day);
                    intent.putExtra("PDate", PDate);
                    intent.putExtra("endate", Endate);
                    intent.putExtra("PTime", PTime);
                    intent.putExtra("Dropcity", Dropcity);
                    intent.putExtra("search", searchType);
                    intent.putExtra("PickLocation", PickupT);
                    intent.putExtra("DropLocation", DropT);
                    intent.putExtra("perkm", perkm);
                    intent.putExtra("Waitingcharges", Waitingcharges);
                    intent.putExtra("extrahours", extrahours);
                    // json_tc stays null until the terms request has parsed (see onPostExecute);
                    // until then the fare details open without terms.
                    intent.putExtra("json_tc", json_tc == null ? "[]" : json_tc.toString());
                    intent.putExtra("basic", basic);
                    startActivity(intent);
                }
            });

            // Sends the same trip and price extras as fare details, except json_tc. Here "Fare" is
            // the rounded fare including tax and "Name" has the capacity suffix cut off.
            book_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fare = txt_fare.getText().toString();//fare incl. tax
                    String basic=basic_fare.getText().toString();
                    String carName = txt_carName.getText().toString();//car name
                    // Keeps the text before the first "(", so "Sedan (4+1)" becomes "Sedan " with
                    // its trailing space. A name with no "(" stays whole, and a vehicle name that
                    // itself contains "(" is cut there.
                    String[] w=carName.split("\\(");
                    carName = w[0];
                    Tax = txt_serviceTax.getText().toString();//tax  amount
                    Totalamount = txt_amount.getText().toString();//amount
                    perkm = txt_perKm.getText().toString();//perkm
                    Waitingcharges = txt_waitCharge.getText().toString();//waiting charges
                    extrahours = txt_extraHrs.getText().toString();//extra hour rate
                    Taxpercentage = txt_percntg.getText().toString();//tax  percentage
                    Log.i("basic", basic);


                    Intent intent = new Intent(search.this, search_booking.class);
                    intent.putExtra("Name", carName);
                    intent.putExtra("carimage", image_url);
                    intent.putExtra("Fare", fare);
                    intent.putExtra("Basic", Basic);
                    intent.putExtra("Tax", Tax);
                    intent.putExtra("Taxper", Taxpercentage);
                    intent.putExtra("TotalAmount", Totalamount);
                    intent.putExtra("triptype", triptype);
                    intent.putExtra("tripRoot", tripRoot);
                    intent.putExtra("City", City);
                    intent.putExtra("day", day);
                    intent.putExtra("PDate", PDate);
                    intent.putExtra("endate", Endate);
                    intent.putExtra("PTime", PTime);
                    intent.putExtra("Dropcity", Dropcity);
                    intent.putExtra("search", searchType);
                    intent.putExtra("PickLocation", PickupT);
                    intent.putExtra("DropLocation", DropT);
                    intent.putExtra("perkm", perkm);
                    intent.putExtra("Waitingcharges", Waitingcharges);
                    intent.putExtra("extrahours", extrahours);
                    intent.putExtra("basic", basic);
                    startActivity(intent);
                }
            });



            return vi;
        }
    }


    /**
     * Row adapter for transfer trips. It shows transferBasicRate as the basic fare and hides the
     * rupee label and the per-km view, since transfer rows carry no per-km rate.
     */
    public class TransferList extends SimpleAdapter {
        public LayoutInflater inflater = null;
        private Context mContext;

        public TransferList(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
            this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.layout_new, null);

            HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);

            final TextView txt_carName = (TextView) vi.findViewById(R.id.carprice);//car name
            final TextView fare_details = (TextView) vi.findViewById(R.id.fare_details);
            TextView book_now = (TextView) vi.findViewById(R.id.book_now);

            Car =    (String) data.get(TAG_Vehicle);
            String seatCapacity = (String) data.get(Tag_capacity);
            String seatCapacity1="("+seatCapacity+"+1)";
            txt_carName.setText(Car + " "+ seatCapacity1);//car Name

            final TextView txt_fare = (TextView) vi.findViewById(R.id.carname);//Fare
            String basicRateText = (String) data.get(TAG_Transferbasic);

            final TextView txt_serviceTax = (TextView) vi.findViewById(R.id.tax);
            String taxText = (String) data.get(TAG_serviceTax);
            txt_serviceTax.setText(taxText);

            final TextView basic_fare = (TextView) vi.findViewById(R.id.basic_fare);
            String namebasic = (String) data.get(TAG_Transferbasic);
            basic_fare.setText(namebasic);

            // Fare is transferBasicRate plus tax, rounded, e.g. 800 + 40.4 = 840.4, shown as 840.
            // As in CustomList, both values must be numeric.
            double res = Double.parseDouble(basicRateText) + Double.parseDouble(taxText);
            txt_fare.setText(String.valueOf(Math.round(res)));//Fare


            final TextView txt_percntg = (TextView) vi.findViewById(R.id.taxpercentage); //tax percentage
            String nameper = (String) data.get(TAG_serviceTaxpercentage);
            txt_percntg.setText(nameper);

            final TextView txt_amount = (TextView) vi.findViewById(R.id.totalamt);//TotalFare
            String totalText = (String) data.get(TAG_amount);
            txt_amount.setText(totalText);

            final TextView wait = (TextView) vi.findViewById(R.id.waitingcharges);//WaitingChargePerhour
            String waitingchrges = (String) data.get(TAG_waitingChargesPerHour);
            wait.setText(waitingchrges);


            // Hidden views keep their place in the layout's view tree; only their visibility
            // changes, so a recycled row stays with them hidden.
            final TextView rup = (TextView) vi.findViewById(R.id.trrupess);
            rup.setVisibility(View.GONE);

            final TextView perkm = (TextView) vi.findViewById(R.id.perkm);//perkmrate
            perkm.setVisibility(View.GONE);

            final TextView txt_extraHrs = (TextView) vi.findViewById(R.id.extrahoursrate);//extra hourrate
            String extraHrs = (String) data.get(TAG_extraHourRate);
            txt_extraHrs.setText(extraHrs);

            final TextView txt_vehType = (TextView) vi.findViewById(R.id.txt__vehType);//vehicle category
            String vehType = (String) data.get(TAG_VehicleCategory);
            txt_vehType.setText("("+vehType+")");

            ImageView image = (ImageView) vi.findViewById(R.id.carimg);//car image
            final String image_url = (String) data.get(Tavpic);
            // Logs the URL before loading; the same URL is forwarded as the "carimage" extra on
            // either tap.
            Log.i("image_url",image_url);
            Picasso.with(mContext).load(image_url).into(image);


            // Unlike the local adapter, this listener sends no perkm extra, because the per-km
            // view is hidden and unfilled for transfers.
            fare_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fare = txt_fare.getText().toString();//fare incl. tax
                    String basic=basic_fare.getText().toString();

                    String carName = txt_carName.getText().toString();//car name

                    Tax = txt_serviceTax.getText().toString();//tax  amount
                    Totalamount = txt_amount.getText().toString();//amount
                    Waitingcharges = wait.getText().toString();//waiting charges
                    extrahours = txt_extraHrs.getText().toString();//extra hour rate
                    Taxpercentage = txt_percntg.getText().toString();//tax  percentage


                    Intent intent = new Intent(search.this, Fare_Details.class);
                    intent.putExtra("Name", carName);
                    intent.putExtra("carimage", image_url);
                    intent.putExtra("Fare", basic);
                    intent.putExtra("Basic", Basic);
                    intent.putExtra("Tax", Tax);
                    intent.putExtra("Taxper", Taxpercentage);
                    intent.putExtra("TotalAmount", Totalamount);
                    intent.putExtra("triptype", triptype);
                    intent.putExtra("tripRoot", tripRoot);
                    intent.putExtra("City", City);
                    intent.putExtra("day", day);
                    intent.putExtra("PDate", PDate);
                    intent.putExtra("endate", Endate);
                    intent.putExtra("PTime", PTime);
                    intent.putExtra("Dropcity", Dropcity);
                    intent.putExtra("search", searchType);
                    intent.putExtra("PickLocation", PickupT);
                    intent.putExtra("DropLocation", DropT);
                    intent.putExtra("Waitingcharges", Waitingcharges);
                    intent.putExtra("extrahours", extrahours);
                    intent.putExtra("json_tc", json_tc == null ? "[]" : json_tc.toString());
                    intent.putExtra("basic", basic);

                    startActivity(intent);
                }
            });

            // Carries the same extras as the transfer fare-details tap except json_tc, with the
            // tax-inclusive fare under "Fare" and the capacity suffix cut from the name.
            book_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("list_item_click","list_item_click");

                    String fare = txt_fare.getText().toString();//fare incl. tax
                    String basic=basic_fare.getText().toString();
                    Log.i("basic","basic");

                    String carName = txt_carName.getText().toString();//car name
                    // Same cut as the local adapter: the text up to the first "(" is kept,
                    // trailing space included.
                    String[] w=carName.split("\\(");
                    carName = w[0];
                    Log.i("Carprice",carName);

                    Tax = txt_serviceTax.getText().toString();//tax  amount
                    Totalamount = txt_amount.getText().toString();//amount
                    Waitingcharges = wait.getText().toString();//waiting charges
                    extrahours = txt_extraHrs.getText().toString();//extra hour rate
                    Taxpercentage = txt_percntg.getText().toString();//tax  percentage


                    Intent intent = new Intent(search.this, search_booking.class);
                    intent.putExtra("Name", carName);
                    intent.putExtra("carimage", image_url);
                    intent.putExtra("Fare", fare);
                    intent.putExtra("Basic", Basic);
                    intent.putExtra("Tax", Tax);
                    intent.putExtra("Taxper", Taxpercentage);
                    intent.putExtra("TotalAmount", Totalamount);
                    intent.putExtra("triptype", triptype);
                    intent.putExtra("tripRoot", tripRoot);
                    intent.putExtra("City", City);
                    intent.putExtra("day", day);
                    intent.putExtra("PDate", PDate);
                    intent.putExtra("endate", Endate);
                    intent.putExtra("PTime", PTime);
                    intent.putExtra("Dropcity", Dropcity);
                    intent.putExtra("search", searchType);
                    intent.putExtra("PickLocation", PickupT);
                    intent.putExtra("DropLocation", DropT);
                    intent.putExtra("Waitingcharges", Waitingcharges);
                    intent.putExtra("extrahours", extrahours);
                    intent.putExtra("basic", basic);
                    startActivity(intent);
                }
            });
            return vi;
        }
    }

    /**
     * Adapter shared by oneway, roundtrip and multicity rows. Which optional keys exist depends on
     * the trip letter, so getView branches on searchType.
     */
    public class OutstatioTrip extends SimpleAdapter {
        /**
         * Holds the layout inflater, taken from the activity context in the constructor, used to
         * inflate a row when none is recycled.
         */
        public LayoutInflater inflater = null;
        private Context mContext;

        public OutstatioTrip(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
            this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.layout_new, null);

            // The map comes from Carlist as in the other adapters; which keys it holds depends on
            // the show method that built it.
            HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);

            final TextView txt_carName = (TextView) vi.findViewById(R.id.carprice);//car name
            final TextView fare_details = (TextView) vi.findViewById(R.id.fare_details);
            TextView book_now = (TextView) vi.findViewById(R.id.book_now);

            // Offer-related views. Which of them receive text depends on the branch below; for
            // non-oneway rows the oneway offer view is never written here.
            final TextView txt_ow_perKm = (TextView) vi.findViewById(R.id.ow_perKm); //oneway perkmrate
            final TextView txt_km_actual = (TextView) vi.findViewById(R.id.km_actual); //informative Km
            final TextView txt_search_offPrice = (TextView) vi.findViewById(R.id.txt_search_offPrice); //informative Price
            final TextView txt_search_offKm = (TextView) vi.findViewById(R.id.txt_search_offKm); //informative perKm
            final TextView txt_search_offKm_ow = (TextView) vi.findViewById(R.id.km_actual_ow); //informative oneway Km

            LinearLayout ll_basic = (LinearLayout) vi.findViewById(R.id.actual_ll);
            LinearLayout ll_perKm = (LinearLayout) vi.findViewById(R.id.perKmActual_ll);

            // For multicity rows these lookups return null, because showmulticity stores no
            // ...Actual keys; the "M" branch below never compares them.
            String actual = (String) data.get(TAG_BasicRateActual);
            String perKm_actual = (String) data.get(TAG_PerKmActual);
            String Km_actual = (String) data.get(TAG_MiniChargDistActual);

            // Here searchType is the activity field holding the trip letter. "O" gets per-field
            // offer rows, "M" never shows them, and anything else (roundtrip) switches both rows
            // on totalAmountActual.
            if (searchType.equals("O")) {
                // Read only in this branch, since showoneway alone stores this key.
                String ow_perKm_actual = (String) data.get(TAG_OWKmActual);


                // Offer values are compared to the string "0", so "0.0" or "0.00" counts as a real
                // offer and shows its row. A null here, from a row lacking the key, would throw.
                if(perKm_actual.equals("0")){
                    ll_perKm.setVisibility(View.GONE);
                    txt_search_offKm.setText("0");
                }else {
                    ll_perKm.setVisibility(View.VISIBLE);
                    txt_search_offKm.setText(perKm_actual);
                }
                // The oneway offer has no row of its own to hide; only its text changes, and fare
                // details forwards it as kmOff_ow.
                if (ow_perKm_actual.equals("0")){
                    txt_search_offKm_ow.setText("0");
                }else {
                    txt_search_offKm_ow.setText(ow_perKm_actual);
                }
                // The basic offer row hides on "0"; otherwise it shows totalAmountActual together
                // with MinimumChargedDistanceActual.
                if (actual.equals("0")){
                    ll_basic.setVisibility(View.GONE);
                    txt_km_actual.setText("0");
                }else {
                    ll_basic.setVisibility(View.VISIBLE);
                    txt_search_offPrice.setText(actual);
                    txt_km_actual.setText(Km_actual);
                }
            }else if(searchType.equals("M")){
                ll_basic.setVisibility(View.GONE);
                ll_perKm.setVisibility(View.GONE);
                txt_km_actual.setText("0");
                txt_search_offKm.setText("0");

            }else {
                // Example: totalAmountActual "0" with perKmActual "9" hides both rows and writes
                // "0" into both offer texts.
                if(actual.equals("0")){
                    ll_basic.setVisibility(View.GONE);
                    ll_perKm.setVisibility(View.GONE);
                    txt_km_actual.setText("0");
                    txt_search_offKm.setText("0");

                }else {
                    ll_basic.setVisibility(View.VISIBLE);
                    ll_perKm.setVisibility(View.VISIBLE);
                    txt_search_offPrice.setText(actual);
                    txt_search_offKm.setText(perKm_actual);
                    txt_km_actual.setText(Km_actual);

                }
            }

            // Only oneway rows store OnewayPerKmRate, so for roundtrip and multicity rows this
            // text comes back null.
            String ow_perKm = (String) data.get(TAG_OnewayPerKmRate);
            txt_ow_perKm.setText(ow_perKm);


            // Writes the static Car field as the other adapters do, then builds the "(capacity+1)"
            // label.
            Car = (String) data.get(TAG_Vehicle);
            String seatCapacity = (String) data.get(Tag_capacity);
            String seatCapacity1 = "(" + seatCapacity + "+1)";
            txt_carName.setText(Car + " " + seatCapacity1);//car Name

            final TextView txt_fare = (TextView) vi.findViewById(R.id.carname);//Fare
            String basicRateText = (String) data.get(Tag_basicRate);

            final TextView txt_serviceTax = (TextView) vi.findViewById(R.id.tax);
            String taxText = (String) data.get(TAG_serviceTax);
            txt_serviceTax.setText(taxText);

            final TextView basic_fare = (TextView) vi.findViewById(R.id.basic_fare);
            String namebasic = (String) data.get(Tag_basicRate);
            basic_fare.setText(namebasic);

            // Fare is basicRate plus tax, rounded half up, e.g. 2500 + 125.5 = 2625.5, shown as
            // 2626.
            double res = Double.parseDouble(basicRateText) + Double.parseDouble(taxText);
            txt_fare.setText(String.valueOf(Math.round(res)));//Fare

            final TextView txt_perKm = (TextView) vi.findViewById(R.id.perkm); //perkmrate
            String perKmText = (String) data.get(TAG_perkm);
            // Per-km text here is not reformatted: "14" shows as "14 /Km", with no space before
            // "Km", unlike the local adapter.
            txt_perKm.setText(perKmText+" /Km");

            final TextView txt_percntg = (TextView) vi.findViewById(R.id.taxpercentage); //tax percentage
            String nameper = (String) data.get(TAG_serviceTaxpercentage);
            txt_percntg.setText(nameper);

            final TextView txt_amount = (TextView) vi.findViewById(R.id.totalamt);//TotalFare
            String totalText = (String) data.get(TAG_amount);
            txt_amount.setText(totalText);

            final TextView txt_minDist = (TextView) vi.findViewById(R.id.minimumdist);
            // For oneway rows this value is minAvgPerDay, since showoneway stored it under this
            // key.
            String minDistText = (String) data.get(TAG_Minimumcharge);
            txt_minDist.setText(minDistText);

            final TextView txt_approxDist = (TextView) vi.findViewById(R.id.approxdist);
            String approxDistText = (String) data.get(TAG_Approx);
            txt_approxDist.setText(approxDistText);

            final TextView txt_driverCharge = (TextView) vi.findViewById(R.id.drivercharges);
            String drivercharges= (String) data.get(TAG_Drivercharges);
            txt_driverCharge.setText(drivercharges);

            final TextView txt_waitCharge = (TextView) vi.findViewById(R.id.waitingcharges);//WaitingChargePerhour
            // No outstation show method stores waitingChargesPerHour or extraHourRate, so these
            // lookups come back null for these rows.
            String waitcharges = (String) data.get(TAG_waitingChargesPerHour);
            txt_waitCharge.setText(waitcharges);

            final TextView txt_extraHrs = (TextView) vi.findViewById(R.id.extrahoursrate);//extra hourrate
            String extraHrs = (String) data.get(TAG_extraHourRate);
            txt_extraHrs.setText(extraHrs);

            TextView txt_vehType = (TextView) vi.findViewById(R.id.txt__vehType);//vehicle category
            String vehType = (String) data.get(TAG_VehicleCategory);
            txt_vehType.setText("(" + vehType + ")");

            ImageView image = (ImageView) vi.findViewById(R.id.carimg);//car image
            final String image_url = (String) data.get(Tavpic);
            Log.i("image_url",image_url);
            Picasso.with(mContext).load(image_url).into(image);



            // Besides the shared extras, fare details receives the distances, the driver charges,
            // the oneway per-km text and the offer texts. kmOff_ow is added only for "O", because
            // only the oneway branch fills its view.
            fare_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fare = txt_fare.getText().toString();//fare incl. tax
                    String basic=basic_fare.getText().toString();

                    String carName = txt_carName.getText().toString();//car name

                    Tax = txt_serviceTax.getText().toString();//tax  amount
                    Totalamount = txt_amount.getText().toString();//amount
                    Minimumcharge = txt_minDist.getText().toString();//minimum distance
                     ApproxDist = txt_approxDist.getText().toString();//approx distance
                     perkm= txt_perKm.getText().toString();//perkm
                    DriverCharges = txt_driverCharge.getText().toString();//driver charges
                    Waitingcharges = txt_waitCharge.getText().toString();//waiting charges
                    extrahours = txt_extraHrs.getText().toString();//extra hour rate
                    Taxpercentage = txt_percntg.getText().toString();//tax  percentage

                    // Local variable that shadows the Ow_perKm field; the value sent is this row's
                    // shown text.
                    String Ow_perKm = txt_ow_perKm.getText().toString();//Ow perKM
                    String kmActual = txt_km_actual.getText().toString();// km
                    String kmOff = txt_search_offKm.getText().toString();// perKm_offer
                    String kmOff_ow = txt_search_offKm_ow.getText().toString();// Ow_offer
                    Log.i("kmOff_ow",kmOff_ow);



                    Intent intent = new Intent(search.this, Fare_Details.class);
                    intent.putExtra("Name", carName);
                    intent.putExtra("carimage", image_url);
                    intent.putExtra("Fare", basic);
                    intent.putExtra("Basic", Basic);
                    intent.putExtra("Tax", Tax);
                    intent.putExtra("Taxper", Taxpercentage);
                    intent.putExtra("TotalAmount", Totalamount);
                    intent.putExtra("triptype", triptype);
                    intent.putExtra("tripRoot", tripRoot);
                    intent.putExtra("City", City);
                    intent.putExtra("day", day);
                    intent.putExtra("PDate", PDate);
                    intent.putExtra("endate", Endate);
                    intent.putExtra("PTime", PTime);
                    intent.putExtra("Dropcity", Dropcity);
                    intent.putExtra("search", searchType);
                    intent.putExtra("PickLocation", PickupT);
                    intent.putExtra("DropLocation", DropT);
                    intent.putExtra("mindist", Minimumcharge);
                    intent.putExtra("Approx", ApproxDist);
                    intent.putExtra("perkm", perkm);
                    intent.putExtra("Ow_perKm", Ow_perKm);
                    intent.putExtra("Drivercharges", DriverCharges);
                    intent.putExtra("Waitingcharges", Waitingcharges);
                    intent.putExtra("extrahours", extrahours);
                    intent.putExtra("json_tc", json_tc == null ? "[]" : json_tc.toString());
                    intent.putExtra("basic", basic);
                    intent.putExtra("kmActual", kmActual);
                    intent.putExtra("kmOff", kmOff);
                    // Logs the trip letter that decides below whether the oneway offer extra is
                    // attached.
                    Log.i("response_intent",searchType);
                    if (searchType.equals("O")){
                        intent.putExtra("kmOff_ow", kmOff_ow);
                    }

                    startActivity(intent);
                }
            });

            // Booking receives distances, per-km and driver charges but no offer texts, no oneway
            // per-km and no json_tc. "Fare" is the rounded fare including tax.
            book_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fare = txt_fare.getText().toString();//fare incl. tax
                    String basic=basic_fare.getText().toString();


                    String carName = txt_carName.getText().toString();//car name
                    String[] w=carName.split("\\(");
                    // Keeps the name up to the first "(", trailing space included, as in the other
                    // adapters.
                    carName = w[0];

                    Tax = txt_serviceTax.getText().toString();//tax  amount
                    Totalamount = txt_amount.getText().toString();//amount
                    Minimumcharge = txt_minDist.getText().toString();//minimum distance
                    ApproxDist = txt_approxDist.getText().toString();//approx distance
                    perkm= txt_perKm.getText().toString();//perkm
                    DriverCharges = txt_driverCharge.getText().toString();//driver charges
                    Waitingcharges = txt_waitCharge.getText().toString();//waiting charges
                    extrahours = txt_extraHrs.getText().toString();//extra hour rate
                    Taxpercentage = txt_percntg.getText().toString();//tax  percentage



                    Intent intent = new Intent(search.this, search_booking.class);
                    intent.putExtra("Name", carName);
                    intent.putExtra("carimage", image_url);
                    intent.putExtra("Fare", fare);
                    intent.putExtra("Basic", Basic);
                    intent.putExtra("Tax", Tax);
                    intent.putExtra("Taxper", Taxpercentage);
                    intent.putExtra("TotalAmount", Totalamount);
                    intent.putExtra("triptype", triptype);
                    intent.putExtra("tripRoot", tripRoot);
                    intent.putExtra("City", City);
                    intent.putExtra("day", day);
                    intent.putExtra("PDate", PDate);
                    intent.putExtra("endate", Endate);
                    intent.putExtra("PTime", PTime);
                    intent.putExtra("Dropcity", Dropcity);
                    intent.putExtra("search", searchType);
                    intent.putExtra("PickLocation", PickupT);
                    intent.putExtra("DropLocation", DropT);
                    intent.putExtra("mindist", Minimumcharge);
                    intent.putExtra("Approx", ApproxDist);
                    intent.putExtra("perkm", perkm);
                    intent.putExtra("Drivercharges", DriverCharges);
                    intent.putExtra("Waitingcharges", Waitingcharges);
                    intent.putExtra("extrahours", extrahours);
                    intent.putExtra("basic", basic);


                    startActivity(intent);
                }
            });

            return vi;
        }
    }

    /**
     * Starts a background GET for the terms list matching triptype and tripRoot. The result is
     * parsed into json_tc on the UI thread. The method returns at once, so the user can tap a row
     * before json_tc is set.
     */
    public void getTermsConditions()
    {
        // Local AsyncTask class. It reads the activity fields triptype, tripRoot and Url directly
        // instead of taking parameters.
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute()
            {
            }

            @Override
            protected String doInBackground(String... params) {
                URL url;
                String response = "";
                try {
                    // The query follows the '?' directly: travelTypeOption and tripTypeOption,
                    // each URL-encoded as UTF-8. A null triptype or tripRoot makes encoding fail,
                    // which lands in the generic catch below.
                    String Transurl =Url+"/tandc/?";
                    String data1 = String.format("travelTypeOption=%s&tripTypeOption=%s",
                            URLEncoder.encode(triptype, "UTF-8"),
                            URLEncoder.encode(tripRoot, "UTF-8"));
                    url=new URL(Transurl+data1);
                    Log.i("url",""+url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Both the connect and read limits are 10000 ms, so a stalled server ends the
                    // task after about 10 s per phase.
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    conn.setDoOutput(true);
                    int responseCode = conn.getResponseCode();
                    // Only a 200 reply is read. Body lines are joined without separators, which
                    // JSON parsing tolerates between tokens. Any other status leaves the response
                    // empty.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            response += line;
                        }
                    } else {
                        response = "";
                    }
                } catch (SocketTimeoutException e) {
                    // doInBackground runs on a worker thread, so each toast is posted to the UI
                    // thread. All three catch blocks show the same message and differ only in the
                    // log tag.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(search.this, "Slow internet connection", Toast.LENGTH_SHORT).show();

                        }
                    });
                    Log.e("SocketTimeoutException", e.toString());
                } catch (ConnectTimeoutException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(search.this, "Slow internet connection", Toast.LENGTH_SHORT).show();

                        }
                    });
                    Log.e("ConnectTimeoutException", e.toString());
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(search.this, "Slow internet connection", Toast.LENGTH_SHORT).show();

                        }
                    });
                    Log.e("Exception", e.toString());
                }
                // Returns "" after a failure, or the text read before an exception if one happened
                // in the middle of reading.
                return response;
            }
            @Override
            protected void onPostExecute(String result) {
                // Exactly "[]" means no terms and shows a toast. An empty or non-array result
                // makes the JSONArray constructor throw; that is only logged, and json_tc stays as
                // it was.
                if(result.equals("[]")){
                    Toast.makeText(search.this,"Sorry... Slow internet connection",Toast.LENGTH_LONG).show();
                }
                else
                {
                    try {
                        // json_tc is assigned only here, after the request completes and parses.
                        // A fare_details tap before that sends an empty terms list.
                        json_tc = new JSONArray(result);

                    } catch (JSONException e) {
                        Log.i("Exception",e.toString());
                    }
                }
            }
        }
        GetDataJSON getDataJSON = new GetDataJSON();
        // Executed with no arguments; doInBackground ignores its params array and onPostExecute
        // runs on the UI thread.
        getDataJSON.execute();
    }

    /**
     * Copies the trip parameters for the current letter from the intent extras into fields and
     * writes a '>'-separated summary to Userinput. Each branch also shows the timed progress
     * dialog. It always returns true; an unknown letter changes nothing.
     */
    public boolean gettripdetails() {
        if (searchType.equals("L")) {
            showProgressDialog();
            triptype = getIntent().getStringExtra("triptype");
            tripRoot = getIntent().getStringExtra("tripRoot");
            City = getIntent().getStringExtra("pickCityName");
            day = getIntent().getStringExtra("day");
            PDate = getIntent().getStringExtra("travelDate");
            PTime = getIntent().getStringExtra("Time");
            // tripRoot "4" is labelled Full Day and any other value Half Day. Example: City "Pune"
            // and day "1" give "Full Day>Pune>1Days>" followed by date and time. The "tripRoot"
            // extra must be present, since equals is called on it.
            if (tripRoot.equals("4")) {
                String merge = "Full Day>" +City + ">" + day + "Days>" + PDate + ", " + PTime;
                Userinput.setText(merge);
            } else {
                String merge = "Half Day>" +City + ">" + day + "Days>" + PDate + ", " + PTime;
                Userinput.setText(merge);
            }
        } else if (searchType.equals("T")) {
            showProgressDialog();
            triptype = getIntent().getStringExtra("triptype");
            tripRoot = getIntent().getStringExtra("tripRoot");
            City = getIntent().getStringExtra("pickCityName");
            PickupT = getIntent().getStringExtra("PickLocation");
            DropT = getIntent().getStringExtra("DropLocation");
            day = getIntent().getStringExtra("day");
            PDate = getIntent().getStringExtra("travelDate");
            PTime = getIntent().getStringExtra("Time");

            // Labels exist only for tripRoot 6, 7 and 8; any other value leaves Userinput
            // unchanged. The date and time are joined with a comma and no space here, unlike the
            // other branches.
            if (tripRoot.equals("6")) {
                String merge = "Airport>" +City + ">" + PickupT + ">" + DropT + ">" + day + "Days>" + PDate + "," + PTime;
                Userinput.setText(merge);
            }
            if (tripRoot.equals("7")) {
                String merge = "Railway Station>" +City + ">" + PickupT + ">" + DropT + ">" + day + "Days>" + PDate + "," + PTime;
                Userinput.setText(merge);
            }
            if (tripRoot.equals("8")) {
                String merge = "Area & Hotel>" +City + ">" + PickupT + ">" + DropT + ">" + day + "Days>" + PDate + "," + PTime;
                Userinput.setText(merge);
            }
        }
        else if (searchType.equals("R")) {
            showProgressDialog();
            triptype = getIntent().getStringExtra("triptype");
            tripRoot = getIntent().getStringExtra("tripRoot");
            City = getIntent().getStringExtra("pickCityName");
            Dropcity=getIntent().getStringExtra("destinationCity");
            day = getIntent().getStringExtra("day");
            PDate = getIntent().getStringExtra("travelDate");
            PTime = getIntent().getStringExtra("Time");
            // Roundtrip, oneway and multicity share this format: pickup city, destination city,
            // day count, then date and time.
            String merge = City + ">" + Dropcity + ">" + day + "Days>" + PDate + ", " + PTime;
            Userinput.setText(merge);
        }
        else if (searchType.equals("O")) {
            showProgressDialog();
            triptype = getIntent().getStringExtra("triptype");
            tripRoot = getIntent().getStringExtra("tripRoot");
            City = getIntent().getStringExtra("pickCityName");
            Dropcity=getIntent().getStringExtra("destinationCity");
            day = getIntent().getStringExtra("day");
            PDate = getIntent().getStringExtra("travelDate");
            PTime = getIntent().getStringExtra("Time");
            String merge = City + ">" + Dropcity + ">" + day + "Days>" + PDate + ", " + PTime;
            Userinput.setText(merge);
        }

        else if (searchType.equals("M")) {
            showProgressDialog();
            triptype = getIntent().getStringExtra("triptype");
            tripRoot = getIntent().getStringExtra("tripRoot");
            City = getIntent().getStringExtra("pickCityName");
            Dropcity=getIntent().getStringExtra("destinationCity");
            day = getIntent().getStringExtra("day");
            PDate = getIntent().getStringExtra("travelDate");
            PTime = getIntent().getStringExtra("Time");
            String merge = City + ">" + Dropcity + ">" + day + "Days>" + PDate + ", " + PTime;
            Userinput.setText(merge);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_settings is handled, and it is consumed without doing anything; other items
        // go to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a non-cancelable "Please Wait..." dialog and dismisses it after 2000 ms on a fixed
     * timer. It waits neither for parsing nor for the terms request.
     */
    public void showProgressDialog(){
        progressDialog = ProgressDialog.show(this, "", "Please Wait...", true);
        progressDialog.show();
        // This Handler binds to the calling thread's looper. Every call here comes from onCreate
        // on the main thread, so the dismiss runs on the UI thread.
        Handler pdCanceller = new Handler();
        pdCanceller.postDelayed(new Runnable() {

            public void run() {
                // Dismisses whatever dialog the field refers to when the timer fires, which is the
                // one created by the latest call.
                progressDialog.dismiss();
            }

        }, 2000);
    }


    /**
     * Asks the input method manager to show the soft keyboard for the coupon field. It does
     * nothing if the manager is unavailable.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(coupon, 0);
            }
        }
    };
    /**
     * Dismisses the popup held in pwindo, so pwindo must be assigned before this listener is
     * clicked.
     */
    private View.OnClickListener cancel_button_click_listener = new View.OnClickListener() {
        public void onClick(View v) {
            pwindo.dismiss();
        }
    };

}
