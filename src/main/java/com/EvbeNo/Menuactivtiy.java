/*
 * Shows the main menu screen: a dial icon and four tiles (local, outstation, transfer, deals),
 * each wired in onCreate to open its own screen, plus an options menu. The launching intent's
 * mobile and email extras are kept in fields. displayView, which overrides a BaseNavigation
 * method, maps a position to an action: position 1 opens MenuOption2Activity, and positions 0 to 6
 * each show a numbered toast. The activity's own onClick routes through displayView using the
 * public pos field.
 */
package com.EvbeNo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Menuactivtiy extends BaseNavigation implements View.OnClickListener {

    private ImageView Dialer;

    private LinearLayout Local, outstation, Transfer, Deals;
    private Toolbar mToolbar;

    private fragmentdrawer drawerFragment;
    FragmentManager fragmentManager;
    /**
     * Filled from the launching intent's extras in onCreate; each is null when its extra is
     * absent.
     */
    String mobile, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menuactivity_new);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        Dialer = (ImageView) findViewById(R.id.ccrnumber);
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
        // press call; this handler does not place the call itself.
        Dialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "55501 23456"));
                startActivity(intent);
            }
        });


        // Each tile is looked up by id and then given a listener that starts its matching
        // activity; if the layout lacks one of these ids, findViewById returns null and the
        // setOnClickListener call below fails.
        Local = (LinearLayout) findViewById(R.id.local);
        outstation = (LinearLayout) findViewById(R.id.outstation);
        Transfer = (LinearLayout) findViewById(R.id.transfer);
        Deals = (LinearLayout) findViewById(R.id.Deal);
        Local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(Menuactivtiy.this,
                        Local.class);
                startActivity(in1);
            }
        });
        outstation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Menuactivtiy.this,
                        Outstation.class);
                startActivity(in);

            }
        });
        Transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(Menuactivtiy.this,
                        Transfer.class);
                startActivity(in);
            }
        });

        Deals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(),
                        Deal.class);
                startActivity(in);
            }
        });

        String fName = getIntent().getStringExtra("Firstname");
        String key = getIntent().getStringExtra("myKey");
        mobile = getIntent().getStringExtra("mobile");
        email = getIntent().getStringExtra("email");


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menuactivtiy, menu);
        return true;
    }

    /**
     * Only action_settings is consumed, returning true with no further action; any other item,
     * including Home/Up, goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void displayView(int position) {

        Log.i("position", "" + position);

        // Position n shows the toast "Clicked" followed by n+1, so position 3 shows Clicked4.
        // Position 1 also starts MenuOption2Activity before its toast, and any position outside 0
        // to 6 does nothing beyond the log line.
        switch (position) {


            case 0:

                Toast.makeText(getApplicationContext(), "Clicked" + "1", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                startActivity(new Intent(this, MenuOption2Activity.class));
                Toast.makeText(getApplicationContext(), "Clicked" + "2", Toast.LENGTH_SHORT).show();
                break;
            case 2:

                Toast.makeText(getApplicationContext(), "Clicked" + "3", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(getApplicationContext(), "Clicked" + "4", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(getApplicationContext(), "Clicked" + "5", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(getApplicationContext(), "Clicked" + "6", Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(getApplicationContext(), "Clicked" + "7", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }


    /**
     * Defaults to 0, which onClick passes to displayView, giving the Clicked1 toast.
     */
    public int pos;

    /**
     * Handles clicks from any view that has this activity as its listener; the clicked view is
     * ignored, and only pos decides the action.
     */
    @Override
    public void onClick(View v) {
        displayView(pos);
    }
}
