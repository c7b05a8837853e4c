/*
 * Lets the user plan a multi-city cab trip: a start city, a first destination, a limited number of
 * extra destination rows, a start date, an end date and a pickup time. It then searches for cabs
 * and opens the search screen with the server's answer. onCreateView wires the fields and loads
 * the start and destination city lists through two AsyncTasks when the lists shared with
 * MainActivity are still empty. It also chains the pickers, so choosing a start date opens the end
 * date picker and choosing an end date opens the time picker. Destination stops live in the static
 * navigableMap, keyed by view id so that key order is stop order; add_new builds each extra row
 * and refuses a pick equal to the stop before or after it. On search the map values are joined
 * with commas and a chain of checks runs; SendMulticity then posts the query on a worker thread
 * and hands the response to the search activity.
 */
package com.EvbeNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MulticityFragment extends Fragment {
    /**
     * Static so that the static add_new and its row listeners can reach the main fields and the
     * main add button; each onCreateView rebinds them to the views of the newly inflated layout.
     */
    public static AutoCompleteTextView mc_start_city, mc_dest_city;
    public static Button btn_mc_add_city;
    public static String uri;
    private static final String TAG_RESULTS = "result";
    private static final String TAG_cityname = "ctname";
    /**
     * Plain-text copies of the form; os_s_city and os_dest_city follow the text watchers, and
     * os_dest_city is also written by a main destination pick and by typing in an added row, while
     * the others are filled when search is pressed.
     */
    public static String os_s_city, os_dest_city, start_date, travel_start_date, travel_end_date, start_city, end_date, dest_city, no_days, start_time, travel_start_time;
    /**
     * Counts extra rows toward the limit that add_new checks (below 10); it is reset to 1 whenever
     * the view is created, raised by a row's add button and lowered by a row's close button.
     */
    public static int count;
    public static String myJSON; // to have city list
    /**
     * Host activity captured in onCreateView; the main add button passes it to add_new, and each
     * row's text watcher builds its adapter with it.
     */
    public static Activity context;
    /**
     * Backs adapter_dest_city, which add_new gives to each new row until that row's text watcher
     * swaps in an adapter over MainActivity.destination_city.
     */
    public static ArrayList<String> dest_city_list = new ArrayList<String>();

    private static List<String> destination_city_new = new ArrayList<String>();
    static int start_date_day, start_date_month, start_date_year, end_date_day, end_date_month, end_date_year;
    /**
     * Start date chosen in the start picker, with MONTH stored 1-based; endDatePicker subtracts
     * one again to set its minimum date.
     */
    int YEAR, MONTH, DAY;
    public static ArrayAdapter<String> adapter_dest_city;
    static int index_view = 0;

    /**
     * Destination stops keyed by the id of the field that holds them: 102 for the main destination
     * and 103 upward for added rows, whose ids come from id. The tree keeps its keys sorted, so
     * iterating it yields the stops in the order the rows were added, and lowerEntry and
     * higherEntry give a row's neighbouring stops.
     */
    public static NavigableMap<Integer, String> navigableMap = new TreeMap<Integer, String>();
    public static ArrayList<String> city_list = new ArrayList<String>();
    /**
     * Next view id for an added row. It only grows and is not reset along with the map, so each
     * row gets a different id even after the view is recreated.
     */
    static int id = 103;

    Button btn_mc_search;

    /**
     * Loading-cities dialog, shown by GetDataJSON and dismissed by whichever task finishes
     * according to the rules in their onPostExecute.
     */
    ProgressDialog Dialog1 = null;
    String Url;
    /**
     * Search dialog shown before SendMulticity starts; SendMulticity dismisses it on the UI thread
     * after a response, and after a failure while the fragment is still attached.
     */
    ProgressDialog dialog = null;
    TextView ed_mc_sdate, ed_mc_edate, ed_mc_stime;

    String IPaddress;

    /**
     * mYear, mMonth and mDay are reused as the default date of whichever date picker opens last;
     * mHour and mMinute are never assigned, so they stay 0 and the time picker opens at midnight.
     */
    int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * CurrentDate is today as day-month-year without zero padding, set when the start picker
     * opens; it matches the picker text format, so isTimeValidForBooking can compare it with the
     * chosen start date as plain strings. NumofDay is filled by Calculateday.
     */
    String CurrentDate, APIKEY, NumofDay;
    /**
     * Earliest bookable time for today as hours.minutes, written by isTimeValidForBooking.
     */
    double validTime = 0.0;
    /**
     * userselecteddate is the start date text captured by setCheckdate; formatedString is the
     * comma-joined stop list built on search and sent as destinationCity.
     */
    String userselecteddate, formatedString;

    /**
     * Earliest bookable hour (0-23) and minute from the last check made for today, used to word
     * the alert when a time is refused.
     */
    int afterhr, aftermin;


    ProgressDialog pd;
    String result_veh = null;
    String result = null;
    /**
     * Sent as the tripTypeOption query parameter and passed to the search screen as tripRoot.
     */
    String triproot = "3";
    /**
     * Sent as the travelTypeOption query parameter and passed to the search screen as triptype.
     */
    String tripTypeOption = "1";
    ArrayList<String> source_city_list = new ArrayList<String>();
    /**
     * These hold the list objects that MainActivity's static fields refer to when the fragment is
     * built, so names added here by showList and Destinationcitylist appear in MainActivity's
     * lists as well.
     */
    List<String> source_city = MainActivity.source_city;
    List<String> destination_city = MainActivity.destination_city;
    JSONArray city = null;
    /**
     * c_start is taken when the start picker opens and c_end when the end picker opens; each one
     * seeds the default date of its picker.
     */
    Calendar c_start, c_end;

    ConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the fixed form; the extra destination rows are not part of this layout and are
        // added at run time to linearLayoutForm_new by add_new.
        View new_view = inflater.inflate(R.layout.multicityfragment_new, container, false);

        // The base URL, API key and device IP obtained here go into every request this fragment
        // makes.
        cd = new ConnectionDetector(getActivity());
        APIKEY = cd.getAPIKEY();
        Url = cd.geturl();
        IPaddress = cd.getLocalIpAddress();


        mc_start_city = (AutoCompleteTextView) new_view.findViewById(R.id.multisource);
        mc_dest_city = (AutoCompleteTextView) new_view.findViewById(R.id.multidestination);

        ed_mc_sdate = (TextView) new_view.findViewById(R.id.MCSDate);
        ed_mc_edate = (TextView) new_view.findViewById(R.id.MCEDate);
        ed_mc_stime = (TextView) new_view.findViewById(R.id.MCSTime);

        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway.ttf");
        mc_start_city.setTypeface(typeFace);
        mc_dest_city.setTypeface(typeFace);
        ed_mc_sdate.setTypeface(typeFace);
        ed_mc_edate.setTypeface(typeFace);
        ed_mc_stime.setTypeface(typeFace);

        btn_mc_add_city = (Button) new_view.findViewById(R.id.add);
        btn_mc_search = (Button) new_view.findViewById(R.id.search1);

        pd = new ProgressDialog(getActivity());

        // Stores the host activity in the static context so that add_new, which is static, can
        // inflate rows and build adapters.
        context = getActivity();
        ArrayAdapter<String> adapter_source_city = new ArrayAdapter<String>(getActivity(), R.layout.my_list_item, source_city_list);
        mc_start_city.setAdapter(adapter_source_city);
        // Suggestions appear only after two characters have been typed.
        mc_start_city.setThreshold(2);


        adapter_dest_city = new ArrayAdapter<String>(getActivity(), R.layout.my_list_item, dest_city_list);
        mc_dest_city.setAdapter(adapter_dest_city);
        mc_dest_city.setThreshold(2);


        mc_start_city.requestFocus();
        mc_start_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("Selected", "Selected");
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);


            }
        });


        mc_dest_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Selected", "Selected");
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                // A pick equal to the start city is cleared and flagged before the map is touched.
                if (mc_dest_city.getText().toString().trim().equals(mc_start_city.getText().toString().trim())) {
                    mc_dest_city.setText("");
                    mc_dest_city.setError("Same City Not Allowed");
                }

                os_dest_city = mc_dest_city.getText().toString().trim();
                Log.i("os_dest_city", os_dest_city);


                // Taken before the put below. Because rows start at id 103, a non-empty map
                // normally has 102 as its lowest key, so the higher entry found next is the first
                // added row.
                Map.Entry pre_city_entry = navigableMap.firstEntry();
                // The main destination always sits under 102, below every row id, so it leads the
                // joined list sent on search.
                navigableMap.put(102, mc_dest_city.getText().toString());


                if (pre_city_entry != null) {
                    int key = (int) pre_city_entry.getKey();
                    Log.i("key", "" + key);
                    String city = pre_city_entry.getValue().toString();
                    Log.i("city", city);

                    // Compares the new main destination with the first added row. For example,
                    // with the map holding 102:A and 103:B, picking B here clears the field with
                    // an error.
                    Map.Entry post_city_entry = navigableMap.higherEntry(key);

                    if (post_city_entry != null) {
                        String city_post = post_city_entry.getValue().toString();
                        Log.i("city_post", city_post);
                        if (os_dest_city.equals(city_post)) {
                            Log.i("inside", "inside");
                            mc_dest_city.setText("");
                            mc_dest_city.setError("Same city not allowed");
                        }

                    }
                }


            }
        });


        //ACCESSING CONTENTS AS PER CITY...
        String Sourcecityurl = Url + "/sourceCity/?&ApiKey=" + APIKEY + "&UserIPAddress=" + IPaddress + "&UserID=1212&UserAgent=Android&responsetype=2";
        // Both list URLs share the base URL and carry the key, IP and agent in the query; the task
        // itself writes the request body.
        String Destinationcityurl = Url + "/destinationCity/?&ApiKey=" + APIKEY + "&UserIPAddress=" + IPaddress + "&UserID=1212&UserAgent=Android&responsetype=2";

        if (cd.hasConnection(getActivity())) {
            // Only a list that is still empty is fetched, and a list filled earlier through
            // MainActivity is reused. When both lists load, GetDataJSON opens the loading dialog
            // and Destinationjson closes it.
            if (MainActivity.source_city.isEmpty() && MainActivity.destination_city.isEmpty()) {
                new GetDataJSON().execute(Sourcecityurl);
                new Destinationjson().execute(Destinationcityurl);
            } else if (MainActivity.source_city.isEmpty()) {
                new GetDataJSON().execute(Sourcecityurl);
            } else if (MainActivity.destination_city.isEmpty()) {
                new Destinationjson().execute(Destinationcityurl);
            }

        } else {
            Toast.makeText(getActivity(), "Please check internet connection", Toast.LENGTH_SHORT).show();
        }

        // Binds both fields to the shared MainActivity lists; showList and Destinationcitylist add
        // fetched names to these same lists and rebind the fields when their tasks finish.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.my_list_item, MainActivity.source_city);
        mc_start_city.setAdapter(adapter);
        mc_start_city.setThreshold(2);

        ArrayAdapter adapter1 = new ArrayAdapter(getActivity(), R.layout.my_list_item, MainActivity.destination_city);
        mc_dest_city.setAdapter(adapter1);
        mc_dest_city.setThreshold(2);

