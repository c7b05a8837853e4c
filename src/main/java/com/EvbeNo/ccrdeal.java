/*
 * Shows a list of taxi deals taken from a JSON array passed in by the launching intent, and lets
 * the user book one of them. onCreate reads the trip details and that JSON from the intent.
 * showList then turns each JSON object into a string map in DealList, and the inner CustomList
 * adapter renders those maps row by row. getTermsConditions fetches terms in the background and
 * stores them in json_tc. A row's Book Deal button starts Dealterms with that row's values, the
 * trip fields kept from the intent, and json_tc as text.
 */
package com.EvbeNo;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ccrdeal extends AppCompatActivity {
	ListView list;
	LinearLayout empty_ll;
	/**
	 * Most of these are per-row scratch values that showList overwrites on each pass, so after the
	 * loop they hold the last deal; the trip fields read in onCreate are what every Book Deal
	 * click forwards.
	 */
	String Deal, time, serviceTax, Totalamount, expire, Distance, triptype, tripRoot, City, day, Dropcity,
	Drivercharges, Waitingcharges, both, dealId, Extrakm,StartTime,EndTime, Url,deal,fare,date,name,carimg,status,discper;
	/**
	 * Each TAG constant serves as both the JSON key read in showList and the map key CustomList
	 * reads back, so changing one value changes both sides at once.
	 */
	private static final String TAG_taxifare = "basicFare";
	private static final String TAG_taxideal = "dealFare";
	private static final String Tag_extkm = "extKm";
	private static final String Tag_fromtimenew = "fromTimeNew";
	private static final String Tag_toTimeNew = "toTimeNew";
	String PDate, PTime;
	ConnectionDetector cd;
	/**
	 * CustomList holds this same list, and showList only appends to it, so running showList a
	 * second time would add every deal again.
	 */
	final ArrayList<HashMap<String, String>> DealList = new ArrayList<HashMap<String, String>>();

	private static final String TAG_taxiname = "vehicleName";
	private static final String TAG_taxidate = "travelDate";
	private static final String TAG_VehicleCategory = "VehicleCategory";
	private static final String TAG_taxiimg = "vPhoto";
	private static final String TAG_taxitime = "taxitime";
	private static final String TAG_serviceTaxAmount= "serviceTaxAmount";
	private static final String TAG_totalAmount= "totalAmount";
	private static final String TAG_distance="distance";
	private static final String TAG_taxidealid="dealId";
	private static final String Tag_expire="delaExpire";
	private static final String Tag_Status="status";
	JSONArray city = null;
	/**
	 * Stays null until the terms request returns text that parses as a JSON array.
	 */
	JSONArray json_tc;

	String myJSON;

	private static final String TAG_RESULTS = "result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccrdeal);

		// Find the toolbar view inside the activity layout
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_inner);
		TextView tool_text=(TextView)findViewById(R.id.header_text);

		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
			tool_text.setText("SEARCH DEAL");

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

		// ----------get url----------------------//
		cd = new ConnectionDetector(getApplicationContext());
		// Base address for the terms request; it must be set before getTermsConditions runs, since
		// that URL is built from it.
		Url = cd.geturl();

		// Extras that are absent come back as null and are forwarded to Dealterms unchanged.
		triptype = getIntent().getStringExtra("triptype");
		tripRoot = getIntent().getStringExtra("tripRoot");
		City = getIntent().getStringExtra("pickCityName");
		day = getIntent().getStringExtra("day");
		PDate = getIntent().getStringExtra("travelDate");
		PTime = getIntent().getStringExtra("PTime");
		Dropcity = getIntent().getStringExtra("destinationCity");
		Deal=getIntent().getStringExtra("JsonResponse");
		list = (ListView)findViewById(R.id.deal);
		empty_ll = (LinearLayout) findViewById(R.id.ll_no_aprv_data);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView taxi = (TextView) view.findViewById(R.id.DealTaxi);
				String carname = taxi.getText().toString();
				TextView Deaild = (TextView) view.findViewById(R.id.dealid);
				String dealid = Deaild.getText().toString();
				TextView deal = (TextView) view.findViewById(R.id.dealmargin);
				String amount = deal.getText().toString();
				TextView serviceTax = (TextView) view.findViewById(R.id.dealserviceTax);
				String Tax = serviceTax.getText().toString();
				TextView DealTotalamount = (TextView) view.findViewById(R.id.dealtotalamt);
				String totalAmount = DealTotalamount.getText().toString();
				TextView Dealkm = (TextView) view.findViewById(R.id.dealkm);
				String Dealkm1 = Dealkm.getText().toString();
				TextView Dealdist = (TextView) view.findViewById(R.id.dealdistance);
				String Dealdist1 = Dealdist.getText().toString();

			}
		});
		showList();
		getTermsConditions();
	}

	protected void showList() {
		try {
			// Deal must be JSON array text; the first object doubles as a status carrier.
			JSONArray json = new JSONArray(Deal);
			Log.i("json",""+json);
			ArrayList<HashMap<String, String>> DealLists = new ArrayList<HashMap<String, String>>();
			// A responseCode of "0" on the first element means no deals, so only the empty layout
			// shows. An empty array makes getJSONObject(0) throw, and the catch below leaves both
			// views as the layout set them.
			if(json.getJSONObject(0).getString("responseCode").equals("0")) {
				empty_ll.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}else {
				empty_ll.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				for (int i = 0; i < json.length(); i++) {
					// Every key read below must be present, or getString throws. The loop then
					// stops, and the rows added before the failing object stay listed because the
					// adapter is set after each add.
					JSONObject c = json.getJSONObject(i);

					name = c.getString(TAG_taxiname);
					String img = c.getString(TAG_taxiimg);

					Log.i("img",img);

					deal = c.getString(TAG_taxideal);
					fare = c.getString(TAG_taxifare);
					date = c.getString(TAG_taxidate);
					dealId = c.getString(TAG_taxidealid);

					serviceTax = c.getString(TAG_serviceTaxAmount);
					Totalamount = c.getString(TAG_totalAmount);
					Distance = c.getString(TAG_distance);
					Extrakm = c.getString(Tag_extkm);
					status=c.getString(Tag_Status);
					expire=c.getString(Tag_expire);
					StartTime = c.getString(Tag_fromtimenew);
					EndTime = c.getString(Tag_toTimeNew);
					String vehType = c.getString(TAG_VehicleCategory);
					Log.i("vehType_res",vehType);

					HashMap<String, String> persons = new HashMap<String, String>();

					persons.put(TAG_taxiname, name);
					persons.put(TAG_taxidate, date);
					persons.put(TAG_taxideal, deal);
					persons.put(TAG_taxifare, fare);
					persons.put(TAG_taxidealid, dealId);
					persons.put(TAG_serviceTaxAmount, serviceTax);
					persons.put(TAG_totalAmount, Totalamount);
					persons.put(TAG_distance, Distance);
					persons.put(Tag_extkm, Extrakm);
					persons.put(Tag_Status, status);
					persons.put(Tag_expire, expire);
					persons.put(Tag_fromtimenew, StartTime);
					persons.put(Tag_toTimeNew, EndTime);
					persons.put(TAG_taxiimg, img);
					persons.put(TAG_VehicleCategory, vehType);

					DealList.add(persons);
					// A new adapter over the whole DealList is built on every pass; the one set on
					// the last pass is the one that remains.
					ListAdapter adapter1 = new CustomList(this, DealList, R.layout.deallayout, new String[] {},
						new int[] {});

					list = (ListView)findViewById(R.id.deal);

					list.setAdapter(adapter1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getTermsConditions() {
		class GetDataJSON extends AsyncTask<String, Void, String> {

			private URL url;
			private String response = "";

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					// With the two fixed options the request becomes Url +
					// "/tandc/?travelTypeOption=7&tripTypeOption=12".
					String Transurl = Url + "/tandc/?";

					String query = String.format("travelTypeOption=%s&tripTypeOption=%s",
							URLEncoder.encode("7", "UTF-8"), URLEncoder.encode("12", "UTF-8"));
					url = new URL(Transurl + query);

					Log.i("url", "" + url);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(10000 /* milliseconds */);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setDoOutput(true);

					// Asking for the response code is what actually sends the request and waits
					// for the reply, bounded by the 10 second timeouts above.
					int responseCode = conn.getResponseCode();

					if (responseCode == HttpURLConnection.HTTP_OK) {
						String line;
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						while ((line = br.readLine()) != null) {
							response += line;
						}
					} else {
						// Any status other than 200 yields an empty string, which onPostExecute
						// then fails to parse.
						response = "";

					}
				} catch (final SocketTimeoutException e) {
					// doInBackground runs off the main thread, so the toast has to be posted to
					// the UI thread; the method still returns whatever response text was read
					// before the failure.
					ccrdeal.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ccrdeal.this, "Slow internet connection", Toast.LENGTH_SHORT).show();

						}
					});

					Log.e("SocketTimeoutException", e.toString());
				} catch (final ConnectTimeoutException e) {
					ccrdeal.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ccrdeal.this, "Slow internet connection", Toast.LENGTH_SHORT).show();

						}
					});
					Log.e("ConnectTimeoutException", e.toString());
				} catch (Exception e) {
					ccrdeal.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ccrdeal.this, "Slow internet connection", Toast.LENGTH_SHORT).show();

						}
					});
					Log.e("Exception", e.toString());
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				// Only the literal "[]" gets the toast. An empty string from a failure goes to the
				// else branch, where JSONArray("") throws, the error is logged, and json_tc stays
				// null.
				if (result.equals("[]")) {
					Toast.makeText(ccrdeal.this, "Sorry... Slow internet connection", Toast.LENGTH_LONG).show();

				} else {

					try {

						json_tc = new JSONArray(result);
						Log.i("json_tc",""+json_tc);

					} catch (JSONException e) {
						Log.i("Exception", e.toString());

					}

				}
			}
		}
		// execute returns at once, so the list can be shown and tapped before json_tc is filled.
		GetDataJSON getDataJSON = new GetDataJSON();
		getDataJSON.execute();
	}



	/**
	 * Binds each row by hand from the deal maps, ignoring the from/to mapping passed to
	 * SimpleAdapter, and derives the booking button and discount from each row's data.
	 */
	public class CustomList extends SimpleAdapter {
		private Context mContext;
		public LayoutInflater inflater = null;

		public CustomList(
				Context context,
				List<? extends Map<String, ?>> data,
				int resource,
				String[] from,
				int[] to) {
			super(context,
					data, resource, from, to);
			mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled row view is reused; every view it holds is set again below, so no value
			// from an earlier row carries over.
			if (convertView == null)
				vi = inflater.inflate(R.layout.deallayout, null);
			HashMap<String, Object> data = (HashMap<String, Object>)getItem(position);
			TextView text = (TextView) vi.findViewById(R.id.DealTaxi);
			TextView DealTaxi_type = (TextView) vi.findViewById(R.id.DealTaxi_type);
			String  carname = (String) data.get(TAG_taxiname);
			String  vehType = (String) data.get(TAG_VehicleCategory);
			text.setText(carname);
			DealTaxi_type.setText("("+vehType+")");

			TextView text2 = (TextView) vi.findViewById(R.id.dealdate);
			String dateText = (String) data.get(TAG_taxidate);
			text2.setText(dateText);

			TextView DealTime = (TextView) vi.findViewById(R.id.Dealtime);
			String Starttime = (String) data.get(Tag_fromtimenew);
			String EndTime = (String) data.get(Tag_toTimeNew);
			// The two times are joined with no space before "To", so 10:00 and 14:00 show as
			// "10:00To 14:00".
			DealTime.setText(Starttime + "To " + EndTime);

			TextView  textView1 = (TextView) vi.findViewById(R.id.dealfare);
			String  fareText = (String) data.get(TAG_taxifare);
			textView1.setText(fareText);

			TextView textView2 = (TextView) vi.findViewById(R.id.dealmargin);
			String  amount = (String) data.get(TAG_taxideal);


			TextView serviceTax = (TextView) vi.findViewById(R.id.dealserviceTax);
			String Tax = (String) data.get(TAG_serviceTaxAmount);
			serviceTax.setText(Tax);

			TextView DealTotalamount = (TextView) vi.findViewById(R.id.dealtotalamt);
			String totalAmount = (String) data.get(TAG_totalAmount);
			DealTotalamount.setText(totalAmount);

			// The dealmargin view shows the total amount, while the deal fare in amount is what
			// goes out as the "Fare" extra.
			textView2.setText(totalAmount);

			TextView Deaild = (TextView) vi.findViewById(R.id.dealid);
			String dealid = (String) data.get(TAG_taxidealid);
			Deaild.setText(dealid);

			TextView Dealkm = (TextView) vi.findViewById(R.id.dealkm);
			String Dealkm1 = (String) data.get(Tag_extkm);
			Dealkm.setText(Dealkm1);

			TextView Dealdist = (TextView) vi.findViewById(R.id.dealdistance);
			String Dealdist1 = (String) data.get(TAG_distance);
			Dealdist.setText(Dealdist1);

			TextView deal_status = (TextView) vi.findViewById(R.id.deal_status);
			String Status = (String) data.get(Tag_Status);
			deal_status.setText(Status);

			String dealexpire = (String) data.get(Tag_expire);

			String carImageUrl = "https://www.demo-host.example/photocar/";

			TextView Bookdeal = (TextView) vi.findViewById(R.id.dealbook);
			ImageView image = (ImageView) vi.findViewById(R.id.carimg);
			String image_url = (String) data.get(TAG_taxiimg);
			Log.i("image_url", image_url);
			// The stored photo value is a file name appended to the fixed base address before
			// Picasso loads it into the row's image.
			Picasso.with(mContext).load(carImageUrl + image_url).into(image);

			// An expired deal shows as expired whatever its status; the status switch runs only
			// for a deal that has not expired.
			if(dealexpire.equalsIgnoreCase("1")){
				Bookdeal.setVisibility(View.VISIBLE);
				Bookdeal.setText("Expire Deal");
				Bookdeal.setBackgroundDrawable(getResources().getDrawable(R.drawable.expire_deal_btn));
				Bookdeal.setOnClickListener(null);
			} else
			switch (Status) {
				case "0":
					Bookdeal.setVisibility(View.VISIBLE);
					Bookdeal.setText("Book Deal");
					Bookdeal.setBackgroundDrawable(getResources().getDrawable(R.drawable.grn_bg));
					Bookdeal.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The listener captures this row's final locals, so each button
							// carries its own deal values together with the activity's shared trip
							// fields.
							Intent intent = new Intent(ccrdeal.this, Dealterms.class);
							intent.putExtra("Name", carname);
							intent.putExtra("Fare", amount);
							intent.putExtra("Dealid", dealid);
							intent.putExtra("Tax", Tax);
							intent.putExtra("Totalamount", totalAmount);
							intent.putExtra("triptype", triptype);
							intent.putExtra("tripRoot", tripRoot);
							intent.putExtra("City", City);
							intent.putExtra("day", day);
							intent.putExtra("PDate", PDate);
							intent.putExtra("PTime", PTime);
							intent.putExtra("Dropcity", Dropcity);
							intent.putExtra("StartTime",Starttime);
							intent.putExtra("EndTime",EndTime);
							intent.putExtra("Approx",Dealdist1);
							intent.putExtra("perkm",Dealkm1);
							intent.putExtra("search", "D");  //---for Deal---//
							// json_tc stays null until the terms fetch has finished with a parsable
							// array; until then no terms are passed on.
							intent.putExtra("json_tc",json_tc == null ? "[]" : json_tc.toString());
							startActivity(intent);
						}
					});
					break;
				case "1":

					Bookdeal.setVisibility(View.VISIBLE);
					Bookdeal.setText("Sold out");
					Bookdeal.setBackgroundDrawable(getResources().getDrawable(R.drawable.sold_bg));
					Bookdeal.setOnClickListener(null);
					break;
				case "2":

					Bookdeal.setVisibility(View.VISIBLE);
					Bookdeal.setText("Deal in Process");
					Bookdeal.setBackgroundDrawable(getResources().getDrawable(R.drawable.deal_process_btn));
					Bookdeal.setOnClickListener(null);
					break;
				default:
					Bookdeal.setVisibility(View.GONE);
					Bookdeal.setOnClickListener(null);
			}


			// Discount is (basic - deal) * 100 / basic, rounded. For example, basic 1000 and deal
			// 850 give sub 150, div 15000.0, div1 15.0 and "15%", while a deal of 833 gives 16.7,
			// rounded to "17%". Both fare strings must be plain integers, or parseInt throws.
			int basicFare =Integer.parseInt(fareText);
			int dealFareValue =Integer.parseInt(amount);
			int sub = basicFare - dealFareValue;
			Log.i("tag",""+sub);
			double div = sub * 100;
			Log.i("tag",""+div);
			double div1 = div / basicFare;
			Log.i("tag",""+div1);
			// discper is an activity field, so it always holds the value of the row rendered most
			// recently.
			discper = String.valueOf(Math.round(div1));
			Log.i("discper",""+discper);
			TextView textView3 = (TextView) vi.findViewById(R.id.dealdiscount);
			textView3.setText(discper+"%");

			return vi;
		}
	}
}
