/*
 * Collects a one-way deal search and sends it to the server. onCreate fills the shared city lists
 * on MainActivity through GetDataJSON when they are empty, binds them as suggestions, and wires
 * the date field and the search button. A search tap runs the validators as one chain, then
 * senddealservice posts the query on a worker thread and hands the reply to ccrdeal, with the
 * progress dialog dismissed on the UI thread. setCheckdate depends on CurrentDate, which only a
 * tap on the date field sets.
 */
package com.EvbeNo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;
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
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-way deal search. The user picks source and destination cities from the downloaded lists and
 * a travel date; the raw answer of the deal search is handed to ccrdeal.
 */
public class Deal extends AppCompatActivity {

    /**
     * The city checks accept only text that equals an entry of the matching shared list on
     * MainActivity.
     */
    AutoCompleteTextView Dealsource_city, Dealdestination_city;
    TextView DealDate;
    public Button searchDeal;
    /**
     * Today's date, refreshed on each tap of the date field and used as the picker's opening date.
     */
    public int mYear, mMonth, mDay;
    /**
     * Names of the JSON array and of the per-entry key that GetDataJSON.onPostExecute reads.
     */
    private static final String TAG_RESULTS = "result";
    private static final String TAG_cityname = "ctname";
    /**
     * CurrentDate holds today as d-M-yyyy with no zero padding; setCheckdate parses it with the
     * dd-MM-yyyy pattern, which also reads unpadded numbers.
     */
    String IPaddress, Url, APIKEY, CurrentDate;
    public String sourcecity, Destinationcity, StartDay;
    /**
     * dialog covers the deal search; progressDialog covers the city downloads and is shared by
     * both GetDataJSON tasks.
     */
    ProgressDialog dialog = null;
    ProgressDialog progressDialog = null;
    // travelTypeOption 7 with tripTypeOption 12 is the one-way deal search.
    String tripTypeOption = "7";
    String triproot = "12";
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("Deals");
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

        searchDeal = (Button) findViewById(R.id.deal_search);
        DealDate = (TextView) findViewById(R.id.deal_date);
        Dealsource_city = (AutoCompleteTextView) findViewById(R.id.deal_source_city);
        Dealdestination_city = (AutoCompleteTextView) findViewById(R.id.deal_dest_city);
        // The base URL, key and device address are read once here and reused by both city URLs and
        // by the deal query.
        cd = new ConnectionDetector(getApplicationContext());
        Url = cd.geturl();
        IPaddress = cd.getLocalIpAddress();
        APIKEY = cd.getAPIKEY();
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Raleway.ttf");
        Dealsource_city.setTypeface(typeFace);
        Dealdestination_city.setTypeface(typeFace);
        DealDate.setTypeface(typeFace);
        searchDeal.setTypeface(typeFace);

        // The key, the device's IPv4 address and responsetype=2 ride in the query string; the body
        // GetDataJSON posts is separate.
        String Sourcecityurl = Url + "/sourceCity/?&ApiKey=" + APIKEY + "&UserIPAddress=" + IPaddress + "&UserID=1212&UserAgent=Android&responsetype=2";
        String Destinationcityurl = Url + "/destinationCity/?&ApiKey=" + APIKEY + "&UserIPAddress=" + IPaddress + "&UserID=1212&UserAgent=Android&responsetype=2";
        // Without a connection no download starts, so on a first visit both lists stay empty and
        // checksourcecity and checkdestcity reject every city.
        if (cd.hasConnection(Deal.this)) {
            // The shared lists on MainActivity outlive this screen; only an empty one is
            // downloaded, so entries are never doubled.
            if (MainActivity.source_city.isEmpty()) {
                new GetDataJSON(MainActivity.source_city, Dealsource_city).execute(Sourcecityurl);
            }
            if (MainActivity.destination_city.isEmpty()) {
                new GetDataJSON(MainActivity.destination_city, Dealdestination_city).execute(Destinationcityurl);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_SHORT).show();
        }