//textchangelistener

        mc_start_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps os_s_city in step with the typed text on every keystroke.
                os_s_city = mc_start_city.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        mc_dest_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                os_dest_city = mc_dest_city.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        mc_start_city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the field loses focus, its text must equal, character for character, one of
                // the items its adapter currently holds; any other text is wiped so that a
                // free-typed city cannot remain.
                if (!b) {
                    // on focus off
                    String str = mc_start_city.getText().toString();
                    ListAdapter listAdapter = mc_start_city.getAdapter();
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        String temp = listAdapter.getItem(i).toString();
                        if (str.compareTo(temp) == 0) {
                            mc_start_city.setError(null);
                            return;
                        }
                    }
                    mc_start_city.setText("");
                    return;

                }
            }
        });

        mc_dest_city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The same rule applies to the main destination: leaving the field with text that
                // matches no adapter item clears it.
                if (!b) {

                    // on focus off
                    String str = mc_dest_city.getText().toString();
                    ListAdapter listAdapter = mc_dest_city.getAdapter();
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        String temp = listAdapter.getItem(i).toString();
                        if (str.compareTo(temp) == 0) {
                            mc_dest_city.setError(null);
                            return;
                        }
                    }
                    mc_dest_city.setText("");
                    return;


                }
            }
        });

        // Refuses a start city equal to the main destination and otherwise clears any earlier
        // error, then hides the keyboard.
        mc_start_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (mc_start_city.getText().toString().trim().equals(mc_dest_city.getText().toString().trim())) {
                    mc_start_city.setText("");
                    mc_start_city.setError("Same City Not Allowed");
                } else {
                    mc_start_city.setError(null);
                }
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(mc_start_city.getWindowToken(), 0);
            }
        });


        //Date picker
        ed_mc_sdate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the start date clears the time, because whether a time is allowed
                // depends on whether the date is today.
                ed_mc_stime.setText("");
            }
        });

        ed_mc_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get Current Date
                c_start = Calendar.getInstance();
                mYear = c_start.get(Calendar.YEAR);//current year
                mMonth = c_start.get(Calendar.MONTH);
                mDay = c_start.get(Calendar.DAY_OF_MONTH);

                // Built the same way as the picker text below (day, 1-based month, year, no zero
                // padding), so a start date of today produces an identical string.
                CurrentDate = mDay + "-" + (mMonth + 1) + "-" + mYear;
                // Launch Date Picker Dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        // monthOfYear is 0-based, so the picker's month 2 is written as 3.
                        ed_mc_sdate.setText(dayOfMonth + "-"
                                + (monthOfYear + 1) + "-" + year);
                        ed_mc_edate.setText("");
                        ed_mc_stime.setText("");
                        YEAR = year;
                        MONTH = monthOfYear + 1;
                        DAY = dayOfMonth;
                        // setCheckdate checks the date against CurrentDate first. A refused date
                        // is cleared, but the end picker still opens.
                        setCheckdate();
                        endDatePicker(v);


                    }
                }, mYear, mMonth, mDay);
                // The allowed range runs from today to four calendar months ahead.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                Calendar cal_max = Calendar.getInstance();
                cal_max.add(Calendar.MONTH, 4);
                datePickerDialog.getDatePicker().setMaxDate(cal_max.getTimeInMillis());


                datePickerDialog.show();


            }
        });
        //Enddate picker
        ed_mc_edate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDatePicker(v);
            }
        });


        ed_mc_stime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //timepicker dialog
                pickUpTimePicker(v);


            }


        });
        //adding new cities
        btn_mc_add_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the start city and the main destination must be filled before the first
                // extra row can be added. The main add button then hides, because each row carries
                // its own add button.
                if (!(mc_start_city.getText().toString().trim().equals(""))
                        && !mc_dest_city.getText().toString().trim().equals("")) {

                    add_new(context);
                    btn_mc_add_city.setVisibility(View.GONE);
                } else {
                    if (mc_start_city.getText().toString().trim().equals("")) {
                        mc_start_city.setError("Please Enter City");
                    }
                    if (mc_dest_city.getText().toString().trim().equals("")) {
                        mc_dest_city.setError("Please Enter City");
                    }
                }
            }
        });
        // Each new view starts with no stops stored and the row count at 1; the map and count are
        // static and would otherwise keep the previous view's state.
        navigableMap.clear();
        count = 1;
        // Collects the stops from the map in key order, validates the form and only then starts
        // the network call off the UI thread.
        btn_mc_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> dest_city_list_req = new ArrayList<String>();
                dest_city_list_req.clear();
                for (Integer key : navigableMap.keySet()) {
                    System.out.println("key : " + key);
                    System.out.println("value : " + navigableMap.get(key));
                    dest_city_list_req.add(navigableMap.get(key));
                    Log.i("list_dest ", dest_city_list_req.toString());
                }
                // The list's toString gives "[a, b]". Dropping the brackets and the space after
                // each comma leaves a comma-joined string such as "a,b", which is sent as destinationCity.
                formatedString = dest_city_list_req.toString().replace("[", "").replace("]", "").replace(", ", ",").trim();
                Log.i("formatedString", formatedString);


                Log.i("Log msg6", dest_city_list_req.toString());


                start_date = ed_mc_sdate.getText().toString().trim();
                end_date = ed_mc_edate.getText().toString().trim();
                start_time = ed_mc_stime.getText().toString().trim();
                start_city = mc_start_city.getText().toString().trim();
                dest_city = formatedString;
                no_days = "" + NumofDay;


                // The checks run in nesting order. Each failing check sets its own error or toast,
                // and the checks after it are skipped.
                if(validate_all_empty()) {
                    if (valTravelDate()) {
                        if (getstartDate()) {
                            if (getEndDate()) {
                                if (valPickTime()) {
                                    if (checksourcecity()) {
                                        if (checkdestcity()) {

                                            // Shown on the UI thread before the worker starts;
                                            // SendMulticity dismisses it.
                                            dialog = ProgressDialog.show(getActivity(), "Please Wait",
                                                    "Searching Cab... ", true);

                                            //called in worker thread
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SendMulticity();
                                                }
                                            }).start();


                                        }
                                    }

                                }
                            }
                        }


                    }
                }else{
                    Log.i("log","some fields are empty");
                }

            }

        });


        return new_view;
    }

    /**
     * Shows the end date picker, bounded below by the chosen start date and above by four months
     * from now. A picked date is checked by checkendate, which also fills NumofDay, and then the
     * time picker opens.
     */
    public void endDatePicker(View v)
    {

        c_end = Calendar.getInstance();
        mYear = c_end.get(Calendar.YEAR);
        mMonth = c_end.get(Calendar.MONTH);
        mDay = c_end.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                ed_mc_edate.setText(dayOfMonth + "-"
                        + (monthOfYear + 1) + "-" + year);
                ed_mc_stime.setText("");
                checkendate();
                // The time picker opens even when checkendate refused the date; its own handler
                // then finds the end date empty and asks for one.
                pickUpTimePicker(v);

            }
        }, mYear, mMonth, mDay);

        Calendar cal_min = Calendar.getInstance();
        // MONTH holds a 1-based month, so one is subtracted for Calendar's 0-based field; the time
        // of day stays at the current time.
        cal_min.set(YEAR, MONTH - 1, DAY);
        datePickerDialog.getDatePicker().setMinDate(cal_min.getTimeInMillis());

        Calendar cal_max = Calendar.getInstance();
        cal_max.add(Calendar.MONTH, 4);
        datePickerDialog.getDatePicker().setMaxDate(cal_max.getTimeInMillis());

        datePickerDialog.show();

    }

    /**
     * Shows a 12-hour time picker. A picked time is kept only if both dates are filled and
     * isTimeValidForBooking agrees; it is then shown as h:mm AM/PM and stored in
     * travel_start_time.
     */
    public void pickUpTimePicker(View v) {

        //time picker dialog
        ed_mc_sdate.setError(null);
        TimePickerDialog tpd = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        if (!ed_mc_sdate.getText().toString().equals("")) {
                            if (!ed_mc_edate.getText().toString().equals("")) {
                                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                                String am_pm = "";
                                // Only the hour and minute of this calendar are set; the date
                                // parts stay at today and serve only to derive the 12-hour
                                // display.
                                Calendar datetime = Calendar.getInstance();
                                datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                datetime.set(Calendar.MINUTE, minute);
                                if (datetime.get(Calendar.AM_PM) == Calendar.AM)
                                    am_pm = "AM";
                                else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
                                    am_pm = "PM";

                                // Calendar.HOUR runs from 0 to 11, so both midnight and noon show
                                // as 12.
                                String strHrsToShow = (datetime.get(Calendar.HOUR) == 0) ? "12" : datetime.get(Calendar.HOUR) + "";
                                Log.i("Log", "time:" + strHrsToShow + ":" + datetime.get(Calendar.MINUTE) + " " + am_pm);
                                Log.i("Log", "time_new:" + datetime.getTime());
                                String min1;
                                if (minute < 10) {
                                    min1 = "0" + minute;
                                    Log.i("min1", "" + min1);
                                } else {
                                    min1 = String.valueOf(minute);
                                    Log.i("min1", "" + min1);
                                }

                                // Encodes the time as hours.minutes with two-digit minutes, for
                                // example 14:05 as 14.05 and 9:30 as 9.3. The padding keeps
                                // decimal order equal to clock order; unpadded, 14:05 would read
                                // 14.5 and sort after 14:30 (14.3).
                                String hr = hourOfDay + "." + min1;
                                double time;
                                time = Double.parseDouble(hr);
                                Log.i("time", "" + time);


                                // On a start date other than today this check always passes; for
                                // today it compares the time with now plus four hours.
                                if (isTimeValidForBooking(time, minute)) {// if selected time is valid
                                    String min;
                                    if (datetime.get(Calendar.MINUTE) < 10) {
                                        min = "0" + datetime.get(Calendar.MINUTE);
                                    } else {
                                        min = datetime.get(Calendar.MINUTE) + "";
                                    }
                                    ed_mc_stime.setError(null);
                                    ed_mc_stime.setText(strHrsToShow + ":" + min + " " + am_pm);

                                    travel_start_time = strHrsToShow + ":" + min + " " + am_pm;
                                    Log.i("Log", "travel start time" + travel_start_time);


                                } else {
                                    String format;
                                    // Converts the 24-hour limit from isTimeValidForBooking for
                                    // the alert: 0 becomes 12 AM, 12 stays 12 PM, and 13-23 lose
                                    // 12 and take PM. For example, a limit of 14:20 reads "after
                                    // 2:20PM".
                                    if (afterhr == 0) {
                                        afterhr += 12;
                                        format = "AM";
                                    } else if (afterhr == 12)
                                        format = "PM";
                                    else if (afterhr > 12) {
                                        afterhr -= 12;
                                        format = "PM";
                                    } else
                                        format = "AM";

                                    String after_time = afterhr + ":" + aftermin + format;

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                                    alertDialog.setMessage("Please select time after " + after_time);
                                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            ed_mc_stime.setError("");


                                        }
                                    });

                                    AlertDialog alertDialog1 = alertDialog.create();
                                    alertDialog1.show();


                                }




                            }


                            else {
                                // Without an end date the chosen time is not kept.
                                ed_mc_stime.setText("");
                                ed_mc_edate.setError("Please select end date");
                                Toast.makeText(getActivity(), "Please select end date", Toast.LENGTH_LONG).show();

                            }


                        } else {
                            ed_mc_stime.setText("");
                            ed_mc_sdate.setError("Please select start date");
                            Toast.makeText(getActivity(), "Please select start date", Toast.LENGTH_LONG).show();
                        }

                    }
                }, mHour, mMinute, false);
        tpd.show();
    }

    /**
     * Parses the start date and CurrentDate as dd-MM-yyyy and keeps the start date if it is not
     * before today, clearing the end date; an earlier date is cleared with an error. Returns false
     * only for an earlier date; a parse failure is logged and still returns true.
     */
    public boolean setCheckdate() {
        SimpleDateFormat formatter;
        boolean valid = true;
        userselecteddate = ed_mc_sdate.getText().toString();
        try {
            formatter = new SimpleDateFormat("dd-MM-yyyy");
            // SimpleDateFormat accepts single-digit days and months when parsing, so the unpadded
            // picker text parses.
            Date date1 = formatter.parse(userselecteddate);

            Log.i("Current Date", "" + CurrentDate);
            Log.i("UserSelected", "" + userselecteddate);

            Date date2 = formatter.parse(CurrentDate);

            // Both dates parse to midnight, so a start date of today compares equal and passes.
            if (date1.compareTo(date2) >= 0) {

                ed_mc_sdate.setText(userselecteddate);
                ed_mc_edate.setText("");

            } else {
                ed_mc_sdate.setError("Select Date After" + date2);
                ed_mc_sdate.setText("");
                valid = false;

            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return valid;
    }

    /**
     * Decides whether hr, built as hours.minutes in onTimeSet, may be booked. When both dates are
     * filled and the start date equals CurrentDate, the time must be at least four hours from now
     * on the same day; any other start date returns true.
     */
    private boolean isTimeValidForBooking(double hr, int min) {

        if (!(ed_mc_sdate.getText().toString().trim().equals("")) && !(ed_mc_edate.getText().toString().trim().equals(""))) {

            // check date of the day if its today then go further else return true
            if (userselecteddate.compareTo(CurrentDate) == 0) {
                // check system time
                Calendar calendar = Calendar.getInstance();
                int checkHr = calendar.get(Calendar.HOUR_OF_DAY);
                int checkMinute = calendar.get(Calendar.MINUTE);
                Log.d("Tag", "CurrentTime " + checkHr + ":" + checkMinute);
                Log.d("Tag", "SystemTime " + hr + ":" + min);
                // add 4 hours current time
                Calendar calendar1 = Calendar.getInstance();
                // The limit is now plus 240 minutes; Calendar carries the addition past midnight
                // into the next day when needed.
                calendar1.add(Calendar.MINUTE, (4 * 60));
                // log the valid time for new booking
                int validHr = calendar1.get(Calendar.HOUR_OF_DAY);
                int validMinute = calendar1.get(Calendar.MINUTE);
                Log.d("Tag", "ValidTime " + validHr + ":" + validMinute);

                // Kept for the alert that pickUpTimePicker builds when the time is refused.
                afterhr = validHr;
                aftermin = validMinute;

                DecimalFormat df = new DecimalFormat("#.##");
                // minutes padded to two digits, as for the selected time
                String time = (validHr) + "." + (validMinute < 10 ? "0" + validMinute : "" + validMinute);
                // For example, a current time of 10:20 gives a limit of 14:20, stored as 14.2; a
                // pick of 15:00 (15.0) passes and a pick of 13:45 (13.45) fails.
                validTime = Double.parseDouble(time);

                Log.d("validTime_123", "" + validTime);
                Log.d("hr_123", "" + hr);

                // After 20:00 the limit falls on the next day, so no time today is valid.
                if (validTime <= hr && calendar1.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {

                        ed_mc_stime.setError(null);
                        // Restores the last accepted time; onTimeSet then overwrites it with the
                        // newly picked one.
                        ed_mc_stime.setText(travel_start_time);
                        return true;


                }
                // A refused time leaves the field empty with an error, so valPickTime blocks the
                // search.
                ed_mc_stime.setText("");
                ed_mc_stime.setError("Please select valid time");
                return false;
            }

        } else {
            // Reached only when a date is missing. The alert clears the time when Ok is pressed,
            // and the method still returns true.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage("Please Select Start Date and End Date ");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    ed_mc_stime.setText("");


                }
            });

            AlertDialog alertDialog1 = alertDialog.create();
            alertDialog1.show();
        }
        return true;
    }


    /**
     * Adds one destination row to linearLayoutForm_new while count is below 10. Each row gets a
     * fresh id from id, which is also its key in navigableMap, plus its own listeners: a pick is
     * checked against the neighbouring stops, leaving the field requires a listed city, the add
     * button appends the next row, and the close button removes the row and repairs its
     * neighbours.
     */
    public static void add_new(final Activity activity) {
        Log.i("count: ", "" + count);
        if (count < 10) {
            final LinearLayout linearLayoutForm = (LinearLayout) activity.findViewById(R.id.linearLayoutForm_new);
            // Inflated without a parent, so layout params are set by hand before the row is
            // attached.
            final LinearLayout newView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.row_new, null);

            ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            newView.setLayoutParams(lparams);

            final AutoCompleteTextView actv_dest_city_new = (AutoCompleteTextView) newView.findViewById(R.id.Copydestiantion);
            final LinearLayout ll_close_btn = (LinearLayout) newView.findViewById(R.id.ll_close_city);
            final Button add_new_city_tv = (Button) newView.findViewById(R.id.add_city_add);

            actv_dest_city_new.setTextColor(activity.getResources().getColor(R.color.BlackTextColor));

            final Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway.ttf");
            actv_dest_city_new.setTypeface(typeFace);

            if (count == 1) {
                index_view = linearLayoutForm.indexOfChild(newView);
            }

            // Gives the field a unique id. Ids start at 103, above the main destination's key of
            // 102, and grow with each row, so the map orders stops as the rows were added; the
            // close handler also finds a row's field through this id.
            actv_dest_city_new.setId(id++);
            Log.i("actv id", "" + actv_dest_city_new.getId());

            // Starts with the shared adapter; the text watcher swaps in one over
            // MainActivity.destination_city once text is typed.
            actv_dest_city_new.setAdapter(adapter_dest_city);
            actv_dest_city_new.setThreshold(2);


            // listener for checking valid city
            actv_dest_city_new.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (actv_dest_city_new.getText().toString().trim().equals("")) {
                        actv_dest_city_new.setError("City Required!");

                    } else {
                        // A new adapter over the shared destination list is built on every
                        // keystroke that leaves text in the field.
                        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.my_list_item, MainActivity.destination_city);
                        actv_dest_city_new.setAdapter(adapter);
                        actv_dest_city_new.setThreshold(2);

                        os_dest_city = actv_dest_city_new.getText().toString().trim();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            actv_dest_city_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    Log.i("child_no", "" + linearLayoutForm.getChildCount());
                    Log.i("child_no", "cond 1: " + (linearLayoutForm.getChildCount() == 1));
                    Log.i("child_no", "cond 2: " + (actv_dest_city_new.getText().toString().trim().equals(mc_dest_city.getText().toString().trim())));

                    // While this is the only row on screen, a city equal to the main destination
                    // is refused.
                    if (linearLayoutForm.getChildCount() == 1
                            && (actv_dest_city_new.getText().toString().trim().equals(mc_dest_city.getText().toString().trim()))) {
                        actv_dest_city_new.setError("Same City Not Allowed");
                        actv_dest_city_new.setText("");
                    } else {
                        // The first row pick also records the main destination under 102, so the
                        // map holds it even if it was never picked from its list.
                        if (navigableMap.isEmpty()) {
                            navigableMap.put(102, mc_dest_city.getText().toString());
                            navigableMap.put(actv_dest_city_new.getId(), actv_dest_city_new.getText().toString());
                            Log.i("navigablemap", navigableMap.toString());
                        } else {
                            int id_new = actv_dest_city_new.getId();
                            String current_city = actv_dest_city_new.getText().toString();


                            // Row ids are all above 102, so with 102 present the lower entry is
                            // the previous stop: the main destination or an earlier row. For
                            // example, with 102:A and 103:B stored, row 104 picking B matches its
                            // previous stop and is cleared.
                            Map.Entry pre_city_entry = navigableMap.lowerEntry(id_new);
                            String pre_city = pre_city_entry.getValue().toString();

                            Log.i("c_city", current_city);
                            Log.i("p_city", pre_city);

                            Map.Entry next_city_entry = navigableMap.higherEntry(id_new);

                            // A city equal to the stop before or after this row is rejected;
                            // any other pick is stored.
                            if (current_city.equals(pre_city) || (next_city_entry != null && current_city.equals(next_city_entry.getValue().toString()))) {
                                if (current_city.equals(pre_city)) {

                                    actv_dest_city_new.setText("");
                                    actv_dest_city_new.setError("Same city not allowed");
                                }
                                if (next_city_entry != null) {
                                    String next_City = next_city_entry.getValue().toString();
                                    Log.i("n_city", next_City);
                                    if (current_city.equals(next_City)) {
                                        actv_dest_city_new.setText("");
                                        actv_dest_city_new.setError("Same city not allowed");
                                    }

                                }
                            } else {
                                // An accepted pick is stored, replacing this row's earlier city
                                // under the same key if there was one.
                                navigableMap.put(actv_dest_city_new.getId(), actv_dest_city_new.getText().toString());
                                Log.i("navigablemap", navigableMap.toString());
                            }

                        }
                    }
                }

            });


            actv_dest_city_new.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Leaving the row's field with text that is not among its adapter's items
                    // clears the field and asks for a pick from the suggestions.
                    if (!b) {
                        // on focus off
                        String str = actv_dest_city_new.getText().toString();
                        ListAdapter listAdapter = actv_dest_city_new.getAdapter();
                        for (int i = 0; i < listAdapter.getCount(); i++) {
                            String temp = listAdapter.getItem(i).toString();
                            if (str.compareTo(temp) == 0) {
                                actv_dest_city_new.setError(null);
                                return;
                            }
                        }
                        actv_dest_city_new.setText("");
                        actv_dest_city_new.setError("Select City from Popup");
                        return;

                    }

                }
            });

            add_new_city_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout layout = (LinearLayout) activity.findViewById(R.id.linearLayoutForm_new);
                    Boolean check_empty = false;

                    // An empty row cannot add another row after it.
                    if (actv_dest_city_new.getText().toString().length() == 0) {
                        actv_dest_city_new.setError("City Required!");
                        check_empty = true;
                    }

                    if (!check_empty) {
                        // count is raised before the limit test, so the row added here would be
                        // row number count. From row 8, count becomes 9 and row 9 is added; from
                        // row 9, count becomes 10 and the toast shows instead.
                        int current_count = count;
                        count++;
                        Log.i("count: ", "" + current_count);
                        if (count >= 10) {
                            Toast.makeText(activity, "City Limit Exceeded", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the newest row shows an add button.
                            add_new_city_tv.setVisibility(View.GONE);

                            add_new(activity);

                            Log.i("n_map", navigableMap.toString());
                        }
                    }
                }
            });


            ll_close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.i("remove", "n_map" + navigableMap.toString() + "n_map size" + navigableMap.size());

                    int current_count = count;
                    // The count is lowered first so that another row can be added after a close;
                    // the only row was added by the main add button, which does not count it.
                    if (linearLayoutForm.getChildCount() > 1) {
                        count--;
                    }
                    Log.i("count: ", "" + current_count);
                    String rem_city = actv_dest_city_new.getText().toString().trim();
                    //Upper city
                    Map.Entry upper_city_entry = navigableMap.lowerEntry(actv_dest_city_new.getId());
                    //Lower city
                    Map.Entry lower_city_entry = navigableMap.higherEntry(actv_dest_city_new.getId());

                    // A missing neighbour reads as an empty string; only two present neighbours
                    // are compared below.
                    String upper_city = "";
                    String lower_city = "";
                    int upper_city_id = 0, lower_city_id = 0;
                    if (upper_city_entry != null) {
                        upper_city = upper_city_entry.getValue().toString();
                        upper_city_id = (int) upper_city_entry.getKey();
                    }
                    if (lower_city_entry != null) {
                        lower_city = lower_city_entry.getValue().toString();
                        lower_city_id = (int) lower_city_entry.getKey();
                    }else if (linearLayoutForm.getChildCount()==1){
                        btn_mc_add_city.setVisibility(View.VISIBLE);
                    }
                    // If the stops before and after this row hold the same city, removing this row
                    // alone would place that city twice in a row, so the following stop is dropped
                    // too. For example, with 102:A, 103:B and 104:A stored, closing 103 compares A
                    // with A.
                    if (upper_city_entry != null && lower_city_entry != null && upper_city.equals(lower_city)) {

                        // A local copy that shadows the static index_view; it is this row's
                        // position before anything is removed.
                        int index_view = linearLayoutForm.indexOfChild(newView);
                        // Three entries means the main destination, this row and one after it. The
                        // following field is cleared, flagged and dropped from the map instead of
                        // removed; its view is found by its map key, which is its view id.
                        if (navigableMap.size() == 3) {

                            AutoCompleteTextView actv_uc = (AutoCompleteTextView) linearLayoutForm.findViewById((navigableMap.lastKey()));
                            actv_uc.setText("");
                            actv_uc.setError("Same city not allowed");
                            navigableMap.remove(navigableMap.lastKey());

                            linearLayoutForm.removeView(newView);
                            city_list.remove(rem_city);
                            navigableMap.remove(actv_dest_city_new.getId());

                        } else {


                            // With more than three entries, the next row is removed outright,
                            // which takes the view just after this one in the layout, its city and
                            // its map entry, and then this row.
                            linearLayoutForm.removeViewAt(index_view + 1);

                            city_list.remove(lower_city);
                            navigableMap.remove(lower_city_id);

                            linearLayoutForm.removeView(newView);
                            city_list.remove(rem_city);
                            navigableMap.remove(actv_dest_city_new.getId());



                            // With no rows left, the main add button is shown again.
                            if (linearLayoutForm.getChildCount() == 0) {
                                btn_mc_add_city.setVisibility(View.VISIBLE);
                            }
                        }

                        Boolean upper_last_entry_status = navigableMap.lastEntry().getKey() == upper_city_id;
                        if (upper_last_entry_status) {
                            //get index of selected view

                            index_view = linearLayoutForm.indexOfChild(newView);
                            //if selected view is last and not first add button to before last view
                            if (index_view == linearLayoutForm.getChildCount() - 1 && (index_view > 0)) {

                                Button add = (Button) linearLayoutForm.getChildAt(index_view - 1).findViewById(R.id.add_city_add);
                                add.setVisibility(View.VISIBLE);

                            } else if (index_view == 0 && linearLayoutForm.getChildCount() <= 1) {
                                //if not other view add button to first edittext
                                btn_mc_add_city.setVisibility(View.VISIBLE);
                            }

                        } else {
                            linearLayoutForm.removeView(newView);
                            city_list.remove(rem_city);
                            navigableMap.remove(actv_dest_city_new.getId());
                        }
                    }


                    // Every close reaches this point, so the row and its map entry go even when no
                    // branch above ran. Repeating a removal already done is harmless, because
                    // removeView and the map's remove do nothing for an item that is no longer
                    // present.
                    linearLayoutForm.removeView(newView);
                    city_list.remove(rem_city);
                    navigableMap.remove(actv_dest_city_new.getId());
                    // The row that is now the newest shows the add button again.
                    if (linearLayoutForm.getChildCount() > 0) {
                        linearLayoutForm.getChildAt(linearLayoutForm.getChildCount() - 1).findViewById(R.id.add_city_add).setVisibility(View.VISIBLE);
                    }


                }
            });

            // The row is attached only after all its listeners are set.
            linearLayoutForm.addView(newView);
        }
    }

    /**
     * Checks all five fields without stopping at the first gap, so every empty field gets its
     * error at once; returns true only when all five have text.
     */
    boolean validate_all_empty(){

        boolean cond1=true,cond2=true,cond3=true,cond4=true,cond5=true;

        if(mc_start_city.getText().toString().trim().equals("")){
            mc_start_city.setError("Start date is empty");
            cond1=false;
        }

        if(mc_dest_city.getText().toString().trim().equals("")){
            mc_dest_city.setError("Start date is empty");
            cond2=false;
        }

        if(ed_mc_sdate.getText().toString().trim().equals("")){
            ed_mc_sdate.setError("Start date is empty");
            cond3=false;
        }

        if(ed_mc_edate.getText().toString().trim().equals("")){
            ed_mc_edate.setError("Start date is empty");
            cond4=false;
        }

        if(ed_mc_stime.getText().toString().trim().equals("")){
            ed_mc_stime.setError("Start date is empty");
            cond5=false;
        }

        return (cond1&&cond2&&cond3&&cond4&&cond5)?true:false;

    }

    /**
     * Runs on the worker thread that the search button starts. It builds the vehicle search URL
     * from the form and formatedString, posts it, and on success closes the search dialog on the
     * UI thread and opens the search activity with the raw response. Any failure is logged and,
     * while the fragment is attached, closes the dialog with a Server Error toast.
     */
    public void SendMulticity() {
        String sourcecity = mc_start_city.getText().toString();
        String destinationcity = mc_dest_city.getText().toString();
        String traveldate = ed_mc_sdate.getText().toString();
        String enddate = ed_mc_edate.getText().toString();
        String pickuptime = ed_mc_stime.getText().toString();
        HashMap<String, String> values = new HashMap<String, String>();
        ArrayList<String> mcity1 = new ArrayList<String>();
        String responsetype = "2";
        Date date = new Date();
        Date date1 = new Date();


        SimpleDateFormat formatter = new SimpleDateFormat("dd-mm-yyyy");
        try {
            date = formatter.parse(travel_start_date);
            date1 = formatter.parse(travel_end_date);

        } catch (Exception e) {
        }
        String multi = "";

        int cityCount = city_list.size();

        for (int index = 0; index < cityCount; index++) {
            String multi1 = city_list.get(index);
            Log.i("multi", multi1);
            multi += "," + multi1;
        }

        String[] splitted = multi.split(",");


        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < splitted.length; i++) {
            String retriveData = splitted[i];
            if (retriveData.trim().length() > 0) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(retriveData);
            }
        }
        String newCity = sb.toString();


        StringBuilder builder = new StringBuilder();
        for (String s : mcity1) {
            builder.append(s);
        }
        String mcityString = "," + builder.toString();


        try {

            // Each value is added through appendQueryParameter, which percent-encodes it, so city
            // names with spaces reach the server intact.
            HttpClient httpclient = new DefaultHttpClient();
            String Transurl = Url + "/vehiclesearchresultapp/?";
            Uri.Builder builts = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("tripTypeOption", triproot)
                    .appendQueryParameter("sourceCity", sourcecity)
                    .appendQueryParameter("destinationCity", formatedString)
                    .appendQueryParameter("travelDate", traveldate)
                    .appendQueryParameter("travelEnddate", enddate)
                    .appendQueryParameter("days", NumofDay)
                    .appendQueryParameter("pTime", pickuptime)
                    .appendQueryParameter("travelTypeOption", tripTypeOption)
                    .appendQueryParameter("responsetype", responsetype)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("UserID", "123")
                    .appendQueryParameter("UserIPAddress", IPaddress)
                    .appendQueryParameter("UserAgent", "androidApp");
            // The request is a POST with every parameter in the query string and no body.
            String url = builts.build().toString();

            HttpPost httppost = new HttpPost(
                    url);
            // BasicResponseHandler returns the body as a string and throws for a status of 300 or
            // more, which lands in the catch below.
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            final String response = httpclient.execute(httppost, responseHandler);
            Log.i("response", response);

            // Dialogs may only be touched on the UI thread, so the dismissal is posted there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });

            // startActivity is called from the worker thread; the extras carry the search inputs
            // together with the server's answer.
            Intent In = new Intent(getActivity(), search.class);
            In.putExtra("triptype", tripTypeOption);
            In.putExtra("tripRoot", triproot);
            In.putExtra("pickCityName", sourcecity);
            In.putExtra("destinationCity", formatedString);
            In.putExtra("day", NumofDay);
            In.putExtra("travelDate", traveldate);
            In.putExtra("enddate", enddate);
            In.putExtra("Time", pickuptime);
            In.putExtra("search", "M");
            In.putExtra("JsonResponse", response);
            startActivity(In);

            Log.i("response", response + "");
            Log.e("pass 1", "connection success ");

        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            // getActivity() is null once the fragment is detached; then there is nothing to tell.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


    //for source city list
    protected void showList() {
        try {
            // myJSON is expected to be an object whose result array holds objects with a ctname
            // field. Any other shape throws JSONException, which is only logged, keeping whatever
            // names were added before the failure.
            JSONObject jsonObj = new JSONObject(myJSON);
            city = jsonObj.getJSONArray(TAG_RESULTS);

            for (int i = 0; i < city.length(); i++) {
                JSONObject c = city.getJSONObject(i);
                String city_name = c.getString(TAG_cityname);
                if (!source_city.contains(city_name)) source_city.add(city_name); // the round-trip tab may have filled the shared list already


            }


            // Rebinds the start field so that its suggestions include the new names.
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.my_list_item, source_city);
            mc_start_city.setAdapter(adapter);
            mc_start_city.setThreshold(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //for destination city list
    protected void Destinationcitylist() {
        try {
            // Parses the same way as showList, fills the shared destination list without
            // duplicates and rebinds the main destination field.
            JSONObject jsonObj = new JSONObject(myJSON);
            city = jsonObj.getJSONArray(TAG_RESULTS);

            for (int i = 0; i < city.length(); i++) {
                JSONObject c = city.getJSONObject(i);
                String city_name = c.getString(TAG_cityname);
                if (!destination_city.contains(city_name)) destination_city.add(city_name);

                // destination_city_new receives every name, duplicates included.
                destination_city_new.add(city_name);


            }


            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.my_list_item, destination_city);
            mc_dest_city.setAdapter(adapter);
            mc_dest_city.setThreshold(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails only when both dates are empty; a single missing date passes here and is caught by
     * getstartDate or getEndDate.
     */
    private boolean valTravelDate() { // validates travel date
        String sDate, eDate;

        sDate = ed_mc_sdate.getText().toString().trim();
        eDate = ed_mc_edate.getText().toString().trim();

        if (sDate.equals("") && eDate.equals("")) {
            ed_mc_sdate.setError("Please Select Start Date");
            ed_mc_edate.setError("Please Select End Date");
            Toast.makeText(getActivity(), "Please Select Start Date and End Date", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;

    }

    private boolean valPickTime() { // validates time
        String time;
        time = ed_mc_stime.getText().toString().trim();
        if (time.equals("")) {
            ed_mc_stime.setError("Please Select Time");
            Toast.makeText(getActivity(), "Please select Time", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Accepts the start city only if it is exactly one of the shared MainActivity names; otherwise
     * the field is cleared and flagged.
     */
    public Boolean checksourcecity() {
        if ((MainActivity.source_city.contains(mc_start_city.getText().toString()))) {

            return true;

        } else {
            mc_start_city.setError("please select Valid City");
            mc_start_city.setText("");

            return false;
        }
    }

    /**
     * Applies the same exact-match check to the main destination against
     * MainActivity.destination_city; added rows are not checked here.
     */
    public Boolean checkdestcity() {
        if ((MainActivity.destination_city.contains(mc_dest_city.getText().toString()))) {

            return true;

        } else {
            mc_dest_city.setError("please select Valid City");
            mc_dest_city.setText("");

            return false;
        }
    }

    public boolean getstartDate() {
        if (ed_mc_sdate.getText().toString().equals("")) {
            ed_mc_sdate.setError("Please select Start Date");
            Toast.makeText(getActivity(), "Please select Start Date", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public boolean getEndDate() {
        if (ed_mc_edate.getText().toString().equals("")) {
            ed_mc_edate.setError("Please select End Date");
            Toast.makeText(getActivity(), "Please select End Date", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Accepts an end date on or after the start date and then fills NumofDay through Calculateday;
     * an earlier end date is cleared with an error. As in setCheckdate, a parse failure is logged
     * and returns true.
     */
    public boolean checkendate() {
        SimpleDateFormat formatter;
        boolean valid = true;

        // A local that hides the userselecteddate field, which keeps the value setCheckdate gave
        // it.
        String userselecteddate = ed_mc_sdate.getText().toString();
        String Endate = ed_mc_edate.getText().toString();
        try {
            formatter = new SimpleDateFormat("dd-MM-yyyy");
            Date date1 = formatter.parse(userselecteddate);

            Log.i("UserSelected", "" + userselecteddate);

            Date date2 = formatter.parse(Endate);
            // Equal dates pass, so a trip that starts and ends on the same day is allowed.
            if (date1.compareTo(date2) <= 0) {

                ed_mc_edate.setText(Endate);
                Calculateday();
            } else {
                ed_mc_edate.setError("Date is not valid");
                Toast.makeText(getActivity(), "Please select valid date", Toast.LENGTH_LONG).show();
                ed_mc_edate.setText("");
                valid = false;

            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return valid;
    }

    /**
     * Stores the result of DateTimeUtils.countDays for the two chosen dates in NumofDay,
     * which is sent as "days".
     */
    public void Calculateday() {

        DateTimeUtils dateTimeUtils = new DateTimeUtils();
        // Uses the same day-month-year pattern the pickers write; a parse failure leaves NumofDay
        // unchanged.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        try {
            Log.i("Day", "Inside catch");
            String Testdate1 = ed_mc_sdate.getText().toString();
            String Testdate2 = ed_mc_edate.getText().toString();
            Log.i("Testdate1", Testdate1);
            Log.i("Testdate2", Testdate2);

            Date date1 = formatter.parse(Testdate1);
            Date date2 = formatter.parse(Testdate2);
            Log.i("checkdate", "" + date1);
            Log.i("check", "" + date2);

            NumofDay = String.valueOf(dateTimeUtils.countDays(date1, date2));


        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    //source city async
    class GetDataJSON extends AsyncTask<String, Void, String> {
        /**
         * Loads the start city list. It shows the "Loading cities" dialog, which Destinationjson
         * dismisses, or this task when the destination list is already loaded.
         */
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        String data = "";

        /**
         * Runs on the UI thread before the fetch, so the dialog is visible before the request
         * starts; it also prepares the body that doInBackground writes.
         */
        protected void onPreExecute() {


            Dialog1 = ProgressDialog.show(getActivity(), "Please wait",
                    "Loading cities... ", true);
            Dialog1.show();
            try {

                data += "&" + URLEncoder.encode("data", "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the whole response into the shared myJSON instead of returning it, and
         * onPostExecute parses it from there. Lines are joined with a space, which JSON parsing
         * treats as whitespace.
         */
        protected String doInBackground(String... urls) {

            BufferedReader reader = null;
            try {

                URL url = new URL(urls[0]);
                URLConnection conn = url.openConnection();
                // setDoOutput(true) makes an HTTP connection send a POST that carries data as its
                // body.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());
                wr.write(data);
                wr.flush();

                reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line + " ");
                }

                myJSON = sb.toString();
            } catch (Exception ex) {
                // Any failure is stored in Error so that onPostExecute skips parsing.
                this.Error = ex.getMessage();
            } finally {
                // Closing is attempted after success or failure; any error there, including a
                // reader that was never opened, is ignored.
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
            // The return value is unused; the data travels through myJSON.
            return null;
        }

        // after app executes
        protected void onPostExecute(String result) {
            Log.i("Content_mc_src", "" + myJSON);
            // Destinationjson dismisses the dialog when it runs; it does not run when the
            // destination list was already loaded.
            if (!MainActivity.destination_city.isEmpty()) {
                Dialog1.dismiss();
            }
            // A failed request leaves myJSON null or holding the other list.
            if (Error == null) {
                showList();
            }

        }
    }

    //destination city async
    class Destinationjson extends AsyncTask<String, Void, String> {
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        String data = "";

        /**
         * Prepares the same request body as GetDataJSON, but opens no dialog.
         */
        protected void onPreExecute() {

            try {

                data += "&" + URLEncoder.encode("data", "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Performs the same fetch as GetDataJSON and writes into the same myJSON field.
         */
        protected String doInBackground(String... urls) {

            BufferedReader reader = null;
            try {

                URL url = new URL(urls[0]);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());
                wr.write(data);
                wr.flush();

                reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response

                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line + " ");
                }

                // Overwrites whatever the source task stored; each onPostExecute parses myJSON as
                // it stands when that handler runs.
                myJSON = sb.toString();
            } catch (Exception ex) {
                this.Error = ex.getMessage();
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return null;
        }

        // after app executes
        protected void onPostExecute(String result) {
            // the loading dialog is only shown when the source list is loaded too
            if (Dialog1 != null) {
                Dialog1.dismiss();
            }
            Log.i("Content_mc_dest", "" + myJSON);
            // A failed request leaves myJSON null or holding the other list.
            if (Error == null) {
                Destinationcitylist();
            }

        }
    }


}
