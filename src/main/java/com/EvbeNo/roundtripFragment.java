/*
 * Builds the round-trip booking screen, with source and destination city fields that autocomplete,
 * a start date, an end date, a pick-up time and a search button. On view creation it downloads
 * whichever of MainActivity's static source_city and destination_city lists is still empty,
 * appends each "ctname" from the response's "result" array to it, and binds the list to its field.
 * Choosing a start date opens the end-date picker, and choosing the end date opens the time
 * picker; the day count is derived from the two dates. Search runs a chain of validators and, if
 * all pass, posts the trip on a worker thread and opens the search activity with the response. The
 * fields mYear, CurrentDate, userselecteddate, YEAR/MONTH/DAY, afterhr/aftermin, myJSON and dialog
 * carry state between these steps, so their order of calls matters.
 */
package com.EvbeNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class roundtripFragment extends Fragment {

    AutoCompleteTextView RTsource_city, RTdestination_city;
    TextView RoundStartDate, RoundEndDate, RoundTime;
    public TextView RTNum_of_days;
    public Button searchRT;
    /**
     * The date pickers overwrite mYear, mMonth and mDay with today's date each time they open, so
     * both pickers start on today.
     */
    public int mYear, mMonth, mDay, mHour, mMinute;
    public List<String> SourceList;
    public List<String> DestinationList;
    /**
     * A city response is a JSON object holding an array under "result", and each element carries
     * the city name under "ctname".
     */
    private static final String TAG_RESULTS = "result";
    private static final String TAG_cityname = "ctname";
    String IPaddress;
    public DatabaseHandler db;
    public String sourcecity, Destinationcity, Days, StartDay, Enday, Time;
    ProgressDialog dialog = null;
    JSONArray city = null;
    /**
     * Indexed by Calendar.MONTH, which counts from 0 for January.
     */
    public static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Earliest allowed pick-up time in the hour.minute double encoding, written by
     * isTimeValidForBooking.
     */
    double validTime = 0.00;
    /**
     * Userselectedtime is the last accepted time, such as "3:07PM". userselecteddate and
     * CurrentDate are day-month-year strings with a 1-based month and no zero padding, so they can
     * be compared directly as text.
     */
    String Userselectedtime, userselecteddate, CurrentDate, myJSON;
    /**
     * YEAR, MONTH (1-based) and DAY keep the chosen start date as the end picker's minimum.
     * afterhr and aftermin keep the earliest allowed time for the rejection message.
     */
    int YEAR, MONTH, DAY,afterhr,aftermin;
    public String format = "";
    String Url, APIKEY;
    /**
     * Both values are "1". triproot is sent as the tripTypeOption query parameter, while
     * tripTypeOption is sent as travelTypeOption and passed as the "triptype" extra.
     */
    String tripTypeOption = "1";
    String triproot = "1";
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.roundtripfragment_new, container, false);
        // permitAll lifts every StrictMode check on this thread, including the one that flags
        // network use on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        RTNum_of_days = (TextView) rootView.findViewById(R.id.RTday);
        searchRT = (Button) rootView.findViewById(R.id.SearchRT);
        RoundStartDate = (TextView) rootView.findViewById(R.id.RoundsDate);
        RoundEndDate = (TextView) rootView.findViewById(R.id.RoundEDate);
        RoundTime = (TextView) rootView.findViewById(R.id.RoundTime);
        RTsource_city = (AutoCompleteTextView) rootView.findViewById(R.id.Source_City);
        RTdestination_city = (AutoCompleteTextView) rootView.findViewById(R.id.RTDest_city);
        db = DatabaseHandler.GetInstance(getActivity());
        cd = new ConnectionDetector(getActivity());
        // The base URL, device IP and API key read here are used in every request the fragment
        // makes.
        Url=cd.geturl();
        IPaddress=  cd.getLocalIpAddress();
        APIKEY=cd.getAPIKEY();
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway.ttf");
        RTsource_city.setTypeface(typeFace);
        RTdestination_city.setTypeface(typeFace);
        RoundStartDate.setTypeface(typeFace);
        RoundEndDate.setTypeface(typeFace);
        RoundTime.setTypeface(typeFace);

        // Both list requests carry the API key, the device IP, the fixed UserID 1212 and
        // responsetype=2 in the query string.
        String Sourcecityurl= Url+"/sourceCity/?&ApiKey="+APIKEY+"&UserIPAddress="+IPaddress+"&UserID=1212&UserAgent=Android&responsetype=2";
        String Destinationcityurl= Url+"/destinationCity/?&ApiKey="+APIKEY+"&UserIPAddress="+IPaddress+"&UserID=1212&UserAgent=Android&responsetype=2";
        // Only a list that is still empty is downloaded. Once filled, the static lists in
        // MainActivity are reused by later instances of this fragment. With no connection only a
        // toast appears, and the adapters below wrap whatever the lists already hold.
        if (cd.hasConnection(getActivity())) {
         if(MainActivity.source_city.isEmpty() && MainActivity.destination_city.isEmpty()){
           new GetDataJSON().execute(Sourcecityurl);
           new Destinationjson().execute(Destinationcityurl);
          }else if(MainActivity.source_city.isEmpty()){
            new GetDataJSON().execute(Sourcecityurl);
        }else if(MainActivity.destination_city.isEmpty()){
            new Destinationjson().execute(Destinationcityurl);
        }
       }else {
          Toast.makeText(getActivity(),"Please check internet connection", Toast.LENGTH_SHORT).show();
        }

        // The adapters wrap the static lists directly. A threshold of 2 shows suggestions after
        // two typed characters. showList and Destinationcitylist bind fresh adapters once a
        // download fills a list.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.my_list_item, MainActivity.source_city);
        RTsource_city.setAdapter(adapter);
        RTsource_city.setThreshold(2);

        ArrayAdapter adapter1 = new ArrayAdapter(getActivity(), R.layout.my_list_item, MainActivity.destination_city);
        RTdestination_city.setAdapter(adapter1);
        RTdestination_city.setThreshold(2);

        RTsource_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Selected", "Selected");
                // Hides the keyboard once a suggestion is picked.
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });

        RTdestination_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Selected", "Selected");
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        });

        RoundStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Clears any error mark left by an earlier failed search.
                RoundStartDate.setError(null);
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                String s = MONTHS[mMonth];
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // Today's date in the same unpadded day-month-year layout that onDateSet writes
                // into RoundStartDate, so setCheckdate can parse both with one pattern.
                CurrentDate = mDay + "-" + (mMonth + 1) + "" + "-" + (mYear);
                final DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        // YEAR, MONTH and DAY must be stored before endDatePicker runs, because it
                        // reads them for its minimum date. setCheckdate then clears the end date,
                        // or rejects a start before today, and the end picker opens at once.
                        RoundStartDate.setText(((dayOfMonth) + "-" + (monthOfYear + 1) + "-" + year));
                        YEAR = year;
                        MONTH = monthOfYear + 1;
                        DAY = dayOfMonth;
                        setCheckdate();
                        endDatePicker(v);

                    }
                }, mYear, mMonth, mDay);
                // A minimum one second before now keeps today selectable. The maximum is four
                // months ahead.
                dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                Calendar cal_max = Calendar.getInstance();
                cal_max.add(Calendar.MONTH, 4);
                dpd.getDatePicker().setMaxDate(cal_max.getTimeInMillis());
                dpd.show();
            }
        });


        RoundEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Reopens only the end picker. Its minimum comes from the start date stored at the
                // last start selection.
                endDatePicker(v);
            }
        });


        RoundTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                pickUpTimePicker(v);
            }
        });


        searchRT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
               // Connectivity is checked again at click time, not reused from onCreateView.
               isInternetPresent = cd.isConnectingToInternet();
                Log.i("isInternetPresent",""+isInternetPresent);
                if (isInternetPresent) {
                 // The && chain stops at the first failure, so only that field gets an error mark.
                 // The order is: all fields filled, both dates present, both cities present in the
                 // downloaded lists, and the two cities different. checksourcecity, checkdestcity
                 // and checksamecity also empty the field they reject.
                 if (valSourceCity() && valDestCity() && valTravelDate() && valPickTime() && getstartDate() && getEndDate() && checksourcecity() && checkdestcity() && checksamecity()) {
                // This replaces the shared dialog field, which sendroundtripservice dismisses when
                // the request ends.
                dialog = ProgressDialog.show(getActivity(),"Please Wait", "Searching Cab... ", true);
                // The search does a blocking HTTP call, so it runs on a worker thread.
                // sendroundtripservice closes the progress dialog through runOnUiThread, also
                // when the search fails.
                new Thread(new Runnable() {
                     @Override
                     public void run(){
                         sendroundtripservice();

                       }
                   }).start();
                  }
                 }else {
                    // The Ok button does nothing but close the alert.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setMessage("You Dont have Internet Connection");
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    AlertDialog alertDialog1 = alertDialog.create();
                    alertDialog1.show();
                }
            }
        });
        return rootView;
    }

    /**
     * Opens the end-date picker starting on today. It is limited from the stored start date to
     * four months ahead. On selection it writes the date, lets checkendate compare it with the
     * start date and compute the day count, then opens the time picker.
     */
    public void endDatePicker(final View v) {
        RoundEndDate.setError(null);
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        String s = MONTHS[mMonth];
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                RoundEndDate.setText(((dayOfMonth) + "-" + (monthOfYear + 1) + "-" + year));
                checkendate();
                pickUpTimePicker(v);
            }
        }, mYear, mMonth, mDay);
        Calendar cal_min = Calendar.getInstance();
        // Calendar months count from 0, so the stored 1-based MONTH is shifted back. For example,
        // a start on the 10th of month 3 gives set(YEAR, 2, 10), and the time of day stays as now.
        cal_min.set(YEAR, MONTH - 1, DAY);
        dpd.getDatePicker().setMinDate(cal_min.getTimeInMillis());
        Calendar cal_max = Calendar.getInstance();
        cal_max.add(Calendar.MONTH, 4);
        dpd.getDatePicker().setMaxDate(cal_max.getTimeInMillis());
        dpd.show();
    }

    /**
     * Shows a 12-hour time picker. The chosen time is encoded as a double "hour.minute", so values
     * order like clock times. isTimeValidForBooking judges the value; an accepted time is shown in
     * 12-hour form, and a rejected one brings up an alert naming the earliest allowed time.
     */
    public void pickUpTimePicker(final View v){
        TimePickerDialog tpd =new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                String min;
                // Padding is needed because 9:05 must become 9.05; unpadded, "9.5" would equal
                // 9:50.
                if (minute < 10) {
                    min = ("0" + minute);
                    Log.i("min", "" + min);
                } else {
                    min = String.valueOf(minute);
                    Log.i("min", "" + min);
                }
                String hr = hourOfDay + "." + min;
                double time = Double.parseDouble(hr);
                Log.i("time", "" + time);

                // When the start date is today, isTimeValidForBooking itself writes RoundTime. On
                // success the text set below replaces what it wrote.
                if (isTimeValidForBooking(time,minute)) {

                    // Converts to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23 drop
                    // by 12 as PM. For example, 15:07 shows as "3:07PM".
                    if (hourOfDay == 0) {
                        hourOfDay += 12;
                        format = "AM";
                    } else if (hourOfDay == 12) {
                        format = "PM";
                    } else if (hourOfDay > 12) {
                        hourOfDay -= 12;
                        format = "PM";
                    } else {
                        format = "AM";
                    }
                    String s= minute<10?"0"+minute:""+minute;

                    Userselectedtime = hourOfDay + ":" + s + format;
                    RoundTime.setText(Userselectedtime);
                    RoundTime.setError(null);
                }else{

                    // The same conversion applied to the earliest allowed time that
                    // isTimeValidForBooking stored. afterhr is changed in place, and a later check
                    // overwrites it.
                    if (afterhr == 0) {
                        afterhr += 12;
                        format = "AM";
                    } else if (afterhr == 12) {
                        format = "PM";
                    } else if (afterhr > 12) {
                        afterhr -= 12;
                        format = "PM";
                    } else {
                        format = "AM";
                    }
                    String after_time=afterhr+":"+aftermin+format;
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setMessage("Please select time after "+after_time);
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Marks the time field with an error; isTimeValidForBooking has
                            // already cleared its text.
                            RoundTime.setError("");
                        }
                    });
                    AlertDialog alertDialog1 = alertDialog.create();
                    alertDialog1.show();
                }
            }
        },mHour,mMinute,false);
        tpd.show();
    }

    // For a trip starting today the pick-up time must be at least four hours from now.
    private boolean isTimeValidForBooking(double hr,int min) {
        // With no start date, the alert's Ok button clears the time text. The method still falls
        // through to return true, so the time is first shown and then removed when Ok is tapped.
        if (RoundStartDate.getText().toString().trim().equals("")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage("Please Select Start Date and End Date ");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                   RoundTime.setText("");
                }
            });
            AlertDialog alertDialog1 = alertDialog.create();
            alertDialog1.show();
        } else if (RoundStartDate.getText().toString().trim().equals("")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage("Please Select Start Date and End Date ");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    RoundTime.setText("");
                }
            });
            AlertDialog alertDialog1 = alertDialog.create();
            alertDialog1.show();
        } else if (userselecteddate.compareTo(CurrentDate) == 0) {
            Calendar calendar = Calendar.getInstance();
            int checkHr = calendar.get(Calendar.HOUR_OF_DAY);
            int checkMinute = calendar.get(Calendar.MINUTE);
            Log.d("Tag","CurrentTime "+checkHr+":"+checkMinute);
            Log.d("Tag","SystemTime "+hr+":"+min);
            Calendar calendar1 = Calendar.getInstance();
            // The earliest allowed time is now plus 240 minutes. Calendar rolls the hour and
            // minute over, so 21:30 becomes 1:30; its hour then counts from 24 below.
            calendar1.add(Calendar.MINUTE, (60*4));
            int validHr = calendar1.get(Calendar.HOUR_OF_DAY);
            int validMinute = calendar1.get(Calendar.MINUTE);
            Log.d("Tag","ValidTime "+validHr+":"+validMinute);
             // Stored for the message pickUpTimePicker shows when it rejects a time.
             afterhr=validHr;
             aftermin=validMinute;
            // Uses the same hour.minute encoding as pickUpTimePicker, with minutes padded. For
            // example, 13:07 becomes 13.07, so it compares correctly against the chosen time, and
            // 1:30 on the next day becomes 25.30, past every time of today.
            String time = (validHr + (calendar1.get(Calendar.DATE) != calendar.get(Calendar.DATE) ? 24 : 0)) + "." + (validMinute < 10 ? "0" + validMinute : "" + validMinute);
            validTime = Double.parseDouble(time);
            Log.d("validTime_123",""+validTime);
            Log.d("hr_123",""+hr);
            // For example, at 10:15 validTime is 14.15. A chosen 14.30 passes, while 14.10 clears
            // the field and sets an error.
            if (validTime <= hr) {
                RoundTime.setError(null);
                RoundTime.setText(Userselectedtime);
                return true;
            } else {
                RoundTime.setText("");
                RoundTime.setError("Please select valid time");
                return false;
            }

        }
        return true;
    }

    /**
     * Parses both date labels with one pattern. Separators let the unpadded day and month parse.
     * It shows DateTimeUtils.countDays for the pair in RTNum_of_days, which sendroundtripservice
     * sends as "days". A parse failure is logged and leaves the shown count unchanged.
     */
    public void Calculateday() {
        DateTimeUtils dateTimeUtils = new DateTimeUtils();

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date1 = null;
        Date date2 = null;
        try {
            String Testdate1 = RoundStartDate.getText().toString();
            String Testdate2 = RoundEndDate.getText().toString();

            date1 = formatter.parse(Testdate1);
            date2 = formatter.parse(Testdate2);
            String days=String.valueOf(dateTimeUtils.countDays(date1, date2));
            RTNum_of_days.setText(days);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the source city list. The body is returned, and onPostExecute puts it in the shared
     * myJSON field and parses it from there.
     */
    class GetDataJSON extends AsyncTask<String, Void, String> {

        private String Content;
        private String Error = null;
        private final HttpClient Client = new DefaultHttpClient();
        /**
         * onPreExecute turns this into the literal "&data", which doInBackground writes as the
         * request body.
         */
        String data = "";

        @Override
        protected void onPreExecute() {
            // Kept in the shared dialog field so that this task or Destinationjson can dismiss it.
            dialog = ProgressDialog.show(getActivity(), "Please wait",
                    "Loading cities...", true);
            dialog.show();
            try {
                data += "&" + URLEncoder.encode("data", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Call after onPreExecute method
        @Override
        protected String doInBackground(String... params) {

            BufferedReader reader = null;
            try {

                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                // setDoOutput together with writing the body makes the connection send a POST. The
                // parameters still travel in the URL's query string.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line + " ");
                }
                return sb.toString();
            } catch (Exception ex) {
                // After a failure, null is returned and Error holds the message, so onPostExecute
                // shows a toast instead of parsing.
                Error = ex.getMessage();
            } finally {
                try {
                    // The empty catch also absorbs the NullPointerException raised when the
                    // connection failed before reader was assigned.
                    reader.close();
                } catch (Exception ex) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Downloaded alone, with the destination list already there, the source list closes
            // its own "Loading cities..." dialog; otherwise Destinationjson closes it.
            if (!MainActivity.destination_city.isEmpty()) {
                dialog.dismiss();
            }
            // Both tasks store into the same myJSON field. Their onPostExecute calls run one at a
            // time on the main thread, and each parses right after storing, so one response never
            // replaces the other before it is read.
            myJSON = result;
            Log.i("Content", "" + myJSON);
            if (Error != null) {
                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
            } else {
                showList();
            }
        }
    }
//Json Parsing
    protected void showList() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            city = jsonObj.getJSONArray(TAG_RESULTS);
            SourceList = new ArrayList<String>();
            for (int i = 0; i < city.length(); i++) {
                JSONObject c = city.getJSONObject(i);
                String city_name = c.getString(TAG_cityname);
                Log.i("id", city_name);
                MainActivity.source_city.add(city_name);

            }
            ArrayAdapter adapter=new ArrayAdapter(getActivity(), R.layout.my_list_item,MainActivity.source_city);
            RTsource_city.setAdapter(adapter);
            RTsource_city.setThreshold(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the destination city list the same way GetDataJSON fetches the source list, but it
     * shows no loading dialog of its own.
     */
    class Destinationjson extends AsyncTask<String, Void, String> {

        private String Content;
        private String Error = null;
        private final HttpClient Client = new DefaultHttpClient();
        String data = "";
        ProgressDialog Dialog11 = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            try {
                data += "&" + URLEncoder.encode("data", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Call after onPreExecute method
        @Override
        protected String doInBackground(String... params) {

            BufferedReader reader = null;
            try {

                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line + " ");
                }
                return sb.toString();
            } catch (Exception ex) {
                Error = ex.getMessage();
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses whatever the shared dialog field holds. When both lists were requested,
            // that is the source task's "Loading cities..." dialog.
            if (dialog != null) {
                dialog.dismiss();
            }
            myJSON = result;
            Log.i("Content", "" + myJSON);
            if (Error != null) {
                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
            } else {
                Destinationcitylist();
            }
        }
    }

    /**
     * Mirror of showList for the destination list: it appends to MainActivity.destination_city and
     * rebinds the destination field's adapter.
     */
    protected void Destinationcitylist() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            city = jsonObj.getJSONArray(TAG_RESULTS);
            DestinationList = new ArrayList<String>();
            for (int i = 0; i < city.length(); i++) {
                JSONObject c = city.getJSONObject(i);
                String city_name = c.getString(TAG_cityname);
                Log.i("id", city_name);
                MainActivity.destination_city.add(city_name);

            }
            ArrayAdapter adapter=new ArrayAdapter(getActivity(), R.layout.my_list_item,MainActivity.destination_city);
            RTdestination_city.setAdapter(adapter);
            RTdestination_city.setThreshold(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each val method trims the field, marks it with an error and returns false only when it is
     * empty.
     */
    private boolean valSourceCity() {
        boolean status = true;

        if (RTsource_city.getText().toString().trim().equals("")) {

            RTsource_city.setError("Select Source City");
            status = false;
        }
        return status;
    }

    private boolean valDestCity() {
        boolean status = true;

        if (RTdestination_city.getText().toString().trim().equals("")) {

            RTdestination_city.setError("Select destination city");
            status = false;
        }
        return status;
    }

    private boolean valTravelDate() {
        boolean status = true;

        // Fails only when both dates are empty. A single missing date is caught by getstartDate
        // and getEndDate, which do not trim.
        if (RoundStartDate.getText().toString().trim().equals("") && RoundEndDate.getText().toString().trim().equals("")) {
            RoundStartDate.setError("Select Date");
            RoundEndDate.setError("End Date");
            status = false;
        }
        return status;
    }
    public boolean getstartDate() {
        boolean chk_startDate = true;
        if (RoundStartDate.getText().toString().equals("")) {
            RoundStartDate.setError("please select Start Date");
            chk_startDate = false;
        }
        return chk_startDate;
    }

    public boolean getEndDate() {
        boolean chk_endDate = true;
        if (RoundEndDate.getText().toString().equals("")) {

            RoundEndDate.setError("please select End Date");
            chk_endDate = false;
        }
        return chk_endDate;
    }

    private boolean valPickTime() {
        boolean status = true;
        if (RoundTime.getText().toString().trim().equals("")) {

            RoundTime.setError("Select Time");
            status = false;
        }
        return status;
    }

    /**
     * Parses the start label and CurrentDate with one pattern, so CurrentDate must already be set,
     * which the start picker does just before. A start of today or later is kept and the end date
     * is cleared, so an old end date cannot precede it. An earlier start is cleared, and its error
     * shows Date.toString of today. It also refreshes userselecteddate for isTimeValidForBooking.
     */
    public boolean setCheckdate() {
        boolean status = true;
        userselecteddate = RoundStartDate.getText().toString();
        Date date1 = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            date1 = formatter.parse(userselecteddate);
            Log.i("Current Date", "" + CurrentDate);
            Log.i("UserSelected", "" + userselecteddate);
            Date date2 = formatter.parse(CurrentDate);
            if (date1.compareTo(date2) >= 0)
            {
                RoundStartDate.setText(userselecteddate);
                RoundEndDate.setText("");

            }
            else
            {
                status = false;
                RoundStartDate.setError("Select Date After" + date2);
                RoundStartDate.setText("");
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return status;
    }

    /**
     * Accepts an end date equal to or after the start date, so a same-day round trip is allowed,
     * and then recomputes the day count. An earlier end date is cleared and returns false.
     */
    public boolean checkendate() {
        boolean status = true;
        userselecteddate = RoundStartDate.getText().toString();
        String Endate = RoundEndDate.getText().toString();
        Date date1 = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            date1 = formatter.parse(userselecteddate);
            Log.i("Current Date", "" + CurrentDate);
            Log.i("UserSelected", "" + userselecteddate);
            Date date2 = formatter.parse(Endate);
            if (date1.compareTo(date2) <= 0) {
                RoundEndDate.setText(Endate);
                Calculateday();
            } else {
                RoundEndDate.setError("Date is not valid");
                RoundEndDate.setText("");
                status = false;

            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return status;

    }

    /**
     * The comparison is exact and case-sensitive. On a match the destination is cleared.
     */
    public boolean checksamecity() {
        boolean chk_city = true;
        String Source = RTsource_city.getText().toString();
        String Destination = RTdestination_city.getText().toString();
        if (Source.compareTo(Destination) == 0) {
            RTdestination_city.setError("source and Destinations are same");
            RTdestination_city.setText("");
            chk_city = false;
        }
        return chk_city;
    }


    /**
     * Only text that exactly matches a downloaded entry passes, as when a suggestion is picked.
     * Anything else is cleared. The boxed Boolean is unboxed in the search button's && chain.
     */
    public Boolean checksourcecity() {
        Boolean valcity = true;
        if (MainActivity.source_city.contains(RTsource_city.getText().toString())) {
            return valcity;
        } else {
            RTsource_city.setError("please select Valid City");
            RTsource_city.setText("");
            valcity = false;
        }
        return valcity;
    }

    public Boolean checkdestcity() {
        Boolean valcity = true;
        if (MainActivity.destination_city.contains(RTdestination_city.getText().toString())) {
            return valcity;
        } else {
            RTdestination_city.setError("please select Valid City");
            RTdestination_city.setText("");
            valcity = false;
        }
        return valcity;
    }

    /**
     * Runs on the worker thread started by the search button. It reads the form, builds the query
     * with Uri.Builder, which percent-encodes each value, and POSTs it with no body. The end date
     * goes only into the intent; the server gets the start date and the day count.
     */
    public void sendroundtripservice() {
        StartDay = RoundStartDate.getText().toString();
        Enday = RoundEndDate.getText().toString();
        Time = RoundTime.getText().toString();
        Days = RTNum_of_days.getText().toString();
        sourcecity = RTsource_city.getText().toString();
        Destinationcity = RTdestination_city.getText().toString();
        Log.i("Days", Days);
        String responsetype="2";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            String Transurl=Url+"/vehiclesearchresultapp/";
            String uri = Uri.parse(Transurl)
                    .buildUpon()
                    .appendQueryParameter("tripTypeOption", triproot)
                    .appendQueryParameter("sourceCity", sourcecity)
                    .appendQueryParameter("destinationCity", Destinationcity)
                    .appendQueryParameter("travelDate", StartDay)
                    .appendQueryParameter("days", Days)
                    .appendQueryParameter("pTime", Time)
                    .appendQueryParameter("travelTypeOption", tripTypeOption)
                    .appendQueryParameter("responsetype", responsetype)
                    .appendQueryParameter("ApiKey",APIKEY)
                    .appendQueryParameter("UserID", "123")
                    .appendQueryParameter("UserIPAddress", IPaddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .build().toString();
            Log.i("uri", uri);
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a string and throws for status codes of 300
            // or more. The catch below logs it, closes the dialog and says so; no activity is started.
            final String response = httpclient.execute(httppost, responseHandler);
            Log.i("response",""+response);
            // Views can only be changed on the main thread, so the dialog is dismissed there
            // before the search activity starts.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();

                }
            });
            // The search activity gets the form values, "R" under "search", and the raw server
            // response under "JsonResponse".
            Intent In = new Intent(getActivity(), search.class);
            In.putExtra("triptype", tripTypeOption);
            In.putExtra("tripRoot", triproot);
            In.putExtra("pickCityName", sourcecity);
            In.putExtra("destinationCity", Destinationcity);
            In.putExtra("day", Days);
            In.putExtra("travelDate", StartDay);
            In.putExtra("enddate",Enday);
            In.putExtra("Time", Time);
            In.putExtra("search", "R");
            In.putExtra("JsonResponse", response);
            startActivity(In);
            Log.e("pass 1", "connection success ");
        } catch (Exception e1) {
            // Catches any exception from building, sending or starting the activity, then closes
            // the dialog and shows a toast on the main thread.
            Log.e("Fail 1", e1.toString());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


}
