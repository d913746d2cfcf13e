/*
 * Lists the seasons of one series. onCreate builds the series main.xml address from the SRSID
 * extra and, when a connection is present, hands it to the inner Parse task, whose background step
 * fills list_results through ParserBrowserSeasons. When the task completes, the results go to a
 * RowAdapterSeasons, or the activity closes with a message if there are none. Tapping a row opens
 * BrowserEpisodes with that item's ids.
 */
package com.prirolor.xsubs.browse;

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

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.Item;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.util.List;

public class BrowserSeasons extends NavigationDrawer implements AdapterView.OnItemClickListener {

    //----- Cached Values -----//
    private List<Item> list_results;
    private ListView list_view;

    /**
     * Static, so it outlives the activity; it is cleared once handed to the task, and a launch
     * without extras reuses whatever value it holds.
     */
    private static String url;

    private Parse parse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressWarnings("all") View contentView = inflater.inflate(R.layout.list_view_general, null, false);
        drawer_layout.addView(contentView, 0);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // Example: SRSID 7 gives xsubs_url + "series/7/main.xml".
            url = xsubs_url + "series/" + bundle.getString("SRSID") + "/main.xml";
        }

        list_view = (ListView) findViewById(R.id.lv);
        list_view.setOnItemClickListener(this);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean is_internet_present = cd.is_connecting_to_internet();
        if (is_internet_present) {
            parse = null;
            parse = new Parse();
            // The address is passed as a parameter, so clearing the field right after does not
            // affect the running task.
            parse.execute(url);
            url = "";
        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        url = "";
        Item item = list_results.get(position);
        Intent intent = new Intent(this, BrowserEpisodes.class);
        // The item's pubdate and desc fields carry the series and season ids expected by
        // BrowserEpisodes.
        intent.putExtra("theSRSID", item.getPubdate());
        intent.putExtra("theSSNID", item.getDesc());
        startActivity(intent);
    }

    //Set the adapter to list view
    private void set_adapter_to_list_view() {
        RowAdapterSeasons row_adapter_seasons = new RowAdapterSeasons(BrowserSeasons.this, R.layout.adapter_browser_seasons, list_results);
        list_view.setAdapter(row_adapter_seasons);
    }

    //AsyncTask to parse main web page url
    class Parse extends AsyncTask<String, Void, Void> {

        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = new ProgressDialog(BrowserSeasons.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            // The cancel button stops the task, which then runs onCancelled and closes the screen.
            progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    if (parse != null) {
                        parse.cancel(true);
                    }
                }
            });
            progress_dialog.show();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(String... params) {

            if (!isCancelled()) {
                ParserBrowserSeasons object_parser = new ParserBrowserSeasons();
                // Written on the background thread and read in onPostExecute on the main thread
                // after this returns.
                list_results = object_parser.getData(params[0]);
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
            // A null or empty result closes the screen after telling the user.
            if (list_results == null || list_results.size() == 0) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
                finish();
            } else {
                set_adapter_to_list_view();
            }
        }
    }
}
