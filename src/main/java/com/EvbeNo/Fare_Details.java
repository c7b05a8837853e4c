/*
 * Shows a popup-style screen with the fare breakdown and the terms for one car offer, using only
 * string extras from the launching Intent. onCreate binds the views, reads every extra into a
 * field, and builds a "Terms & Conditions" list from a JSON array of objects with a "tc" key. It
 * then picks a fare layout from tripRoot and searchType. Each matching branch parses the numbers
 * it needs, fills the shared breakdown rows and two HTML terms views, and shows them. Where an
 * older price is given, strike draws a line through it in the rendered text.
 */
package com.EvbeNo;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All the work happens in onCreate. The fields hold intent values and views for that one pass, and
 * no other method here reads them.
 */
public class Fare_Details extends Activity {
TextView TermsandCond,TermsandCond_lc;
	ImageView close_popup;
	/**
	 * These are intent extras kept as raw strings. Each is parsed or compared only in the branch
	 * that uses it. onCreate pairs keys with fields as written: Minimumchargeddistance comes from
	 * "Approx" and Roundtripdistance from "mindist". The terms text shows them as "Approx.
	 * Roundtrip distance" and "Minimum charged distance".
	 */
	String Basic,Taxpercentage,Carname,Carimage,Drivercharges,Waitingcharges,Roundtripdistance,Minimumchargeddistance;
	String Fare,Tax,Total,EndDate,triptype,tripRoot,City,day,PDate,PTime,Dropcity,basicAmt;
	String PickupT,DropT,dealid,Totalamount,perkm,Extrarate,array_tc,kmActual,kmOff,Ow_perKm,kmOff_ow,searchType;
	/**
	 * Only the multi-day "M" branch writes these fields. The multi-day "R" branch declares locals
	 * with the same names that shadow them.
	 */
	int RTDistance,charges,daycount;
	String price;
	/**
	 * Parsed from the "json_tc" extra. It stays null if that text is not a valid JSON array.
	 */
	JSONArray json_tc;
	Double Days,ServiceTax,SingleFare;
	LinearLayout ow_layout,ow_leftover_ll,ow_driverAllow_ll;
	/**
	 * The single set of breakdown rows is reused by every trip type. Each branch rewrites their
	 * text and hides the rows it does not use.
	 */
	TextView ow_dist,ow_totCalc,txt_ow_onewayDist,txt_ow_leftDist,txt_ow_driverAllow,
	txt_ow_gstCalc,txt_ow_onewayTotal,txt_ow_leftTotal,txt_ow_driverAllowTotal,
	txt_ow_gstTotal,txt_ow_total;  
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.search_result_fare_details_popup);
		// Runs after setContentView so the window spans the screen width and is only as tall as
		// its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);	
		// A touch outside this window finishes the activity, just like the close icon.
		setFinishOnTouchOutside(true);
		
		TermsandCond=(TextView)findViewById(R.id.Termscondtion);
		TermsandCond_lc=(TextView)findViewById(R.id.Termscondtion_lc);
		close_popup=(ImageView)findViewById(R.id.close_fare_details);

		//ONE-WAY
		ow_layout = (LinearLayout) findViewById(R.id.linearlayout1);
		ow_leftover_ll = (LinearLayout) findViewById(R.id.ow_leftover_ll);
		ow_driverAllow_ll = (LinearLayout) findViewById(R.id.ow_driverAllow_ll);

		txt_ow_onewayDist = (TextView) findViewById(R.id.ow_onewayDist);
		txt_ow_leftDist = (TextView) findViewById(R.id.ow_leftDist);
		txt_ow_driverAllow = (TextView) findViewById(R.id.ow_driverAllow);
		txt_ow_gstCalc = (TextView) findViewById(R.id.ow_gstCalc);
		txt_ow_onewayTotal = (TextView) findViewById(R.id.ow_onewayTotal);
		txt_ow_leftTotal = (TextView) findViewById(R.id.ow_leftTotal);
		txt_ow_driverAllowTotal = (TextView) findViewById(R.id.ow_driverAllowTotal);
		txt_ow_gstTotal = (TextView) findViewById(R.id.ow_gstTotal);
		txt_ow_total = (TextView) findViewById(R.id.ow_total);
		ow_dist = (TextView) findViewById(R.id.ow_dist);
		ow_totCalc = (TextView) findViewById(R.id.ow_totCalc);
		
		// The fare breakdown starts hidden. Only a matching trip or searchType branch below makes it
		// visible.
		ow_layout.setVisibility(View.GONE);

		close_popup.setOnClickListener(new View.OnClickListener() {
			 
	            @Override
	            public void onClick(View v){
	            	// Closing goes through the back-press path, so the close icon and the back key
	            	// end the screen the same way.
	            	Fare_Details.this.onBackPressed();
	            }

	        });
		
		
		// getStringExtra returns null for an absent key. Keys are case-sensitive, so
		// "Basic"/"basic" and "TotalAmount"/"Totalamount" are separate extras.
		Carname=getIntent().getStringExtra("Name");
		Carimage=getIntent().getStringExtra("carimage");
		Fare=getIntent().getStringExtra("Fare");
		Basic=getIntent().getStringExtra("Basic");
		Tax=getIntent().getStringExtra("Tax");
		Total=getIntent().getStringExtra("TotalAmount");
		EndDate=getIntent().getStringExtra("endate");
		triptype=getIntent().getStringExtra("triptype");
		tripRoot=getIntent().getStringExtra("tripRoot");
		City=getIntent().getStringExtra("City");
		day=getIntent().getStringExtra("day");
		PDate=getIntent().getStringExtra("PDate");
		PTime=getIntent().getStringExtra("PTime");
		Dropcity=getIntent().getStringExtra("Dropcity");
		PickupT=getIntent().getStringExtra("PickLocation");
		DropT=getIntent().getStringExtra("DropLocation");
        dealid=getIntent().getStringExtra("Dealid");
        Totalamount=getIntent().getStringExtra("Totalamount");
        perkm=getIntent().getStringExtra("perkm");
        Extrarate=getIntent().getStringExtra("extrahours");
        array_tc=getIntent().getStringExtra("json_tc");
        basicAmt=getIntent().getStringExtra("basic");
        kmActual=getIntent().getStringExtra("kmActual");
        kmOff=getIntent().getStringExtra("kmOff");
        Taxpercentage=getIntent().getStringExtra("Taxper");
        Drivercharges=getIntent().getStringExtra("Drivercharges");
        Waitingcharges=getIntent().getStringExtra("Waitingcharges");
        searchType=getIntent().getStringExtra("search");
        Roundtripdistance=getIntent().getStringExtra("mindist");
        Minimumchargeddistance=getIntent().getStringExtra("Approx");
        Minimumchargeddistance=getIntent().getStringExtra("Approx");
        
        
       
            try {
				// On a JSONException the stack trace is printed and onCreate carries on with
				// json_tc unset.
				json_tc=new JSONArray(array_tc);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
            
            // The bold header is added before the loop so it sits above the items. The one lparams
            // object is shared by every row.
            LinearLayout ll=(LinearLayout)findViewById(R.id.linearlayout2);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
		            LayoutParams.WRAP_CONTENT,
		            LayoutParams.WRAP_CONTENT);
			 TextView tv1=new TextView(this);
			 tv1.setText("Terms & Conditions:");
			 tv1.setLayoutParams(lparams);
			 tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			 tv1.setPadding(5,10,5,2);
			 tv1.setTextColor(getResources().getColor(R.color.transparentBlack));
			 tv1.setTypeface(null, Typeface.BOLD);
			 ll.addView(tv1);
			 
			 // Adds one row per array element, in array order. An element that is not an object or
			 // has no "tc" string is skipped by the catch, and later elements are still added.
			 for(int i=0;i<json_tc.length();i++)
			 {
		            try {
						JSONObject object=json_tc.getJSONObject(i);
						String tc=object.getString("tc");
						Log.i("tc", tc);
						 TextView tv=new TextView(this);
						    // Each term is prefixed with a "»" bullet character.
						    tv.setText("\u00BB "+tc);
						    tv.setLayoutParams(lparams);
						    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						    tv.setTextColor(getResources().getColor(R.color.transparentBlack));
						    tv.setPadding(5,2,5,2);
						    ll.addView(tv);
					} catch (JSONException e) {
					
						e.printStackTrace();
					}

			 }
		
		
			 
			 // The tripRoot checks and the searchType checks are separate ifs, not else-ifs. When
			 // more than one matches, the later block overwrites the same views. tripRoot and
			 // searchType must be non-null or equals throws NullPointerException.
			 if(tripRoot.equals("4"))
			 {	
				 	ow_dist.setText("Basic Fare");
				 	// This is integer division, so the per-day base is truncated. For example,
				 	// basicAmt "3000" and day "3" give 1000, while "1000" and "3" give 333. A day
				 	// of "0" throws ArithmeticException.
				 	int fareBasic =  (Integer.parseInt(basicAmt)) / (Integer.parseInt(day));
					// Tax is a percentage of the truncated per-day base: 1000 at "5" gives 50.0.
					// The total is 1050.0, and for 3 days it is 3150.0.
					double fareTax = fareBasic * Double.parseDouble(Taxpercentage) / 100;
					double fareTotal = fareBasic + fareTax;
					double fareTotal_days = fareTotal * (Integer.parseInt(day));
					
					ow_layout.setVisibility(View.VISIBLE);
					ow_leftover_ll.setVisibility(View.GONE);
					ow_driverAllow_ll.setVisibility(View.GONE);

					// The Basic/Total Fare part sits inside an HTML comment, so Html.fromHtml
					// shows only the title and the minimum hours/distance line.
					String Terms = 
				"<b>Fare Details</b>"+
				" <br> "+
				"<!--Basic Fare : " + Fare + 
				"" + " <br>Total Fare :  " + Fare + " <br> --> " +
				 "Minimum charged hour / distance per day : 8 Hours / 80 Kms ";
				
				 // perkm is inserted whole here. The distance-based branches below take only the
				 // part before "/".
				 String Terms_lc=
				 "<b>If you will use car/cab more than 8 hours / 80 kms , extra charges as follows: </b><br> "+
					 "After  8 Hours / 80 Kms : <br>+Rs   " + Extrarate + " / Hour  <br>+Rs  <label class=\"WebRupee\"></label> " + perkm + " \t  ";
					
				 TermsandCond.setText(Html.fromHtml(Terms));
				 TermsandCond_lc.setText(Html.fromHtml(Terms_lc));
				
				 txt_ow_onewayDist.setText("Per Day"); 
				 txt_ow_gstCalc.setText("5 % GST On Rs " + fareBasic);
				 txt_ow_onewayTotal.setText("= " + fareBasic + "/-");
				 txt_ow_gstTotal.setText("= " + fareTax + "/-");
				 // The per-day figure is rounded but the all-days total is truncated by the int
				 // cast. For example, fareTotal 1051.05 over 3 days shows "1051 X 3 Days" and "=
				 // 3153/-" (from 3153.15).
				 ow_totCalc.setText(String.valueOf((int)Math.round(fareTotal)) + " X " + day + " Days");
				 txt_ow_total.setText("= " + String.valueOf((int)fareTotal_days) + "/-");
				}
	
				
				// Same arithmetic and rows as the tripRoot "4" block. Only the terms text differs,
				// quoting 4 Hours / 40 Kms.
				if(tripRoot.equals("5"))
				 {
					ow_dist.setText("Basic Fare");
					int fareBasic =  (Integer.parseInt(basicAmt)) / (Integer.parseInt(day));
					double fareTax = fareBasic * Double.parseDouble(Taxpercentage) / 100;
					double fareTotal = fareBasic + fareTax;
					double fareTotal_days = fareTotal * (Integer.parseInt(day));
					ow_layout.setVisibility(View.VISIBLE);
					ow_leftover_ll.setVisibility(View.GONE);
					ow_driverAllow_ll.setVisibility(View.GONE);

					
					String Terms = "<b>Fare Details</b>"
				+" <br> "+
				"<!--Basic Fare :   " + Fare + " <br>Total Fare :  " + Fare + " <br>" +
				"-->"+
				 "Minimum charged hour / distance per day : 4 Hours / 40 Kms ";
				
				 String Terms_lc=
				 "<b>If you will use car/cab more than 4 hours / 40 kms , extra charges as follows: </b><br> "+
					 "After  4 Hours / 40 Kms : <br>+RS  " + Extrarate + " / Hour  <br>+Rs  <label class=\"WebRupee\"></label> " + perkm + "\t  ";
					
				 TermsandCond.setText(Html.fromHtml(Terms));
				 TermsandCond_lc.setText(Html.fromHtml(Terms_lc));
				
				 txt_ow_onewayDist.setText("Per Day"); 
				 txt_ow_gstCalc.setText("5 % GST On Rs " + fareBasic);
				 txt_ow_onewayTotal.setText("= " + fareBasic + "/-");
				 txt_ow_gstTotal.setText("= " + fareTax + "/-");
				 ow_totCalc.setText(String.valueOf((int)Math.round(fareTotal)) + " X " + day + " Days");
				 txt_ow_total.setText("= " + String.valueOf((int)fareTotal_days) + "/-");
		
				 }
		
				
				 // Uses the same per-day split as tripRoot "4" and "5", but the terms show only
				 // the hourly Waitingcharges.
				 if(searchType.equals("T"))
				 {
					 
					 ow_dist.setText("Basic Fare");
					 int fareBasic =  (Integer.parseInt(basicAmt)) / (Integer.parseInt(day));
					 double fareTax = fareBasic * Double.parseDouble(Taxpercentage) / 100;
					 double fareTotal = fareBasic + fareTax;
					 double fareTotal_days = fareTotal * (Integer.parseInt(day));
					 ow_layout.setVisibility(View.VISIBLE);
					 ow_leftover_ll.setVisibility(View.GONE);
					 ow_driverAllow_ll.setVisibility(View.GONE);
					 // This trip type has no extra-charge text, so the second terms view is
					 // hidden.
					 TermsandCond_lc.setVisibility(View.GONE);

					 String Terms = "<b>Fare Details</b> <br> Waiting Charges : <br>+&nbsp;<label class=\"WebRupee\">Rs</label>" + "&nbsp;" + Waitingcharges + " per Hour.";
					 TermsandCond.setText(Html.fromHtml(Terms));	
					 
					 txt_ow_onewayDist.setText("Per Day"); 
					 txt_ow_gstCalc.setText("5 % GST On Rs " + fareBasic);
					 txt_ow_onewayTotal.setText("= " + fareBasic + "/-");
					 txt_ow_gstTotal.setText("= " + fareTax + "/-");
					 ow_totCalc.setText(String.valueOf((int)Math.round(fareTotal)) + " X " + day + " Days");
					 txt_ow_total.setText("= " + String.valueOf((int)fareTotal_days) + "/-");
					}
				 // For "R" the totals are not recomputed. The GST row and the grand total come
				 // straight from the Tax and Fare extras, and only the distance and driver rows
				 // are derived here.
				 if(searchType.equals("R"))
				 {
						String Terms;
						ow_dist.setText("Estimated Km charged");

						// This is a string comparison, so only exactly "1" takes the single-day
						// path. Any other value, such as "2" or "01", goes to the multi-day path.
						if(day.equals("1"))
						{
							
						 // The rate is the text before the first "/", so "12/Km" gives 12.0 and a
						 // plain "12" also gives 12.0.
						 double Per_Km = Double.parseDouble((perkm).split("/")[0]);
						 // The single-day distance charge uses the "Approx" distance. For example,
						 // 150 km at 12.0 gives 1800.0.
						 double fareDistance = Per_Km * Double.parseDouble(Minimumchargeddistance);
						 
						 // The driver allowance is a flat per-day amount: "250" over day "1" gives
						 // 250.
						 int driverTotal = Integer.parseInt(Drivercharges) * Integer.parseInt(day);
						 // Tax plus Fare, rounded for display: "105.5" + "2110" gives 2215.5,
						 // shown as "= 2216/-".
						 double total = (Double.parseDouble(Tax) + Double.parseDouble(Fare));
							
						 ow_layout.setVisibility(View.VISIBLE);
						 ow_leftover_ll.setVisibility(View.GONE);
						
						
						 Log.i("kmActual", kmActual);
						 // A kmActual of "0" means there is no earlier distance to show. Otherwise
						 // kmActual is printed before Roundtripdistance and struck through, so the
						 // old figure appears crossed out beside the current one.
						 if(kmActual.equals("0"))
						 {
						  Terms = "<b>Fare Details</b> <br> Approx. Roundtrip distance : " + Minimumchargeddistance + "kms<br>\nMinimum charged distance : " + Roundtripdistance + "kms/ Day ";
						TermsandCond.setText(Html.fromHtml(Terms));
							
						
						 String Terms_lc = "<b>If you will use car/cab more than " + day + " day (s) and " + Minimumchargeddistance + " Kms , extra charges as follows: </b><br> "
					 	+ " After  " +Minimumchargeddistance+"  Kms &amp;  " +day+ " Day (s) :<br>+ Rs <label class=\"WebRupee\"></label>&nbsp;" + perkm + ".  <!--<br>RS "+Drivercharges+" per day driver charges-->";
				 	Log.i("Terms_lc_length", ""+Terms_lc.length());
				 	TermsandCond_lc.setText(Html.fromHtml(Terms_lc));
					 }
				 
				 else
				 {
					 Terms = "<b>Fare Details</b> <br> Approx. Roundtrip distance : " + Minimumchargeddistance + "kms<br>\nMinimum charged distance : " +kmActual+" "+ Roundtripdistance + "kms/ Day ";
					 // BufferType.SPANNABLE makes getText return a Spannable, so the cast and the
					 // strike spans work on the displayed text.
					 TermsandCond.setText(Html.fromHtml(Terms),BufferType.SPANNABLE);
					 Spannable spannable = (Spannable)TermsandCond.getText();
					 // The struck kmActual is looked up in the rendered text, so the values before it
					 // may have any length.
					 strike(spannable, "Minimum charged distance", kmActual);
						
					
					 String Terms_lc = "<b>If you will use car/cab more than " + day + " day (s) and " + Minimumchargeddistance + " Kms , extra charges as follows: </b><br> "
				 	+ " After  " +Minimumchargeddistance+"  Kms &amp;  " +day+ " Day (s) :<br>+ Rs " + kmOff + " <label class=\"WebRupee\"></label>&nbsp;" + perkm + ".  <!--<br>RS "+Drivercharges+" per day driver charges-->";
				 	Log.i("Terms_lc_length", ""+Terms_lc.length());
				 	TermsandCond_lc.setText(Html.fromHtml(Terms_lc),BufferType.SPANNABLE);
				 	 Spannable spannable_lc = (Spannable)TermsandCond_lc.getText();
					 // Strikes the first kmOff that follows "+ Rs" in the rendered text. This is
					 // the old per-km price placed just before perkm.
					 strike(spannable_lc, "+ Rs", kmOff);
				 }
				 
								 
				 // Per_Km is shown in double form, so a rate of 12 appears as "12.0 Rs/Km".
				 txt_ow_onewayDist.setText(Minimumchargeddistance + " Km X " + String.valueOf(Per_Km) + " Rs/Km");
				 txt_ow_driverAllow.setText("Rs " + Drivercharges + " X " +  day + " Days");
				 txt_ow_gstCalc.setText("5 % GST On Rs " + Fare);
				 txt_ow_onewayTotal.setText("= " + String.valueOf(fareDistance) + "/-");
				 txt_ow_driverAllowTotal.setText("= " + String.valueOf(driverTotal) + "/-");
				 txt_ow_gstTotal.setText("= " + Tax + "/-");
				 txt_ow_total.setText("= " + String.valueOf((int)Math.round(total)) + "/-");
						}
						
						else
						 {
							// The billed distance is the larger of the per-day distance times the
							// days and the minimum. For example, 250 km over 2 days is 500; with a
							// minimum of 600, charges becomes 600.
							int daycount=Integer.parseInt(day);
							int RTDistance=Integer.parseInt(Roundtripdistance);
							int mindist=Integer.parseInt(Minimumchargeddistance);
							int charges=(RTDistance*daycount);
							if(mindist>charges)
							 {
								charges=Integer.parseInt(Minimumchargeddistance);
							 }
							
						 double Per_Km = Double.parseDouble((perkm).split("/")[0]);
						 double fareDistance = Per_Km * charges;
						 
						 
						
						 
						 int driverTotal = Integer.parseInt(Drivercharges) * Integer.parseInt(day);
						 double total = (Double.parseDouble(Tax) + Double.parseDouble(Fare));
						
							
						 ow_layout.setVisibility(View.VISIBLE);
						 ow_leftover_ll.setVisibility(View.GONE);
					
						 Log.i("kmActual", kmActual);
						 if(kmActual.equals("0"))
						 {
							 Terms = "<b>Fare Details</b> <br> Approx. Roundtrip distance : " + Minimumchargeddistance + "kms" +
											"<br>\n" +
											"Minimum charged distance : " + Roundtripdistance + "kms/ Day ";
								TermsandCond.setText(Html.fromHtml(Terms));
								
							
							 // Here charges is inserted as a bare number with no "Kms" unit,
							 // unlike the single-day text.
							 String Terms_lc = "<b>If you will use car/cab more than " + day + " day (s) and " +charges+ " , extra charges as follows: </b><br> "
						 	+ " After  " +charges+" &amp;  " +day+ " Day (s) :<br>+ Rs <label class=\\\"WebRupee\\\"></label>&nbsp;" + perkm + " <!--<br>RS "+Drivercharges+" per day driver charges -->";
						 	Log.i("Terms_lc_length", ""+Terms_lc.length());
						 	TermsandCond_lc.setText(Html.fromHtml(Terms_lc));
						 }
						 else
						 {
							 Terms = "<b>Fare Details</b> <br> Approx. Roundtrip distance : " + Minimumchargeddistance + "kms" +
									 "<br>\n" 
									+ "Minimum charged distance : " +kmActual+" "+ Roundtripdistance + "kms/ Day ";
						 TermsandCond.setText(Html.fromHtml(Terms),BufferType.SPANNABLE);
						 Spannable spannable = (Spannable)TermsandCond.getText();
						 strike(spannable, "Minimum charged distance", kmActual);
							
						
						 String Terms_lc = "<b>If you will use car/cab more than " + day + " day (s) and " +charges+ " , extra charges as follows: </b><br> "
					 	+ " After  " +charges+" &amp;  " +day+ " Day (s) :<br>+ Rs " + kmOff + " <label class=\\\"WebRupee\\\"></label>&nbsp;" + perkm + " <!--<br>RS "+Drivercharges+" per day driver charges -->";
						 
						 TermsandCond_lc.setText(Html.fromHtml(Terms_lc),BufferType.SPANNABLE);
						 Spannable spannable_lc = (Spannable)TermsandCond_lc.getText();
						 strike(spannable_lc, "+ Rs", kmOff);
					 	
						 }
						
						 // The multi-day row bills charges km, the larger figure from above,
						 // rather than the "Approx" distance used for one day.
						 txt_ow_onewayDist.setText(charges + " Km X " + String.valueOf(Per_Km) + " Rs/Km");
						 txt_ow_driverAllow.setText("Rs " + Drivercharges + " X " +  day + " Days");
						 txt_ow_gstCalc.setText("5 % GST On Rs " + Fare);
						 txt_ow_onewayTotal.setText("= " + String.valueOf(fareDistance) + "/-");
						 txt_ow_driverAllowTotal.setText("= " + String.valueOf(driverTotal) + "/-");
						 txt_ow_gstTotal.setText("= " + Tax + "/-");
						 txt_ow_total.setText("= " + String.valueOf((int)Math.round(total)) + "/-");
						 }	 
					}
				 
				
