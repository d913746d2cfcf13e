/*
 * Shows one airing episode picked from the air-dates list. It places its own layout inside the
 * drawer built by NavigationDrawer, then reads the TITLE, EPISODE, DATE, UNTIL_AIRDATE and
 * TIME_PLAY extras that BrowserAirDates puts in the intent and renders them as HTML.
 */
package com.prirolor.xsubs;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class DetailActivityAirDates extends NavigationDrawer{
		
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_detail_pogdesign, null, false);
	        // Index 0 makes the content the drawer layout's first child, under the drawer view;
	        // the text views below can only be found after this add.
	        drawer_layout.addView(contentView, 0);
	        
			TextView tv_title 	= (TextView) findViewById(R.id.tv_title);
			TextView tv_details	= (TextView)findViewById(R.id.tv_desc);

			// Lets links inside the HTML detail text be tapped.
			tv_details.setMovementMethod(LinkMovementMethod.getInstance());

		    // Get intent
			Bundle bundle = getIntent().getExtras();
			// Get data as string via the key
			String title 		= bundle.getString("TITLE");
			String episode 		= bundle.getString("EPISODE" );
			String date 		= bundle.getString("DATE");
			String time_until_airdate 	= bundle.getString("UNTIL_AIRDATE");
			String time_play = bundle.getString("TIME_PLAY");

			// displaying the selected values in a text views
			tv_title.setText(Html.fromHtml(title));
			// Labels come from string resources and values are joined in between, so markup inside
			// a parsed value is rendered; a missing extra shows as the text null.
			tv_details.setText(Html.fromHtml(
							"<b>"+getBaseContext().getResources().getString(R.string.episode)+"</b> "+episode+
							"<br><b>"+getBaseContext().getResources().getString(R.string.date)+"</b> "+date+
							"<br><b>"+getBaseContext().getResources().getString(R.string.time_play)+"</b> "+time_play+
							"<br><br><b>"+getBaseContext().getResources().getString(R.string.unti_airdate)+" "+time_until_airdate+"</b><br>"));

		}

}
