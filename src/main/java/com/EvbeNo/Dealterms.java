/*
 * Shows a deal's price breakdown and terms, lets the user pick a pickup time inside the deal's
 * time window, and passes the booking on to bookingdetails. onCreate reads the deal from intent
 * extras, turns StartTime and EndTime into five-minute slots through interval2, and fills the
 * DealTime spinner with them. Picking a slot stores it in PTime and conv_hr. The booking button
 * passes conv_hr to isTimeValidForBooking, and a same-day slot must lie at least four hours ahead
 * or a dialog asks for a later time. The terms, totals and booking action are set up only when the
 * search extra is "D".
 */
package com.EvbeNo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the deal values as string fields copied from the launching intent. The spinner listener
 * updates PTime, hr, Min and conv_hr, and the booking click reads them back.
 */
public class Dealterms extends AppCompatActivity {
    LinearLayout Deallay,linearlayout_dl;
    Button Dealbooking;
    String Carname, DropT;
    Spinner DealTime;
    String dealid, City, searchType;
    public TextView TermsandCond;
    public TextView dl_basicTotal, dl_gstCalc, dl_gstTotal, dl_total;
    String perkm, Extrarate, Minimumchargeddistance,
            Drivercharges, Waitingcharges, Roundtripdistance, StartTime, Endtime;
    public EditText Coupponcode;
    public Spinner Totalcars, Paymentmode;
    public Button Book;
    public TextView Payable;
    static final String[] Cars = new String[]{"1", "2", "3", "4", "5",};
    static final String[] pay = new String[]{"Full", "Advanced"};
    public static String payment;
    String triptype, PDate, PTime, Fare, Basic, Tax, Total, Dropcity, Totalamount;
    int Amount,Min,hr;
    public int mYear, mMonth, mDay;
    /**
     * CurrentDate is day-month-year with no zero padding and a one-based month;
     * isTimeValidForBooking treats a pickup as same-day only when PDate equals this text exactly.
     */
    String CurrentDate, ctime;
    String day;
    int afterhr, aftermin;
    double validTime = 0.0;
    /**
     * Pickup slots as 24-hour "HH:mm" text, appended by interval2 and shown through DealTime's
     * adapter.
     */
    ArrayList<String> PickupTime = new ArrayList<>();
    /**
     * Minute parts of the start and end times; interval2 adds them to the whole-hour bounds it
     * receives.
     */
    int startmin,Endmin;
    String price;
    /**
     * Selected slot as padded "HH.mm" text, compared as a string in isTimeValidForBooking.
     */
    String conv_hr;
    Double hr_min;
    String DealvalidateTime;

    String Carimage;
    String Emin;

