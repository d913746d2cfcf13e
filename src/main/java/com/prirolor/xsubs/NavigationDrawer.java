/*
 * Base activity that gives its subclasses a shared navigation drawer. onCreate sets the drawer
 * layout as content, fills the drawer list from the navigation_array titles and navigation_icons
 * icons, and wires the action-bar toggle and the settings, help and about buttons. Subclasses such
 * as DetailActivityAirDates call super.onCreate first and then add their own view into
 * drawer_layout. The toggle made in onCreate is then used by onPostCreate, onConfigurationChanged
 * and onOptionsItemSelected, so it must exist before they run.
 */
package com.prirolor.xsubs;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prirolor.xsubs.settings.Settings;
import com.prirolor.xsubs.settings.SettingsDeprecated;

public abstract class NavigationDrawer extends AppCompatActivity {
	
	/**
	 * Package-visible so subclasses can add their content view into it after super.onCreate.
	 */
	DrawerLayout drawer_layout;
	private RelativeLayout rl_drawer_view;
    private ActionBarDrawerToggle action_bar_drawer_toggle;
    /**
     * Kept as a field so an earlier TypedArray can be recycled before a new one is obtained.
     */
    private TypedArray array_icons;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

		String[] table_titles = getResources().getStringArray(R.array.navigation_array);
		drawer_layout 				= (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView lv_drawer 			= (ListView) findViewById(R.id.left_drawer);
        Button nav_button_settings 	= (Button) findViewById(R.id.nav_button_settings);
        Button nav_button_help 		= (Button) findViewById(R.id.nav_button_help);
        Button nav_button_about 	= (Button) findViewById(R.id.nav_button_about);
        rl_drawer_view 				= (RelativeLayout) findViewById(R.id.drawer_view);

		// On a new instance this field is still null, so recycling only happens if onCreate runs
		// again on the same object.
		if (array_icons != null) {
            array_icons.recycle();
        }
		
        Resources res = getResources();
        array_icons = res.obtainTypedArray(R.array.navigation_icons);
        // The adapter gets the row and header layouts plus the titles and icons; the icons array
        // is not recycled here because it is handed to the adapter.
        lv_drawer.setAdapter( new AdapterNavigationDrawer(this, R.layout.adapter_navigation_drawer, R.layout.adapter_navigation_drawer_header, table_titles, array_icons ));

        lv_drawer.setOnItemClickListener(new DrawerItemClickListener());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toggle links the home button to drawer_layout; its open and close overrides only
        // call super and add no behaviour.
        action_bar_drawer_toggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawer_layout,         /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
                ) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawer_layout.setDrawerListener(action_bar_drawer_toggle);
        
        nav_button_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // API levels below 11 get SettingsDeprecated and later ones Settings, so SDK 10
                // opens SettingsDeprecated and SDK 11 opens Settings.
                if (Build.VERSION.SDK_INT < 11) {
                    startActivity(new Intent(NavigationDrawer.this, SettingsDeprecated.class));
                } else {
                    startActivity(new Intent(NavigationDrawer.this, Settings.class));
                }
            }
        });
        nav_button_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                help_dialog();
            }
        });
        nav_button_about.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                about_dialog();
            }
        });
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-button tap that opens or closes the drawer; other items
        // fall through to the superclass.
        if (action_bar_drawer_toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        action_bar_drawer_toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on so the toggle's indicator stays in step with it.
        action_bar_drawer_toggle.onConfigurationChanged(newConfig);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The drawer is closed before the new activity starts, so it is shut when the user
            // comes back.
            drawer_layout.closeDrawer(rl_drawer_view);
            selectItem(position);
        }
    }
    
	/**
	 * Positions 0, 2 and 3 open AddSeries, BrowserAirDates and AirDatesFilter; position 1 and any
	 * later position start nothing, so tapping them only closes the drawer.
	 */
	private void selectItem(int position) {
		if (position == 0) {
			startActivity(new Intent(NavigationDrawer.this, AddSeries.class));
		} else if (position == 2) {
			startActivity(new Intent(NavigationDrawer.this, BrowserAirDates.class));
        } else if (position == 3) {
			startActivity(new Intent(NavigationDrawer.this, AirDatesFilter.class));
		}
	}

    /**
     * The dialog is not cancelable, so it closes only through its OK button, whose null listener
     * just dismisses it.
     */
    void about_dialog() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.about_title))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.about_text))
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    /**
     * Works like about_dialog but shows the help title and text.
     */
    void help_dialog() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.help_title))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.help_text))
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer shut does it reach the default
        // handling, which leaves the activity.
        if (drawer_layout.isDrawerOpen(rl_drawer_view)) {
            drawer_layout.closeDrawer(rl_drawer_view);
        } else {
            super.onBackPressed();
        }
    }
}
