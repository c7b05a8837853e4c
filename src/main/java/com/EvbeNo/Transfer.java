/*
 * Collects a transfer search from a form. The city is checked against a shared list that
 * GetDataJSON fills on first use, and the three kind buttons set the trip code. The date and time
 * pickers require a four-hour lead for a pickup today. On search, the field checks run in order on
 * the UI thread, then sendtransferservice posts the query on a worker thread and opens the result
 * screen with the raw response. CurrentDate is set only when the date picker opens, and
 * isTimeValidForBooking refuses a time until a date is chosen, so the date always comes first.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transfer search: a city, the kind of transfer (Airport, Railway Station, Area & Hotel), pickup
 * and drop location, a date and a pickup time. The search result goes to search.class as "T".
 */
public class Transfer extends AppCompatActivity {

    public AutoCompleteTextView TransferCity;
    public EditText PickLocation, DropLocation;
    public TextView TransferDate, TransferTime;
    public Button searchcab, Airport, Railway, AreaHotel;
    /**
     * Citymatch is null until checkcity passes. CurrentDate holds today in the picker's unpadded
     * day-month-year form. userselectedtime is the "h:mmAM" text written to the time field.
     */
    String userselectedtime, userselecteddate, Citymatch, CurrentDate, Finalurl, IPAddress, APIKEY;
    // travelTypeOption 3 is a transfer; triproot is its tripTypeOption: "6" airport, "7" railway
    // station, "8" area & hotel. It starts at airport to match the initial button highlight.
    String tripTypeOption = "3", triproot = "6";
    private static final String TAG_cityname = "ctname";
    private static final String TAG_RESULTS = "result";
    /**
     * Start values for the pickers, re-read from the clock each time a picker opens.
     */
    public int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * AM/PM suffix left by the last 12-hour conversion, shared by both branches of onTimeSet.
     */
    public String format = "";
    JSONArray city = null;
    ArrayAdapter<String> adp1;
    /**
     * Earliest allowed hour and minute for a pickup today. isTimeValidForBooking sets them, and
     * onTimeSet's alert then converts afterhr to 12-hour form in place, which is harmless because
     * each check today recomputes it.
     */
    int afterhr, aftermin;
    /**
     * The limit as hour.minute in one decimal, or 24.00 when four hours from now is already
     * tomorrow.
     */
    double validTime = 0.00;
    /**
     * progressDialog covers the city load, and dialog covers the cab search.
     */
    ProgressDialog progressDialog = null;
    ProgressDialog dialog = null;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        // ConnectionDetector supplies the base address, device IP and API key used by both
        // requests.
        cd = new ConnectionDetector(getApplicationContext());
        Finalurl = cd.geturl();
        IPAddress = cd.getLocalIpAddress();
        APIKEY = cd.getAPIKEY();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("Transfer");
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

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Raleway.ttf");

        TransferCity = (AutoCompleteTextView) findViewById(R.id.transfer_city);
        PickLocation = (EditText) findViewById(R.id.transfer_pickup);
        DropLocation = (EditText) findViewById(R.id.transfer_drop);
        TransferDate = (TextView) findViewById(R.id.transfer_date);
        TransferTime = (TextView) findViewById(R.id.transfer_time);
        Airport = (Button) findViewById(R.id.transfer_airport);
        Railway = (Button) findViewById(R.id.transfer_railway);
        AreaHotel = (Button) findViewById(R.id.transfer_area);
        searchcab = (Button) findViewById(R.id.transfer_search);

        // Sets the highlight and triproot together, so the screen opens consistent with the
        // field's initial "6".
        selectKind(Airport, "6");