    String PickupT, array_tc;
    JSONArray json_tc;
    String tripRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealterms);
        Deallay = (LinearLayout) findViewById(R.id.deallay);
        linearlayout_dl = (LinearLayout)findViewById(R.id.linearlayout_dl);
        Dealbooking = (Button) findViewById(R.id.dealbooking);
        DealTime=(Spinner)findViewById(R.id.PickupdealTime);
        //Toolbar Code
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        // The bar title is blanked and the heading is shown in header_text; the back arrow is
        // tinted black and its click acts like the system back button.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("DEAL TERMS");
            final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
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

        // Calendar months are zero-based, hence the plus one when CurrentDate is built below.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        CurrentDate = mDay + "-" + (mMonth + 1) + "-" + mYear;

        // Calendar.HOUR is the 12-hour field, so at 15:20 ctime starts with 3, not 15.
        int HOUR = c.get(Calendar.HOUR);

        int MINUTE = c.get(Calendar.MINUTE);

        int SECOND = c.get(Calendar.SECOND);


        CurrentDate = mDay + "-" + (mMonth + 1) + "-" + mYear;

        ctime = HOUR + ":" + MINUTE + ":" + SECOND;

        Payable = (TextView) findViewById(R.id.displaypayment);
        TermsandCond = (TextView) findViewById(R.id.Termscondtion);
        dl_basicTotal = (TextView) findViewById(R.id.dl_basicTotal);
        dl_gstCalc = (TextView) findViewById(R.id.dl_gstCalc);
        dl_gstTotal = (TextView) findViewById(R.id.dl_gstTotal);
        dl_total = (TextView) findViewById(R.id.dl_total);
        Coupponcode = (EditText) findViewById(R.id.coupon);
        Totalcars = (Spinner) findViewById(R.id.Totalcar);
        Paymentmode = (Spinner) findViewById(R.id.selectpayment);
        Book = (Button) findViewById(R.id.confirm_booking);

        // Every deal value arrives as a string extra; Fare and Tax must parse as numbers for the
        // total, and StartTime and EndTime must match the time patterns used below.
        Carname = getIntent().getStringExtra("Name");
        Carimage = getIntent().getStringExtra("carimage");
        Fare = getIntent().getStringExtra("Fare");
        Basic = getIntent().getStringExtra("Basic");
        Tax = getIntent().getStringExtra("Tax");
        Total = getIntent().getStringExtra("TotalAmount");
        triptype = getIntent().getStringExtra("triptype");
        tripRoot = getIntent().getStringExtra("tripRoot");
        City = getIntent().getStringExtra("City");
        day = getIntent().getStringExtra("day");
        PDate = getIntent().getStringExtra("PDate");
        PTime = getIntent().getStringExtra("PTime");
        Dropcity = getIntent().getStringExtra("Dropcity");
        PickupT = getIntent().getStringExtra("PickLocation");
        DropT = getIntent().getStringExtra("DropLocation");
        dealid = getIntent().getStringExtra("Dealid");
        Totalamount = getIntent().getStringExtra("Totalamount");
        searchType = getIntent().getStringExtra("search");
        perkm = getIntent().getStringExtra("perkm");
        Extrarate = getIntent().getStringExtra("extrahours");
        StartTime= getIntent().getStringExtra("StartTime");
        Endtime= getIntent().getStringExtra("EndTime");
        Roundtripdistance = getIntent().getStringExtra("mindist");
        Minimumchargeddistance = getIntent().getStringExtra("Approx");
        Minimumchargeddistance = getIntent().getStringExtra("Approx");
        Drivercharges = getIntent().getStringExtra("Drivercharges");
        Waitingcharges = getIntent().getStringExtra("Waitingcharges");

        array_tc = getIntent().getStringExtra("json_tc");
        //Pickup Time Populate in Spinner

        String starttime1 = "";

        String endTime1 = "";
        // java.time exists from API 26; older devices take the SimpleDateFormat branch, which
        // reads only the 12-hour form with AM or PM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            DateTimeFormatter inputformat = DateTimeFormatter.ofPattern("[h:mm a][H:mm[:ss]]", Locale.ENGLISH);
            DateTimeFormatter outputformat = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");



            Log.i("StartTime_26",StartTime);
            Log.i("Endtime_26",Endtime);
            // inputformat takes StartTime and Endtime as 24-hour "09:30" or "09:30:00", or as the
            // 12-hour "9:30 AM" the older branch reads.
            LocalTime date = LocalTime.parse(StartTime, inputformat);
            LocalTime enddate = LocalTime.parse(Endtime, inputformat);

            Log.i("date",date+" - "+enddate);
            Log.i("outputformat",starttime1+" - "+endTime1);

            // Reformatting to 24-hour "HH:mm" gives two fixed fields to split; "2:15 PM" becomes
            // "14:15", hour 14 and minute 15.
            starttime1=outputformat.format(date);
            endTime1=outputformat.format(enddate);
            Log.i("date_1",date+" - "+enddate);
            Log.i("outputformat_1",starttime1+" - "+endTime1);
            String[] separated = starttime1.split(":");
            String starthours = separated[0];
            String minutes = separated[1];
            startmin = Integer.parseInt(minutes);
            // A minute from 0 to 59 divided by 60 is 0, so Time1 is the hour alone and the minutes
            // come back in interval2 through startmin.
            int min1 = startmin / 60;

            String[] separated1= endTime1.split(":");
            String endhours = separated1[0];
            Emin = separated1[1];
            Endmin = Integer.parseInt(Emin);
            int emin1 = Endmin / 60;
            int h1 = Integer.parseInt(starthours);
            int h2= Integer.parseInt(endhours);
            int interval = 5; // 5 Minutes
            int Time1= (h1 + min1);
            int Time2= (h2 + emin1);


           // Example: start 9:30 AM and end 11:00 AM pass 540 and 660; interval2 adds the minutes
           // and gives slots from 570 to 660 every 5 minutes, "09:30" through "11:00", 19 entries.
           interval2(Time1*60, Time2*60, interval);

            ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,PickupTime);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            DealTime.setAdapter(adapter);

        } else {
            SimpleDateFormat inputformat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
            SimpleDateFormat outputformat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");

            Log.i("StartTime",StartTime);
            Log.i("Endtime",Endtime);
            try {
                Date date = inputformat.parse(StartTime);
                Date enddate = inputformat.parse(Endtime);

                Log.i("date",date+" - "+enddate);
                Log.i("outputformat",starttime1+" - "+endTime1);

                starttime1=outputformat.format(date);
                endTime1=outputformat.format(enddate);
                Log.i("date_1",date+" - "+enddate);
                Log.i("outputformat_1",starttime1+" - "+endTime1);
                String[] separated = starttime1.split(":");
                String starthours = separated[0];
                String minutes = separated[1];
               startmin = Integer.parseInt(minutes);
                int min1 = startmin / 60;

                String[] separated1= endTime1.split(":");
                String endhours = separated1[0];
                Emin = separated1[1];
                Endmin = Integer.parseInt(Emin);
                int emin1 = Endmin / 60;
                int h1 = Integer.parseInt(starthours);
                int h2= Integer.parseInt(endhours);
                int interval = 5; // 5 Minutes
                int Time1= (h1 + min1);
                int Time2= (h2 + emin1);


                interval2(Time1*60, Time2*60, interval);

                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,PickupTime);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                DealTime.setAdapter(adapter);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DealTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // PTime, first read from the intent, is replaced by the chosen slot, so the PTime
                // forwarded to bookingdetails is the slot.
                PTime = DealTime.getItemAtPosition(position).toString();

                String[] Time = PTime.split(":");
                String Hr = Time[0];
                // Splitting on the space drops any AM or PM suffix; slots from interval2 have
                // none, so "14:30" yields hour 14 and minute 30.
                String minutes = Time[1].split(" ")[0];
                hr = Integer.parseInt(Hr);
                Min = Integer.parseInt(minutes);
                // Pads hour and minute to two digits, so "09:05" gives "09.05" and "14:30" gives
                // "14.30". isTimeValidForBooking compares this text, which then sorts like the clock.
                conv_hr = String.format("%02d.%02d", hr, Min);
                hr_min = Double.parseDouble(conv_hr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        //Terms and Conditions Code
        try {
            // The terms arrive as JSON array text; each element is read as an object with a "tc"
            // string.
            json_tc = new JSONArray(array_tc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only deal searches ("D") get the terms, price lines and booking action; any other value
        // leaves them unset.
        if(searchType.equals("D")) {
            String Terms = "<br> <b>Deal Details:</b>"
                    + "\nUsable Oneway Limit: <b>" +Minimumchargeddistance +" KM </b>" + "<br>"
                    + " After  <b>" +Minimumchargeddistance + "  KM</b> "
                    + "Extra charges <b>Rs <label class=\"WebRupee\"></label>&nbsp;" + perkm + "</b> "
                    + "PerKm<br>";

            TermsandCond.setText(Html.fromHtml(Terms));
            // The GST rate in the label is fixed at 5; the tax amount shown is the Tax extra and
            // is not computed here.
            String gst = "5";

            dl_basicTotal.setText(" = " + Fare + " /-");
            dl_gstCalc.setText(gst + " % GST On " + Fare);
            dl_gstTotal.setText(" = " + Tax + " /-");
            // Example: Fare "1000" and Tax "50" sum to 1050.0, rounded to 1050 and shown as " =
            // 1050 /-".
            dl_total.setText(" = " + String.valueOf(Math.round((Double.parseDouble(Fare) + Double.parseDouble(Tax))))+" /-");


            // Terms are built as views at run time: one bold heading, then one row per array
            // entry, all in dl_tandc_layout.
            LinearLayout ll = (LinearLayout) findViewById(R.id.dl_tandc_layout);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView tv1 = new TextView(this);
            tv1.setText("Terms & Conditions:");
            tv1.setLayoutParams(lparams);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            tv1.setPadding(5, 10, 5, 2);
            tv1.setTextColor(getResources().getColor(R.color.transparentBlack));
            tv1.setTypeface(null, Typeface.BOLD);
            ll.addView(tv1);

            for (int i = 0; i < json_tc.length(); i++) {
                try {
                    JSONObject object = json_tc.getJSONObject(i);
                    // An entry without "tc" throws inside the try, is printed and skipped, and the
                    // loop goes on with the next entry.
                    String tc = object.getString("tc");
                    Log.i("tc",tc);
                    TextView tv = new TextView(this);

                    tv.setText("» " + tc);
                    tv.setLayoutParams(lparams);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                    tv.setTextColor(getResources().getColor(R.color.transparentBlack));
                    tv.setPadding(5, 2, 5, 2);

                    ll.addView(tv);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Dealbooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // conv_hr comes from the last spinner selection; bookingdetails starts with
                    // the deal and the chosen slot only when the check passes.
                    if (isTimeValidForBooking(conv_hr, Min)) {
                        Intent intent = new Intent(Dealterms.this, bookingdetails.class);
                        intent.putExtra("Name", Carname);
                        intent.putExtra("Fare", Fare);
                        intent.putExtra("Dealid", dealid);
                        intent.putExtra("Tax", Tax);
                        intent.putExtra("Totalamount", Totalamount);
                        intent.putExtra("triptype", triptype);
                        intent.putExtra("tripRoot", tripRoot);
                        intent.putExtra("City", City);
                        intent.putExtra("day", day);
                        intent.putExtra("PDate", PDate);
                        intent.putExtra("PTime", PTime);
                        intent.putExtra("Dropcity", Dropcity);
                        // search is the literal "D" because this listener is attached only for
                        // deal searches.
                        intent.putExtra("search", "D");
                        startActivity(intent);
                    }

                }
            });
        }

    }

    /**
     * Appends a slot every interval minutes from begin plus startmin to end plus Endmin, both ends
     * included, formatting minutes since midnight as "HH:mm", so 570 gives "09:30". If the end
     * comes before the start, as in a window that crosses midnight, no slot is added.
     */
    public void interval2(int begin, int end, int interval) {


        int start1 = begin + startmin;
        int End1 = end+Endmin;
        for (int time = start1; time <= End1; time += interval) {
            String value = String.format("%02d:%02d", time / 60, time % 60);
            String Hour = value.split(":")[0];
            int hour = Integer.parseInt(Hour);
            // hour is a local copy; every branch adds value as formatted, so the slots stay in
            // 24-hour form.
            if (hour == 0) {
                hour += 12;
                PickupTime.add(value);
            } else if (hour == 12) {
                PickupTime.add(value);
            } else if (hour > 12) {
                hour -= 12;
                PickupTime.add(value);
            } else {
                PickupTime.add(value);
            }
            Log.i("Value",value);

        }
    }
    /**
     * Returns true for any pickup date other than today, judged by an exact text match of PDate
     * and CurrentDate. For today, the slot text hr must be at or after now plus 240 minutes;
     * otherwise it shows a dialog with that earliest time and returns false.
     */
    private boolean isTimeValidForBooking(String hr, int min) {
        if (PDate.compareTo(CurrentDate) == 0) {
            Calendar calendar = Calendar.getInstance();

            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

            int currentMinute = calendar.get(Calendar.MINUTE);

            Calendar calendar2 = Calendar.getInstance();

            // Same-day bookings need four hours of lead time. After 20:00 this rolls into the next
            // day; the limit then counts its hour from 24, past every slot of today.
            calendar2.add(Calendar.MINUTE, 240);

            afterhr = calendar2.get(Calendar.HOUR_OF_DAY);
            aftermin = calendar2.get(Calendar.MINUTE);

            // Builds "hour.minute" padded, in the same shape as conv_hr. For example, 14:07 gives
            // "14.07" and 1:30 on the next day gives "25.30".
            String validTime_s = String.format("%02d.%02d", afterhr + (calendar2.get(Calendar.DATE) != calendar.get(Calendar.DATE) ? 24 : 0), aftermin);
            // validTime keeps the numeric form in a field; the decision below uses the string
            // validTime_s.
            double validTime1 = Double.parseDouble(validTime_s);
            DecimalFormat df = new DecimalFormat("#.##");
            validTime = Double.parseDouble(df.format(validTime1));

            // A string comparison, character by character; both sides are padded "HH.mm", so it
            // follows the clock: a 14:05 slot is refused and a 14:30 slot passes against 14:07.
            if (validTime_s.compareTo(hr) <= 0) {
                // Records the accepted slot before reporting success.
                DealvalidateTime = PTime;
                return true;
            } else {
                // The earliest time is worked out again and shown unpadded and without a day, so
                // 10:05 plus four hours reads "14:5".
                Calendar calendar1 = Calendar.getInstance();
                calendar1.add(Calendar.MINUTE, 240);
                int hour = calendar1.get(Calendar.HOUR_OF_DAY);
                int minute = calendar1.get(Calendar.MINUTE);
                Log.i("after_time", "" + hour + ":" + minute);

                String after_time = hour + ":" + minute;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Dealterms.this);
                alertDialog.setMessage("Please select time after " + after_time);

                alertDialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        });
                // The Ok button only closes the dialog; returning false keeps the booking screen
                // from opening.
                alertDialog.create().show();
                return false;
            }


        } else {
            // Any PDate text that differs from CurrentDate, including a past date or a zero-padded
            // form, skips the lead-time check.
            return true;
        }

    }
}
