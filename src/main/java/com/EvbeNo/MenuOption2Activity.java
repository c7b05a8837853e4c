/*
 * Hosts My Bookings and Cancellations as pages of a ViewPager whose tabs are drawn by a TabLayout.
 * The activity serves as MyBooking's DataPassListener, and passData only logs what it receives.
 * ViewPagerAdapter keeps fragments and titles in two index-aligned lists filled through
 * addFragment and serves them to the pager and the tabs.
 */
package com.EvbeNo;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * My Bookings (drawer row 1): the MyBooking list and the Cancellations screen in two tabs.
 */
public class MenuOption2Activity extends AppCompatActivity implements MyBooking.DataPassListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_option2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_inner);
        TextView tool_text = (TextView) findViewById(R.id.header_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            tool_text.setText("My Bookings");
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
        // Tab order follows addFragment order, My Bookings at 0 and Cancellations at 1; both are
        // added before setAdapter because the pager reads getCount when the adapter is set.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyBooking(), "My Bookings");
        adapter.addFragment(new Cancellations(), "Cancellations");
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their labels from getPageTitle, so this call follows setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void passData(String data) {
        // The data is only logged, neither stored nor forwarded.
        Log.i("passData", "" + data);
    }

    /** The tabs' fragments and titles; Outstation uses it too. */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Index i of both lists belongs to the same page; addFragment is their only writer, so
         * they always have equal length.
         */
        private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
        private final List<String> mFragmentTitleList = new ArrayList<String>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the last page throws IndexOutOfBoundsException: with two pages,
            // getItem(2) fails.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
