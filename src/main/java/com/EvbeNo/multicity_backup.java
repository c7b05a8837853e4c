/*
 * Builds a multi-city trip search form as a support Fragment: a start city, a first destination,
 * start and end dates, a start time, and destination rows the user appends one below another.
 * onCreateView loads the source and destination city lists through two AsyncTasks, attaches
 * validation to each field, and resets the static row state in navigableMap and count. The static
 * add_new reaches the form's views through static fields, which each onCreateView points at its
 * freshly inflated views. Picked row cities go into navigableMap keyed by view id; the search
 * button joins its values in key order, and SendMulticity sends them on a worker thread and then
 * opens the search screen.
 */
package com.EvbeNo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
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
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class multicity_backup extends Fragment {

    /**
     * cd supplies the API key, base URL and local IP address read in onCreateView; the key and IP
     * go into the destination-list URL and the search URL built in SendMulticity.
     */
    ConnectionDetector cd;
    String APIKEY, Url, Multidest;
    String IPaddress;

    /**
     * Day count as text, written by Calculateday once both date fields parse; it stays null until
     * then, and the search button copies it into no_days as "null" in that case.
     */
    String NumofDay;

    /**
     * Static so that the static add_new and its row listeners can compare a row's pick with the
     * first destination; each onCreateView points these at the newly inflated views.
     */
    public static AutoCompleteTextView mc_start_city;
    public static AutoCompleteTextView mc_dest_city;


    TextView ed_mc_sdate, ed_mc_edate, ed_mc_stime;
    Button btn_mc_search;

    /**
     * Static so that a row's close handler can show it again when no row is left; the click
     * handler hides it once the first row has been added.
     */
    public static Button btn_mc_add_city;

    public static String city_source, city_dest, dest_city, start_city;
    String result_veh = null;
    String result = null;
    /**
     * travel_start_date and travel_end_date hold the picker text in day-month-year form without
     * zero padding, for example day 5 of March becomes 5-3-year; the dd-MM-yyyy parser in
     * SendMulticity reads single digits as well.
     */
    public static String start_date, end_date, start_time, travel_start_date, travel_end_date, travel_start_time;


    /**
     * Both city-list responses are read as an object whose "result" array holds one object per
     * city with an id and a name field.
     */
    private static final String TAG_RESULTS = "result";
    private static final String City_ID = "cityId";
    private static final String City_Name = "ctname";
    private static final String TAG_cityname = "ctname";


    public static String no_days;
    public static String uri, uri_veh_sr;

    int mYear, mMonth, mDay, mHour, mMinute;
    public static String myJSON, myJSON_veh, myJSON_dest;


    String formatedString;

    ProgressDialog pd;

    /**
     * Backs the start-city adapter set in onCreateView; showList later installs a new adapter over
     * source_city in its place.
     */
    ArrayList<String> source_city_list = new ArrayList<String>();


    /**
     * Sent to the server under the parameter name tripTypeOption and passed on as the tripRoot
     * extra.
     */
    String triproot = "3"; // 3 for multicity

    /**
     * Sent under the parameter name travelTypeOption and passed on as the triptype extra, so the
     * two names are crossed relative to the fields.
     */
    String tripTypeOption = "1";


    List<AutoCompleteTextView> allMultiicty = new ArrayList<AutoCompleteTextView>();
    /**
     * source_city and destination_city are only appended to, by showList and Destinationcitylist,
     * and are not cleared before a refill.
     */
    List<String> source_city = new ArrayList<String>();
    List<String> destination_city = new ArrayList<String>();

    JSONArray city = null;


    /**
     * Shown by GetDataJSON before the source-list request and dismissed by Destinationjson when
     * the destination list arrives, so one dialog covers both loads.
     */
    ProgressDialog Dialog1 = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and its container attaches
        // it.
        final View new_view = inflater.inflate(R.layout.multicityfragment_new, container, false);

        cd = new ConnectionDetector(getActivity());
        APIKEY = cd.getAPIKEY();
        Url = cd.geturl();
        IPaddress = cd.getLocalIpAddress();


        mc_start_city = (AutoCompleteTextView) new_view.findViewById(R.id.multisource);
        mc_dest_city = (AutoCompleteTextView) new_view.findViewById(R.id.multidestination);
        ed_mc_sdate = (TextView) new_view.findViewById(R.id.MCSDate);
        ed_mc_edate = (TextView) new_view.findViewById(R.id.MCEDate);
        ed_mc_stime = (TextView) new_view.findViewById(R.id.MCSTime);
        btn_mc_add_city = (Button) new_view.findViewById(R.id.add);
        btn_mc_search = (Button) new_view.findViewById(R.id.search1);


        pd = new ProgressDialog(getActivity());

        // Stored in the static context so that add_new's row watchers can build adapters without a
        // fragment reference.
        context = getActivity();

        ArrayAdapter<String> adapter_source_city = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, source_city_list);
        mc_start_city.setAdapter(adapter_source_city);
        // A threshold of 3 means suggestions appear only after three typed characters; showList
        // later lowers it to 2.
        mc_start_city.setThreshold(3);


        // Kept in the static adapter_dest_city so every row added by add_new starts with the same
        // destination list as this field.
        adapter_dest_city = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, dest_city_list);
        mc_dest_city.setAdapter(adapter_dest_city);
        mc_dest_city.setThreshold(3);


        mc_start_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Selected", "Selected");

                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });

        mc_dest_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Selected", "Selected");

                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });


        // The source-list URL carries no query parameters, while the destination-list URL carries
        // the key, IP and fixed user values in its query string.
        String Sourcecityurl = Url + "/getsourcecity";
        String Destinationcityurl = Url + "/destinationCity/?&ApiKey=" + APIKEY + "&UserIPAddress=" + IPaddress + "&UserID=1212&UserAgent=Android&responsetype=2";

        // execute runs GetDataJSON's onPreExecute at once on the main thread, so Dialog1 exists
        // before Destinationjson can reach its onPostExecute and dismiss it.
        new GetDataJSON().execute(Sourcecityurl);
        new Destinationjson().execute(Destinationcityurl);


        mc_start_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each edit stores the trimmed start city in the static os_s_city.
                os_s_city = mc_start_city.getText().toString().trim();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mc_dest_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Each edit stores the trimmed first destination in the static os_dest_city; the
                // row watchers in add_new write the same field.
                os_dest_city = mc_dest_city.getText().toString().trim();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mc_start_city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On losing focus the text must equal one adapter item exactly, case included,
                // found by a linear scan; otherwise the field is cleared and flagged, so an
                // adapter that has not loaded yet rejects any text.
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
                    mc_start_city.setError("Select City from Popup");
                }

            }
        });

        mc_dest_city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Same exact-match rule as the start field, applied against whichever adapter the
                // destination field currently holds.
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
                    mc_dest_city.setError("Select City from Popup");
                }
            }
        });


        // An AutoCompleteTextView keeps a single item-click listener, so this one replaces the
        // keyboard-only listener set above; it also rejects a start city equal to the first
        // destination, compared after trimming.
        mc_start_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                if (mc_start_city.getText().toString().trim().equals(mc_dest_city.getText().toString().trim())) {
                    mc_start_city.setText("");
                    mc_start_city.setError("Same City Not Allowed");
                } else {
                    mc_start_city.setError(null);
                }
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(mc_start_city.getWindowToken(), 0);
            }
        });

        mc_dest_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                // Rejects a first destination equal to the start city by clearing it; the keyboard
                // is hidden in both cases.
                if (mc_dest_city.getText().toString().trim().equals(mc_start_city.getText().toString().trim())) {
                    mc_dest_city.setText("");
                    mc_dest_city.setError("Same City Not Allowed");
                }
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(mc_dest_city.getWindowToken(), 0);
            }
        });


        ed_mc_sdate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any change to the start date text, including the clearing after an invalid pick,
                // drops the chosen time, because validate_start_time judged that time against the
                // earlier start date.
                ed_mc_stime.setText("");
                ed_mc_stime.setError("Start date reseted");

            }
        });


        ed_mc_sdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Get Current Date
                c_start = Calendar.getInstance();

                // The picker opens on today's date, taken from a fresh c_start on each click.
                mYear = c_start.get(Calendar.YEAR);
                mMonth = c_start.get(Calendar.MONTH);
                mDay = c_start.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based, so one is added before validation and
                                // display; for example March arrives as 2 and is checked and shown
                                // as 3.
                                if (validate_start_date(dayOfMonth, monthOfYear + 1, year)) {
                                    start_date_day = dayOfMonth;
                                    start_date_month = monthOfYear + 1;
                                    start_date_year = year;

                                    ed_mc_sdate.setError(null);
                                    ed_mc_sdate.setText(dayOfMonth + "-"
                                            + (monthOfYear + 1) + "-" + year);


                                    // Only the date fields of c_start change; its time of day
                                    // stays at the moment of the click, and the time picker later
                                    // clones this calendar and overwrites hour and minute.
                                    c_start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    c_start.set(Calendar.MONTH, monthOfYear);
                                    c_start.set(Calendar.YEAR, year);

                                    travel_start_date = ed_mc_sdate.getText().toString().trim();

                                    // If the end date is still empty, the parse in Calculateday
                                    // fails and NumofDay keeps its previous value.
                                    Calculateday();

                                } else {
                                    ed_mc_sdate.setText("");
                                    ed_mc_sdate.setError("Invalid Date");

                                }
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });


        ed_mc_edate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Get Current Date
                c_end = Calendar.getInstance();
                // c_end only seeds the picker with today's date; the chosen end date is kept in
                // the end_date_* fields and the field text.
                mYear = c_end.get(Calendar.YEAR);
                mMonth = c_end.get(Calendar.MONTH);
                mDay = c_end.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {


                                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                // v is the clicked end-date field, whose window token is used to
                                // hide the keyboard.
                                in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);


                                // The text is set before checkendate because checkendate reads the
                                // date back from this field; there is no check against today here,
                                // only against the start date.
                                ed_mc_edate.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                                end_date_day = dayOfMonth;
                                end_date_month = monthOfYear + 1;
                                end_date_year = year;
                                // When checkendate clears an end date earlier than the start,
                                // travel_end_date below becomes an empty string.
                                checkendate();
                                // SendMulticity parses travel_end_date, not the field.
                                travel_end_date = ed_mc_edate.getText().toString().trim();
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();


            }
        });


        ed_mc_stime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening the time picker removes the start-date error flag.
                ed_mc_sdate.setError(null);

                // mHour and mMinute are not assigned anywhere in this class, so the picker opens
                // at their default 0, in 12-hour mode since the last argument is false.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                // A time is accepted only when both dates are filled, because it
                                // is checked against c_start and both dates are needed for the
                                // search.
                                if (ed_mc_sdate.getText().toString().equals("")) {
                                    ed_mc_stime.setText("");
                                    ed_mc_stime.setError("Please select start date");
                                } else if (ed_mc_edate.getText().toString().equals("")) {
                                    ed_mc_stime.setText("");
                                    ed_mc_stime.setError("Please select end date");
                                } else {


                                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                    in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                                    String strHrsToShow;
                                    String am_pm = "";
                                    // datetime holds the start date with the chosen hour and minute.
                                    Calendar datetime = (Calendar) c_start.clone();
                                    datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    datetime.set(Calendar.MINUTE, minute);

                                    // Calendar.HOUR runs from 0 to 11, so hour 0 is shown as 12;
                                    // for example hourOfDay 0 with minute 5 gives "12:05 AM" and
                                    // 13 with 30 gives "1:30 PM".
                                    if (datetime.get(Calendar.AM_PM) == Calendar.AM)
                                        am_pm = "AM";
                                    else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
                                        am_pm = "PM";

                                    if (datetime.get(Calendar.HOUR) == 0) {
                                        strHrsToShow = "12";
                                    } else {
                                        strHrsToShow = datetime.get(Calendar.HOUR) + "";
                                    }

                                    Log.i("Log", "time:" + strHrsToShow + ":" + datetime.get(Calendar.MINUTE) + " " + am_pm);
                                    Log.i("Log", "time_new:" + datetime.getTime());

                                    // The time must lie more than four hours ahead when the start
                                    // date is near; otherwise the field is cleared and flagged.
                                    if (validate_start_time(datetime)) {
                                        String min;
                                        // Minutes below 10 get a leading zero, so minute 5 shows
                                        // as "05".
                                        if (datetime.get(Calendar.MINUTE) < 10)
                                            min = "0" + datetime.get(Calendar.MINUTE);
                                        else
                                            min = "" + datetime.get(Calendar.MINUTE);

                                        ed_mc_stime.setError(null);
                                        ed_mc_stime.setText(strHrsToShow + ":" + min + " " + am_pm);
                                        // travel_start_time mirrors the field text; SendMulticity
                                        // reads the field itself for the pickup time.
                                        travel_start_time = strHrsToShow + ":" + min + " " + am_pm;
                                        Log.i("Log", "travel start time" + travel_start_time);
                                    } else {
                                        ed_mc_stime.setText("");
                                        ed_mc_stime.setError("Invalid Time");
                                    }
                                }
                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();
            }
        });


        btn_mc_add_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the start city and first destination must be filled before the first row
                // appears; each empty one is flagged on its own.
                if (mc_start_city.getText().toString().trim().equals("") || mc_dest_city.getText().toString().trim().equals("")){

                    if(mc_start_city.getText().toString().trim().equals(""))
                        mc_start_city.setError("Please Enter City");

                    if(mc_dest_city.getText().toString().trim().equals(""))
                    mc_dest_city.setError("Please Enter City");



                }else {
                        // add_new appends the first destination row; the main add button is hidden
                        // so that further rows come only from each row's own add button.
                        add_new(context);
                        btn_mc_add_city.setVisibility(View.GONE);
                }
            }
        });


        // navigableMap and count are static and outlive a fragment instance, so they are reset
        // here for the new form.
        navigableMap.clear();

        count = 1;


        btn_mc_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ArrayList<String> dest_city_list_req = new ArrayList<String>();
                // The list is built fresh on each click from navigableMap.
                dest_city_list_req.clear();



                // iterate over the keys
                for (Integer key : navigableMap.keySet()) {
                    System.out.println("key : "+key);
                    System.out.println("value : "+navigableMap.get(key));

                    // Values come out in ascending key order: 102 for the first destination, then
                    // rows in the order add_new created them.
                    dest_city_list_req.add(navigableMap.get(key));
                    Log.i("list_dest ", dest_city_list_req.toString());

                }

                // toString gives "[A, B C]". Removing the brackets and the space after each comma
                // leaves "A,B C", so spaces inside a city name stay.
                formatedString= dest_city_list_req.toString().replace("[", "").replace("]", "").replace(", ", ",").trim();

                Log.i("formatedString", formatedString);



                Log.i("Log msg6", dest_city_list_req.toString());
                // The form values are copied into static fields on the main thread before the
                // worker thread starts.
                start_date = ed_mc_sdate.getText().toString().trim();
                end_date = ed_mc_edate.getText().toString().trim();
                start_time = ed_mc_stime.getText().toString().trim();
                start_city = mc_start_city.getText().toString().trim();
                dest_city = formatedString;
                // NumofDay is a String, so a day count never computed becomes "null" here.
                no_days = NumofDay +"";


                // The request starts only when validate_all_empty finds all five fields filled; it
                // flags each empty one.
                if (validate_all_empty()){
                    // The request runs off the main thread, where Android does not allow network
                    // access.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SendMulticity();
                        }
                    }).start();
                }
                else {
                    Log.i("log", "some fields are empty");
                }

            }
        });

        return new_view;

    }


    /**
     * Set by the end-date picker and read by validate_start_date; they stay zero until an end date
     * is picked, but are only read while the end field is non-empty.
     */
    static int end_date_day, end_date_month, end_date_year;
    Calendar c_start, c_end;
    /**
     * Set by a valid start pick and read by validate_end_date.
     */
    static int start_date_day, start_date_month, start_date_year;

    /**
     * Returns false for a start date before today or after the stored end date; either case makes
     * the picker clear and flag the field.
     */
    boolean validate_start_date(int day, int month, int year) {
        boolean valid = true;

        Calendar c = Calendar.getInstance();

        Log.i("Log", "current date" + c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR));

        // compare as yyyymmdd so that a later month with a smaller day still counts as later
        int selected = year * 10000 + month * 100 + day;
        // For example, in the same year a pick of 2 March gives month*100+day = 302, which is not
        // below 228 for 28 February, whereas comparing days alone would put 2 below 28.
        int today = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);

        if (selected < today) {

            valid = false;
        }

            // Compared with the stored end date as yyyymmdd, like today above.
            if (!ed_mc_edate.getText().toString().trim().equals("")){
            if (selected > end_date_year * 10000 + end_date_month * 100 + end_date_day) {

                valid = false;
            }
        }

        return valid;
    }

    /**
     * Each part is compared on its own, so the result is false as soon as the day, the month or
     * the year is below the stored start's value.
     */
    boolean validate_end_date(int day, int month, int year) {


        boolean valid = true;


        if (day < start_date_day || (month) < (start_date_month) || year < start_date_year) {

            valid = false;
        }
        return valid;
    }

    /**
     * Returns true unless the chosen time, on the start date, is not after now plus four hours.
     */
    boolean validate_start_time(Calendar datetime) {

        boolean valid = true;
        // The formatter only produces the logged text; the decision below compares calendars.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");


        // earliest allowed pickup is four hours from now
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Adding four hours can cross midnight, so cal may fall on the next day, which widens the
        // date test below.
        cal.add(Calendar.HOUR_OF_DAY, 4);
        cal.getTime();

        String time_am_pm_new = dateFormat.format(cal.getTime());
        Log.i("Log", "latest new time" + time_am_pm_new);


        // A start date up to the day of now plus four hours gets the time check (from 20:00 on,
        // that is today and the next day). Any later start date accepts any time.
        if (c_start.get(Calendar.YEAR) * 10000 + c_start.get(Calendar.MONTH) * 100 + c_start.get(Calendar.DAY_OF_MONTH)
                <= cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH)) {

            Log.i("Log", "start date is today");

            // after is strict, so a time exactly four hours from now is rejected.
            if (!datetime.after(cal)) {
                valid = false;
            }

        } else {

            Log.i("Log", "start date is another day");

        }
        return valid;
    }


    /**
     * Parses myJSON into source_city_list, clearing it first so that a second call does not
     * duplicate names; a parse error stops the loop and leaves the names read so far.
     */
    public void show_source_city_list() {

        try {

            Log.i("json", "json");
            Log.i("json", myJSON);
            Log.i("result8", myJSON.toString());

            JSONObject object = new JSONObject(myJSON);
            Log.i("object", object + "");

            JSONArray json = object.getJSONArray(TAG_RESULTS);
            Log.i("result9", json + "");

            // Cleared only after the array has been found, so a response without "result" leaves
            // the old list intact.
            source_city_list.clear();

            for (int i = 0; i < json.length(); i++) {

                JSONObject jsonObject = json.getJSONObject(i);
                String city_id = jsonObject.getString(City_ID);
                Log.i("city_id", city_id);
                String city_name = jsonObject.getString(City_Name);
                Log.i("city_name", city_name);

                source_city_list.add(city_name);

            }

            Log.e("pass 1", "connection success ");

        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
        }
    }

    /**
     * Static so that GetData_dest_city can call it; it parses myJSON_dest into dest_city_list the
     * same way as the source list.
     */
    public static void show_dest_city_list() {

        try {

            Log.i("json", "json");
            Log.i("json", myJSON_dest);
            Log.i("result8", myJSON_dest.toString());

            JSONObject object = new JSONObject(myJSON_dest);
            Log.i("object", object + "");

            JSONArray json = object.getJSONArray(TAG_RESULTS);
            Log.i("result9", json + "");

            dest_city_list.clear();

            for (int i = 0; i < json.length(); i++) {

                JSONObject jsonObject = json.getJSONObject(i);
                String city_id = jsonObject.getString(City_ID);
                Log.i("city_id", city_id);
                String city_name = jsonObject.getString(City_Name);
                Log.i("city_name", city_name);

                dest_city_list.add(city_name);

            }

            Log.e("pass 1", "connection success ");

        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
        }
    }


    /**
     * context and adapter_dest_city are set by onCreateView and used by add_new, which has no
     * fragment instance.
     */
    public static Activity context;
    public static ArrayAdapter<String> adapter_dest_city;

    /**
     * Appends one destination row to linearLayoutForm_new in the given activity and attaches its
     * listeners; each row's own add button calls this again for the next row.
     */
    public static void add_new(final Activity activity) {
        Log.i("count: ", MulticityFragment.count + "");
        // No row is added once MulticityFragment.count reaches 10.
        if (MulticityFragment.count < 10) {
            final LinearLayout linearLayoutForm = (LinearLayout) activity.findViewById(R.id.linearLayoutForm_new);
            // Inflated without a parent, so the layout params are set by hand: full width, height
            // of the content.
            final LinearLayout newView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.row_new, null);
            newView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final AutoCompleteTextView actv_dest_city_new = (AutoCompleteTextView) newView.findViewById(R.id.Copydestiantion);
            LinearLayout ll_close_btn = (LinearLayout) newView.findViewById(R.id.ll_close_city);
            final Button add_new_city_tv = (Button) newView.findViewById(R.id.add_city_add);


            if (MulticityFragment.count == 1)
                index_view = linearLayoutForm.indexOfChild(newView);

            // each added row gets an increasing id, which orders it in navigableMap
            actv_dest_city_new.setId(id++);
            Log.i("actv id", actv_dest_city_new.getId() + "");

            // A threshold of 2 applies until the first edit, when the watcher swaps in a new
            // adapter with threshold 3.
            actv_dest_city_new.setAdapter(adapter_dest_city);
            actv_dest_city_new.setThreshold(2);

            actv_dest_city_new.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // An emptied row is flagged at once instead of waiting for focus loss.
                    if (actv_dest_city_new.getText().toString().trim().equals("")) {
                        actv_dest_city_new.setError("City Required!");
                    } else {

                        // Each non-empty edit installs a new adapter over destination_city_new,
                        // the static list that Destinationcitylist fills.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, destination_city_new);
                        actv_dest_city_new.setAdapter(adapter);
                        actv_dest_city_new.setThreshold(3);

                        os_dest_city = actv_dest_city_new.getText().toString().trim();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            actv_dest_city_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

                    Log.i("child_no", linearLayoutForm.getChildCount() + "");
                    Log.i("child_no", "cond 1: " + (linearLayoutForm.getChildCount() == 1));
                    Log.i("child_no", "cond 2: " + (actv_dest_city_new.getText().toString().trim().equals(mc_dest_city.getText().toString().trim())));

                    // With only this row on the form, a pick equal to the first destination is
                    // cleared and flagged, since it would repeat the stop right before it.
                    if ((linearLayoutForm.getChildCount() == 1) && (actv_dest_city_new.getText().toString().trim().equals(mc_dest_city.getText().toString().trim()))) {
                        actv_dest_city_new.setError("Same City Not Allowed");
                        actv_dest_city_new.setText("");
                    } else {


                        // The first accepted pick also stores the first destination under 102, so
                        // after it the map holds, for example, {102=A, 103=B}.
                        if (navigableMap.isEmpty()) {
                            // 102 keeps the first destination ahead of the added rows
                            navigableMap.put(102, mc_dest_city.getText().toString());
                            navigableMap.put(actv_dest_city_new.getId(), actv_dest_city_new.getText().toString());

                            Log.i("navigablemap", navigableMap.toString());

                        } else {

                            int id_new = actv_dest_city_new.getId();

                            String current_city = actv_dest_city_new.getText().toString();


                            // lowerEntry gives the stop before this row and higherEntry the stop
                            // after it; with {102=A, 103=B, 104=C}, row 103 picking A or C is
                            // rejected while D is stored.
                            Map.Entry<Integer, String> pre_city_entry = navigableMap.lowerEntry(id_new);
                            String pre_city = pre_city_entry.getValue().toString();


                            Log.i("c_city", current_city);
                            Log.i("p_city", pre_city);


                            Map.Entry<Integer, String> next_city_entry = navigableMap.higherEntry(id_new);


                            // A city equal to the stop before or after this row is rejected;
                            // any other pick is stored.
                            if (current_city.equals(pre_city) || (next_city_entry != null && current_city.equals(next_city_entry.getValue().toString()))) {

                                if (current_city.equals(pre_city)) {

                                    // A rejected pick leaves the map with this row's earlier
                                    // value, if it had one.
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
                                // put on an existing key replaces the row's earlier city, so a
                                // changed pick keeps its place in the order.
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
                    // Same exact-match rule as the main fields, against the row's current adapter.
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
                        // setText fires the row's text watcher, which sets "City Required!", and
                        // the next line then replaces that message.
                        actv_dest_city_new.setText("");
                        actv_dest_city_new.setError("Select City from Popup");
                    }
                }
            });


            add_new_city_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout layout = (LinearLayout) activity.findViewById(R.id.linearLayoutForm_new);

                    Boolean check_empty = false;

                    // Only a completely empty row blocks the next one; text that is merely spaces
                    // passes.
                    if (actv_dest_city_new.getText().toString().length() == 0) {
                        actv_dest_city_new.setError("City Required!");

                        check_empty = true;
                    }

                    if (!check_empty) {
                        // count is raised before the limit test, so with count at 9 it becomes 10
                        // and the toast shows instead of a new row; later clicks keep count at 10
                        // or above and keep showing the toast.
                        int current_count = count++;

                        Log.i("count: ", current_count + "");

                        if (count >= 10) {
                            Toast.makeText(activity, "City Limit Exceeded", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the newest row shows its add button, so hiding it here keeps
                            // that rule when the next row appears.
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

                    // current_count is the count before this row closes. The only row was added by
                    // the main add button, which does not count it.
                    int current_count = count;
                    // count drops only when other rows remain.
                    if (linearLayoutForm.getChildCount() > 1) {
                        count--;
                    }

                    Log.i("count: ", current_count + "");

                    String rem_city = actv_dest_city_new.getText().toString().trim();
                    String upper_city;
                    String lower_city;
                    // Keys grow down the form, so the lower key is the stop above this row and the
                    // higher key the stop below it.
                    Map.Entry<Integer, String> upper_city_entry = navigableMap.lowerEntry(actv_dest_city_new.getId()); // upper city value

                    Map.Entry<Integer, String> lower_city_entry = navigableMap.higherEntry(actv_dest_city_new.getId()); // lower city value


                    // A missing neighbour leaves its name empty; only two present neighbours are
                    // compared below.
                    upper_city = "";
                    lower_city = "";

                    int upper_city_id = 0;
                    int lower_city_id = 0;


                    if (upper_city_entry != null) {
                        upper_city = upper_city_entry.getValue().toString();
                        upper_city_id = upper_city_entry.getKey();

                    }
                    if (lower_city_entry != null) {
                        lower_city = lower_city_entry.getValue().toString();
                        lower_city_id = lower_city_entry.getKey();
                    } else if (linearLayoutForm.getChildCount() == 1)
                        btn_mc_add_city.setVisibility(View.VISIBLE);


                    // Closing a row whose neighbours hold the same city would leave that city
                    // twice in a row; for example {102=A, 103=B, 104=A} while closing 103.
                    if (upper_city_entry != null && lower_city_entry != null && upper_city.equals(lower_city)) {

                        int index_view = linearLayoutForm.indexOfChild(newView);


                        // With exactly three entries, the last row is kept but cleared, flagged and
                        // dropped from the map, and only this row is removed.
                        if(navigableMap.size() == 3)
                        {

                            // In that example the map has three entries, so row 104 is looked up
                            // by its id, cleared and dropped, and the map ends as {102=A}.
                            AutoCompleteTextView actv_uc = (AutoCompleteTextView) linearLayoutForm.findViewById(navigableMap.lastKey());

                            actv_uc.setText("");
                            actv_uc.setError("Same city not allowed");
                            navigableMap.remove(navigableMap.lastKey());

                            linearLayoutForm.removeView(newView);
                            city_list.remove(rem_city);
                            navigableMap.remove(actv_dest_city_new.getId());
                        }
                        else {
                            // With more entries, the row just below is removed along with this
                            // one; with {102=A, 103=B, 104=A, 105=C}, closing 103 removes 103 and
                            // 104 and leaves {102=A, 105=C}.
                            linearLayoutForm.removeViewAt(index_view + 1);

                            city_list.remove(lower_city);
                            navigableMap.remove(lower_city_id);


                            linearLayoutForm.removeView(newView);
                            city_list.remove(rem_city);
                            navigableMap.remove(actv_dest_city_new.getId());


                            if ((linearLayoutForm.getChildCount() == 0)) {

                                btn_mc_add_city.setVisibility(View.VISIBLE);
                            }
                        }


                        // Checks whether the stop above this row is now the last one in the map.
                        Boolean upper_last_entry_status = navigableMap.lastEntry().getKey() == upper_city_id;

                        if (upper_last_entry_status) {

                            index_view = linearLayoutForm.indexOfChild(newView);

                            if (((index_view == linearLayoutForm.getChildCount() - 1) && index_view > 0)) {
                                ((Button) linearLayoutForm.getChildAt(index_view - 1).findViewById(R.id.add_city_add)).setVisibility(View.VISIBLE);
                            } else if (index_view == 0 && linearLayoutForm.getChildCount() <= 1) {

                                btn_mc_add_city.setVisibility(View.VISIBLE);
                            }

                        } else {

                            linearLayoutForm.removeView(newView);
                            city_list.remove(rem_city);
                            navigableMap.remove(actv_dest_city_new.getId());

                        }
                    }


                    // These removals run on every close; after the branch above has already
                    // removed the row, removeView and remove find nothing and change nothing.
                    linearLayoutForm.removeView(newView);
                    city_list.remove(rem_city);
                    navigableMap.remove(actv_dest_city_new.getId());
                    // The row that is now the newest shows the add button again.
                    if (linearLayoutForm.getChildCount() > 0) {
                        linearLayoutForm.getChildAt(linearLayoutForm.getChildCount() - 1).findViewById(R.id.add_city_add).setVisibility(View.VISIBLE);
                    }

                }
            });

            // The row goes at the end of the form, so form order follows creation order and the
            // rising ids.
            linearLayoutForm.addView(newView);
        }
    }


    /**
     * Static like navigableMap; onCreateView sets it to 1 and each row's add and close handlers
     * move it.
     */
    public static int count;//count for multicity addcity layout

    static int index_view = 0;

    /**
     * Checks every field without stopping at the first empty one, so all empty fields are flagged
     * at once.
     */
    boolean validate_all_empty() {
        boolean valid = true;
        int status1 = 1, status2 = 1, status3 = 1, status4 = 1, status5 = 1;

        if ((mc_start_city.getText().toString().trim().equals(""))) {
            mc_start_city.setError("Start date is empty");
            status1 = 0;
        }
        if ((mc_dest_city.getText().toString().trim().equals(""))) {
            mc_dest_city.setError("Start date is empty");
            status2 = 0;
        }
        if ((ed_mc_sdate.getText().toString().trim().equals(""))) {
            ed_mc_sdate.setError("Start date is empty");
            status3 = 0;
        }
        if ((ed_mc_edate.getText().toString().trim().equals(""))) {
            ed_mc_edate.setError("Start date is empty");
            status4 = 0;
        }
        if ((ed_mc_stime.getText().toString().trim().equals(""))) {
            ed_mc_stime.setError("Start date is empty");
            status5 = 0;
        }

        if (status1 == 1 && status2 == 1 && status3 == 1 && status4 == 1 && status5 == 1) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }


    /**
     * Runs on the worker thread started by the search button; it reads the fields' text there and
     * switches to the main thread only to dismiss pd.
     */
    public void SendMulticity() {

        String sourcecity, responsetype, pickuptime, multi_dest, traveldate, enddate;

        sourcecity = mc_start_city.getText().toString();
        multi_dest = mc_dest_city.getText().toString();
        traveldate = ed_mc_sdate.getText().toString();
        enddate = ed_mc_edate.getText().toString();
        pickuptime = ed_mc_stime.getText().toString();

        HttpClient httpclient;

        HashMap<String, String> params = new HashMap<String, String>();
        ArrayList<String> mcity1 = new ArrayList<String>();

        responsetype = "2";

        // If parsing fails, a date keeps the current time, so two failed parses give a difference
        // near zero and a day count of 1.
        Date start_date = new Date();
        Date end_date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        try {
            start_date = formatter.parse(travel_start_date);
            end_date = formatter.parse(travel_end_date);
        } catch (Exception E) {
        }
        long diff = end_date.getTime() - start_date.getTime();
        System.out.println("Days: " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
        // The count includes both ends: dates two days apart give 2 + 1 = 3.
        int days = (int) (diff / (1000 * 60 * 60 * 24)) + 1;


        String result1 = "";

        int cityCount = city_list.size();

        for (int i = 0; i < cityCount; i++) {
            String multi = city_list.get(i);
            Log.i("multi", multi);
            result1 = result1 + "," + multi;
        }

        // result1 starts with a comma, so the first split element is empty and is skipped; for
        // example ["A", "B"] gives ",A,B" and fin becomes "A,B".
        String[] splitted = result1.split(",");
        StringBuffer fin = new StringBuffer();
        for (int i = 0; i <= splitted.length - 1; i++) {
            String retrieveData = splitted[i];
            if (retrieveData.trim().length() > 0) {
                if (i != 0) {
                    fin.append(",");
                }
                fin.append(retrieveData);
            }
        }

        StringBuilder sb = new StringBuilder();
        for (String value : mcity1) {
            sb.append(value);
        }
        String mcityString = "," + sb.toString();


        try {
            httpclient = new DefaultHttpClient();

            String Transurl = Url + "/vehiclesearchresultapp/?";


            // appendQueryParameter encodes each value, so spaces and commas in city names and the
            // time reach the server intact; the destinations come from formatedString, not from
            // the destination field.
            String uri = Uri.parse(Transurl)
                    .buildUpon()
                    .appendQueryParameter("tripTypeOption", triproot)
                    .appendQueryParameter("sourceCity", sourcecity)
                    .appendQueryParameter("destinationCity", formatedString)
                    .appendQueryParameter("travelDate", traveldate)
                    .appendQueryParameter("travelEnddate", enddate)
                    .appendQueryParameter("days", String.valueOf(days))
                    .appendQueryParameter("pTime", pickuptime)
                    .appendQueryParameter("travelTypeOption", tripTypeOption)
                    .appendQueryParameter("responsetype", responsetype)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("UserID", "123")
                    .appendQueryParameter("UserIPAddress", IPaddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .build().toString();

            Log.i("local", "" + uri);

            // The parameters travel in the query string and the POST carries no body.
            HttpPost httppost = new HttpPost(uri);

            Log.i("Httppost", "" + httppost);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler throws for a status of 300 or above. That skips the dismiss and
            // the navigation below, and the catch tells the user.
            final String response = httpclient.execute(httppost, responseHandler);

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    pd.dismiss();
                }
            });


            Intent In = new Intent(getActivity(), search.class);
            In.putExtra("triptype", tripTypeOption);
            In.putExtra("tripRoot", triproot);
            In.putExtra("pickCityName", sourcecity);
            In.putExtra("destinationCity", formatedString);
            In.putExtra("day", String.valueOf(days));
            In.putExtra("travelDate", traveldate);
            In.putExtra("enddate", enddate);
            In.putExtra("Time", pickuptime);
            In.putExtra("search", "M");
            In.putExtra("JsonResponse", response);
            // The extras repeat the request parameters and add the raw response for the search
            // screen to read.
            startActivity(In);


            Log.i("response", "" + response);


            Log.e("pass 1", "connection success ");


        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            // getActivity() is null once the fragment is detached; then there is nothing to tell.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


    /**
     * Appends the names from myJSON to source_city and installs a new start-city adapter over it
     * with a threshold of 2.
     */
    protected void showList() {
        try {
            city = new JSONObject(myJSON).getJSONArray(TAG_RESULTS);

            for (int i = 0; i < city.length(); i++) {

                JSONObject c = city.getJSONObject(i);

                String city_name = c.getString(City_Name);

                source_city.add(city_name);

            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, source_city);
            mc_start_city.setAdapter(adapter);
            mc_start_city.setThreshold(2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Loads the source-city list from the URL given to execute into the static myJSON and then
     * calls showList.
     */
    class GetDataJSON extends AsyncTask<String, Void, String> {


        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        String data = "";

        protected void onPreExecute() {

            // Start Progress Dialog (Message)
            Dialog1 = ProgressDialog.show(getActivity(), "", "Please wait... ", true);
            Dialog1.show();


            try {
                // Set Request parameter
                data += "&" + URLEncoder.encode("data", "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        // Call after onPreExecute method
        protected String doInBackground(String... urls) {
            BufferedReader reader;
            try {
                reader = null;

                try {
                    URL url = new URL(urls[0]);
                    URLConnection conn = url.openConnection();
                    // setDoOutput makes the URLConnection send the body; for HTTP that turns the
                    // request into a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    // Get the server response

                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line + " ");
                    }

                    // The result goes into the static myJSON, and doInBackground returns null, so
                    // onPostExecute ignores its argument.
                    myJSON = sb.toString();


                } catch (Exception ex) {
                    Error = ex.getMessage();
                } finally {
                    try {
                        // If the connection fails before reader is assigned, close throws on null
                        // and the empty catch absorbs it.
                        reader.close();
                    } catch (Exception ex) {
                    }
                }

            } catch (Exception ex) {
                Error = ex.getMessage();
            }
            return null;
        }

        protected void onPostExecute(String content) {

            Log.i("Content_mc_src", myJSON + "");
            // A failed request leaves myJSON null or holding the other list.
            if (Error == null) {
                showList();
            }


        }
    }


    /**
     * Appends the names from myJSON to destination_city and destination_city_new and installs a
     * new first-destination adapter over destination_city.
     */
    protected void Destinationcitylist() {

        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            // Getting JSON Array node

            city = jsonObj.getJSONArray(TAG_RESULTS);

            for (int i = 0; i < city.length(); i++) {

                JSONObject c = city.getJSONObject(i);

                String city_name = c.getString(City_Name);

                destination_city.add(city_name);
                // destination_city_new is static and is what the rows' text watchers offer after
                // the first edit.
                destination_city_new.add(city_name);

            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, destination_city);
            mc_dest_city.setAdapter(adapter);
            mc_dest_city.setThreshold(2);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Loads the destination-city list into myJSON the same way as GetDataJSON and then calls
     * Destinationcitylist.
     */
    class Destinationjson extends AsyncTask<String, Void, String> {


        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        String data = "";

        protected void onPreExecute() {

            try {
                // Set Request parameter
                data += "&" + URLEncoder.encode("data", "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        // Call after onPreExecute method
        protected String doInBackground(String... urls) {
            BufferedReader reader;
            try {
                reader = null;

                try {
                    URL url = new URL(urls[0]);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    // Get the server response

                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line + " ");
                    }

                    myJSON = sb.toString();


                } catch (Exception ex) {
                    Error = ex.getMessage();
                } finally {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }

            } catch (Exception ex) {
                Error = ex.getMessage();
            }
            return null;
        }

        protected void onPostExecute(String content) {

            // Dismissed whether or not either request succeeded, which ends the wait begun by
            // GetDataJSON.
            Dialog1.dismiss();
            Log.i("Content_mc_dest", myJSON + "");
            // A failed request leaves myJSON null or holding the other list.
            if (Error == null) {
                Destinationcitylist();
            }


        }
    }


    /**
     * Returns false and clears the end field when the end date falls before the start date; an
     * equal date is accepted.
     */
    public boolean checkendate() {


        boolean valid = true;


        String userselecteddate = ed_mc_sdate.getText().toString();
        String Endate = ed_mc_edate.getText().toString();

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

            Date date1 = formatter.parse(userselecteddate);
            Log.i("UserSelected", "" + userselecteddate);

            Date date2 = formatter.parse(Endate);

            if (date1.compareTo(date2) <= 0) {

                // Setting the same text back leaves the field as it was; only Calculateday has an
                // effect here.
                ed_mc_edate.setText(Endate);
                Calculateday();

            } else {

                ed_mc_edate.setError("Date is not valid");
                ed_mc_edate.setText("");

                valid = false;
            }

        } catch (ParseException e1) {

            // A parse failure, such as an empty start field, is only logged and the method returns
            // true.
            e1.printStackTrace();
        }
        return valid;
    }


    /**
     * Parses both date fields as dd-MM-yyyy and stores DateTimeUtils.countDays of the two as
     * NumofDay; on a parse failure NumofDay is unchanged.
     */
    public void Calculateday() {

        DateTimeUtils dateTimeUtils = new DateTimeUtils();
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("dd-MM-yyyy");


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


    public static String uri_dest, result_dest = null;
    public static ArrayList<String> dest_city_list = new ArrayList<String>();
    public static Boolean check_status_dest, check_status_source;
    public static String os_s_city, os_dest_city;
    /**
     * Starts at 103 so that the row keys sort after 102, the first destination's key; it is static
     * and not reset by onCreateView.
     */
    static int id = 103;

    // destination cities of the added rows, keyed and ordered by view id
    public static NavigableMap<Integer, String> navigableMap = new TreeMap<Integer, String>();

    /**
     * Entries are removed when rows close and read by SendMulticity.
     */
    public static ArrayList<String> city_list = new ArrayList<>();
    /**
     * Filled by Destinationcitylist and shared by every added row's adapter.
     */
    private static List<String> destination_city_new = new ArrayList<String>();


    /**
     * Fetches destinations for city_dest, stores the response in result_dest and myJSON_dest, and
     * refreshes the first-destination list.
     */
    public static class GetData_dest_city extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {


        }

        // Call after onPreExecute method
        protected String doInBackground(String... urls) {

            String responsetype = "2";
            String ApiKey = "YOUR_API_KEY";
            String http = "http://cabs.example/sandbox/index/destinationCity/?";


            HttpClient httpclient;

            // city_dest is appended as cityName next to fixed user values, and the built URL is
            // kept in the static uri_dest.
            uri_dest = Uri.parse(http)
                    .buildUpon()
                    .appendQueryParameter("cityName", city_dest)
                    .appendQueryParameter("ApiKey", ApiKey)
                    .appendQueryParameter("UserIPAddress", "127.0.0.1")
                    .appendQueryParameter("UserID", "1212")
                    .appendQueryParameter("UserAgent", "Android")
                    .appendQueryParameter("responsetype", responsetype)
                    .build().toString();
            Log.i("result1", uri_dest);
            httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri_dest);

            InputStream inputStream = null;


            try {
                // and generating result
                HttpResponse response = httpclient.execute(httppost);
                Log.i("result2", response.toString());
                HttpEntity entity = response.getEntity();
                Log.i("result3", entity.toString());

                // receive response as inputStream
                inputStream = entity.getContent();
                Log.i("result4", inputStream.toString());


                // convert inputstream to string

                if (inputStream != null) {
                    // The reader decodes UTF-8 with an 8-character buffer, and each line keeps its
                    // break.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }


                    // result_dest is static, so a failed request leaves the value from an earlier
                    // call, or null.
                    result_dest = sb.toString();

                    Log.i("result5", result_dest.toString());
                }


            } catch (Exception e) {
                Log.i("result", "exception" + e);

            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                } catch (Exception squish) {
                    Log.i("result", "exception" + squish);
                }
            }
            Log.i("result6", "" + result_dest);
            return result_dest;
        }

        protected void onPostExecute(String r) {


            // onPostExecute reads the static result_dest instead of its argument; both hold the
            // same value here.
            myJSON_dest = result_dest;
            Log.i("result7", "" + myJSON_dest);
            show_dest_city_list();

            // This local adapter shadows the static adapter_dest_city, so rows added later still
            // start with the static one.
            final ArrayAdapter<String> adapter_dest_city = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, dest_city_list);
            mc_dest_city.setAdapter(adapter_dest_city);
            mc_dest_city.setThreshold(2);

        }
    }

}
