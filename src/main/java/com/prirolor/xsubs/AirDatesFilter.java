/*
 * Shows a list of upcoming air dates fetched from a web page, or closes with a message when there
 * is no connection or nothing usable comes back. onCreate places the list layout into the drawer
 * and wires the row click listener. It then starts ParsePage on the page URL. ParsePage blocks the
 * screen with a progress dialog while the page is parsed off the UI thread, storing the rows in
 * the shared list_results field. onPostExecute then binds that list to the ListView or finishes
 * the activity, and onItemClick reads rows back from the same list by position.
 */
package com.prirolor.xsubs;

import android.preference.PreferenceManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import com.prirolor.xsubs.airdates.RowAdapterAirDatesPogDesign;
import com.prirolor.xsubs.general.Item;

/*
 * It brings results from next-airing page in www.pogdesign.co.uk
 * and filter to obtain just results of xsubs series list 
 */
public class AirDatesFilter extends NavigationDrawer implements
        AdapterView.OnItemClickListener {

    /**
     * Kept as a field so the progress dialog's cancel button can reach the running task and cancel
     * it.
     */
    private ParsePage parse;
    /**
     * Written by the background thread in doInBackground and read on the UI thread afterwards;
     * adapter positions index directly into this list.
     */
    private List<Item> list_results;
    private ListView lv_results;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // To inflate activity layout in drawer framework
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.list_view_general, null, false);
        // Inserting at index 0 makes the inflated content the first child of drawer_layout, ahead
        // of whatever the drawer framework already added.
        drawer_layout.addView(contentView, 0);

        lv_results = (ListView) findViewById(R.id.lv);
        // Clicks only resolve to data once setAdapterToListview has bound list_results, because
        // onItemClick indexes that list.
        lv_results.setOnItemClickListener(this);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // Checking if there is Internet connection
        Boolean is_internet_present = cd.is_connecting_to_internet();
        // If there is Internet connection
        if (is_internet_present) {
            // Uses the "airdates_url" preference when set, otherwise the built-in next-airing page
            // address.
            String url = PreferenceManager.getDefaultSharedPreferences(this).getString("airdates_url", "http://www.pogdesign.co.uk/cat/next-airing");
            parse = null;
            parse = new ParsePage();
            parse.execute(url);
        } else {
            Toast.makeText(
                    getBaseContext(),
                    getBaseContext().getResources().getString(
                            R.string.no_internet), Toast.LENGTH_SHORT).show();
            // Without a connection the screen closes immediately and no task is started.
            finish();
        }
    }

    // It determines the action when user clicks on one of the items
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position maps straight into list_results, the same list backing the adapter.
        Item item = list_results.get(position);
        Intent intent = new Intent(this, DetailActivityAirDates.class);
        intent.putExtra("TITLE", item.getTitle());
        // Item fields carry air-date data here: desc holds the episode, link the date, pubdate the
        // time until airing and summary the play time.
        intent.putExtra("EPISODE", item.getDesc());
        intent.putExtra("DATE", item.getLink());
        intent.putExtra("UNTIL_AIRDATE", item.getPubdate());
        intent.putExtra("TIME_PLAY", item.getSummary());
        startActivity(intent);
    }

    //It sets information to ListView
    private void setAdapterToListview() {
        RowAdapterAirDatesPogDesign row_adapter_airdates_pogdesign = new RowAdapterAirDatesPogDesign(this, R.layout.adapter_pogdesign,
                        list_results);
        lv_results.setAdapter(row_adapter_airdates_pogdesign);
    }

    // It gets HTML page
    class ParsePage extends AsyncTask<String, Void, Void> {
        // It shows ProgressDialog
        ProgressDialog progress_dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            // Initializes and builds the ProgressDialog
            progress_dialog = new ProgressDialog(AirDatesFilter.this);
            // Back presses cannot dismiss the dialog, so the positive button is the only way to
            // stop waiting.
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources()
                    .getString(R.string.pleasewait));
            progress_dialog.setButton(ProgressDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            progress_dialog.dismiss();
                            if (parse != null) {
                                // After cancel, AsyncTask runs onCancelled instead of
                                // onPostExecute, so none of the result handling below runs.
                                parse.cancel(true);
                            }
                        }
                    });
            progress_dialog.show();
        }

        // It parses HTML page in background
        @Override
        protected Void doInBackground(String... params) {
            // A task cancelled before it started skips the page download and parsing entirely.
            if (!isCancelled()) {
                // A calling to the air dates parser class
                ParserAirDatesFilter parse = new ParserAirDatesFilter(
                        getBaseContext());
                // It gets processed information from HTML page
                list_results = parse.getData(params[0]);
            }
            // The result travels through the list_results field rather than the return value, so
            // onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // It cancels the ProgressDialog
            if (progress_dialog != null) {
                // The dialog may already be gone if it was never created or was dismissed by the
                // cancel button.
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }
            // It is checked for results lists
            if ((list_results != null) && (list_results.size() != 0)) {
                // The first item is checked to determine if that page has no reference of Dates of Airing
                if (list_results.get(0).getTitle().equalsIgnoreCase("NOAIRDATE")) {
                    // The parser signals a page with no air dates by a first item whose title is
                    // NOAIRDATE, compared ignoring case; the screen then closes.
                    Toast.makeText(
                            getBaseContext(),
                            getBaseContext().getResources().getString(R.string.no_airdate),
                            Toast.LENGTH_LONG).show();
                    finish();
                } else if (list_results.get(0).getTitle().equalsIgnoreCase("NOFILEFOUND")) {
                    // A first item titled NOFILEFOUND signals that the page could not be read.
                    Toast.makeText(
                            getBaseContext(),
                            getBaseContext().getResources().getString(
                                    R.string.error_reading_pogdesign_file),
                            Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Only a non-empty list without a marker title in its first item reaches the
                    // adapter.
                    setAdapterToListview();
                }
            } else {
                // Reached when the parser returned null or an empty list; the user is told nothing
                // was found and the screen closes.
                Toast.makeText(getBaseContext(),
                        getBaseContext().getResources().getString(R.string.no_result_found),
                        Toast.LENGTH_LONG).show();
                Toast.makeText(getBaseContext(),
                        getBaseContext().getResources()
                                .getString(R.string.no_result_found),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