        // Suggestions appear after two typed characters.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_list_item, MainActivity.source_city);
        Dealsource_city.setAdapter(adapter);
        Dealsource_city.setThreshold(2);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.my_list_item, MainActivity.destination_city);
        Dealdestination_city.setAdapter(adapter1);
        Dealdestination_city.setThreshold(2);

        // One listener serves both fields: picking a suggestion closes the soft keyboard.
        AdapterView.OnItemClickListener hideKeyboard = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        };
        Dealsource_city.setOnItemClickListener(hideKeyboard);
        Dealdestination_city.setOnItemClickListener(hideKeyboard);

        DealDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears an earlier missing-date or past-date error before a new pick.
                DealDate.setError(null);
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // Calendar months are zero-based, hence the +1: day 5 of month index 2 gives
                // "5-3-" followed by the year, the same pattern onDateSet writes.
                CurrentDate = mDay + "-" + (mMonth + 1) + "-" + mYear;
                DatePickerDialog dpd = new DatePickerDialog(Deal.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        DealDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        // CurrentDate was set earlier in this same tap, so setCheckdate always has
                        // a date to compare with.
                        setCheckdate();
                    }
                }, mYear, mMonth, mDay);
                // A minimum one second before now keeps today selectable while earlier days are
                // blocked; the maximum is four months ahead.
                dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                Calendar cal_max = Calendar.getInstance();
                cal_max.add(Calendar.MONTH, 4);
                dpd.getDatePicker().setMaxDate(cal_max.getTimeInMillis());
                dpd.show();
            }
        });

        searchDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (cd.hasConnection(Deal.this)) {
                    // The checks stop at the first failure, so only the first bad field gets an
                    // error. The city checks also clear the field they reject.
                    if (valSourceCity() && valDestCity() && valTravelDate() && checksourcecity() && checkdestcity() && checksamecity()) {
                        // The dialog stays until senddealservice dismisses it, on success or on
                        // failure.
                        dialog = ProgressDialog.show(Deal.this, "Please Wait", "Searching Deals... ", true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                senddealservice();
                            }
                        }).start();
                    }
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Deal.this);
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
    }

    /**
     * Downloads one city list into the given shared list and sets a fresh adapter on its field.
     */
    class GetDataJSON extends AsyncTask<String, Void, String> {
        /**
         * cities is one of the static lists on MainActivity, so entries added here stay for later
         * visits and for the city checks.
         */
        private final List<String> cities;
        private final AutoCompleteTextView field;
        /**
         * POST body; onPreExecute appends to it before the task runs.
         */
        String data = "";

        GetDataJSON(List<String> cities, AutoCompleteTextView field) {
            this.cities = cities;
            this.field = field;
        }

        @Override
        protected void onPreExecute() {
            // When both lists download, the second task finds the first dialog still showing and
            // reuses it; whichever task finishes first dismisses it.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(Deal.this, "Please wait", "Loading cities...", true);
            }
            try {
                // URL-encoding "data" leaves it unchanged, so the body becomes "&data".
                data += "&" + URLEncoder.encode("data", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            String content = "";
            try {
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                // Enabling output makes the connection send the request as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                // Reading the input stream sends the request and waits for the reply.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with a space, so the reply arrives as one string for the
                    // JSON parser.
                    sb.append(line + " ");
                }
                content = sb.toString();
            } catch (Exception ex) {
                Log.e("cities", "" + ex.getMessage());
            } finally {
                // reader is still null when the connection failed before reading; the empty catch
                // also absorbs the exception close throws then.
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the dialog and the field's adapter can be touched here.
            progressDialog.dismiss();
            Log.i("Content", "" + result);
            try {
                // A reply that is not a JSON object, an empty one included, throws before any add,
                // so the list stays empty and the next visit downloads it again.
                JSONObject jsonObj = new JSONObject(result);
                JSONArray city = jsonObj.getJSONArray(TAG_RESULTS);
                for (int i = 0; i < city.length(); i++) {
                    // Entries are appended in the server's order; an entry without ctname throws
                    // and stops the loop, keeping the entries already added.
                    cities.add(city.getJSONObject(i).getString(TAG_cityname));
                }
                // A fresh adapter over the filled list makes the suggestions show the new entries.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Deal.this, R.layout.my_list_item, cities);
                field.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only blank text fails: the text is trimmed first, so "  " counts as empty.
     */
    private boolean valSourceCity() {
        boolean status = true;
        if (Dealsource_city.getText().toString().trim().equals("")) {
            Dealsource_city.setError("Select Source City");
            status = false;
        }
        return status;
    }

    private boolean valDestCity() {
        boolean status = true;
        if (Dealdestination_city.getText().toString().trim().equals("")) {
            Dealdestination_city.setError("Select destination city");
            status = false;
        }
        return status;
    }

    /**
     * Checks only that a date was picked; whether it is in the past is settled by setCheckdate
     * right after the pick.
     */
    private boolean valTravelDate() {
        boolean status = true;
        if (DealDate.getText().toString().trim().equals("")) {
            DealDate.setError("Select Date");
            status = false;
        }
        return status;
    }

    /**
     * Accepts a date on or after today; an earlier one is cleared and marked.
     */
    public boolean setCheckdate() {
        // A ParseException leaves status true, so an unparsable date is accepted.
        boolean status = true;
        String userselecteddate = DealDate.getText().toString();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            Date date1 = formatter.parse(userselecteddate);
            Date date2 = formatter.parse(CurrentDate);
            // Both parsed dates fall at midnight, so picking today compares as 0 and is accepted.
            if (date1.compareTo(date2) < 0) {
                status = false;
                // The message appends Date.toString of today, not the d-M-yyyy text.
                DealDate.setError("Select Date After" + date2);
                DealDate.setText("");
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return status;
    }

    public boolean checksamecity() {
        boolean chk_city = true;
        String Source = Dealsource_city.getText().toString();
        String Destination = Dealdestination_city.getText().toString();
        // compareTo returning 0 means the texts are exactly equal, case and spaces included; only
        // the destination is cleared.
        if (Source.compareTo(Destination) == 0) {
            Dealdestination_city.setError("source and Destinations are same");
            Dealdestination_city.setText("");
            chk_city = false;
        }
        return chk_city;
    }

    public Boolean checksourcecity() {
        // contains uses String.equals with no trim, so text with a trailing space passes
        // valSourceCity but fails here.
        if (MainActivity.source_city.contains(Dealsource_city.getText().toString())) {
            return true;
        }
        Dealsource_city.setError("please select Valid City");
        Dealsource_city.setText("");
        return false;
    }

    public Boolean checkdestcity() {
        if (MainActivity.destination_city.contains(Dealdestination_city.getText().toString())) {
            return true;
        }
        Dealdestination_city.setError("please select Valid City");
        Dealdestination_city.setText("");
        return false;
    }

    /**
     * Runs on a worker thread. Posts the deal search and opens ccrdeal with the raw response. The
     * pickup time is chosen later, in Dealterms, so PTime goes out empty.
     */
    public void senddealservice() {
        // The field text is read here, after the validators passed on the UI thread.
        StartDay = DealDate.getText().toString();
        sourcecity = Dealsource_city.getText().toString();
        Destinationcity = Dealdestination_city.getText().toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // triproot (12) fills tripTypeOption and tripTypeOption (7) fills travelTypeOption,
            // matching the pairing noted on the fields; days is fixed at 1. Each value is
            // URL-encoded, so a space in a city name goes out as "+".
            String query = String.format("?tripTypeOption=%s&travelTypeOption=%s&sourceCity=%s&destinationCity=%s&travelDate=%s&days=%s&responsetype=%s&ApiKey=%s&UserID=%s&UserIPAddress=%s&UserAgent=%s",
                    URLEncoder.encode(triproot, "UTF-8"),
                    URLEncoder.encode(tripTypeOption, "UTF-8"),
                    URLEncoder.encode(sourcecity, "UTF-8"),
                    URLEncoder.encode(Destinationcity, "UTF-8"),
                    URLEncoder.encode(StartDay, "UTF-8"),
                    URLEncoder.encode("1", "UTF-8"),
                    URLEncoder.encode("2", "UTF-8"),
                    URLEncoder.encode(APIKEY, "UTF-8"),
                    URLEncoder.encode("123", "UTF-8"),
                    URLEncoder.encode(IPaddress, "UTF-8"),
                    URLEncoder.encode("androidApp", "UTF-8"));
            String uri = Url + "/vehiclesearchresultapp/" + query;
            Log.i("uri", uri);
            // All parameters ride in the URL; the POST itself carries no body.
            HttpPost httppost = new HttpPost(uri);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body for a status below 300 and throws for 300 or
            // above, which lands in the catch and shows "Server Error".
            final String response = httpclient.execute(httppost, responseHandler);
            Log.i("response", "" + response);
            // A dialog may only be touched from the UI thread, hence runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            // The extras repeat the query values next to the raw response, so ccrdeal gets the
            // search without parsing the URL.
            Intent In = new Intent(this, ccrdeal.class);
            In.putExtra("triptype", tripTypeOption);
            In.putExtra("tripRoot", triproot);
            In.putExtra("pickCityName", sourcecity);
            In.putExtra("destinationCity", Destinationcity);
            In.putExtra("day", "1");
            In.putExtra("travelDate", StartDay);
            In.putExtra("PTime", "");
            In.putExtra("JsonResponse", response);
            startActivity(In);
            Log.e("pass 1", "connection success ");
        } catch (Exception e1) {
            Log.e("Fail 1", e1.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(Deal.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
