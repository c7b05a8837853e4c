/*
 * Lets the user look up one of their bookings by its CRN, see its refund and cancellation-policy
 * details, and send a cancellation with a reason. On view creation it reads the server URL, API
 * key, local IP and stored uId, then getAllRefNo fills the CRN field's suggestions from
 * /confirmbookingdata/. The request button runs sendbookingidNew, which queries the cancellation
 * endpoint with an empty remark and passes the reply to showcancelpolicy, which in turn calls
 * getcanceldetails to build the policy list that CustomList draws. The confirm button runs
 * CancellationBooking on a plain thread with the reason held in the static Remark and reports the
 * outcome in a dialog. The steps share fields such as dialog, dialog1, myJson, Minimum and
 * date_time, so later steps read values that earlier ones left behind.
 */
package com.EvbeNo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views are bound once in onCreateView, but the popup TextView fields are reassigned each time
 * a refund popup is built.
 */
public class Cancellations extends Fragment {
    /**
     * These are JSON keys read by showcancelpolicy and getcanceldetails. Tagpercentage,
     * Tag_canceldatetime and Tagmindeductionamount also serve as the map keys of each list row, so
     * CustomList must read them under the same names.
     */
    private static final String TAG_RESULTS = "result";
    private static final String Tagpercentage = "percentage";
    private static final String Tagmindeductionamount = "mindeductionamount";
    private static final String Tagfinalrefund = "finalrefund";
    private static final String Tagminimum = "minhour";
    private static final String TagBasic = "totalBasicFare";
    private static final String Tagdeductedamt = "deductedamt";
    private static final String Tag_canceldatetime = "canceldateTime";
    private static final String Tagcity = "ctname";
    /**
     * Because it is static, one reason is shared by every instance of this fragment and outlives a
     * recreated fragment. It is set from the dropdown and, for 'Other reason', overwritten by the
     * typed text just before CancellationBooking reads it.
     */
    public static String Remark = "";
    /**
     * Holds the rows of the policy list, one map per minhour entry. getcanceldetails clears and
     * refills it, and it is handed to CustomList.
     */
    final ArrayList<HashMap<String, String>> Cashwallet = new ArrayList<>();
    /**
     * Holds the CRN suggestions for Bookingcancel; getAllRefNo clears and refills it after each
     * reply that parses.
     */
    final ArrayList<String> refNo_list = new ArrayList<>();
    public TextView pickupcity;
    public TextView Paiduseramount;
    /**
     * cancelrequestDate, RefundedDate, Amountrefunded, PaidAmount and Deduct are bound to popup
     * views each time a refund popup is built, not in onCreateView.
     */
    public TextView cancelrequestDate;
    public TextView RefundedDate;
    public TextView RefundAmount;
    public TextView cancelcharge;
    public TextView Amountrefunded;
    public TextView PaidAmount;
    public TextView Totalfare;
    public TextView Deduct;
    public Button Requestcancel;
    public Button Cancellationsdetails;
    public LinearLayout cancellayout;
    public AutoCompleteTextView cancelreason;

    public EditText ed_OtherRsn;
    public ImageView Popupcancel;
    /**
     * Both constants name the same uId entry; uid is the one used to read the stored session id
     * from MyPREFERENCES.
     */
    public static final String uid = "uId";
    public static final String Tag_uid = "uId";
    public static final String Tag_Sign = "responseCode";
    AutoCompleteTextView Bookingcancel;
    CoordinatorLayout snackbarCoordinatorLayout;
    Snackbar snackbar;
    ListView list;
    JSONArray CancelData = null;
    JSONArray CashData;
    JSONArray Finalcancel;
    String myJson;
    String userpaidamount;
    /**
     * response is filled from the raw reply by sendbookingid and CancellationBooking. Url, APIKEY
     * and IPAddress come from ConnectionDetector in onCreateView and must be set before any
     * request runs.
     */
    String response, IPAddress, APIKEY;
    /**
     * getcanceldetails copies Minimum into every row, so showcancelpolicy has to have run first on
     * the same reply.
     */
    String deductedamount, Minimum;
    String finalrefund, paidamount;
    /**
     * dialog is the progress dialog of both AsyncTasks, and each onPreExecute replaces it. dialog1
     * belongs to the confirm flow; CancellationBooking dismisses it on both success and failure.
     */
    ProgressDialog dialog = null;
    ProgressDialog dialog1 = null;
    String refundamount;
    JSONArray minhours = null;
    JSONArray Canceldetails = null;
    /**
     * date_time holds the text of the first policy row. getcanceldetails builds it and
     * CustomList.getView reads it later.
     */
    String date_time, percetage, Cancel, City, Fare;
    String Url;
    String myJSON = null;
    String Usersessionid;
    /**
     * Supplies the server base URL, the API key, the local IP and the connectivity check made
     * before each request.
     */
    ConnectionDetector cd;
    public static final String MyPREFERENCES = "MyPrefs";
    static final String DATA_RECEIVE = "data_receive";

