/*
 * Shows a list of items from the site's data/fresh feed. onCreate checks connectivity and passes
 * the feed URL to Parse, whose background step fills list_item through ParserBrowserRSS.
 * onPostExecute then finishes with a no-result toast when the list is null or empty, or binds it
 * to the ListView through RowAdapterRSS. A tap passes the chosen item's link, title, description
 * and summary to DetailActivityRSS.
 */
package com.prirolor.xsubs.recentsubs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.Item;
import com.prirolor.xsubs.main.NavigationDrawer;
import com.prirolor.xsubs.rss.DetailActivityRSS;
import com.prirolor.xsubs.rss.ParserBrowserRSS;
import com.prirolor.xsubs.rss.RowAdapterRSS;

import java.util.List;

public class RecentSubsRSS extends NavigationDrawer implements AdapterView.OnItemClickListener {

	private Parse parse;
	private ListView lv_result;
	/**
	 * Assigned on the background thread in doInBackground, then read in onPostExecute and
	 * onItemClick; list positions match ListView rows one to one because the adapter wraps this
	 * same list.
	 */
	private List<Item> list_item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_view_general, null, false);
		drawer_layout.addView(contentView, 0);

		lv_result = (ListView) findViewById(R.id.lv);
		String rss_feed = xsubs_url + "data/fresh";
		lv_result.setOnItemClickListener(this);

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean is_internet_present = cd.is_connecting_to_internet();
		if (is_internet_present) {
			parse = null;
			parse = new Parse();
			// The feed URL travels as the task parameter and is read as params[0].
			parse.execute(rss_feed);
		} else {
			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		// The row position indexes list_item directly, since the adapter was built from it.
		Item item = list_item.get(position);
		Intent intent = new Intent(this, DetailActivityRSS.class);
		intent.putExtra("url", item.getLink());
		intent.putExtra("title", item.getTitle());
		intent.putExtra("summary", item.getDesc());
		// Two separate extras: "summary" carries getDesc and "Thesummary" carries getSummary.
		intent.putExtra("Thesummary", item.getSummary());
		startActivity(intent);
	}

	private void set_adapter_to_listview()	{
		RowAdapterRSS adapter = new RowAdapterRSS(this, R.layout.adapter_browser_rss, list_item);
		lv_result.setAdapter(adapter);
	}

	class Parse extends AsyncTask<String, Void, Void> {

		ProgressDialog progress_dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_dialog = new ProgressDialog(RecentSubsRSS.this);
			// The dialog ignores back presses; its button dismisses it and cancels the task, and
			// onCancelled then closes the activity.
			progress_dialog.setCancelable(false);
			progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
			progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progress_dialog.dismiss();
					if(parse != null){
						parse.cancel(true);
					}
				}
			});
			progress_dialog.show();     
		}
		@Override
		protected Void doInBackground(String... params) {			
			// If cancelled before running, list_item is left unchanged and onCancelled runs
			// instead of onPostExecute.
			if (!isCancelled()) {
				list_item = new ParserBrowserRSS().getData(params[0]);
			}
			return null;
		}

		@Override
		protected void onCancelled() 
		{      
			finish();
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if(progress_dialog!=null && progress_dialog.isShowing()){
				progress_dialog.dismiss();
			}
			// A null list and an empty list both count as no result.
			if(list_item == null || list_item.size() == 0 ){
				Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
				finish();
			}else{
				set_adapter_to_listview();
			}
		}
	}
}
