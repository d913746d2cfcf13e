/*
 * Lists every upcoming air date on the page, with no filtering by followed series. onCreate checks
 * connectivity and launches AsyncTask_Search with the airdates_url preference. The task parses the
 * page through ParserAirDatesPogDesign off the UI thread. onPostExecute then either binds the rows
 * or reports no results and closes. A tapped row opens DetailActivityPogDesign with the item's
 * fields as extras.
 */
package com.prirolor.xsubs.airdates;

import android.preference.PreferenceManager;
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

import java.util.List;

@SuppressWarnings("deprecation")
public class BrowserAirdatesPogDesign extends NavigationDrawer implements AdapterView.OnItemClickListener {
	
	private ListView list_view;
	/**
	 * Null until the task completes; set in doInBackground and read on the UI thread afterwards.
	 */
	private List<Item> list_results;
	/**
	 * Held as a field so the progress dialog's cancel button can cancel it.
	 */
	private AsyncTask_Search async_task_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_view_general, null, false);
		drawer_layout.addView(view, 0);
		list_view = findViewById(R.id.lv);
		list_view.setOnItemClickListener(this);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean is_internet_present = cd.is_connecting_to_internet();
		if(is_internet_present) {
			// The default address applies when the preference is unset.
			String url = PreferenceManager.getDefaultSharedPreferences(this).getString("airdates_url", "http://www.pogdesign.co.uk/cat/next-airing");
			async_task_search=null;
			async_task_search = new AsyncTask_Search();
			async_task_search.execute(url);
		} else {
			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			finish();
		}		
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item item;
		// Position indexes list_results directly because the adapter wraps that same list.
		item = list_results.get(position);
		Intent myIntent = new Intent(BrowserAirdatesPogDesign.this, DetailActivityPogDesign.class);
		// The field-to-key mapping must stay in step with DetailActivityPogDesign and with how the
		// parser fills Item: desc is the episode, link the date, pubdate the time left and summary
		// the air time.
		myIntent.putExtra("TITLE", item.getTitle());
		myIntent.putExtra("EPISODE", item.getDesc());
		myIntent.putExtra("DATE", item.getLink());
		myIntent.putExtra("UNTIL_AIRDATE", item.getPubdate());
		myIntent.putExtra("TIME_PLAY", item.getSummary());
		startActivity(myIntent);
	}
	
	private void setAdapterToListview() {
		RowAdapterAirDatesPogDesign rowadapter_airdates_pogdesign = new RowAdapterAirDatesPogDesign(this, R.layout.adapter_pogdesign, list_results);
		list_view.setAdapter(rowadapter_airdates_pogdesign);
	}
	
	private class AsyncTask_Search extends AsyncTask<String, Void, Void> {	
		
		ProgressDialog progress_dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
			progress_dialog = new ProgressDialog(BrowserAirdatesPogDesign.this);
			// Back presses and outside touches cannot dismiss the dialog; its button is the only
			// way to stop loading.
			progress_dialog.setCancelable(false);
			progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
			progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {		            
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	progress_dialog.dismiss();
	            	if(async_task_search != null) {
						// After cancel(true), onCancelled runs in place of onPostExecute and
						// finishes the activity.
						async_task_search.cancel(true);
			        }
	            }
	        });
			progress_dialog.show();									
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// Cancellation is checked once before the fetch and does not stop a download already
			// underway.
			if(!isCancelled()) {
				list_results = new ParserAirDatesPogDesign().getData(params[0]);
			}
			return null;
			
		}
		
		@Override
		protected void onCancelled() {	
			finish();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progress_dialog != null && progress_dialog.isShowing()) {
				progress_dialog.dismiss();
			}
			// There are no sentinel rows on this path. The unfiltered parser yields either real
			// items or an empty list, and a failed download also gives an empty list.
			if(list_results != null && list_results.size() != 0) {
				setAdapterToListview();
			} else {
				for (int i=0; i<1; i++) {
					Toast.makeText(BrowserAirdatesPogDesign.this.getBaseContext(), BrowserAirdatesPogDesign.this.getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
				}
				finish();
			}
		}
		 
	}
		
}