        // Suggestions come from the shared MainActivity.source_city list, after two typed
        // characters.
        adp1 = new ArrayAdapter<String>(this, R.layout.my_list_item, MainActivity.source_city);
        TransferCity.setThreshold(2);
        TransferCity.setAdapter(adp1);
        // Hides the keyboard once a suggestion is picked, so the rest of the form is visible.
        TransferCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager in = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });
        if (cd.hasConnection(Transfer.this)) {
            // Parameters ride in the URL; GetDataJSON adds its own body when it posts.
            String url = Finalurl + "/sourceCity/?&ApiKey=" + APIKEY + "&UserIPAddress=" + IPAddress + "&UserID=1212&UserAgent=Android&responsetype=2";
            Log.i("url", url);
            // Fetched only when the shared list is still empty, so it is neither reloaded nor
            // doubled.
            if (MainActivity.source_city.isEmpty()) {
                new GetDataJSON().execute(url);
            }
        } else
            Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();

        Airport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectKind(Airport, "6");
            }
        });
        Railway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectKind(Railway, "7");
            }
        });
        AreaHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectKind(AreaHotel, "8");
            }
        });

        TransferCity.setTypeface(typeFace);
        PickLocation.setTypeface(typeFace);
        DropLocation.setTypeface(typeFace);
        TransferDate.setTypeface(typeFace);
        TransferTime.setTypeface(typeFace);
        Airport.setTypeface(typeFace);
        Railway.setTypeface(typeFace);
        AreaHotel.setTypeface(typeFace);
        searchcab.setTypeface(typeFace);

        searchcab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without a connection, an alert is shown whose Ok button does nothing, and no
                // check runs.
                if (cd.hasConnection(Transfer.this)) {
                    // Checks stop at the first failure, so only that field shows an error.
                    // checkcity comes last because it sets Citymatch, which is sent as sourceCity.
                    if (valCity() && valPickLocation() && valDropLocation() && valTravelDate() && valPickTime() && checkcity()) {
                        // Shown before the thread starts so that both outcomes of
                        // sendtransferservice can dismiss it.
                        dialog = ProgressDialog.show(Transfer.this, "Please Wait", "Searching Cab... ", true);
                        new Thread(new Runnable() {
                            public void run() {
                                sendtransferservice();
                            }
                        }).start();
                    }
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Transfer.this);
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

        TransferDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears an error left by setCheckdate or valTravelDate before a new date is
                // picked.
                TransferDate.setError(null);
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // Unpadded, as the picker writes the date, so today is found by text equality.
                CurrentDate = mDay + "-" + (mMonth + 1) + "-" + mYear;
                DatePickerDialog dpd = new DatePickerDialog(Transfer.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        InputMethodManager in = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        // The date text is unpadded: day 5 of month index 2 becomes "5-3-"
                        // followed by the year. setCheckdate and isTimeValidForBooking both read
                        // this text.
                        TransferDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        // The time picker opens right after a valid date.
                        if (setCheckdate()) {
                            pickUpTimePicker(v);
                        }
                    }
                }, mYear, mMonth, mDay);
                // The lowest date is one second before now, which keeps today in range. The
                // highest is four months ahead.
                dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                Calendar cal_max = Calendar.getInstance();
                cal_max.add(Calendar.MONTH, 4);
                dpd.getDatePicker().setMaxDate(cal_max.getTimeInMillis());
                dpd.show();
            }
        });

        TransferTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A time picked this way before any date triggers the "Please Select Date" alert
                // in isTimeValidForBooking.
                pickUpTimePicker(v);
            }
        });
    }

    /**
     * Highlights the chosen kind of transfer, dims the other two and keeps its trip code.
     */
    public void selectKind(Button selected, String root) {
        triproot = root;
        // Every button is reset first, so only the selected one stays highlighted.
        Button[] kinds = {Airport, Railway, AreaHotel};
        for (Button b : kinds) {
            b.setBackgroundResource(R.color.BlueColor);
            b.setTextColor(getResources().getColor(R.color.LightBlueTextColor));
        }
        selected.setBackgroundResource(R.drawable.tab_bottom_line_new);
        selected.setTextColor(getResources().getColor(R.color.WhiteTextColor));
    }

    /**
     * Opens a 12-hour picker (the false argument) at the current time. A valid pick is written as
     * "h:mmAM/PM"; a pick too early for today shows the earliest allowed time instead.
     */
    public void pickUpTimePicker(final View v) {
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        TimePickerDialog tpd = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        InputMethodManager in = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                        String min = minute < 10 ? "0" + minute : String.valueOf(minute);

                        // Hour and zero-padded minute as one decimal, so 9:05 (9.05) sorts before
                        // 9:30 (9.30).
                        double time = Double.parseDouble(hourOfDay + "." + min);
                        // The decimal comparison works because minutes are padded to two digits
                        // and stay below 60. With a limit of 14.30, a pick of 14.05 is refused and
                        // 14.30 is accepted.
                        if (isTimeValidForBooking(time)) {

                            // 24-hour to 12-hour display: 0 is 12 AM, 12 is PM, 13 to 23 drop by
                            // 12. 15:07 shows as "3:07PM".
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
                            // Midnight plus five minutes becomes "12:05AM" and noon becomes
                            // "12:00PM". This text is sent as pTime, and valPickTime only checks
                            // that it is not blank.
                            userselectedtime = hourOfDay + ":" + min + format;
                            TransferTime.setText(userselectedtime);
                            TransferTime.setError(null);
                        } else if (!TransferDate.getText().toString().equals("")) {

                            // Same conversion for the earliest allowed time shown in the alert.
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
                            // An earliest time of hour 18, minute 5 shows as "6:05PM". This branch
                            // is reached only for a pickup today, because an empty date has
                            // already alerted and other dates always pass.
                            String after_time = afterhr + ":" + (aftermin < 10 ? "0" + aftermin : "" + aftermin) + format;
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Transfer.this);
                            alertDialog.setMessage("Please select time after " + after_time);
                            alertDialog.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {
                                            TransferTime.setError("");
                                        }
                                    });
                            AlertDialog alertDialog1 = alertDialog.create();
                            alertDialog1.show();
                        }
                    }
                }, mHour, mMinute, false);
        tpd.show();
    }

    /**
     * For a pickup today the time must be at least four hours from now; a later date accepts any
     * time. Without a date it asks for one and refuses the time.
     */
    private boolean isTimeValidForBooking(double hr) {
        if (TransferDate.getText().toString().trim().equals("")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Transfer.this);
            alertDialog.setMessage("Please Select Date");
            alertDialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The time is cleared only when the user presses Ok.
                            TransferTime.setText("");
                        }
                    });
            AlertDialog alertDialog1 = alertDialog.create();
            alertDialog1.show();
            return false;
        } else if (TransferDate.getText().toString().equals(CurrentDate)) {
            Calendar calendar = Calendar.getInstance();
            // earliest bookable time is four hours from now
            Calendar calendar1 = Calendar.getInstance();
            // Example: at 10:50 the limit is 14:50, so validTime is 14.50. A pick of 14.50 passes
            // (<=), and 14.49 is cleared and marked.
            calendar1.add(Calendar.MINUTE, 240);
            afterhr = calendar1.get(Calendar.HOUR_OF_DAY);
            aftermin = calendar1.get(Calendar.MINUTE);
            String time = afterhr + "." + (aftermin < 10 ? "0" + aftermin : String.valueOf(aftermin));
            validTime = Double.parseDouble(time);
            // When the limit falls on the next day, no time today is far enough ahead.
            if (calendar1.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR)) {
                // At 21:30 the limit is 01:30 tomorrow. 24.00 is above the largest possible pick,
                // 23.59, so every time today is refused.
                validTime = 24.00;
            }
            Log.d("validTime", "" + validTime);
            if (validTime <= hr) {
                return true;
            } else {
                TransferTime.setText("");
                TransferTime.setError("Please select valid time");
                return false;
            }
        }
        // A date whose text differs from CurrentDate, which means a later day given the picker's
        // minimum, accepts any time.
        return true;
    }

    /**
     * Accepts a date on or after today and clears the time, which has to be chosen again for the
     * new date. An earlier date is cleared and marked.
     */
    public boolean setCheckdate() {
        boolean status = true;
        userselecteddate = TransferDate.getText().toString();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            // When parsing, SimpleDateFormat ignores the count of pattern letters, so "5-3-" plus
            // a year parses with "dd-MM-yyyy". Both dates parse to midnight, so today compares as
            // equal and is accepted.
            Date date1 = formatter.parse(userselecteddate);
            Date date2 = formatter.parse(CurrentDate);
            if (date1.compareTo(date2) >= 0) {
                TransferTime.setText("");
            } else {
                // The message embeds Date.toString() of today's midnight.
                TransferDate.setError("Select Date After" + date2);
                TransferDate.setText("");
                status = false;
            }
        } catch (ParseException e1) {
            // A parse failure is only logged, and status stays true.
            e1.printStackTrace();
        }
        return status;
    }

    /**
     * Requires an exact, case-sensitive match against the loaded list. Anything else clears the
     * field and blocks the search.
     */
    public Boolean checkcity() {
        String City = TransferCity.getText().toString();
        if (!MainActivity.source_city.contains(City)) {
            TransferCity.setError("please select Valid City");
            TransferCity.setText("");
            return false;
        }
        // Only a passing check sets Citymatch, which sendtransferservice encodes as sourceCity.
        Citymatch = City;
        return true;
    }

    /**
     * Each of the five val* methods below tests the trimmed text, so a field holding only spaces
     * counts as empty. Each puts its error on its own field and returns false.
     */
    private boolean valCity() {
        boolean status = true;
        if (TransferCity.getText().toString().trim().equals("")) {
            TransferCity.setError("Select City");
            status = false;
        }
        return status;
    }

    private boolean valPickLocation() {
        boolean status = true;
        if (PickLocation.getText().toString().trim().equals("")) {
            PickLocation.setError("Enter Pickup Location");
            status = false;
        }
        return status;
    }

    private boolean valDropLocation() {
        boolean status = true;
        if (DropLocation.getText().toString().trim().equals("")) {
            DropLocation.setError("Enter Drop Location");
            status = false;
        }
        return status;
    }

    private boolean valTravelDate() {
        boolean status = true;
        if (TransferDate.getText().toString().trim().equals("")) {
            TransferDate.setError("Select Date");
            status = false;
        }
        return status;
    }

    public boolean valPickTime() {
        boolean status = true;
        if (TransferTime.getText().toString().trim().equals("")) {
            TransferTime.setError("Select Time");
            status = false;
        }
        return status;
    }

    /**
     * Runs on a background thread. Posts the transfer search and hands the raw response to
     * search.class with the selections. A transfer lasts one day, so the end date is the travel
     * date.
     */
    public void sendtransferservice() {
        // The form is read once up front; the same values go into the query and the extras for
        // search.class.
        String Pickup, Drop, Startday, Time;
        Startday = TransferDate.getText().toString();
        Time = TransferTime.getText().toString();
        Pickup = PickLocation.getText().toString();
        Drop = DropLocation.getText().toString();

        try {
            HttpClient httpclient = new DefaultHttpClient();
            // The query's tripTypeOption carries triproot (6, 7 or 8), and travelTypeOption
            // carries the field tripTypeOption ("3"). A time such as "3:07PM" is sent as
            // "3%3A07PM".
            String query = String.format("?tripTypeOption=%s&travelTypeOption=%s&sourceCity=%s&travelDate=%s&pTime=%s&days=%s&responsetype=%s&ApiKey=%s&UserID=%s&UserIPAddress=%s&UserAgent=%s",
                    URLEncoder.encode(triproot, "UTF-8"),
                    URLEncoder.encode(tripTypeOption, "UTF-8"),
                    URLEncoder.encode(Citymatch, "UTF-8"),
                    URLEncoder.encode(Startday, "UTF-8"),
                    URLEncoder.encode(Time, "UTF-8"),
                    URLEncoder.encode("1", "UTF-8"),
                    URLEncoder.encode("2", "UTF-8"),
                    URLEncoder.encode(APIKEY, "UTF-8"),
                    URLEncoder.encode("234", "UTF-8"),
                    URLEncoder.encode(IPAddress, "UTF-8"),
                    URLEncoder.encode("androidApp", "UTF-8"));
            String transfer = Finalurl + "/vehiclesearchresultapp/" + query;
            Log.i("transfer", transfer);
            HttpPost httppost = new HttpPost(transfer);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // A reply status of 300 or higher throws here and ends in the catch, so search.class
            // is never opened.
            String response = httpclient.execute(httppost, responseHandler);
            Log.i("response", response);
            // The dismissal is posted to the UI thread because this method runs on a worker
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            });

            Intent In = new Intent(this, search.class);
            // The two trip codes go out under the keys "triptype" and "tripRoot", the same values
            // as in the query.
            In.putExtra("triptype", tripTypeOption);
            In.putExtra("tripRoot", triproot);
            In.putExtra("pickCityName", Citymatch);
            In.putExtra("PickLocation", Pickup);
            In.putExtra("DropLocation", Drop);
            In.putExtra("day", "1");
            In.putExtra("travelDate", Startday);
            In.putExtra("enddate", Startday);
            In.putExtra("Time", Time);
            // "T" marks the search as a transfer.
            In.putExtra("search", "T");
            // The response is passed unparsed; reading it is left to search.class.
            In.putExtra("JsonResponse", response);
            startActivity(In);
            Log.e("pass 1", "connection success ");
        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            // Every failure, whether network, HTTP status or encoding, ends here with the dialog
            // dismissed and a toast.
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(Transfer.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Expects an object whose "result" array holds entries with "ctname", and appends the names
     * to the shared list.
     */
    protected void showList(String myJSON) {
        try {
            // When the task returns an empty string after a failed load, this throws JSONException
            // and the list stays empty. The next opening of the screen then fetches again.
            JSONObject jsonObj = new JSONObject(myJSON);
            city = jsonObj.getJSONArray(TAG_RESULTS);
            for (int i = 0; i < city.length(); i++) {
                JSONObject c = city.getJSONObject(i);
                // Names are appended to the list shared with other screens. onCreate starts a load
                // only while the list is empty, so one successful load fills it once.
                MainActivity.source_city.add(c.getString(TAG_cityname));
            }
            // A fresh adapter is set so that the view shows the names added straight to the list,
            // which the old adapter was not notified of.
            adp1 = new ArrayAdapter<String>(Transfer.this, R.layout.my_list_item, MainActivity.source_city);
            TransferCity.setAdapter(adp1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the city list: POSTs to the given URL and fills the autocomplete from the answer.
     */
    class GetDataJSON extends AsyncTask<String, Void, String> {
        /**
         * The POST body becomes "&data", because encoding leaves that word unchanged.
         */
        String data = "";

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up while the request runs.
         */
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(Transfer.this, "Please wait", "Loading cities..", true);
            try {
                data += "&" + URLEncoder.encode("data", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        protected String doInBackground(String... urls) {
            BufferedReader reader = null;
            String content = "";
            try {
                URL url = new URL(urls[0]);
                URLConnection conn = url.openConnection();
                // Enabling output makes the connection send the request as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line is followed by a space, so line breaks in the reply become spaces,
                    // which the JSON parser ignores.
                    sb.append(line + " ");
                }
                content = sb.toString();
            } catch (Exception ex) {
                // content is set only after the whole body is read, so any failure returns an
                // empty string.
                Log.e("cities", "" + ex.getMessage());
            } finally {
                try {
                    // reader is still null when the failure happened before reading; the empty
                    // catch absorbs the resulting exception.
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return content;
        }

        /**
         * Back on the UI thread: the dialog is dismissed and the text is parsed into the list.
         */
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            Log.i("Content", "" + result);
            showList(result);
        }
    }
}
