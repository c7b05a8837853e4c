package com.EvbeNo;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the screens with the navigation drawer. The subclass sets its layout after
 * super.onCreate, so the drawer is joined in setContentView: the layout holds R.id.drawer_layout,
 * the toolbar R.id.toolbar and the fragmentdrawer R.id.fragment_navigation_drawer. A picked row
 * arrives in displayView.
 */
public abstract class BaseNavigation extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        fragmentdrawer drawerFragment = (fragmentdrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(mDrawerLayout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * Called with the zero-based row picked in the drawer.
     */
    public abstract void displayView(int position);
}