    /**
     * Keep the last entry spelled 'Other reason', apart from case. The item listener and the
     * confirm button compare Remark against it to switch to the free-text field.
     */
    String[] CancellationReason = {"Driver not available", "Driver not arrived on time", "Trip cancelled", "Plan not confirm", "Unavoidable conditions", "Got better deal", "Amendments required", "Guest not coming", "Cab/Driver not in good condition", "Other reason"};

    public Cancellations() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // permitAll lifts every StrictMode thread check for the UI thread, so StrictMode does not
        // reject a network call made directly on it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        cd = new ConnectionDetector(getActivity());
        // These three values are read once here. Every request built below concatenates or encodes
        // them, so they must be set before getAllRefNo runs further down.
        Url = cd.geturl();
        APIKEY = cd.getAPIKEY();
        IPAddress = cd.getLocalIpAddress();
        SharedPreferences sharesessionPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Falls back to an empty string when no uId is stored, and that empty value is then sent
        // as the user id.
        Usersessionid = sharesessionPreferences.getString(uid, "");

        View rootView = inflater.inflate(R.layout.cancellation_new, container, false);
        snackbarCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbarCoordinatorLayout_att);
        Bookingcancel = (AutoCompleteTextView) rootView.findViewById(R.id.bookingcancel);
        pickupcity = (TextView) rootView.findViewById(R.id.pickupcity);
        Totalfare = (TextView) rootView.findViewById(R.id.fare);
        Paiduseramount = (TextView) rootView.findViewById(R.id.paidamount);
        cancelcharge = (TextView) rootView.findViewById(R.id.cancelcharges);
        RefundAmount = (TextView) rootView.findViewById(R.id.refundamount);
        cancelreason = (AutoCompleteTextView) rootView.findViewById(R.id.cancelreason);
        Cancellationsdetails = (Button) rootView.findViewById(R.id.confirmcancel);
        Requestcancel = (Button) rootView.findViewById(R.id.requestcancel);
        cancellayout = (LinearLayout) rootView.findViewById(R.id.cancellationsData);
        list = (ListView) rootView.findViewById(R.id.Expand);

        ed_OtherRsn = (EditText) rootView.findViewById(R.id.ed_other_rsn);
        // The free-text reason stays disabled until 'Other reason' is picked from the dropdown.
        ed_OtherRsn.setEnabled(false);

        // Without a connection the CRN suggestions are not loaded; this class calls getAllRefNo
        // only here.
        if (!cd.hasConnection(getActivity())) {
            snackbar = Snackbar.make(snackbarCoordinatorLayout, "Check internet connection", Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            getAllRefNo();
        }

        Bookingcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the list at once, without waiting for the two-character threshold
                // set in getAllRefNo.
                Bookingcancel.showDropDown();
            }
        });

        Bookingcancel.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Re-enables the request button, which is disabled while a lookup is sent, so a
                // new lookup needs the CRN text to change first.
                Requestcancel.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The reason dropdown lists CancellationReason in order and uses the same row layout as
        // the CRN suggestions.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getActivity(), R.layout.my_list_item, CancellationReason);

        cancelreason.setAdapter(adapter1);

        cancelreason.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Clears the 'Please select reason' error from the confirm button as soon as the
                // text changes.
                cancelreason.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returning true consumes the touch, so the field's own touch handling never runs. The
        // dropdown opens instead, and the text changes by picking an item.
        cancelreason.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancelreason.showDropDown();
                return true;
            }
        });
        cancelreason.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item tapped in the dropdown sets Remark. A later change in the free-text
                // field replaces it only when confirm is pressed.
                Remark = parent.getItemAtPosition(position).toString();
                String selectedItem = cancelreason.getText().toString();

                // Matching ignores case. Any other item hides and disables the free-text field,
                // but its earlier text is kept.
                if (Remark.equalsIgnoreCase("Other reason")) {
                    ed_OtherRsn.setVisibility(View.VISIBLE);
                    ed_OtherRsn.setEnabled(true);
                } else {
                    ed_OtherRsn.setVisibility(View.GONE);
                    ed_OtherRsn.setEnabled(false);
                }
            }
        });
        Requestcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The connection check runs before the CRN is validated, so an offline user sees
                // the snackbar even when the field is empty.
                if (cd.hasConnection(getActivity())) {
// to close keyboard
                    InputMethodManager in = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
// to send cancellation request
                    boolean validBookingId = validatebookingid();

                    if (validBookingId) {
                        // The button stays disabled until the CRN text changes again, through the
                        // text watcher above.
                        Requestcancel.setEnabled(false);
                        sendbookingidNew();
                    }
                } else {
                    snackbar = Snackbar.make(snackbarCoordinatorLayout, "Check internet connection", Snackbar.LENGTH_LONG);
                    snackbar.show();

                }
            }
        });
        // A reason is required, and 'Other reason' also needs the free-text field filled. Only
        // then does CancellationBooking start.
        Cancellationsdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cd.hasConnection(getActivity())) {

                    // Checks the visible reason text for emptiness, then branches on Remark.
                    if (!cancelreason.getText().toString().equals("")) {
                        if (Remark.equalsIgnoreCase("Other reason")) {

                            if (!ed_OtherRsn.getText().toString().equals("")) {

                                // After this overwrite, a second confirm press no longer matches
                                // 'Other reason' and sends the text already stored in Remark.
                                Remark = ed_OtherRsn.getText().toString();

                                dialog1 = ProgressDialog.show(getActivity(), "Please Wait", "Processing cancellation...",
                                        true);
                                // The POST runs off the UI thread. CancellationBooking posts its
                                // results back with runOnUiThread and dismisses dialog1 itself.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // a potentially  time consuming task
                                        CancellationBooking();
                                    }
                                }).

                                        start();
                            } else {

                                ed_OtherRsn.setError("Please enter reason");

                            }
                        } else {
                            // For a listed reason, Remark already holds the picked text.
                            dialog1 = ProgressDialog.show(getActivity(), "Please Wait", "Processing cancellation...",
                                    true);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // a potentially  time consuming task
                                    CancellationBooking();
                                }
                            }).

                                    start();
                        }
                    } else {

                        cancelreason.setError("Please select reason");
                    }
                } else {
                    snackbar = Snackbar.make(snackbarCoordinatorLayout, "Check internet connection", Snackbar.LENGTH_LONG);
                    snackbar.show();

                }

            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Returns false and sets an error only when the CRN is blank after trimming. No format check
     * is made, and the untrimmed text is what gets sent.
     */
    public boolean validatebookingid() {
        boolean isValid = true;

        if (Bookingcancel.getText().toString().trim().equals("")) {
            Bookingcancel.setError("Enter CRN Number");
            isValid = false;
        }
        return isValid;
    }

    public void sendbookingidNew() {
        // A local AsyncTask. onPreExecute reads the CRN and shows dialog on the UI thread,
        // doInBackground performs the GET, and onPostExecute dismisses the dialog and fills the
        // screen.
        class GetDataJSON extends AsyncTask<String, Void, String> {
            private String response = "";
            private URL url;
            private String Bookingid;

            @Override
            protected void onPreExecute() {
                // The CRN is captured on the UI thread before the background step, so later edits
                // do not change this request.
                Bookingid = Bookingcancel.getText().toString();

                dialog = ProgressDialog.show(getActivity(), "", "Please Wait...", true);
            }

            @Override
            protected String doInBackground(String... params) {

                String result;
                try {
                    String Transurl = Url + "/cancellation/?";

                    // URLEncoder encodes each value, so spaces become '+' and reserved characters
                    // are escaped. remark is sent empty here; the chosen reason goes only with
                    // CancellationBooking.
                    String query = String.format("crnNo=%s&uId=%s&remark=%s&ApiKey=%s&UserIPAddress=%s" +
                                    "&UserID=%s&UserAgent=%s&responsetype=%s",
                            URLEncoder.encode(Bookingid, "UTF-8"),
                            URLEncoder.encode(Usersessionid, "UTF-8"),
                            URLEncoder.encode("", "UTF-8"),
                            URLEncoder.encode(APIKEY, "UTF-8"),
                            URLEncoder.encode(IPAddress, "UTF-8"),
                            URLEncoder.encode("1212", "UTF-8"),
                            URLEncoder.encode("androidApp", "UTF-8"),
                            URLEncoder.encode("2", "UTF-8"));
                    url = new URL(Transurl + query);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    // Both timeouts are 10000 ms: 10 seconds to connect and 10 seconds for each
                    // read.
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");

                    // Any status other than 200 yields an empty string rather than an exception.
                    if (conn.getResponseCode() == 200) {
                        // Do normal input or output stream reading
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            // Lines are joined with no separator, which keeps a JSON reply intact
                            // but drops its line breaks.
                            response += line;
                            result = response;

                        }
                        result = response;
                    } else {
                        response = "";
                        result = response;
                    }

                } catch (SocketTimeoutException e) {
                    // The dialog is closed and the toast shown here; onPostExecute still runs
                    // afterwards with the result returned below.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // This code will always run on the UI thread, therefore is safe to modify UI elements.
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("SocketTimeoutException", e.toString());
                    result = response;
                } catch (ConnectTimeoutException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // This code will always run on the UI thread, therefore is safe to modify UI elements.
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("ConnectTimeoutException", e.toString());
                    result = response;
                } catch (Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // This code will always run on the UI thread, therefore is safe to modify UI elements.
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("Exception", e.toString());
                    result = response;
                }

                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                myJson = result;

                // The user left the screen before the reply came: there is nothing left to fill.
                if (getActivity() == null) {
                    return;
                }

                //Dismiss the progress dialog
                if (result.equals("[]")) {

                    dialog.dismiss();

                    Toast.makeText(getActivity(), "Slow internet connection", Toast.LENGTH_LONG).show();

                } else {

                    dialog.dismiss();

                    JSONArray json;
                    try {
                        json = new JSONArray(myJson);
                        // Only the first element is read. Codes 2, 4 and 5 just set an error on
                        // the CRN field, and code 3 opens the refund popups.
                        JSONObject jsonObject = json.getJSONObject(0);

                        String responseCode = jsonObject.getString("responseCode");

                        if (responseCode.equals("2")) {
                            Bookingcancel.setError("Your Booking already cancelled and amount will be refunded in 7 Days");
                        }
                        if (responseCode.equals("3")) {
                            // get refund details

                            try {
                                JSONArray jsonArray = new JSONArray(myJson);
                                JSONObject jsonObj = jsonArray.getJSONObject(0);
                                // For code 3 the refund rows sit two levels down, e.g.
                                // [{responseCode:'3',responseMessage:[{result:[{...}]}]}]. The
                                // rows are the result array of element 0 of responseMessage.
                                CancelData = jsonObj.getJSONArray("responseMessage");

                                // Converting CancelData to a string and parsing it again yields an
                                // equal array; myJSON keeps the string form.
                                myJSON = CancelData.toString();
                                JSONArray jsonarray = new JSONArray(myJSON);
                                JSONObject jsonObj1 = jsonarray.getJSONObject(0);
                                Finalcancel = jsonObj1.getJSONArray("result");

                                // Each result entry gets its own full-screen popup, shown centred
                                // over the fragment's root view. With two entries the second is
                                // drawn over the first, and each closes only through its own
                                // cancel icon.
                                for (int i = 0; i < Finalcancel.length(); i++) {
                                    JSONObject c = Finalcancel.getJSONObject(i);

                                    // getString throws if any of these five keys is missing. That
                                    // skips the remaining entries and goes straight to the catch
                                    // below.
                                    final String cancelationReqDateTime = c.getString("cancelationReqDateTime");
                                    final String cancelationRefundAmount = c.getString("cancelationRefundAmount");
                                    final String RefundcancelationDateTime = c.getString("RefundcancelationDateTime");
                                    String deduct = c.getString("deduct");
                                    String paidamount = c.getString("amount");

                                    LayoutInflater layoutInflater
                                            = (LayoutInflater) getActivity()
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                    // Inflated with a null parent, so the popup's size comes from
                                    // the PopupWindow rather than the layout's root attributes.
                                    View popupView = layoutInflater.inflate(R.layout.cancellationsdetails, null);
                                    PaidAmount = (TextView) popupView.findViewById(R.id.paidamt);
                                    Amountrefunded = (TextView) popupView.findViewById(R.id.refund);
                                    cancelrequestDate = (TextView) popupView.findViewById(R.id.cancelrequest);
                                    RefundedDate = (TextView) popupView.findViewById(R.id.refundeddate);
                                    Deduct = (TextView) popupView.findViewById(R.id.deduct);
                                    Popupcancel = (ImageView) popupView.findViewById(R.id.cancelpopup);
                                    final PopupWindow popupWindow = new PopupWindow(
                                            popupView,
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT);

                                    Amountrefunded.setText(cancelationRefundAmount);
                                    RefundedDate.setText(RefundcancelationDateTime);
                                    cancelrequestDate.setText(cancelationReqDateTime);
                                    Deduct.setText(deduct);

                                    PaidAmount.setText(paidamount);

                                    Popupcancel.setOnClickListener(new View.OnClickListener() {

                                        public void onClick(View v) {

                                            popupWindow.dismiss();
                                        }
                                    });

                                    // getView() is the fragment's root view and serves as the
                                    // anchor that supplies the window token.
                                    popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        if (responseCode.equals("4")) {

                            Bookingcancel.setError("Your cancellations Time is over");
                        }
                        if (responseCode.equals("5")) {

                            Bookingcancel.setError("CRN Number does not exist");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every reply other than '[]', whatever its response code, and also
                    // after a parse failure above.
                    showcancelpolicy(myJson);
                }

            }
        }
        GetDataJSON getDataJSON = new GetDataJSON();

        getDataJSON.execute();
    }

    public void getAllRefNo() {
        class GetDataJSON extends AsyncTask<String, Void, String> {
            private String response = "";
            private URL url;

            @Override
            protected void onPreExecute() {

                // Shares the dialog field with sendbookingidNew; whichever onPreExecute runs last
                // owns it.
                dialog = ProgressDialog.show(getActivity(), "", "Please Wait...", true);
            }

            @Override
            protected String doInBackground(String... params) {
                String result;
                try {
                    String Transurl = Url + "/confirmbookingdata/?";
                    // Sends only the user id and client details; the reply is parsed below as a
                    // JSON array of bookings.
                    String query = String.format("uID=%s&ApiKey=%s&UserIPAddress=%s" +
                                    "&UserID=%s&UserAgent=%s&responsetype=%s",
                            URLEncoder.encode(Usersessionid, "UTF-8"),
                            URLEncoder.encode(APIKEY, "UTF-8"),
                            URLEncoder.encode(IPAddress, "UTF-8"),
                            URLEncoder.encode("1212", "UTF-8"),
                            URLEncoder.encode("androidApp", "UTF-8"),
                            URLEncoder.encode("2", "UTF-8"));
                    url = new URL(Transurl + query);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    if (conn.getResponseCode() == 200) {
                        // Do normal input or output stream reading
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            response += line;
                            result = response;

                        }
                        result = response;
                    } else {
                        response = "";
                        result = response;
                    }
                } catch (SocketTimeoutException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // This code will always run on the UI thread, therefore is safe to modify UI elements.
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("SocketTimeoutException", e.toString());
                    result = response;
                } catch (ConnectTimeoutException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // This code will always run on the UI thread, therefore is safe to modify UI elements.
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("ConnectTimeoutException", e.toString());
                    result = response;
                } catch (Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // This code will always run on the UI thread, therefore is safe to modify UI elements.
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Slow internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("Exception", e.toString());
                    result = response;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                myJson = result;

                // The user left the screen before the reply came: there is nothing left to fill.
                if (getActivity() == null) {
                    return;
                }

                //Dismiss the progress dialog
                if (result.equals("[]")) {

                    dialog.dismiss();

                    Toast.makeText(getActivity(), "You don't have booking", Toast.LENGTH_LONG).show();

                } else {
                    dialog.dismiss();

                    try {
                        JSONArray json = new JSONArray(myJson);
                        // The list is cleared only after the reply parsed as an array, so a reply
                        // that fails to parse keeps the previous suggestions.
                        refNo_list.clear();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject j = json.getJSONObject(i);
                            // An entry without refNo throws and ends the loop, and the adapter
                            // below is then not set.
                            String refNo = j.getString("refNo");
                            Log.i("refNo", refNo);
                            refNo_list.add(refNo);
                        }
                        Log.i("refNo_list", "" + refNo_list);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.my_list_item, refNo_list);
                        Bookingcancel.setAdapter(adapter);
                        // Suggestions start after two typed characters, while a tap on the field
                        // shows them all through showDropDown.
                        Bookingcancel.setThreshold(2);

                    } catch (JSONException jse) {
                        jse.printStackTrace();
                    }

                }
            }
        }
        GetDataJSON getDataJSON = new GetDataJSON();

        getDataJSON.execute();
    }

    /**
     * Does the POST and parses the reply on the calling thread. It then applies the same code
     * handling as sendbookingidNew and ends with showcancelpolicy on the raw reply.
     */
    public void sendbookingid() {

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        String Bookingid = Bookingcancel.getText().toString();

        nameValuePairs.add(new BasicNameValuePair("bookingId", Bookingid));
        nameValuePairs.add(new BasicNameValuePair("uId", Usersessionid));
        // The same three values go in the form body of the POST and, as crnNo, uId and remark, in
        // its query string.
        nameValuePairs.add(new BasicNameValuePair("remark", Remark));

        try {
            HttpClient httpclient = new DefaultHttpClient();

            // Only the CRN and Remark are URL-encoded here; the remaining values are appended as
            // they are.
            String Transurl = "" + Url + "/cancellation/?" + "crnNo=" + URLEncoder.encode(Bookingid, "UTF-8") + "&uId=" + Usersessionid + "&remark=" + URLEncoder.encode(Remark, "UTF-8") + "&responsetype=2"
                    + "&ApiKey=" + APIKEY + "&UserIPAddress=" + IPAddress + "&UserID=1212" + "&UserAgent=androidapp&";
            HttpPost httppost = new HttpPost(Transurl);

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body as a String. On any exception the outer catch
            // runs, and response keeps its previous value for showcancelpolicy.
            response = httpclient.execute(httppost, responseHandler);
            Log.i("response", "" + response);

            JSONArray json = new JSONArray(response);
            Log.i("json", json + "");

            JSONObject jsonObject = json.getJSONObject(0);
            Log.i("json", jsonObject + "");
            String responseCode = jsonObject.getString("responseCode");

            Log.i("LoginStatus", responseCode + "");
            if (responseCode.equals("2")) {
                Bookingcancel.setError("Your Booking already cancelled and amount will be refunded in 7 Days");
            }


            if (responseCode.equals("3")) {
                // get refund details

                try {

                    Log.i("inside", "inside try");

                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    CancelData = jsonObj.getJSONArray("responseMessage");
                    Log.i("CancelData", "" + CancelData);

                    myJSON = CancelData.toString();
                    JSONArray jsonarray = new JSONArray(myJSON);
                    Log.i("jsonarray", jsonarray + "");
                    JSONObject jsonObj1 = jsonarray.getJSONObject(0);
                    Finalcancel = jsonObj1.getJSONArray("result");
                    Log.i("Finalcancel", "" + Finalcancel);

                    for (int i = 0; i < Finalcancel.length(); i++) {
                        JSONObject c = Finalcancel.getJSONObject(i);

                        final String cancelationReqDateTime = c.getString("cancelationReqDateTime");
                        Log.i("cancelationReqDateTime", cancelationReqDateTime);
                        final String cancelationRefundAmount = c.getString("cancelationRefundAmount");
                        final String RefundcancelationDateTime = c.getString("RefundcancelationDateTime");
                        String deduct = c.getString("deduct");
                        String paidamount = c.getString("amount");

                        LayoutInflater layoutInflater
                                = (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View popupView = layoutInflater.inflate(R.layout.cancellationsdetails, null);
                        PaidAmount = (TextView) popupView.findViewById(R.id.paidamt);
                        Amountrefunded = (TextView) popupView.findViewById(R.id.refund);
                        cancelrequestDate = (TextView) popupView.findViewById(R.id.cancelrequest);
                        RefundedDate = (TextView) popupView.findViewById(R.id.refundeddate);
                        Deduct = (TextView) popupView.findViewById(R.id.deduct);
                        Popupcancel = (ImageView) popupView.findViewById(R.id.cancelpopup);
                        final PopupWindow popupWindow = new PopupWindow(
                                popupView,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);

                        Amountrefunded.setText(cancelationRefundAmount);
                        RefundedDate.setText(RefundcancelationDateTime);
                        cancelrequestDate.setText(cancelationReqDateTime);
                        Deduct.setText(deduct);

                        PaidAmount.setText(paidamount);

                        Popupcancel.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {

                                popupWindow.dismiss();
                            }
                        });

                        popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (responseCode.equals("4")) {

                Bookingcancel.setError("Your cancellations Time is over");
            }
            if (responseCode.equals("5")) {

                Bookingcancel.setError("CRN Number does not exist");
            }
        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
        }
        showcancelpolicy(response);

    }

    /**
     * Parses the reply as one JSON object and writes the fare summary into the summary TextViews.
     * It then always hands the same string to getcanceldetails, even after a parse error.
     */
    public void showcancelpolicy(String result) {

        try {

            JSONObject jsonObj = new JSONObject(result);

            // Every pass reads the same top-level keys, so the fields end with the same values
            // however many keys the object has.
            for (int j = 0; j < jsonObj.length(); j++) {
                Minimum = jsonObj.getString(Tagmindeductionamount);

                deductedamount = jsonObj.getString(Tagdeductedamt);
                // refundamount is read from the same key as Minimum, mindeductionamount.
                refundamount = jsonObj.getString(Tagmindeductionamount);
                finalrefund = jsonObj.getString(Tagfinalrefund);
                userpaidamount = jsonObj.getString("paidAmount");

            }
            // The TextViews are set inside the loop, so afterwards they show the last result
            // entry; an empty array leaves them unchanged.
            CashData = jsonObj.getJSONArray(TAG_RESULTS);
            for (int i = 0; i < CashData.length(); i++) {
                JSONObject c = CashData.getJSONObject(i);

                Fare = c.getString(TagBasic);
                City = c.getString(Tagcity);
                pickupcity.setText(City);
                Totalfare.setText(Fare);
                cancelcharge.setText(deductedamount);
                RefundAmount.setText(finalrefund);
                Paiduseramount.setText(userpaidamount);

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        getcanceldetails(result);
    }

    /**
     * Builds the policy rows: entry j of minhour supplies the percentage and entry j of
     * canceldateTime supplies the time. Each row also carries the Minimum left by
     * showcancelpolicy.
     */
    public void getcanceldetails(String result) {

        try {
            JSONObject jsonObj = new JSONObject(result);

            minhours = jsonObj.getJSONArray(Tagminimum);
            Canceldetails = jsonObj.getJSONArray(Tag_canceldatetime);

            // Uses index 1 as the start and index 0 as the end, so ['18:00','12:00'] yields
            // 'Between 12:00  To  18:00'. With fewer than two times getString throws before the
            // clear below, so the previous rows stay.
            date_time = "Between " +Canceldetails.getString(1) + "  To  " + Canceldetails.getString(0);

            Cashwallet.clear();
            // The old adapter shares Cashwallet, so it is detached once the list is cleared, and a
            // fresh one is set as rows are added.
            list.setAdapter(null);
            for (int j = 0; j < minhours.length(); j++) {
                JSONObject c1 = minhours.getJSONObject(j);
                percetage = c1.getString(Tagpercentage);
                Cancel = Canceldetails.getString(j);

                HashMap<String, String> map = new HashMap<>();
                map.put(Tagpercentage, percetage);
                map.put(Tag_canceldatetime, Cancel);
                map.put(Tagmindeductionamount, Minimum);
                // count keeps the row index as a string, so CustomList can tell the first row,
                // which shows date_time, from the later ones.
                map.put("count", "" + j);
                Cashwallet.add(map);
                // A new adapter is set on each pass. If canceldateTime has fewer entries than
                // minhour, the throw in getString leaves the rows added so far on screen.
                ListAdapter adapter1 = new CustomList(getActivity(), Cashwallet, R.layout.cancellationspolicy,
                        new String[]{}, new int[]{});

                list.setAdapter(adapter1);
            }


        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    // Sending request for cancellation

    public void CancellationBooking() {

        // Read on the worker thread; it holds whatever the field contained when confirm was
        // pressed.
        String Bookingid = Bookingcancel.getText().toString();

        try {

            HttpClient httpclient = new DefaultHttpClient();
            String Transurl = Url + "/cancellation/?";

            // appendQueryParameter encodes each value, so a typed Remark containing spaces or '&'
            // reaches the server as a single parameter.
            String uri = Uri.parse(Transurl).buildUpon()
                    .appendQueryParameter("crnNo", Bookingid)
                    .appendQueryParameter("uId", Usersessionid)
                    .appendQueryParameter("remark", Remark)
                    .appendQueryParameter("ApiKey", APIKEY)
                    .appendQueryParameter("UserID", "1212")
                    .appendQueryParameter("UserIPAddress", IPAddress)
                    .appendQueryParameter("UserAgent", "androidApp")
                    .appendQueryParameter("responsetype", "2")
                    .build().toString();

            HttpPost httppost = new HttpPost(uri);

            Log.i("Usersessionid", Usersessionid);

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler throws for a status of 300 or above. That ends in the catch
            // below, which closes the progress dialog and shows a toast.
            response = httpclient.execute(httppost, responseHandler);
            Log.i("response", "" + response);

            JSONArray json = new JSONArray(response);

            JSONObject jsonObject = json.getJSONObject(0);

            // Declared final so that the Runnable below can read it.
            final String responseCode = jsonObject.getString(Tag_Sign);

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    //Dismiss the progress dialog
                    dialog1.dismiss();

                    // Only code 1 counts as cancelled. Every other code shows the generic message,
                    // including those the lookup handles.
                    if (responseCode.equals("1")) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Confirmed");
                        alertDialog.setMessage("Your Booking has been Cancelled");
                        alertDialog.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Pressing OK opens Menuactivtiy on top of the current
                                        // screen.
                                        Intent in = new Intent(getActivity(), Menuactivtiy.class);
                                        startActivity(in);
                                    }
                                });

                        alertDialog.show();

                    } else {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setMessage("Something Went Wrong");
                        alertDialog.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                        alertDialog.show();

                    }
                }
            });

        } catch (Exception e) {
            // Ends here on any failure: an HTTP error status, a network error, or a reply that is
            // not a JSON array with responseCode in its first element. Either way, dialog1 is
            // closed.
            Log.e("Fail 1", e.toString());
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    dialog1.dismiss();
                    Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // The Up button is routed to the activity's back handling; the call to super still
            // runs and decides the returned value.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts to the cancellation endpoint with a fixed query and stores the reply text in myJSON,
     * or null on any failure; no view changes.
     */
    public void getData() {
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
                HttpPost httppost = new HttpPost(Url + "/cancellation/?bookingId=5405&uId=466&remark=&responsetype=2");

                String line, result = null;
                InputStream inputStream = null;

                try {
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();

                    // Uses an 8-character buffer and appends a newline to each line, so a
                    // non-empty result ends with one.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");

                    }
                    result = sb.toString();

                } catch (Exception e) {

                } finally {
                    try {
                        // Errors on close are ignored, because the result is already built.
                        if (inputStream != null) inputStream.close();

                    } catch (Exception squish) {

                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                myJSON = result;

            }
        }

        GetDataJSON g = new GetDataJSON();
        g.execute();

    }

    /**
     * This is not a Fragment callback, so it runs only when called explicitly. It makes the root
     * view focusable in touch mode and installs a key listener.
     */
    public void onBackPressed() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Returning true consumes both the down and the up event of the back key;
                    // every other key returns false and passes on.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }


                    return false;
                }
            });
        }
    }


    /**
     * Adapter for the policy list. from and to are empty, so SimpleAdapter binds nothing and
     * getView fills every view itself.
     */
    public class CustomList extends SimpleAdapter {
        public LayoutInflater inflater = null;
        private Context mContext;

        public CustomList(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mContext = context;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row is reused; otherwise a new one is inflated with a null parent.
            if (convertView == null)
                vi = inflater.inflate(R.layout.cancellationspolicy, null);

            // getItem returns the map stored in Cashwallet at this position.
            final HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);
            TextView text2 = (TextView) vi.findViewById(R.id.canceltime);
            String name2 = (String) data.get(Tag_canceldatetime);
            String count = (String) data.get("count");

            // Row 0 shows the 'Between ... To ...' range from getcanceldetails; the other rows
            // show 'Before' plus their own time.
            if (count.equals("0")){
                text2.setText(date_time);
            }else {
                text2.setText("Before " + name2);
            }

            TextView text3 = (TextView) vi.findViewById(R.id.charges);
            String name3 = (String) data.get(Tagpercentage);
            text3.setText(name3);

            TextView text4 = (TextView) vi.findViewById(R.id.minimumcharges);
            String name4 = (String) data.get(Tagmindeductionamount);
            text4.setText(name4);
            // The policy section becomes visible once any row is drawn, and nothing here hides it
            // again.
            cancellayout.setVisibility(View.VISIBLE);

            return vi;
        }

    }


}
