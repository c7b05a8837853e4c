/*
 * Drives a screen for searching local cab trips, in which the user picks a city, a start date, an
 * end date and a pickup time, and then chooses Full Day or Half Day. The city suggestions come
 * from the static list MainActivity.source_city, and that list is fetched by GetDataJSON and
 * filled by showList only when it is empty. The pickers run in a chain: the start date opens the
 * end-date picker, and the end date opens the time picker. Fields such as CurrentDate,
 * userselecteddate, YEAR/MONTH/DAY, Day and Citymatch carry state between those callbacks. The
 * search runs a chain of validators, then posts a query on a worker thread in sendlocalservice,
 * and hands the raw response to the search activity.
 */
package com.EvbeNo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Local extends AppCompatActivity {

    public AutoCompleteTextView CityLocal;
    public TextView StartEdit, EndEdit, SelectTime;
    public Button searchcab, Fday, Hday;
    public static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Static, so its value is shared by every instance of this screen. It is set to true only by
     * checkcityinlist on an exact match, and it is set back to false whenever a suggestion is
     * picked from the list.
     */
    public static Boolean citychecked = false;
    /**
     * userselecteddate and CurrentDate both hold dates as "d-M-yyyy" without zero padding, for
     * example "5-3-2024". Because they share that shape, isTimeValidForBooking can test for
     * "today" with a plain string comparison.
     */
    String userselectedtime, userselecteddate, Citymatch, Selectedcity, CurrentDate, Finalurl, IPAddress, APIKEY;
    /**
     * tripTypeOption stays "2". triproot is "4" for Full Day and "5" for Half Day. Day holds the
     * day count from Calculateday as a string, and it remains null until both dates parse.
     */
    String tripTypeOption = "2", triproot, Day;
    private static final String TAG_cityname = "ctname";
    private static final String TAG_ID = "cityId";
    private static final String TAG_RESULTS = "result";
    /**
     * YEAR, MONTH and DAY hold the picked start date. MONTH is 1-based, so endDatePicker subtracts
     * 1 before giving it to Calendar.
     */
    public int mYear, mMonth, mDay, mHour, mMinute, YEAR, MONTH, DAY;
    public String format = "";
    String myJSON;
    JSONArray city = null;
    ArrayAdapter<String> adp1;
    /**
     * Holds the earliest bookable hour and minute, which isTimeValidForBooking stores. The time
     * picker shows them in the "select time after" alert.
     */
    int afterhr, aftermin;
    String Time;
    /**
     * The earliest bookable time as an hour.minute decimal, for example 14.15 for 2:15 PM.
     */
    double validTime = 0.00;
    /**
     * Maps each city name to its id, and it is filled by showList from the fetched JSON.
     */
    HashMap<String, String> map_name_value = new HashMap<String, String>();
    ProgressDialog progressDialog = null;
    int days;
    ProgressDialog dialog = null;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    String ctime;
    List<String> list1 = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_new);
        // Installs a policy on the UI thread that permits every operation, so StrictMode does not
        // flag disk or network calls made on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // ConnectionDetector supplies the base URL, the device IP and the API key. The city fetch
        // and the cab search both build their request URLs from these values.
        cd = new ConnectionDetector(getApplicationContext());
        Finalurl = cd.geturl();
        IPAddress = cd.getLocalIpAddress();
        APIKEY = cd.getAPIKEY();
        Log.i("IPAddress", IPAddress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        // The action bar only exists once setSupportActionBar has accepted the toolbar, so the
        // title and up-arrow setup is guarded against null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("Local");
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            // Tints the stock back arrow with the black text colour before it is used as the up
            // indicator.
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

        CityLocal = (AutoCompleteTextView) findViewById(R.id.City_spin);
        // Hides the soft keyboard once a suggestion is tapped, so the date fields below are not
        // covered.
        CityLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                InputMethodManager in = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Raleway.ttf");

        SelectTime = (TextView) findViewById(R.id.localstime);
        StartEdit = (TextView) findViewById(R.id.localSDate);
        EndEdit = (TextView) findViewById(R.id.localendtime);
        Fday = (Button) findViewById(R.id.FullDay);
        Hday = (Button) findViewById(R.id.HalfDay);
        searchcab = (Button) findViewById(R.id.search1);
        CityLocal = (AutoCompleteTextView) findViewById(R.id.City_spin);
        Fday.isSelected();

        // Full Day starts as the selected tab, and the styling here matches what the Full Day
        // click handler applies.
        Fday.setBackgroundResource(R.color.BlueColor);
        Fday.setBackgroundResource(R.drawable.tab_bottom_line_new);
        Fday.setTextColor(getResources().getColor(R.color.WhiteTextColor));
        Hday.setTextColor(getResources().getColor(R.color.LightBlueTextColor));

        // Full Day is the default trip, so triproot starts at "4" to match the highlighted tab.
        triproot = "4";


        Log.i("city_list", MainActivity.source_city.toString());

        // The adapter is backed directly by the shared static list, so the names showList appends
        // land in the same list that checkcity validates against.
        adp1 = new ArrayAdapter<String>(this, R.layout.my_list_item, MainActivity.source_city);

        CityLocal = (AutoCompleteTextView) findViewById(R.id.City_spin);
        // Suggestions appear only after two characters have been typed.
        CityLocal.setThreshold(2);
        CityLocal.setAdapter(adp1);
        CityLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a suggestion resets citychecked, so only a later checkcityinlist call
                // can mark the city as confirmed.
                citychecked = false;
                InputMethodManager in = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });
        CityLocal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the city text clears Selectedcity, so a stale selection does not
                // survive manual typing.
                Selectedcity = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The city list is fetched only when the shared list is empty. Once it has been loaded, it
        // is reused on later visits without a request.
        if (cd.hasConnection(Local.this)) {
            Log.i("inside", "inside");
            String url = Finalurl + "/sourceCity/?&ApiKey=" + APIKEY + "&UserIPAddress=" + IPAddress + "&UserID=1212&UserAgent=Android&responsetype=2";
            Log.i("url", url);
            if(MainActivity.source_city.isEmpty()){
                new GetDataJSON().execute(url);
            }
        } else
            Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();

        // Clicking Full Day sets triproot to "4" and swaps the colours so Full Day shows as active
        // and Half Day as inactive.
        Fday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Fday == null) {
                    Fday = (Button) findViewById(v.getId());
                } else {
                    triproot = "4";
                    Hday.setBackgroundResource(R.color.BlueColor);
                    Fday.setBackgroundResource(R.drawable.tab_bottom_line_new);
                    Fday.setTextColor(getResources().getColor(R.color.WhiteTextColor));
                    Hday.setTextColor(getResources().getColor(R.color.LightBlueTextColor));
                    Fday = (Button) findViewById(v.getId());
                }
            }
        });

        // Clicking Half Day is the mirror of the Full Day handler, and it sets triproot to "5".
        Hday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Hday == null) {
                    Hday = (Button) findViewById(v.getId());
                } else {
                    triproot = "5";
                    Fday.setBackgroundResource(R.color.BlueColor);
                    Hday.setTextColor(getResources().getColor(R.color.WhiteTextColor));
                    Fday.setTextColor(getResources().getColor(R.color.LightBlueTextColor));
                    Hday.setBackgroundResource(R.drawable.tab_bottom_line_new);
                    Hday = (Button) findViewById(v.getId());
                }

            }
        });

        StartEdit.setTypeface(typeFace);
        EndEdit.setTypeface(typeFace);
        SelectTime.setTypeface(typeFace);
        searchcab.setTypeface(typeFace);
        CityLocal.setTypeface(typeFace);
        Fday.setTypeface(typeFace);
        Hday.setTypeface(typeFace);
        // Clicklistener for Search Button
        searchcab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isInternetPresent = cd.isConnectingToInternet();
                Log.i("isInternetPresent", "" + isInternetPresent);
                if (cd.hasConnection(Local.this)) {
                    // The && chain short-circuits, so the checks run in this order and stop at the
                    // first failure, and only that field shows its error. checkcity runs last, and
                    // it is the step that sets Citymatch, which sendlocalservice needs.
                    if (valSourceCity() && valTravelDate() && valPickTime() && getstartDate() && getEndDate() && checkcity()) {
                        // The request runs on its own thread. sendlocalservice dismisses this
                        // dialog on the UI thread once a response arrives or the request fails.
                        dialog = ProgressDialog.show(Local.this, "Please Wait", "Searching Cab... ", true);
                        // The request runs on a plain thread so the UI stays responsive while the
                        // progress dialog is shown.
                        Thread network = new Thread(new Runnable() {
                            public void run() {
                                sendlocalservice();
                            }
                        });
                        network.start();
                    }
                } else {
                    // Shown when cd.hasConnection reports no connection, and no request is
                    // attempted.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Local.this);
                    alertDialog.setMessage("No Internet Connection");
                    alertDialog.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface arg0, int arg1) {
                                }
                            });
                    AlertDialog alertDialog1 = alertDialog.create();
                    alertDialog1.show();
                }
            }
        });

        //Startedit
        StartEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Each touch clears the previous error and rebuilds today's date in
                // mYear/mMonth/mDay and CurrentDate, in the same d-M-yyyy shape that the picker
                // writes.
                StartEdit.setError(null);
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                String Month = MONTHS[mMonth];
                mDay = c.get(Calendar.DAY_OF_MONTH);
                CurrentDate = mDay + "-" + (mMonth + 1) + "-" + mYear;
                Log.i("Currentdate", "" + CurrentDate);
                DatePickerDialog dpd1 = new DatePickerDialog(Local.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        InputMethodManager in = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        // Writes the date unpadded, for example 7 March 2024 becomes "7-3-2024".
                        // SimpleDateFormat still parses this with "dd-MM-yyyy", because numeric
                        // fields accept fewer digits when parsing.
                        StartEdit.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        YEAR = year;
                        // Stored 1-based. endDatePicker takes 1 off again to build its minimum
                        // date.
                        MONTH = monthOfYear + 1;
                        DAY = dayOfMonth;
                        // setCheckdate checks the new start date and clears the end date. Then the
                        // end-date picker opens at once, which continues the chain from start date
                        // to end date to time.
                        setCheckdate();
                        endDatePicker(v);
                    }
                }, mYear, mMonth, mDay);
                // Subtracting one second from now keeps today selectable as the minimum.
                dpd1.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                Calendar cal_max = Calendar.getInstance(); // creates calendar
                // The upper limit is four months from today.
                cal_max.add(Calendar.MONTH, 4); // adds four months
                dpd1.getDatePicker().setMaxDate(cal_max.getTimeInMillis());
                dpd1.show();
                return false;
            }
        });

        // Tapping the end field directly opens the same end picker that the start-date flow opens.
        EndEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDatePicker(v);
            }
        });
        // Tapping the time field opens the time picker on its own, outside the date chain.
        SelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUpTimePicker(v);
            }
        });
        // At startup both date fields are empty, so the parse inside Calculateday fails and is
        // caught, and Day stays null.
        Calculateday();

    }

    /**
     * Opens a date picker whose earliest date is the picked start date and whose latest date is
     * four months from today. Picking a date stores it, checks it against the start date with
     * checkendate, and opens the time picker.
     */
    public void endDatePicker(final View v) {

        EndEdit.setError(null);
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        CurrentDate = mDay + "-" + (mMonth + 1) + "-" + mYear;
        Log.i("Currentdate", "" + CurrentDate);
        DatePickerDialog dpd = new DatePickerDialog(Local.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                InputMethodManager in = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                EndEdit.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                checkendate();
                pickUpTimePicker(v);

            }
        }, mYear, mMonth, mDay);
        Calendar cal_min = Calendar.getInstance(); // creates calendar
        // set(year, month, day) keeps the current time of day already in cal_min, so the start
        // date itself remains selectable. If no start date was picked yet, YEAR/MONTH/DAY are
        // still 0.
        cal_min.set(YEAR, MONTH - 1, DAY);
        dpd.getDatePicker().setMinDate(cal_min.getTimeInMillis());
        Calendar cal_max = Calendar.getInstance(); // creates calendar
        // Uses the same four-month limit as the start picker, counted from today rather than from
        // the start date.
        cal_max.add(Calendar.MONTH, 4); // adds four months
        dpd.getDatePicker().setMaxDate(cal_max.getTimeInMillis());
        dpd.show();
    }

    /**
     * Shows a 12-hour time picker. The chosen time is turned into an hour.minute decimal and
     * checked with isTimeValidForBooking. A valid time is written as "h:mmAM/PM", and an invalid
     * one raises an alert that names the earliest allowed time.
     */
    public void pickUpTimePicker(final View v) {

        // Process to get Current Time
        final Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR);
        int minutes = c.get(Calendar.MINUTE);
        int seconds = c.get(Calendar.SECOND);
        // Rebuilds CurrentDate from mDay/mMonth/mYear, which a date picker last set when it
        // opened, so the "today" test compares against that value.
        CurrentDate = (mDay) + "-" + (mMonth+1) + "-" + mYear;
        ctime = hours + ":" + minutes+":"+seconds;
        Log.i("CurrentTime",""+ctime);
        // Launch Time Picker Dialog
        TimePickerDialog tpd = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        InputMethodManager in = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                        String min = null;
                        // Zero-pads the minutes so the decimal keeps its place value. For example,
                        // 9:05 becomes "9.05" rather than "9.5", which would sort after 9:30.
                        if (minute < 10) {
                             min = "0" + minute;
                            Log.i("min",""+min);
                        }
                        else
                        {
                            min=String.valueOf(minute);
                            Log.i("min",""+min);
                        }

                        String hr = hourOfDay + "." + min;
                        // 14:30 gives "14.30", which parses to 14.3. It still compares correctly
                        // against a limit such as 14.15, because both sides use two-digit minutes.
                        double time = Double.parseDouble(hr);
                        Log.i("time",""+time);
                        if (isTimeValidForBooking( time,minute)) {

                            // Converts 24-hour to 12-hour: 0 becomes 12 AM, 12 stays 12 PM, 13 to
                            // 23 lose 12 and take PM, and 1 to 11 keep AM. For example, 18:07
                            // becomes "6:07PM".
                            if (hourOfDay == 0) {

                                hourOfDay = hourOfDay + 12;
                                format = "AM";
                            } else if (hourOfDay == 12) {

                                format = "PM";

                            } else if (hourOfDay > 12) {

                                hourOfDay = hourOfDay - 12;
                                format = "PM";
                            } else {

                                format = "AM";
                            }
                            String s;
                            if (minute < 10)
                                s = "0" + minute;
                            else
                                s = "" + minute;

                            // This text is what sendlocalservice later sends as pTime and passes
                            // on as "Time".
                            userselectedtime = hourOfDay + ":" + s + format;
                            SelectTime.setText(userselectedtime);
                            SelectTime.setError(null);
                        } else {

                            // Applies the same 12-hour conversion to the limit stored by
                            // isTimeValidForBooking. afterhr is changed in place, and the next
                            // same-day check overwrites it.
                            if (afterhr == 0) {

                                afterhr = afterhr + 12;
                                format = "AM";
                            } else if (afterhr == 12) {

                                format = "PM";

                            } else if (afterhr > 12) {

                                afterhr = afterhr - 12;
                                format = "PM";
                            } else {

                                format = "AM";
                            }
                            String after_time = afterhr + ":" + aftermin + format;
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Local.this);
                            alertDialog.setMessage("Please select time after " + after_time);
                            alertDialog.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {
                                            // Pressing Ok marks the time field with an empty
                                            // error, which flags it without a message.
                                            SelectTime.setError("");
                                        }
                                    });
                            AlertDialog alertDialog1 = alertDialog.create();
                            alertDialog1.show();
                        }
                    }
                }, mHour, mMinute, false);

        Calendar.getInstance();
        tpd.show(); // Launch Time Picker Dialog

    }

    /**
     * Decides whether a picked time, given as an hour.minute decimal, can be booked. With no start
     * date it shows an alert and still returns true. If the start date equals CurrentDate, it
     * requires at least four hours from now. Any other date returns true with no time check.
     */
    private boolean isTimeValidForBooking(double hr, int min) {
        boolean isvalidTime = true;

        // With no start date the result stays true, so the caller still writes the time. The
        // alert's Ok button then clears it.
        if(userselecteddate==null)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    Local.this);
            alertDialog
                    .setMessage("Please Select Start Date and End Date ");
            alertDialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            SelectTime.setText("");
                        }
                    });

            AlertDialog alertDialog1 = alertDialog.create();
            alertDialog1.show();

        } else if ((userselecteddate).compareTo(CurrentDate) == 0) {
        final Calendar calendar = Calendar.getInstance();
        int checkHr = calendar.get(Calendar.HOUR_OF_DAY);
        int checkMinute = calendar.get(Calendar.MINUTE);
        Log.d("Tag", "CurrentTime " + checkHr + ":" + checkMinute);
        Log.d("Tag", "SystemTime " + hr + ":" + min);

        // earliest bookable time is four hours from now
        Calendar calendar1 = Calendar.getInstance();
        // Adds 240 minutes to now, so a booking made at 10:15 allows 14:15 or later. The limit may
        // cross midnight, and the next statement handles that case.
        calendar1.add(Calendar.MINUTE, 240);
        int validHr = calendar1.get(Calendar.HOUR_OF_DAY);
        int validMinute = calendar1.get(Calendar.MINUTE);
        Log.d("Tag", "ValidTime " + validHr + ":" + validMinute);
        afterhr = validHr;
        aftermin = validMinute;
        // Built the same way as the picked time so the two decimals compare correctly. A limit of
        // 13:07 becomes 13.07, and 1:30 on the next day becomes 25.30, past every time of today.
        String time = (validHr + (calendar1.get(Calendar.DATE) != calendar.get(Calendar.DATE) ? 24 : 0)) + "." + (validMinute < 10 ? "0" + validMinute : String.valueOf(validMinute));
        validTime = Double.parseDouble(time);
        Log.d("validTime_123", "" + validTime);
        Log.d("hr_123", "" + hr);

        // Continuing the example, with a limit of 14.15, a pick of 14:30 (14.3) passes and a pick
        // of 14:05 (14.05) fails, which clears the field and sets an error.
        if (validTime <= hr) {
            SelectTime.setError(null);
            SelectTime.setText(userselectedtime);
            isvalidTime = true;
        } else {
            SelectTime.setText("");
            SelectTime.setError("Please select valid time");
            isvalidTime = false;
        }
    }
    return isvalidTime;
    }

    /**
     * Returns true only when the typed text exactly matches an entry in the shared city list.
     * Otherwise it flags the field, clears it and resets citychecked.
     */
    public Boolean checkcity() {
        // Runs first so that Citymatch and citychecked are set whenever the text matches. The
        // contains test below then decides the result, so a passing checkcity always leaves
        // Citymatch equal to the typed city.
        checkcityinlist();
        Log.i("citychecked",""+citychecked);
        if (!MainActivity.source_city.contains(CityLocal.getText().toString())) {

            CityLocal.setError("please select Valid City");
            CityLocal.setText("");
            citychecked = false;
            return false;
        } else {
            return true;
        }
    }

    public void checkcityinlist() {
        String City = CityLocal.getText().toString();
        Log.i("City",""+City);
        // Stops at the first exact, case-sensitive match. Citymatch keeps its old value when
        // nothing matches.
        for (String s : MainActivity.source_city) {
            Log.i("s",""+s);
            Log.i("source_city",""+MainActivity.source_city.toString());
            if (City.equals(s)) {

                citychecked = true;
                Citymatch = s;
                Log.i("CityMatch",""+s);
                break;
            }
        }


    }

    /**
     * Runs on the worker thread started by the search button. It posts the search with the query
     * in the URL and an empty body. On success it dismisses the dialog on the UI thread and opens
     * the search activity with the raw response. Any exception dismisses the dialog and shows
     * "Server Error".
     */
    public void sendlocalservice() {
        String City, Startday, Endday;
        Startday = StartEdit.getText().toString();
        Endday = EndEdit.getText().toString();
        Time = SelectTime.getText().toString();
        City = CityLocal.getText().toString();

        try {
            HttpClient httpclient = new DefaultHttpClient();
            // Only the city and the time are URL-encoded. The time needs encoding because it can
            // hold characters such as ":", and the date is plain digits and dashes. tripTypeOption
            // carries triproot ("4" or "5"), and Day is the count from Calculateday.
            String url = "?tripTypeOption=" + triproot + "&sourceCity=" + URLEncoder.encode(Citymatch, "UTF-8") + "&travelDate=" + Startday + "&pTime=" + URLEncoder.encode(Time, "UTF-8") + "&travelTypeOption=2&days="+Day+"&responsetype=2&ApiKey="+APIKEY+"&UserID=234&UserIPAddress=127.0.0.1&UserAgent=androidApp";
            String url1 = Finalurl+"/vehiclesearchresultapp/";
            String local = url1 + url;
            HttpPost httppost = new HttpPost(local);
            Log.i("local",local);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a string, and it throws for any status of
            // 300 or higher, which lands in the catch below.
            String response = httpclient.execute(httppost, responseHandler);
            Log.i("response",response);
            // The dialog was created on the UI thread, so it is dismissed there.
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            });

            // The extras hold both the form values and the full JSON response, so the next screen
            // can show the results without making its own request.
            Intent In = new Intent(this, search.class);
            In.putExtra("triptype", tripTypeOption);
            In.putExtra("tripRoot", triproot);
            In.putExtra("pickCityName", City);
            In.putExtra("day",Day);
            In.putExtra("travelDate", Startday);
            In.putExtra("enddate", Endday);
            In.putExtra("Time",Time);
            In.putExtra("search", "L");
            In.putExtra("JsonResponse", response);
            startActivity(In);
            Log.e("pass 1", "connection success ");
        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(Local.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Parses myJSON as an object with a "result" array of {ctname, cityId} entries. It records
     * each name-to-id pair and appends each name to the shared city list, then rebinds the
     * autocomplete to a new adapter over that list. If the JSON is malformed, the stack trace is
     * printed and the list keeps whatever entries were added before the failure.
     */
    protected void showList() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            city = jsonObj.getJSONArray(TAG_RESULTS);

            for (int i = 0; i < city.length(); i++) {
                JSONObject c = city.getJSONObject(i);
                c.getString(TAG_ID);
                String name = c.getString(TAG_cityname);
                map_name_value.put(c.getString(TAG_cityname), c.getString(TAG_ID));
                // Appends to MainActivity.source_city, so the list persists across visits, and
                // onCreate skips the fetch once it is non-empty.
                MainActivity.source_city.add(name);
            }
            // A new adapter is built after filling the list so the suggestions reflect the added
            // names.
            adp1 = new ArrayAdapter<String>(Local.this, R.layout.my_list_item, MainActivity.source_city);

            CityLocal = (AutoCompleteTextView) findViewById(R.id.City_spin);
            CityLocal.setThreshold(2);
            CityLocal.setAdapter(adp1);
            // Reattaches the same behaviour as onCreate: a picked item resets citychecked and
            // hides the keyboard.
            CityLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("ItemClick","Itemclick");
                    citychecked = false;
                    InputMethodManager in = (InputMethodManager) getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            });
            CityLocal.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Selectedcity = null;
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails only when the city field is blank after trimming. checkcity later confirms that the
     * text is a known city.
     */
    private boolean valSourceCity() {
        boolean status = true;
        if (CityLocal.getText().toString().trim().equals("")) {
            CityLocal.setError("Select Source City");
            status = false;
        }
        return status;
    }

    /**
     * Fails only when both dates are blank. A single missing date passes here and is caught later
     * by getstartDate or getEndDate in the search chain.
     */
    private boolean valTravelDate() {
        boolean status = false;
        if (StartEdit.getText().toString().trim().equals("") && EndEdit.getText().toString().trim().equals("")) {
            StartEdit.setError("Select Date");
            EndEdit.setError("End Date");
            Toast.makeText(getApplicationContext(), "Select travel date", Toast.LENGTH_SHORT).show();
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Fails when no time is shown, which also covers the case where isTimeValidForBooking or the
     * alert cleared the field.
     */
    public boolean valPickTime() {
        boolean status = true;
        if (SelectTime.getText().toString().trim().equals("")) {
            SelectTime.setError("Select Time");
            status = false;
        }
        return status;
    }

    /**
     * Fetches the city list. The progress dialog is shown in onPreExecute, a POST is made in the
     * background, and the response is parsed on the UI thread. The body text goes through the
     * outer field myJSON instead of the task's result value.
     */
    class GetDataJSON extends AsyncTask<String, Void, String> {
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;
        String data = "";
        ProgressDialog Dialog1 = new ProgressDialog(Local.this);

        protected void onPreExecute() {
            // Stored in the activity field so onPostExecute can dismiss it.
            progressDialog = ProgressDialog.show(Local.this, "Please wait", "Loading cities..", true);
            progressDialog.show();
            try {
                // The POST body becomes "&data".
                data += "&" + URLEncoder.encode("data", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts data to urls[0] and joins the response lines with spaces into myJSON. Any
         * exception stores its message in Error, which onPostExecute checks.
         */
        protected String doInBackground (String...urls){

            /************ Make Post Call To Web Server ***********/
            BufferedReader reader = null;

            // Send data
            try {

                // Defined URL  where to send data
                URL url = new URL(urls[0]);

                // Send POST data request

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

                // Written from the background thread and read in onPostExecute. AsyncTask runs
                // that after doInBackground returns.
                myJSON = sb.toString();

            } catch (Exception ex) {
                Error = ex.getMessage();
            } finally {
                try {

                    // If the connection failed before reader was created, close throws on null,
                    // and the empty catch absorbs it.
                    reader.close();
                } catch (Exception ex) {
                }
            }

            // Always returns null, because the response travels through myJSON.
            return null;
        }

        protected void onPostExecute (String result){

            progressDialog.dismiss();
            Log.i("Content",""+myJSON);
            // A non-null Error means the request threw. Otherwise the stored JSON is parsed and
            // bound.
            if (Error != null) {
                Toast.makeText(Local.this, "Server Error", Toast.LENGTH_SHORT).show();
            } else {
                showList();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_local, menu);
        return true;
    }

    /**
     * The settings item is consumed here and does nothing else. Other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Records the start field as userselecteddate and parses it against CurrentDate. A date of
     * today or later is kept and the end date is cleared, so the following picker sets a fresh
     * one. An earlier date is rejected and cleared. Parse failures are printed and return true.
     */
    public boolean setCheckdate() {
        boolean status = true;
        userselecteddate = StartEdit.getText().toString();
        Log.i("UserselectedDate", userselecteddate);
        Date date1, date2;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            date1 = formatter.parse(userselecteddate);
            Log.i("date1",""+date1);
            Log.i("Current Date", "" + CurrentDate);
            Log.i("UserSelected", "" + userselecteddate);
            date2 = formatter.parse(CurrentDate);
            Log.i("date2",""+date2);
            // compareTo on the parsed dates makes "today" pass: 5-3-2024 against 5-3-2024 gives 0.
            if (date1.compareTo(date2) >= 0) {
                StartEdit.setText(userselecteddate);

                EndEdit.setText("");
            } else {

                StartEdit.setError("Select Date After" + date2);
                StartEdit.setText("");
                status = false;
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return status;
    }
    /**
     * Checks that the end date is on or after the start date. If so, the end date is kept and
     * Calculateday recomputes the day count. Otherwise the end field is flagged and cleared. It
     * also refreshes userselecteddate from the start field.
     */
    public boolean checkendate() {
        boolean status = true;
        userselecteddate = StartEdit.getText().toString();
        String Endate = EndEdit.getText().toString();
        Date date1, date2;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            date1 = formatter.parse(userselecteddate);
            date2 = formatter.parse(Endate);
            Log.i("Current Date", "" + date1);
            Log.i("UserSelected", "" + date2);
            // An end date equal to the start date is allowed, which is a one-day trip.
            if (date1.compareTo(date2) <= 0) {
                EndEdit.setText(Endate);
                Calculateday();
            } else {
                EndEdit.setError("Date is not valid");
                EndEdit.setText("");
                status = false;
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return status;
    }
    /**
     * Parses both date fields and stores DateTimeUtils.countDays(start, end) in Day as a string.
     * When either field is empty or unparsable, the ParseException is caught and Day keeps its
     * previous value.
     */
    public void Calculateday() {
        DateTimeUtils dateTimeUtils = new DateTimeUtils();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date checkdate,check;

        try {
            Log.i("Day", "Inside catch");
            String Testdate1 = StartEdit.getText().toString();
            String Testdate2 = EndEdit.getText().toString();
            Log.i("Testdate1", Testdate1);
            Log.i("Testdate2", Testdate2);
            checkdate = formatter.parse(Testdate1);
            check = formatter.parse(Testdate2);
            Log.i("checkdate",""+checkdate);
            Log.i("check",""+check);
            Day = String.valueOf(dateTimeUtils.countDays(checkdate, check));
            Log.i("Days",Day);

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fails on an empty start field without trimming. This catches the case where valTravelDate
     * passed only because the end date was set.
     */
    public boolean getstartDate() {

        boolean status = true;

        if (StartEdit.getText().toString().equals("")) {
            StartEdit.setError("please select Start Date");
            status = false;
        }
        return status;
    }
    /**
     * Fails on an empty end field. It covers a start date picked without an end date, since
     * setCheckdate clears the end field.
     */
    public boolean getEndDate() {

        boolean status = true;

        if (EndEdit.getText().toString().equals("")) {
            EndEdit.setError("please select End Date");
            status = false;
        }
        return status;
    }

}
