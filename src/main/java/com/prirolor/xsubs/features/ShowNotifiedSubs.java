/*
 * Shows the subtitle strings passed in the "ALL_SUBS" extra as a plain text list and toasts how
 * many there are; with no extras at all the activity closes at once.
 */
package com.prirolor.xsubs.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.util.ArrayList;

public class ShowNotifiedSubs extends NavigationDrawer {

	private ListView list_view;
	private ArrayList<String> array_list_subs = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater layout_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layout_inflater.inflate(R.layout.activity_notified_subs,
				null, false);
		drawer_layout.addView(view, 0);

		list_view = (ListView) findViewById(R.id.lv);		

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			array_list_subs = bundle.getStringArrayList("ALL_SUBS");

			setAdapterToListview();
			Toast.makeText(
					this,
					array_list_subs.size()
							+ " "
							+ getBaseContext().getResources().getString(R.string.subs), Toast.LENGTH_LONG)
					.show();

		} else {
			finish();
		}
	}

	/**
	 * Binds one string per row using the text-only layout; it has to run after the extra has been
	 * read, because the adapter wraps that list.
	 */
	private void setAdapterToListview() {

		ArrayAdapter<String> array_adapter = new ArrayAdapter<>(this, R.layout.adapter_browser_rss_text_only, array_list_subs);
		list_view.setAdapter(array_adapter);
	}
}
