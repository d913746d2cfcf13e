/*
 * Shows upcoming air dates only for the series the user follows. onCreate checks connectivity,
 * reads the page address from the airdates_url preference and starts a ParsePage task. The task
 * fetches and filters the page off the UI thread through ParserBrowserAirDatesPogDesignFilter. It
 * then either fills the list or shows a message and closes the screen. Tapping a row copies that
 * item's five fields into an Intent for DetailActivityPogDesign.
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
public class AirDatesPogDesignFilter extends NavigationDrawer implements AdapterView.OnItemClickListener {
	 
	private ListView lv_results;
	/**
	 * Stays null until the task finishes; written in doInBackground and then read on the UI thread
	 * by onPostExecute and onItemClick.
	 */
	private List<Item> list_results;
	/**
	 * Kept as a field so the progress dialog's cancel button can reach the running task.
	 */
	private ParsePage parse_page;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.list_view_general, null, false);
		// The inflated content goes in as child 0 of the drawer_layout inherited from
		// NavigationDrawer.
		drawer_layout.addView(contentView, 0);
		
		lv_results = findViewById(R.id.lv);
		lv_results.setOnItemClickListener(this);
		
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean is_internet_present = cd.is_connecting_to_internet();
		if(is_internet_present) {
			// The built-in page address is used when the user has not set airdates_url.
			String url = PreferenceManager.getDefaultSharedPreferences(this).getString("airdates_url", "http://www.pogdesign.co.uk/cat/next-airing");
			parse_page = null;
			parse_page = new ParsePage();
			parse_page.execute(url);
		} else {
			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			// Without a connection the screen closes at once and no task is started.
			finish();
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item item;
		// The adapter was built over this same list, so position maps straight to the tapped item.
		item = list_results.get(position);
		Intent myIntent = new Intent(AirDatesPogDesignFilter.this, DetailActivityPogDesign.class);
		// Item fields carry other meanings here: desc is the episode name, link the air date,
		// pubdate the time left and summary the air time. The keys must match those read by
		// DetailActivityPogDesign.
		myIntent.putExtra("TITLE", item.getTitle());
		myIntent.putExtra("EPISODE", item.getDesc());
		myIntent.putExtra("DATE", item.getLink());
		myIntent.putExtra("UNTIL_AIRDATE", item.getPubdate());
		myIntent.putExtra("TIME_PLAY", item.getSummary());
		startActivity(myIntent);
	}
	
	private void setAdapterToListview() {
		RowAdapterAirDatesPogDesign row_adapter_airdates_pogdesign = new RowAdapterAirDatesPogDesign(this, R.layout.adapter_pogdesign, list_results);
		lv_results.setAdapter(row_adapter_airdates_pogdesign);
	}
	
	private class ParsePage extends AsyncTask<String, Void, Void> {	
		 
		ProgressDialog progress_dialog;
 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
			progress_dialog = new ProgressDialog(AirDatesPogDesignFilter.this);
			// Back presses and outside taps cannot close the dialog; only the cancel button below
			// stops the load.
			progress_dialog.setCancelable(false);
			progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
			progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {		            
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	progress_dialog.dismiss();
	            	if(parse_page != null) {
						// After cancel(true), AsyncTask calls onCancelled instead of
						// onPostExecute, and that closes the activity.
						parse_page.cancel(true);
			        }
	            }
	        });
			progress_dialog.show();									
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// Cancellation is checked only before the fetch starts; a cancel during the download
			// is handled through onCancelled.
			if(!isCancelled()) {
				list_results = new ParserBrowserAirDatesPogDesignFilter(getBaseContext()).getData(params[0]);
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
			// A null or empty list means nothing was parsed. This also happens after a failed
			// download, because the parser returns only what it built before the exception.
			if(list_results != null && list_results.size() != 0) {
				// access first item's title because list_results are always > 0 and because title is the first item (see ParserBrowserAirDatesPogDesignFilter)
				if(list_results.get(0).getTitle().equalsIgnoreCase("NOAIRDATE")) {
					// NOAIRDATE is the parser's marker that none of the followed series appears on
					// the page.
					Toast.makeText(AirDatesPogDesignFilter.this.getBaseContext(), AirDatesPogDesignFilter.this.getBaseContext().getResources().getString(R.string.no_airdate), Toast.LENGTH_LONG).show();
					finish();
				} else if(list_results.get(0).getTitle().equalsIgnoreCase("NOFILEFOUND")) {
 					// NOFILEFOUND is the parser's marker that the followed-series lookup gave no
 					// names.
 					Toast.makeText(AirDatesPogDesignFilter.this.getBaseContext(), AirDatesPogDesignFilter.this.getBaseContext().getResources().getString(R.string.error_reading_pogdesign_file), Toast.LENGTH_LONG).show();
					finish();
				} else{
					// Only real rows reach the adapter; a sentinel row always closes the screen
					// instead.
					setAdapterToListview();
				}				
			} else {
				Toast.makeText(AirDatesPogDesignFilter.this.getBaseContext(), AirDatesPogDesignFilter.this.getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
				Toast.makeText(AirDatesPogDesignFilter.this.getBaseContext(), AirDatesPogDesignFilter.this.getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
				finish();
			}		
			
		}
		 
	}
	
}
