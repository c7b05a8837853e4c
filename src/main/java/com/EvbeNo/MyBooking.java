/*
 * Fetches the stored user's bookings from a web service and shows them as a colored list in a
 * fragment. onCreateView reads the user id and connection settings. Only when a connection is
 * available does getData run a background POST, whose reply text is kept in myJSON before
 * showbooking parses it on the main thread. showbooking turns each booking into a string map in
 * Carlist, replacing numeric status codes with labels. CustomList binds each map to a row and
 * colors its status, and tapping a non-pending row opens MyBookingDetails with that row's
 * reference, status and date.
 */
package com.EvbeNo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBooking extends Fragment {
    public ListView list;
    CoordinatorLayout snackbarCoordinatorLayout;
    String response,
            refno;
    /**
     * Name of the preference file, and the key under which the user id is stored.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String uid = "uId";
    String uId, Usersessionid;
    ConnectionDetector connectionDetector;
    Snackbar snackbar;
    LinearLayout container;
    Context context;
    String reference;
    String Url, APIKEY, IPAddress,Bookinglink;
    String myJSON;
    public EditText coupon;
    /**
     * JSON keys read from each booking object. Tag_booking_id and TAG_refno are the same key, so
     * each map holds one refNo entry.
     */
    private static final String TAG_RESULTS = "result";
    private static final String Tag_booking_id = "refNo";
    private static final String TAG_refno = "refNo";
    private static final String TAG_pCity = "ctname";
    private static final String TAG_tdate = "tDate";
    JSONArray BookingData = null;
    private String Bookingnumber;
    private String Referenceno;
    private String Bookingcity;
    private String BookingDate;
    private static final String TAG_pickupTime = "pickupTime";
    private static final String Tag_tariffName = "tariffName";
    private static final String Tag_tariffSubName = "tariffSubName";
    private static final String TAG_travelType = "travelType";
    private static final String Tag_vehicleName = "vehicleName";
    private static final String Tag_tariffStatus = "status";
    /**
     * Final and reused: showbooking fills it and every CustomList built there reads from it, so it
     * must be cleared before refilling or rows would repeat.
     */
    final ArrayList<HashMap<String, String>> Carlist = new ArrayList<HashMap<String, String>>();
    private String pickuptime, tarrifname, tarrifsubname, VehicleName;
    int status;
    public Spinner Payment;
    ProgressDialog progressDialog;
    LinearLayout empty_ll;

    public interface DataPassListener {
        public void passData(String data);
    }

    /**
     * Set in onAttach from the host activity.
     */
    DataPassListener mCallback;
    /**
     * The host activity must implement DataPassListener; otherwise attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (DataPassListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DataPassListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mybooking, container, false);

        // An absent uId gives an empty string, which still goes into the request URL as the user
        // id.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, getActivity().MODE_PRIVATE);
        Usersessionid = sharedPreferences.getString(uid, "");
        Log.i("Usersessionid", "" + Usersessionid);

        // The base URL, API key and device IP come from ConnectionDetector and are read once here,
        // before getData builds its URL from them.
        connectionDetector = new ConnectionDetector(getActivity());
        Url = connectionDetector.geturl();
        APIKEY = connectionDetector.getAPIKEY();
        IPAddress = connectionDetector.getLocalIpAddress();

        list = (ListView) rootView.findViewById(R.id.Expand);
        snackbarCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbarCoordinatorLayout_att);
        empty_ll = (LinearLayout) rootView.findViewById(R.id.txt_no_aprv_data);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning false leaves the long press unconsumed, so it adds no behavior here.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });


        // Without a connection the list is not fetched at all; only a snackbar is shown, and
        // nothing here retries.
        if (connectionDetector.hasConnection(getActivity())) {
            getData();
        } else {
            snackbar = Snackbar.make(snackbarCoordinatorLayout, "Check internet connection", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        return rootView;

    }

    public void getData() {
        // The network call runs in doInBackground, off the main thread. The dialog and the list
        // are touched only in onPreExecute and onPostExecute, which run on the main thread.
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                // The true argument makes the dialog indeterminate; it stays up until showbooking
                // has run.
                progressDialog = ProgressDialog.show(getActivity(), "Please Wait",
                        "Loading data...", true);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                // The POST has an empty body, and every parameter, including the user id and API
                // key, travels in the query string.
                String url = Url + "/customerBooking/?uId=" + Usersessionid + "&ApiKey=" + APIKEY + "&UserIPAddress=" + IPAddress + "&UserID=1212&UserAgent=Mozilla&responsetype=2";
                // the query string carries the API key, so only the endpoint is logged
                Log.i("url", "" + Url + "/customerBooking/");
                DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
                HttpPost httppost = new HttpPost(url);
                Log.i("httppost", "" + httppost.getMethod());
                Log.i("Json", "Get Json");
                // Depends on your web service
                httppost.setHeader("Content-type", "application/json");

                InputStream inputStream = null;
                String result = "";
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();
                    // json is UTF-8 by default
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (Exception e) {
                    // on failure the result stays empty, which showbooking does not parse
                } finally {
                    try {
                        // Closing in finally releases the stream whether reading finished or
                        // threw.
                        if (inputStream != null) inputStream.close();
                    } catch (Exception squish) {
                        squish.printStackTrace();
                    }

                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                myJSON = result;
                // The user left the screen before the reply came: there is nothing left to fill.
                if (getActivity() == null) {
                    return;
                }
                // Runs on the main thread, so showbooking may update views directly; the dialog is
                // dismissed only after the list is filled.
                showbooking();
                progressDialog.dismiss();
            }


        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    public void showbooking() {
        JSONObject jsonObj = null;
        try {
            // An empty reply, or one without a result array, throws JSONException here; it is
            // caught below, and the screen keeps whatever it showed before.
            jsonObj = new JSONObject(myJSON);
            // Getting JSON Array node
            BookingData = jsonObj.getJSONArray(TAG_RESULTS);
            Log.i("json", "" + BookingData);
            // A view made again loads the list again, so it starts empty.
            Carlist.clear();
            // An empty array swaps the list for the no-data layout; otherwise the list is shown
            // and the no-data layout hidden.
            if(BookingData.length() == 0){
                empty_ll.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }else{
                empty_ll.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // looping through all bookings
                for (int i = 0; i < BookingData.length(); i++) {
                    // Every key read below must be present and status must be numeric, or
                    // getString or getInt throws. The loop then stops at that booking, but the
                    // bookings before it stay listed because the adapter is set on every pass.
                    JSONObject c = BookingData.getJSONObject(i);


                    Bookingnumber = c.getString(Tag_booking_id);
                    Log.i("name", Bookingnumber);
                    Referenceno = c.getString(TAG_refno);

                    Bookingcity = c.getString(TAG_pCity);
                    Log.i("perkm", Bookingcity);

                    BookingDate = c.getString(TAG_tdate);
                    Log.i("Basic", BookingDate);
                    pickuptime = c.getString(TAG_pickupTime);

                    tarrifname = c.getString(Tag_tariffName);
                    tarrifsubname = c.getString(Tag_tariffSubName);
                    VehicleName = c.getString(Tag_vehicleName);
                     status = c.getInt(Tag_tariffStatus);


                    // tmp hashmap for single booking
                    HashMap<String, String> Booking = new HashMap<String, String>();
                    // Both puts use the refNo key, and both values come from that same JSON field,
                    // so the map keeps one refNo entry.
                    Booking.put(TAG_refno, Bookingnumber);
                    Booking.put(TAG_refno, Referenceno);
                    Booking.put(TAG_pCity, Bookingcity);
                    Booking.put(TAG_tdate, BookingDate);
                    Booking.put(TAG_pickupTime, pickuptime);
                    Booking.put(Tag_tariffName, tarrifname);
                    Booking.put(Tag_tariffSubName, tarrifsubname);
                    Booking.put(Tag_vehicleName, VehicleName);
                    // Codes 0 to 4 map to their labels and any other code to "Other". getView
                    // matches these exact strings, so renaming a label here also means changing
                    // its case there.
                    if(status == 0 ){
                        Booking.put(Tag_tariffStatus,"Pending");
                    }if(status ==1){
                        Booking.put(Tag_tariffStatus,"Confirmed");

                    }if(status == 2){
                        Booking.put(Tag_tariffStatus,"Cancelled");
                    }if(status==3){
                        Booking.put(Tag_tariffStatus,"Duty Closed");
                    }if(status == 4){
                        Booking.put(Tag_tariffStatus,"Completed");

                    }if (status < 0 || status > 4){
                        Booking.put(Tag_tariffStatus,"Other");
                    }

                    // adding booking to booking list
                    Carlist.add(Booking);

                    // A new adapter is built and set after each booking, so after the last pass
                    // the list shows all of Carlist. The from and to arrays are empty because
                    // getView binds every field itself.
                    ListAdapter adapter1 = new CustomList(getActivity(), Carlist, R.layout.layout,
                            new String[]{}, new int[]{});
                    list.setAdapter(adapter1);
                }
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adapter over Carlist's maps that inflates mybooking_custom rows and fills them in getView,
     * rather than through SimpleAdapter's from/to binding.
     */
    public class CustomList extends SimpleAdapter {
        public LayoutInflater inflater = null;
        private Context mContext;


        // Constructor
        public CustomList(Context context, List<? extends Map<String, ?>> data,
                          int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;

            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled view is reused as it is. Every field below is set again.
            if (convertView == null)
                vi = inflater.inflate(R.layout.mybooking_custom, null);

            // getItem returns the map stored at this position in Carlist.
            @SuppressWarnings("unchecked")
            HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);


            LinearLayout ln = (LinearLayout) vi.findViewById(R.id.booking_layout);
            TextView txt_travelType = (TextView) vi.findViewById(R.id.traveltype);
            final TextView txt_cityName = (TextView) vi.findViewById(R.id.cityname);
            TextView txt_vehName = (TextView) vi.findViewById(R.id.Vehiclename);
            final TextView txt_status = (TextView) vi.findViewById(R.id.status);
            final TextView txt_travelDate = (TextView) vi.findViewById(R.id.traveldate);
            final TextView txt_refNo = (TextView) vi.findViewById(R.id.refno);


            String pickTime = (String) data.get(TAG_pickupTime);
            String travelDate = (String) data.get(TAG_tdate);
            // Date and pickup time share one field, separated by a space, and this joined text is
            // what a tap later sends as travelDate.
            txt_travelDate.setText(travelDate + " " + pickTime);

            // Bookinglink is a fragment field overwritten by every row bound, so after binding it
            // holds the reference of the last row drawn, not of any tapped row.
            Bookinglink = (String) data.get(TAG_refno);
            txt_refNo.setText(Bookinglink);

            String tariffName = (String) data.get(Tag_tariffName);
            String tarifsubname = (String) data.get(Tag_tariffSubName);
            // Tariff name and sub-name are joined by a hyphen, so A and B show as A-B.
            txt_travelType.setText(tariffName + "-" + tarifsubname);

            String pickCity = (String) data.get(TAG_pCity);
            txt_cityName.setText(pickCity);

            String vehName = (String) data.get(Tag_vehicleName);
            txt_vehName.setText(vehName);

            String vehistatus = (String) data.get(Tag_tariffStatus);
            Log.i("vehistatus","" +vehistatus);


            // Switching on a String throws NullPointerException when it is null; every map built
            // in showbooking holds a status label, so this cannot happen for them. Each case sets
            // the label and its color, and an unmatched label such as Other falls to the default
            // with black text.
            switch (vehistatus){

                case "Pending"://0
                    txt_status.setText(vehistatus);
                    txt_status.setTextColor(getResources().getColor(R.color.OrangeColor));


                    break;
                case "Confirmed"://1
                    txt_status.setText(vehistatus);
                    txt_status.setTextColor(getResources().getColor(R.color.GreenColor));


                    break;

                case "Cancelled"://2
                    txt_status.setText(vehistatus);
                    txt_status.setTextColor(getResources().getColor(R.color.RedColor));


                    break;
                case "Duty Closed"://3
                    txt_status.setText(vehistatus);
                    txt_status.setTextColor(getResources().getColor(R.color.Closedduty));

                    break;
                case "Completed"://4
                    txt_status.setText(vehistatus);
                    txt_status.setTextColor(getResources().getColor(R.color.Complete));

                    break;
                default://Other
                    txt_status.setText(vehistatus);
                    txt_status.setTextColor(getResources().getColor(R.color.BlackTextColor));

                    break;

            }



            // The listener reads the row's TextViews at tap time, not the map, so it sends what
            // the row shows then. A Pending status, matched without regard to case, opens nothing;
            // any other status opens MyBookingDetails with refno, status and travelDate extras.
            ln.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    refno =txt_refNo.getText().toString();
                    String vehicleStatus = txt_status.getText().toString();
                    String traveldate = txt_travelDate.getText().toString();

                    if (!vehicleStatus.equalsIgnoreCase("pending")){
                        Intent intent =new Intent(getActivity(),MyBookingDetails.class);
                        intent.putExtra("refno",refno);
                        intent.putExtra("status", vehicleStatus);
                        intent.putExtra("travelDate", traveldate);
                        startActivity(intent);
                    }

                }
            });
            return vi;
        }

    }

}
