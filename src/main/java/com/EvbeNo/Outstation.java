/*
 * Shows the round trip and multicity forms as two tabs by filling the shared
 * MenuOption2Activity.ViewPagerAdapter and linking its pager to a TabLayout. The activity keeps no
 * search state of its own; it only sets up the toolbar and the tabs.
 */
package com.EvbeNo;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

/**
 * Outstation search. The round trip and the multicity forms sit in two tabs; each fragment runs
 * its own search and opens the search list.
 */
public class Outstation extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outstation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("Outstation");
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

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager, so the tabs can be built from its two
        // titles.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    // Tab 0 is the round trip, tab 1 the multicity trip.
    private void setupViewPager(ViewPager viewPager) {
        // The adapter is a static nested class, so no MenuOption2Activity instance is needed to
        // create it.
        MenuOption2Activity.ViewPagerAdapter adapter = new MenuOption2Activity.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new roundtripFragment(), "ROUND TRIP");
        adapter.addFragment(new MulticityFragment(), "MULTICITY");
        viewPager.setAdapter(adapter);
    }
}
