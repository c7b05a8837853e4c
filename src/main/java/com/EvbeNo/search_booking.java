/*
 * Shows a booking confirmation screen: it reads the car and trip details passed in the launching
 * Intent, lets the user pick a number of cars (1 to 5) and a Full or Advance payment, shows the
 * amount payable for that choice, and passes everything on to bookingdetails when the Book button
 * is pressed. onCreate parses the fare and tax once and sets the advance at 20% of one car's fare.
 * The two spinner listeners then run the same recalculation, writing the chosen count into the
 * static Numberofcars and the result into BookAmount, Advancefinal and the Payable text. The
 * button handler reads those fields, so the amounts it sends come from the last spinner selection.
 * The trip letter in searchType (R, O, M, T or L) picks which advance rule applies and how the
 * totals are scaled per car.
 */
package com.EvbeNo;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;

public class search_booking extends AppCompatActivity {
    private Toolbar toolbar;
    public Button Book;
    public Spinner Totalcars, Paymentmode;
    /**
     * Static, so the selected count is shared by every instance of this activity and outlives it.
     * onCreate parses it before either spinner has reported a selection in this instance, so at
     * that point it may hold the count chosen on an earlier visit, or be null.
     */
    static String Numberofcars;
    public TextView Payable;
    /**
     * Trip and fare values copied as strings from the launching Intent in onCreate. Basic and
     * basic are separate values read from separate extras, and the Book handler overwrites only
     * the Basic field, in its R, O and M branch.
     */
    String Fare, Basic, Tax, Taxpercentage, Total, payment, Carname, Carimage, EndDate, City, Totalamount,
            triptype, tripRoot, BookAmount, day, dealid, PDate, PTime, Dropcity, PickupT, DropT, basic;
    String Drivercharges, Waitingcharges, Minimumchargeddistance, Extrarate, Roundtripdistance, perkm;
    String Advancefinal;
    /**
     * Boxed Doubles that start as null. Normal is the parsed per-car fare and Advanceamount its
     * 20% share, both set once in onCreate, while Amount and advancemin are rewritten on every
     * spinner selection.
     */
    Double Amount, Advanceamount, SingleFare, ServiceTax, Days, CalTotalamount, Normal, advancemin;
    /**
     * Payment mode marker: "0" after a Full selection, "1" after an Advance selection.
     */
    String Flag = "0";
    String price, searchType;
    /**
     * Tax extra as a number; the Book handler multiplies it by the car count to build the
     * multi-car tax.
     */
    double Multitax;
    LinearLayout Deallay;
    Button Dealbooking;
    /**
     * Last parsed car count, refreshed by Bookingcalculation and by many recalculation branches,
     * and read by the Book handler for every multi-car total.
     */
    int Carcount;
    /**
     * Car-count choices. Each one is a string that Integer.parseInt accepts, so any parse of a
     * count taken from a selection succeeds.
     */
    static final String[] Cars = new String[]{"1", "2", "3", "4", "5"};
    /**
     * Payment choices. The listeners test only for "Full" (ignoring case), so any other entry
     * takes the advance path.
     */
    static final String[] pay = new String[]{"Full", "Advance"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_booking_new);
        Deallay = (LinearLayout) findViewById(R.id.deallay);
        Dealbooking = (Button) findViewById(R.id.dealbooking);
        toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        // The custom header_text view carries the title, so the action bar's own title is blanked.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("CONFIRMATION");
            // Tints the stock back arrow with BlackTextColor; SRC_ATOP keeps the arrow's shape and
            // replaces only its colour.
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(getResources().getColor(R.color.BlackTextColor), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The navigation icon acts like the system Back button and returns to the previous
            // screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }
        Payable = (TextView) findViewById(R.id.displaypayment);
        Totalcars = (Spinner) findViewById(R.id.Totalcar);
        Paymentmode = (Spinner) findViewById(R.id.selectpayment);
        Book = (Button) findViewById(R.id.confirm_booking);
        // Each extra is read under the key the launching screen used; getStringExtra gives null
        // for a key that is absent.
        Carname = getIntent().getStringExtra("Name");
        Carimage = getIntent().getStringExtra("carimage");
        Fare = getIntent().getStringExtra("Fare");
        Basic = getIntent().getStringExtra("Basic");
        Tax = getIntent().getStringExtra("Tax");
        Taxpercentage = getIntent().getStringExtra("Taxper");
        Total = getIntent().getStringExtra("TotalAmount");
        EndDate = getIntent().getStringExtra("endate");
        basic = getIntent().getStringExtra("basic");
        Log.i("EndDatesearchbooking", EndDate);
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
        Roundtripdistance = getIntent().getStringExtra("mindist");
        Minimumchargeddistance = getIntent().getStringExtra("Approx");
        Minimumchargeddistance = getIntent().getStringExtra("Approx");
        perkm = getIntent().getStringExtra("perkm");
        Drivercharges = getIntent().getStringExtra("Drivercharges");
        Waitingcharges = getIntent().getStringExtra("Waitingcharges");
        Extrarate = getIntent().getStringExtra("extrahours");
        // Tax is parsed outside the try block below, so a missing or non-numeric Tax extra throws
        // here instead of being printed and skipped.
        Multitax = Double.parseDouble(Tax);
        Log.i("LocalBasicrate", Fare);
        // Normal is parsed first, so a bad Fare also skips the car-count parse. On a first visit
        // Numberofcars is still null, and Integer.parseInt rejects it with a NumberFormatException
        // that is caught, leaving Carcount at 0.
        try {
            Normal = Double.parseDouble(Fare);
            Log.i("FareAdvance", "" + Normal);
            Carcount = Integer.parseInt(Numberofcars);
            Log.i("Carcount", "" + Carcount);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        // Advance payment is 20% of the fare
        Advanceamount = Normal * 20 / 100;
        // Starting value for the advance sent on; every spinner selection later overwrites it with
        // the displayed amount. Example: Fare "4500" gives Advanceamount 900.0 and Advancefinal
        // "900.0".
        Advancefinal = String.valueOf(Advanceamount);
        // Both spinners draw from the fixed arrays above, so the count and mode strings the
        // listeners parse and compare can only be those entries.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, Cars);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Totalcars.setAdapter(adapter);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pay);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Paymentmode.setAdapter(adapter1);
        // Car-count listener: it stores the chosen count, then recomputes the payable amount for
        // whichever payment mode is currently selected, so the shown amount follows both spinners.
        Totalcars.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
                // Writes the static count that Bookingcalculation, AdvanceBookingcalculation and
                // the Book handler all read, so it has to be set before they run.
                Numberofcars = Totalcars.getItemAtPosition(position).toString();
                Log.i("Numberofcars", "" + Numberofcars);
                // The mode comes from the other spinner's current selection, not from the payment
                // field, which may not have been set yet.
                payment = Paymentmode.getSelectedItem().toString();

                // The pattern "#.00" always prints two decimals and drops a leading zero. For
                // example, 9000.0 shows as "9000.00" and 0.5 shows as ".50".
                DecimalFormat df = new DecimalFormat("#.00");

                // Full payment charges the whole fare for every car. For example, Normal 4500 with
                // 2 cars gives "9000.0", shown as "9000.00", and Advancefinal then equals
                // BookAmount.
                if (payment.equalsIgnoreCase("Full")) {
                    Flag = "0";
                    Log.i("payment", payment);
                    String FinalAmount = Bookingcalculation();
                    Log.i("Finalamount", "" + FinalAmount);
                    Payable = (TextView) findViewById(R.id.displaypayment);
                    BookAmount = FinalAmount;
                    Advancefinal = BookAmount;
                    double amount = Double.parseDouble(FinalAmount);
                    Payable.setText(String.valueOf(df.format(amount)));

                } else {
                    // Advance payment starts from 20% of the fare times the car count, rounded to
                    // a whole number. For example, 900 * 2 = 1800, which takes the branch for 1000
                    // and above.
                    Flag = "1";
                    Log.i("payment", payment);
                    Payable = (TextView) findViewById(R.id.displaypayment);
                    String FinalAmount = AdvanceBookingcalculation();
                    // Math.round returns a long, which is widened back to double here. Halves
                    // round up, so 1234.5 becomes 1235.
                    double roundedAdvance = Math.round(Double.parseDouble(FinalAmount));
                    advancemin = roundedAdvance;
                    Log.i("Advancemin", "" + advancemin);
                    Log.i("Normal", "" + Normal);
                    Carcount = Integer.parseInt(Numberofcars);

                    // When the advance is under 1000, the amount depends on how the fare compares
                    // with 1000 per day and on the trip letter.
                    if (advancemin < 1000) {
                        // With an advance under 1000 and a fare below 1000 per day, the full fare
                        // is charged for all cars. For example, a fare of 4500 over 5 days (4500 <
                        // 5000) with 1 car gives 4500.0.
                        if (Normal < (Integer.parseInt(day) * 1000)) {
                            Carcount = Integer.parseInt(Numberofcars);
                            Amount = Normal * Carcount;
                            FinalAmount = String.valueOf(Amount);

                            BookAmount = FinalAmount;
                        } else {
                            // Otherwise R, O and M keep the rounded advance. For example, a fare
                            // of 4500 over 2 days with 1 car keeps 900.0.
                            if (searchType.equals("R")) {
                                Carcount = Integer.parseInt(Numberofcars);
                                Amount = advancemin;
                                FinalAmount = String.valueOf(Amount);

                                BookAmount = FinalAmount;
                            }
                            if (searchType.equals("O")) {
                                Carcount = Integer.parseInt(Numberofcars);
                                Amount = advancemin;
                                FinalAmount = String.valueOf(Amount);

                                BookAmount = FinalAmount;
                            }
                            if (searchType.equals("M")) {
                                Carcount = Integer.parseInt(Numberofcars);
                                Amount = advancemin;
                                FinalAmount = String.valueOf(Amount);
                                BookAmount = FinalAmount;
                            }
                            // T charges the full fare for all cars, the same as a Full selection,
                            // and shows it straight away; the shared display step below then
                            // writes the same amount again.
                            if (searchType.equals("T")) {
                                Log.i("payment", payment);
                                FinalAmount = Bookingcalculation();
                                Log.i("Finalamount", "" + FinalAmount);
                                Payable = (TextView) findViewById(R.id.displaypayment);
                                BookAmount = FinalAmount;
                                Advancefinal = BookAmount;
                                double amount = Double.parseDouble(FinalAmount);
                                Payable.setText(String.valueOf(df.format(amount)));
                            }
                            if (searchType.equals("L")) {
                                Carcount = Integer.parseInt(Numberofcars);
                                // L charges a flat 1000 per car per day. Math.round yields a long,
                                // so the text has no decimal part; for example, 1 car over 2 days
                                // gives "2000".
                                Amount = 1000.0 * Carcount * Integer.parseInt(day);
                                FinalAmount = String.valueOf(Math.round(Amount));
                                BookAmount = FinalAmount;

                            }

                        }
                        // BookAmount must hold a numeric string here. If searchType matches none of
                        // the codes, it keeps whatever value an earlier selection left.
                        double amount = Double.parseDouble(BookAmount);
                        // Shared display step for the under-1000 branch. Advancefinal is set to
                        // the same amount, so the advance sent on matches what is shown.
                        Payable.setText((String.valueOf(df.format(amount))));
                        Advancefinal = BookAmount;

                    } else {
                        // With an advance of 1000 or more, R, O, M and T all charge the rounded
                        // advance. Each branch updates the display itself, so a searchType outside
                        // these five letters leaves the previous amount on screen.
                        if (searchType.equals("R")) {
                            Carcount = Integer.parseInt(Numberofcars);
                            Log.i("RCarcount", "" + Carcount);
                            Log.i("R", "" + advancemin);
                            Amount = advancemin;
                            FinalAmount = String.valueOf(Amount);
                            BookAmount = FinalAmount;
                            double amount = Double.parseDouble(BookAmount);
                            Payable.setText((String.valueOf(df.format(amount))));
                            BookAmount = FinalAmount;
                            Advancefinal = BookAmount;

                        }
                        if (searchType.equals("O")) {
                            Carcount = Integer.parseInt(Numberofcars);
                            Log.i("RCarcount", "" + Carcount);
                            Log.i("R", "" + advancemin);
                            Amount = advancemin;
                            FinalAmount = String.valueOf(Amount);
                            BookAmount = FinalAmount;
                            double amount = Double.parseDouble(BookAmount);
                            Payable.setText((String.valueOf(df.format(amount))));
                            BookAmount = FinalAmount;
                            Advancefinal = BookAmount;

                        }
                        if (searchType.equals("M")) {
                            Carcount = Integer.parseInt(Numberofcars);
                            Log.i("RCarcount", "" + Carcount);
                            Log.i("R", "" + advancemin);
                            Amount = advancemin;
                            FinalAmount = String.valueOf(Amount);
                            BookAmount = FinalAmount;
                            double amount = Double.parseDouble(BookAmount);
                            Payable.setText((String.valueOf(df.format(amount))));
                            BookAmount = FinalAmount;
                            Advancefinal = BookAmount;

                        }
                        if (searchType.equals("T")) {
                            Carcount = Integer.parseInt(Numberofcars);
                            Log.i("RCarcount", "" + Carcount);
                            Log.i("R", "" + advancemin);
                            Amount = advancemin;
                            FinalAmount = String.valueOf(Amount);
                            BookAmount = FinalAmount;
                            double amount = Double.parseDouble(BookAmount);
                            Payable.setText((String.valueOf(df.format(amount))));
                            BookAmount = FinalAmount;
                            Advancefinal = BookAmount;

                        }
                        if (searchType.equals("L")) {
                            Carcount = Integer.parseInt(Numberofcars);
                            // Both sides are multiplied by the same positive car count, so this
                            // compares the per-car fare with 1000 per day and charges the smaller
                            // of the two for every car. For example, a fare of 4500 over 2 days
                            // with 2 cars gives min(9000, 4000) = 4000.
                            if ((Normal * Carcount) > ((Integer.parseInt(day) * 1000) * Carcount)) {
                                Amount = 1000.0 * Carcount * Integer.parseInt(day);

                            } else {

                                Amount = Normal * Carcount;
                            }
                            FinalAmount = String.valueOf(Math.round(Amount));
                            BookAmount = FinalAmount;
                            double amount = Double.parseDouble(BookAmount);
                            Payable.setText((String.valueOf(df.format(amount))));
                            BookAmount = FinalAmount;
                            Advancefinal = BookAmount;
                            Log.i("Advance", "Carcount" + Carcount + "/nAmount" + Amount + "\namount" + amount + "\nAdvancefinal" + Advancefinal + "\nBookAmount" + BookAmount);
                        }
                    }

                }

            }

            // Only resets the mode name; the displayed amount is not recalculated.
            public void onNothingSelected(AdapterView<?> arg0) {
                payment = "Full";

            }
        });

        // Payment-mode listener: it repeats the car-count listener's calculation, but takes the
        // mode from this selection and the count from the static Numberofcars already stored.
        Paymentmode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
                DecimalFormat df = new DecimalFormat("#.00");
                payment = Paymentmode.getItemAtPosition(position).toString();
                Log.i("payment", payment);

                // Full payment works as in the car-count listener: Normal times the stored count,
                // and Advancefinal equals BookAmount.
                if (payment.equalsIgnoreCase("Full")) {
                    Flag = "0";
                    Log.i("payment", payment);
                    String FinalAmount = Bookingcalculation();
                    Log.i("Finalamount", "" + FinalAmount);
                    Payable = (TextView) findViewById(R.id.displaypayment);
                    BookAmount = FinalAmount;
                    Advancefinal = BookAmount;
                    double amount = Double.parseDouble(FinalAmount);
                    Payable.setText(String.valueOf(df.format(amount)));
                } else {
                    Flag = "1";
                    Log.i("payment", payment);
                    Payable = (TextView) findViewById(R.id.displaypayment);
                    // Same advance base as the car-count listener: Advanceamount times the stored
                    // count, rounded to a whole number.
                    String FinalAmount = AdvanceBookingcalculation();
                    double roundedAdvance = Math.round(Double.parseDouble(FinalAmount));
                    Log.i("FinalAmount", "" + FinalAmount);
                    Log.i("FinalAmount_i", "" + roundedAdvance);
                    advancemin = roundedAdvance;
                    Log.i("advancemin", "" + advancemin);
                    Log.i("Normal", "" + Normal);

                    if (advancemin < 1000) {
                        // Same rule as above: below 1000 per day the whole fare for all cars is
                        // charged instead of the advance.
                        if (Normal < (Integer.parseInt(day) * 1000)) {
                            Carcount = Integer.parseInt(Numberofcars);
                            Amount = Normal * Carcount;
                            FinalAmount = String.valueOf(Amount);
                            BookAmount = FinalAmount;
                        } else {
                            if (searchType.equals("R")) {
                                Carcount = Integer.parseInt(Numberofcars);
                                Amount = advancemin;
                                FinalAmount = String.valueOf(Amount);
                                BookAmount = FinalAmount;
                            }
                            if (searchType.equals("O")) {
                                Carcount = Integer.parseInt(Numberofcars);
                                Amount = advancemin;
                                FinalAmount = String.valueOf(Amount);
                                BookAmount = FinalAmount;

                            }
                            if (searchType.equals("M")) {
                                Carcount = Integer.parseInt(Numberofcars);
                                Amount = advancemin;
                                FinalAmount = String.valueOf(Amount);
                                BookAmount = FinalAmount;

                            }
                            // T again falls back to the full fare for all cars and updates the
                            // display before the shared step below.
                            if (searchType.equals("T")) {
                                FinalAmount = Bookingcalculation();
                                Log.i("Finalamount", "" + FinalAmount);
                                Payable = (TextView) findViewById(R.id.displaypayment);
                                BookAmount = FinalAmount;
                                Advancefinal = BookAmount;
                                double amount = Double.parseDouble(FinalAmount);
                                Payable.setText(String.valueOf(df.format(amount)));

                            }
                            if (searchType.equals("L")) {
                                // A Double local shadows the Carcount field here, so the field
                                // keeps its previous value; the result is the same flat 1000 per
                                // car per day.
                                Double Carcount = Double.parseDouble(Numberofcars);
                                Amount = 1000 * Carcount * Integer.parseInt(day);
                                FinalAmount = String.valueOf(Math.round(Amount));
                                BookAmount = FinalAmount;
                                Log.i("Advance1", "Carcount" + Carcount + "\nAmount" + Amount + "\nBookAmount" + BookAmount);
                            }

                        }
                        double amount = Double.parseDouble(BookAmount);
                        Payable.setText((String.valueOf(df.format(amount))));
                        Advancefinal = BookAmount;
                        Log.i("Advance2", "Carcount" + Carcount + "\namount" + amount + "\nAdvancefinal" + Advancefinal);
                    } else {
                        // These are the same branches as in the car-count listener, tested in a
                        // different order. Since the letters exclude each other, the order does
                        // not change the result.
                        if (searchType.equals("R")) {
                            Carcount = Integer.parseInt(Numberofcars);
                            Log.i("RCarcount", "" + Carcount);
                            Log.i("R", "" + advancemin);
                            Amount = advancemin;
                            FinalAmount = String.valueOf(Amount);
                            BookAmount = FinalAmount;
                            double amount = Double.parseDouble(BookAmount);
                            Payable.setText((String.valueOf(df.format(amount))));
                            BookAmount = FinalAmount;
                            Advancefinal = BookAmount;

                        }
                        if (searchType.equals("M")) {
                            Carcount = Integer.parseInt(Numberofcars);
                            Log.i("RCarcount", "" + Carcount);
                            Log.i("R", "" + advancemin);
                            Amount = advancemin;
                            FinalAmount = String.valueOf(Amount);
                            BookAmount = FinalAmount;
                            double amount = Double.parseDouble(BookAmount);
                            Payable.setText((String.valueOf(df.format(amount))));
                            BookAmount = FinalAmount;
                            Advancefinal = BookAmount;

                        }
                        if (searchType.equals("O")) {
                            Carcount = Integer.parseInt(Numberofcars);
                            Log.i("RCarcount", "" + Carcount);
                            Log.i("R", "" + advancemin);
                            Amount = advancemin;
                            FinalAmount = String.valueOf(Amount);
                            BookAmount = FinalAmount;
                            double amount = Double.parseDouble(BookAmount);
                            Payable.setText((String.valueOf(df.format(amount))));
                            BookAmount = FinalAmount;
                            Advancefinal = BookAmount;

                        }
                        if (searchType.equals("T")) {
                            Carcount = Integer.parseInt(Numberofcars);
                            Log.i("RCarcount", "" + Carcount);
                            Log.i("R", "" + advancemin);
                            Amount = advancemin;
                            FinalAmount = String.valueOf(Amount);
                            BookAmount = FinalAmount;
                            double amount = Double.parseDouble(BookAmount);
                            Payable.setText((String.valueOf(df.format(amount))));
                            BookAmount = FinalAmount;
                            Advancefinal = BookAmount;

                        }
                        // L charges the smaller of the whole fare and 1000 per day, for every car,
                        // as in the car-count listener.
                        if (searchType.equals("L")) {
                            Carcount = Integer.parseInt(Numberofcars);
                            if ((Normal * Carcount) > ((Integer.parseInt(day) * 1000) * Carcount)) {
                                Amount = 1000.0 * Carcount * Integer.parseInt(day);

                            } else {
                                Amount = Normal * Carcount;
                            }

                            // Rounded as in the car-count listener, so the BookAmount text has no
                            // decimal part, e.g. "6000".
                            FinalAmount = String.valueOf(Math.round(Amount));
                            BookAmount = FinalAmount;
                            double amount = Double.parseDouble(BookAmount);
                            Payable.setText((String.valueOf(df.format(amount))));
                            BookAmount = FinalAmount;
                            Advancefinal = BookAmount;
                            Log.i("Advance3", "Carcount" + Carcount + "/nAmount" + Amount + "\namount" + amount + "\nAdvancefinal" + Advancefinal + "\nBookAmount" + BookAmount);
                        }

                    }
                }
            }

            // Falls back to the full fare for the stored count without touching Flag or
            // Advancefinal. A count that can't be parsed, such as null on a first visit, is caught
            // and nothing is shown.
            public void onNothingSelected(AdapterView<?> arg0) {

                DecimalFormat df = new DecimalFormat("#.00");
                String FinalAmount;
                try {
                    // This int local shadows the Carcount field, so the field is not updated on
                    // this path.
                    int Carcount = Integer.parseInt(Numberofcars);
                    Amount = Normal * Carcount;
                    Log.i("Amount", "" + Amount);

                    FinalAmount = String.valueOf(Amount);
                    Payable = (TextView) findViewById(R.id.displaypayment);
                    BookAmount = FinalAmount;
                    double amount = Double.parseDouble(FinalAmount);
                    Payable.setText(String.valueOf(df.format(amount)));
                    Log.i("Amount", "" + Amount);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        });

        // Book handler: it sends the amounts stored by the last spinner selection to
        // bookingdetails, scaling the per-car figures by Carcount when more than one car is
        // chosen.
        Book.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // compareTo returns 0 only when Numberofcars is exactly "1"; a single car passes
                // the incoming figures on unchanged through sendcardata.
                if ("1".compareTo(Numberofcars) == 0) {
                    sendcardata();
                } else {
                    // For R, O and M, every per-car figure is multiplied by the car count. For
                    // example, Total "5250" with 2 cars becomes 10500.0, sent as the string
                    // "10500.0" because Total1 is a double.
                    if (searchType.equals("R") || searchType.equals("O") || searchType.equals("M")) {
                        double Calculation = Normal * Carcount;
                        Log.i("Calculation", "" + Calculation);
                        double cal1 = Multitax * Carcount;
                        Log.i("cal1", "" + cal1);
                        double Total1 = Math.round((Double.parseDouble(Total)) * Carcount);
                        Log.i("Total1", "" + Total1);
                        Log.i("Total1", "" + Total1);
                        // Overwrites the Basic field with a value computed from Normal, so a
                        // second press with the same count sends the same figure rather than
                        // scaling it again.
                        Basic = String.valueOf(Calculation);
                        String Tax1 = String.valueOf(cal1);
                        Log.i("Tax1", Tax1);
                        String Total2 = String.valueOf(Total1);
                        Log.i("Total2", Total2);
                        // basic is scaled separately from Basic and sent under its own lower-case
                        // key.
                        double basic_os = Double.parseDouble(basic) * Carcount;
                        Intent in = new Intent(getApplicationContext(), bookingdetails.class);
                        in.putExtra("Name", Carname);
                        in.putExtra("carimage", Carimage);
                        in.putExtra("Cars", Numberofcars);
                        in.putExtra("mode", payment);
                        in.putExtra("Basic", Basic);
                        in.putExtra("Tax", Tax1);
                        in.putExtra("Taxper", Taxpercentage);
                        in.putExtra("Total", Total2);
                        in.putExtra("Advance", Advancefinal);
                        in.putExtra("BookAmount", BookAmount);
                        in.putExtra("triptype", triptype);
                        in.putExtra("tripRoot", tripRoot);
                        in.putExtra("City", City);
                        in.putExtra("day", day);
                        in.putExtra("PDate", PDate);
                        in.putExtra("endate", EndDate);
                        in.putExtra("PTime", PTime);
                        in.putExtra("Dropcity", Dropcity);
                        in.putExtra("PickLocation", PickupT);
                        in.putExtra("DropLocation", DropT);
                        in.putExtra("search", searchType);
                        in.putExtra("basic", String.valueOf(basic_os));
                        startActivity(in);
                    } else {
                        // Other letters (T, L and any others) rebuild the totals from a per-day
                        // fare: SingleFare = Normal / Days, then Basic = SingleFare * Days *
                        // Carcount. For example, a fare of 6000 over 3 days with 2 cars gives 2000
                        // * 6 = 12000. A day of "0" gives Infinity or NaN rather than an
                        // exception.
                        Days = Double.parseDouble(day);
                        SingleFare = Normal / Days;
                        Log.i("SingleFare", "" + SingleFare);
                        ServiceTax = Double.parseDouble(Taxpercentage);
                        Log.i("ServiceTax", "" + ServiceTax);
                        double Taxcalculation = (SingleFare * ServiceTax) / 100;
                        Log.i("Taxcalculation", "" + Taxcalculation);
                        double Total = Math.round(SingleFare);
                        Log.i("Total", "" + Total);
                        double count = Days * Carcount;
                        Log.i("count", "" + count);
                        // These locals shadow the Basic, Tax and Total fields, which keep their
                        // incoming values.
                        double Basic = SingleFare * count;
                        double Tax = Multitax * Carcount;
                        // CalTotalamount is the same product as Basic, so the "Total" extra equals
                        // the base for all cars, while tax travels separately in the "Tax" extra.
                        CalTotalamount = SingleFare * count;
                        Log.i("CalTotalamount", "" + CalTotalamount);
                        double basic_lc = Double.parseDouble(basic) * Carcount;
                        Log.i("basic_lc", basic_lc + "");
                        Intent in = new Intent(getApplicationContext(), bookingdetails.class);
                        in.putExtra("Name", Carname);
                        in.putExtra("carimage", Carimage);
                        in.putExtra("Cars", Numberofcars);
                        in.putExtra("mode", payment);
                        in.putExtra("Basic", String.valueOf(Basic));
                        in.putExtra("Tax", String.valueOf(Tax));
                        in.putExtra("Taxper", Taxpercentage);
                        in.putExtra("Total", String.valueOf(CalTotalamount));
                        in.putExtra("Advance", Advancefinal);
                        in.putExtra("BookAmount", BookAmount);
                        in.putExtra("triptype", triptype);
                        in.putExtra("tripRoot", tripRoot);
                        in.putExtra("City", City);
                        in.putExtra("day", day);
                        in.putExtra("PDate", PDate);
                        in.putExtra("endate", EndDate);
                        in.putExtra("PTime", PTime);
                        in.putExtra("Dropcity", Dropcity);
                        in.putExtra("PickLocation", PickupT);
                        in.putExtra("DropLocation", DropT);
                        in.putExtra("search", searchType);
                        in.putExtra("basic", String.valueOf(basic_lc));
                        startActivity(in);
                    }
                }
            }
        });
    }


    /**
     * Full price for the stored count: it parses Numberofcars, which also updates the Carcount and
     * Amount fields, and returns Normal * Carcount as text. For example, 4500 and "3" give
     * "13500.0". If the count can't be parsed, the exception is printed and the initial value is
     * returned.
     */
    public String Bookingcalculation() {
        String FinalAmount = "";
        try {
            Carcount = Integer.parseInt(Numberofcars);
            Amount = Normal * Carcount;
            FinalAmount = String.valueOf(Amount);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return FinalAmount;
    }

    /**
     * Advance for the stored count: Advanceamount times the count, parsed into a Double local that
     * shadows the Carcount field, so only Amount changes. For example, 900.0 and "3" give
     * "2700.0". A parse failure is printed and the initial value is returned.
     */
    public String AdvanceBookingcalculation() {
        String FinalAmount = "";
        try {
            Double Carcount = Double.parseDouble(Numberofcars);
            Amount = (Advanceamount * Carcount);
            FinalAmount = String.valueOf(Amount);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return FinalAmount;
    }

    /**
     * Passes on the incoming per-car figures unchanged, which fits a single-car booking, plus the
     * amounts the last spinner selection stored in Advancefinal and BookAmount. It uses the same
     * keys as the multi-car branches of the Book handler.
     */
    public void sendcardata() {

        Intent in = new Intent(getApplicationContext(), bookingdetails.class);
        in.putExtra("Name", Carname);
        in.putExtra("carimage", Carimage);
        in.putExtra("Cars", Numberofcars);
        in.putExtra("mode", payment);
        // Fare travels under "Basic", and the value received as "TotalAmount" travels under
        // "Total".
        in.putExtra("Basic", Fare);
        in.putExtra("Tax", Tax);
        in.putExtra("Taxper", Taxpercentage);
        in.putExtra("Total", Total);
        in.putExtra("Advance", Advancefinal);
        in.putExtra("BookAmount", BookAmount);
        in.putExtra("triptype", triptype);
        in.putExtra("tripRoot", tripRoot);
        in.putExtra("City", City);
        in.putExtra("day", day);
        in.putExtra("PDate", PDate);
        in.putExtra("endate", EndDate);
        in.putExtra("PTime", PTime);
        in.putExtra("Dropcity", Dropcity);
        in.putExtra("PickLocation", PickupT);
        in.putExtra("DropLocation", DropT);
        in.putExtra("search", searchType);
        in.putExtra("basic", basic);
        startActivity(in);


    }


}
