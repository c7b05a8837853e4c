/*
 * Fills a ListView from the nav_drawer_labels array, so a tap's position indexes that array. That
 * position goes to the host activity's displayView once the drawer is closed. The host must be a
 * BaseNavigation for that cast, and setUp must be given the DrawerLayout before the first tap.
 */
package com.EvbeNo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer's rows (string array nav_drawer_labels). Picking a row closes the drawer and hands
 * the row to the host's displayView.
 */
public class fragmentdrawer extends Fragment {

    private ListView drawerList;
    private DrawerLayout mDrawerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList = (ListView) layout.findViewById(R.id.drawerList);
        String[] titles = getResources().getStringArray(R.array.nav_drawer_labels);
        drawerList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.my_list_item, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer handed to setUp is closed before the host switches content.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                ((BaseNavigation) getActivity()).displayView(position);
            }
        });
        return layout;
    }

    /**
     * Only keeps the reference; it attaches no listener or toggle to the drawer.
     */
    public void setUp(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }
}
