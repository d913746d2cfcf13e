/*
 * Shows one air-date entry passed in by either list screen. It reads the TITLE, EPISODE, DATE,
 * UNTIL_AIRDATE and TIME_PLAY extras and renders the title as HTML. The details view gets an HTML
 * block with a bold localized label before each value.
 */
package com.prirolor.xsubs.airdates;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.main.NavigationDrawer;

public class DetailActivityPogDesign extends NavigationDrawer {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_detail_pogdesign, null, false);
		drawer_layout.addView(contentView, 0);        
        TextView tv_title =  findViewById(R.id.tv_title);
		TextView tv_details =  findViewById(R.id.tv_desc);
		// LinkMovementMethod makes any links inside the rendered HTML tappable.
		tv_details.setMovementMethod(LinkMovementMethod.getInstance());

		// The launching Intent must carry extras; both list screens in this package put all five
		// keys.
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("TITLE");
		String episode = bundle.getString("EPISODE");
		String date = bundle.getString("DATE");
		String time_until_airdate = bundle.getString("UNTIL_AIRDATE");
		String time_play = bundle.getString("TIME_PLAY");
		tv_title.setText(Html.fromHtml(title));
		// Values are placed into the markup as given, so any tags they contain are rendered. The
		// time left comes last, in bold, after a blank line.
		tv_details.setText(Html.fromHtml("<b>"
				+ DetailActivityPogDesign.this.getBaseContext().getResources().getString(R.string.episode)
				+ "</b> "
				+ episode
				+ "<br><b>"
				+ DetailActivityPogDesign.this.getBaseContext().getResources().getString(R.string.date)
				+ "</b> "
				+ date
				+ "<br><b>"
				+ DetailActivityPogDesign.this.getBaseContext().getResources().getString(R.string.time_play)
				+ "</b> "
				+ time_play
				+ "<br><br><b>"
				+ DetailActivityPogDesign.this.getBaseContext().getResources().getString(R.string.unti_airdate)
				+ " "
				+ time_until_airdate
				+ "</b><br>"));

	}
}
