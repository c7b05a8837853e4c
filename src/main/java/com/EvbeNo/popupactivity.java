/*
 * Dialog fragment that inflates a popup titled "Vehicle Details", sets its carname view to a fixed
 * string, and plays a dialog animation. The arguments bundle is fetched but none of its values are
 * used.
 */
package com.EvbeNo;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class popupactivity extends DialogFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_popupactivity,null);
		Bundle b = getArguments();
		String CatName = "sdf";
		getDialog().setTitle("Vehicle Details");
		getDialog().getWindow().setWindowAnimations(R.style.Animation_AppCompat_Dialog);
		TextView carname = (TextView)v.findViewById(R.id.carname);
		carname.setText(CatName);

		return v;
	}

}
