package com.prirolor.xsubs;

import android.preference.PreferenceManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import com.prirolor.xsubs.airdates.RowAdapterAirDatesPogDesign;
import com.prirolor.xsubs.general.Item;

/**
 * Lists upcoming episodes scraped from a web page; tapping a row opens the detail screen with that
 * row's values.
 */
public class BrowserAirDates extends Activity implements AdapterView.OnItemClickListener{

	private ListView list_view;
	private List<Item> list_results;
	private AsyncTask_Search parse;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_general);
		
		// getting listview from view
		list_view = (ListView) findViewById(R.id.lv);
		// on item click listener
		list_view.setOnItemClickListener(this);
		
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		//checking for internet connection
		Boolean is_internet_present = cd.is_connecting_to_internet();
		if ( is_internet_present )
		{
			// url of the next airing page
			String url = PreferenceManager.getDefaultSharedPreferences(this).getString("airdates_url", "http://www.pogdesign.co.uk/cat/next-airing");

			// calling AsyncTask to parse the page
			parse = null;
	    	// Kept in a field so the progress dialog's cancel button can reach this task.
	    	parse = new AsyncTask_Search();
	    	parse.execute(url);
		}
		else
		{
			// no internet connection display a toast and close this activity
			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
			// The activity closes here, so the list is never shown unless a download was started.
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// get list items Item objects
		Item item = list_results.get(position);
		Intent intent = new Intent(BrowserAirDates.this, DetailActivityAirDates.class);

		// pass selected value to the detail activity so it can display
		intent.putExtra("TITLE", 			item.getTitle() );
		// Keys follow Item's setters, not its getter names: getLink holds the date, getPubdate the
		// time until airing, getSummary the play time.
		intent.putExtra("EPISODE", 			item.getDesc() );
		intent.putExtra("DATE", 			item.getLink());
		intent.putExtra("UNTIL_AIRDATE",	item.getPubdate());
		intent.putExtra("TIME_PLAY",		item.getSummary());
		
		// start the intent
		startActivity(intent);
	}
	
	private void setAdapterToListview() {
    	// setting the parsed items to the RowAdapterAirDatesPogDesign to set those items to the ListView
        RowAdapterAirDatesPogDesign adapter = new RowAdapterAirDatesPogDesign(BrowserAirDates.this, R.layout.adapter_pogdesign, list_results );
        list_view.setAdapter(adapter);
    }

	/**
	 * Downloads and parses off the UI thread, then fills the list or closes the activity on the UI
	 * thread.
	 */
	class AsyncTask_Search extends AsyncTask<String, Void, Void>
    {
        ProgressDialog progress_dialog;

        protected void onPreExecute() 
        {
            super.onPreExecute();
            progress_dialog = new ProgressDialog(BrowserAirDates.this);
            // Back and outside taps cannot dismiss it; only the cancel button below can.
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel),  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                    // list is left unset and the activity stays open.
                    if (parse != null) {
                        parse.cancel(true);
                    }
                }
            });
            progress_dialog.show();
        }
 
        @Override
        protected Void doInBackground(String... params) {
 
        	// This only skips parsing when cancel arrives before the task starts; a cancel during
        	// getData does not stop the download.
        	if (!isCancelled()) {
        	// calling the ParserAirDates Class to parse the page
        	ParserAirDates objParser = new ParserAirDates();
        	// pass the url to the getData method ( parse the page )
        	list_results = objParser.getData(params[0]);
        	}
        	return null;
        }
	    
        @Override
        protected void onPostExecute(Void aVoid) 
        {
            super.onPostExecute(aVoid);
            // The dialog may already be gone if the user pressed cancel.
            if ( progress_dialog != null && progress_dialog.isShowing()) 
            {
            	progress_dialog.dismiss();
            }
            // An empty list covers a failed download, a parse error and a page with no entries.
            if (list_results == null || list_results.size() == 0)
	        {
	        	// if no results found display a toast
	        	for (int i = 0; i < 1; i++) {
					Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found),Toast.LENGTH_LONG).show();
				}
	        	finish();
	        }
	        else
	        {
	        	// results found , set them to the list view using the parsed items ( RowAdapterAirDatesPogDesign is used )
    	        setAdapterToListview();
	        }
        }
    }

}