//ONEWAY
			   if(searchType.equals("O"))
			   {
				   
				   // These two extras are read only for one-way searches, so they stay null for
				   // every other type.
				   kmOff_ow=getIntent().getStringExtra("kmOff_ow");
				   Ow_perKm=getIntent().getStringExtra("Ow_perKm");
				   ow_dist.setText("Approx Oneway Distance");
				   // The shown one-way distance is twice the "Approx" value: 150 gives 300.
				   int total_dist=(Integer.parseInt(Minimumchargeddistance))*2;
				   
				   
				   double Per_Km = Double.parseDouble((perkm).split("/")[0]);
				   // Both legs are billed over the same "Approx" distance. For example, 150 km at
				   // 12.0 gives 1800.0, and at Ow_perKm "8" the leftover leg gives 1200.0.
				   double fareDistance = Per_Km * (Double.parseDouble(Minimumchargeddistance));
				   	        
				   double fareOwDistance = Double.parseDouble(Ow_perKm) * (Double.parseDouble(Minimumchargeddistance));
			       int driverTotal = Integer.parseInt(Drivercharges) * Integer.parseInt(day);
			       
			       double total = (Double.parseDouble(Tax) + Double.parseDouble(Fare));
			       // The both-sides rate is the sum of the two per-km rates: 12.0 + 8 gives 20.0.
			       double total_km=Per_Km +Double.parseDouble(Ow_perKm);
				   
			       ow_layout.setVisibility(View.VISIBLE);
				   // The leftover-leg row is made visible only for one-way searches. The other
				   // distance-based branches hide it.
				   ow_leftover_ll.setVisibility(View.VISIBLE);
			       
					 Log.i("kmActual", kmActual);
					 if(kmActual.equals("0"))
					 {
						String Terms = "<b>Fare Details</b> <br> Approx. Oneway distance : " + String.valueOf(total_dist) + "kms" +
										"<br>\n" +
										"Minimum charged distance : " + Roundtripdistance + "kms/ Day ";
							TermsandCond.setText(Html.fromHtml(Terms));
									 
						String  Terms_lc = "<b>If you will use car/cab more than " + day + " day (s) and " + Minimumchargeddistance + " Kms , extra charges as follows: </b><br> "+
		            		"  +\n"+
		              		"                    After  " + Minimumchargeddistance +"  Kms :<br>+ Rs  <label class=\\\"WebRupee\\\"></label>&nbsp; " + String.valueOf(Per_Km) 
		              		+" /Km (One Side)<br>+ Rs  <label class=\\\"WebRupee\\\"></label>&nbsp; " + Ow_perKm 
		              		+" /Km + (Leftover Side) +\n"+
		              		"                    <br><b>+ Rs <label class=\\\"WebRupee\\\"></label>&nbsp; " + String.valueOf(total_km) + " /Km(Both Side)</b>";
		                     
					    TermsandCond_lc.setText(Html.fromHtml(Terms_lc));
					 }
					 else
					 {
						 
						 String Terms = "<b>Fare Details</b> <br> Approx. Oneway distance : " + String.valueOf(total_dist) + "kms" +
									 "<br>\n" +
									 "Minimum charged distance : " + kmActual+" "+Roundtripdistance + "kms/ Day ";
						 TermsandCond.setText(Html.fromHtml(Terms),BufferType.SPANNABLE);
						 Spannable spannable = (Spannable)TermsandCond.getText();
						 strike(spannable, "Minimum charged distance", kmActual);
						 // There are three cases. With only kmOff_ow non-zero, the old leftover
						 // rate and the old combined rate are struck. With both non-zero, all
						 // three old rates are struck. Any other case, including kmOff_ow of "0",
						 // shows plain text with nothing struck.
						 if(kmOff.equals("0") && !kmOff_ow.equals("0") )
						 {
							 // The old combined rate shown here is the current one-side rate plus
							 // the old leftover rate. For example, 12.0 + "10" gives 22.0.
							 double total_km_actual=Per_Km +Double.parseDouble(kmOff_ow);	
							 String  Terms_lc = "<b>If you will use car/cab more than " + day + " day (s) and " + Minimumchargeddistance + " Kms , extra charges as follows: </b><br> "+
					            		"  +\n"+
					              		"                    After  " + Minimumchargeddistance +"  Kms :<br>+ Rs  <label class=\\\"WebRupee\\\"></label>&nbsp; " + String.valueOf(Per_Km) 
					              		+" /Km (One Side)<br>+ Rs "+kmOff_ow+" <label class=\\\"WebRupee\\\"></label>&nbsp; " + Ow_perKm 
					              		+" /Km (Leftover Side) \n"+
					              		"                    <br><b>+ Rs " + String.valueOf(total_km_actual) + " <label class=\\\"WebRupee\\\"></label>&nbsp; "  + String.valueOf(total_km) + " /Km(Both Side)</b>";
					                   
							    TermsandCond_lc.setText(Html.fromHtml(Terms_lc),BufferType.SPANNABLE);
							    Spannable spannable_lc = (Spannable)TermsandCond_lc.getText();
							    strike(spannable_lc, "(One Side)", kmOff_ow);
							    // The old combined rate is searched for after "(Leftover Side)"
							    // because it appears only in the bold both-sides line that
							    // follows.
							    strike(spannable_lc, "(Leftover Side)", String.valueOf(total_km_actual));
	
							 }
						 
						 else if(!kmOff.equals("0") && !kmOff_ow.equals("0"))
						 {
							 // With both old rates present, the old combined rate is their sum:
							 // "14" + "10" gives 24.0.
							 double total_km_actual=Double.parseDouble(kmOff_ow) + Double.parseDouble(kmOff);
							 String  Terms_lc = "<b>If you will use car/cab more than " + day + " day (s) and " + Minimumchargeddistance + " Kms , extra charges as follows: </b><br> "+
					            		"  +\n"+
					              		"                    After  " + Minimumchargeddistance +"  Kms :<br>+ Rs "+kmOff+" <label class=\\\"WebRupee\\\"></label>&nbsp; " + String.valueOf(Per_Km) 
					              		+" /Km (One Side)<br>+ Rs "+ kmOff_ow+" <label class=\\\"WebRupee\\\"></label>&nbsp; " + Ow_perKm 
					              		+" /Km (Leftover Side) \n"+
					              		"                    <br><b>+ Rs " + String.valueOf(total_km_actual) + " <label class=\\\"WebRupee\\\"></label>&nbsp; "  + String.valueOf(total_km) + " /Km(Both Side)</b>";
					                   
							    TermsandCond_lc.setText(Html.fromHtml(Terms_lc),BufferType.SPANNABLE);
							    Spannable spannable_lc = (Spannable)TermsandCond_lc.getText();
							    // Three spans are set here because kmOff, kmOff_ow and
							    // total_km_actual all appear in this text.
							    strike(spannable_lc, "+ Rs", kmOff);
							    strike(spannable_lc, "(One Side)", kmOff_ow);
							    strike(spannable_lc, "(Leftover Side)", String.valueOf(total_km_actual));

						 }
						 
						 else
						 {
							 String  Terms_lc = "<b>If you will use car/cab more than " + day + " day (s) and " + Minimumchargeddistance + " Kms , extra charges as follows: </b><br> "+
					            		"  +\n"+
					              		"                    After  " + Minimumchargeddistance +"  Kms :<br>+ Rs  <label class=\\\"WebRupee\\\"></label>&nbsp; " + String.valueOf(Per_Km) 
					              		+" /Km (One Side)<br>+ Rs <label class=\\\"WebRupee\\\"></label>&nbsp; " + Ow_perKm 
					              		+" /Km (Leftover Side) \n"+
					              		"                    <br><b>+ Rs <label class=\\\"WebRupee\\\"></label>&nbsp; " + String.valueOf(total_km) + " /Km(Both Side)</b>";
					                   
							    TermsandCond_lc.setText(Html.fromHtml(Terms_lc));
						 	}
					 }
		   
					 
		   // These rows are filled after all three terms cases, so every one-way layout shows the
		   // same figures for both legs and the driver.
		   txt_ow_onewayDist.setText(Minimumchargeddistance + " Km X " + String.valueOf(Per_Km) + " Rs/Km");  
		   txt_ow_leftDist.setText(Minimumchargeddistance + " Km X " + Ow_perKm + " Rs/Km");  
		   txt_ow_driverAllow.setText("Rs " + Drivercharges + " X " +  day + " Days");
		   txt_ow_gstCalc.setText("5 % GST On Rs " + Fare);
		   txt_ow_onewayTotal.setText("= " + String.valueOf(fareDistance) + "/-");
		   txt_ow_leftTotal.setText("= " + String.valueOf(fareOwDistance) + "/-");
		   txt_ow_driverAllowTotal.setText("= " + String.valueOf(driverTotal) + "/-");
		   txt_ow_gstTotal.setText("= " + Tax + "/-");
		   txt_ow_total.setText("= " + String.valueOf((int)Math.round(total)) + "/-"); 		  
			   }
			   
					  
			  // "M" mirrors the "R" layout but never strikes any value. The driver total and the
			  // grand total are computed once, before the single-day and multi-day split.
			  if(searchType.equals("M"))
			   {
				  String Terms, Terms_lc;
				  ow_dist.setText("Estimated Km charged");

				  Log.i("Roundtrip", Roundtripdistance);
			    int driverTotal = Integer.parseInt(Drivercharges) * Integer.parseInt(day);
				double total = (Double.parseDouble(Tax) + Double.parseDouble(Fare));
				
				ow_layout.setVisibility(View.VISIBLE);
				ow_leftover_ll.setVisibility(View.GONE);

				// An exact "1" bills the "Approx" distance. Any other day value bills the larger
				// of per-day distance times days and the minimum.
				if(day.equals("1"))
				 {
					 double Per_Km = Double.parseDouble((perkm).split("/")[0]);	 
					 
					 double fareDistance = Per_Km * (Double.parseDouble(Minimumchargeddistance));
				
					 Terms = 
				 "<b>Fare Details</b>" + 
				 " <br> " + "Approx. Roundtrip distance : " + Minimumchargeddistance + "kms" + "<br>"+"\n"+
				 "Minimum charged distance : " + Roundtripdistance + "kms/ Day ";
					 Terms_lc = 
					 "<b>If you will use car/cab more than " + day + " day (s) and " + Minimumchargeddistance + " Kms , extra charges as follows: </b><br> " +
					 	" After  " +Minimumchargeddistance+"  Kms &amp;  " +day+ " Day (s) :<br>+   <label class=\\\"WebRupee\\\">Rs</label>&nbsp; " + perkm + " <!--<br>RS "+Drivercharges+" per day driver charges " +
					 	" -->";
				
					 TermsandCond.setText(Html.fromHtml(Terms));
					 TermsandCond_lc.setText(Html.fromHtml(Terms_lc));
		   
					 txt_ow_onewayDist.setText(Minimumchargeddistance + " Km X " + String.valueOf(Per_Km) + " Rs/Km");  
					 txt_ow_driverAllow.setText("Rs " + Drivercharges + " X " +  day + " Days");
					 txt_ow_gstCalc.setText("5 % GST On Rs " + Fare);
					 txt_ow_onewayTotal.setText("= " + String.valueOf(fareDistance) + "/-");
					 txt_ow_driverAllowTotal.setText("= " + String.valueOf(driverTotal) + "/-");
					 txt_ow_gstTotal.setText("= " + Tax + "/-");
					 txt_ow_total.setText("= " + String.valueOf((int)Math.round(total)) + "/-"); 	
				 }
		
				 else
					{
				
					 // If a parse fails, the stack trace is printed and the fields keep their
					 // earlier values. On a fresh screen that is 0, which makes charges 0 and
					 // fareDistance 0.0.
					 try {
							daycount=Integer.parseInt(day);
							RTDistance=Integer.parseInt(Roundtripdistance);
							int mindist=Integer.parseInt(Minimumchargeddistance);
							charges=(RTDistance*daycount);
							if(mindist>charges)
							 {
								charges=Integer.parseInt(Minimumchargeddistance);
							 }
							
						} catch (NumberFormatException e) {
		
							 e.printStackTrace();
						}
					 
					  double Per_Km = Double.parseDouble((perkm).split("/")[0]);	 
					  // Uses the charges field, so it depends on the try block above having run
					  // first.
					  double fareDistance = Per_Km * (charges);
					
					 Terms = 
								 "<b>Fare Details</b>" + 
								 " <br> " + "Approx. Roundtrip distance : " + Minimumchargeddistance + "kms" + "<br>"+"\n"+
								 "Minimum charged distance : " + Roundtripdistance + "kms/ Day ";
									 Terms_lc = 
									 "<b>If you will use car/cab more than " + day + " day (s) and " + charges + " , extra charges as follows: </b><br> " +
									 	" After  " +charges+" &amp;  " +day+ " Day (s) :<br>+   <label class=\\\"WebRupee\\\"></label>&nbsp;" + perkm + "<!--<br> RS "+Drivercharges+" per day driver charges " +
									 	"-->";
								
					 				TermsandCond.setText(Html.fromHtml(Terms));
									 TermsandCond_lc.setText(Html.fromHtml(Terms_lc));
						   
									 txt_ow_onewayDist.setText(charges + " Km X " + String.valueOf(Per_Km) + " Rs/Km");  
									 txt_ow_driverAllow.setText("Rs " + Drivercharges + " X " +  day + " Days");
									 txt_ow_gstCalc.setText("5 % GST On Rs " + Fare);
									 txt_ow_onewayTotal.setText("= " + String.valueOf(fareDistance) + "/-");
									 txt_ow_driverAllowTotal.setText("= " + String.valueOf(driverTotal) + "/-");
									 txt_ow_gstTotal.setText("= " + Tax + "/-");
									 txt_ow_total.setText("= " + String.valueOf((int)Math.round(total)) + "/-"); 			   
					}
			   }
		}	   
				 
	/** Strikes value out where it first shows after label in the rendered text. */
	private static void strike(Spannable text, String label, String value) {
		// Searching from the label's position skips earlier copies of the value. For example, in
		// "Approx. Roundtrip distance : 300kms … Minimum charged distance : 300 250kms", the "300"
		// after the label is struck, not the first one. If the label is absent, indexOf returns
		// -1, which String.indexOf treats as 0. The value must occur at or after that point for
		// the span range to be valid.
		int start = text.toString().indexOf(value, text.toString().indexOf(label));
		text.setSpan(new StrikethroughSpan(), start, start + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
				 
}
