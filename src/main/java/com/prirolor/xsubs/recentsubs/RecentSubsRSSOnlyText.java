/*
 * Shows the server's recent-subtitles feed as a text-only list. onCreate adds the shared list
 * layout into the drawer. When a connection is detected, it runs the Parse task on the feed URL
 * built from xsubs_url plus "data/fresh"; otherwise it shows a toast and closes. Parse fetches and
 * parses the feed off the UI thread into the list_item field, which onPostExecute binds through
 * RowAdapterRSSTextOnly and onItemClick reads later. A tapped row opens DetailActivityRSSTextOnly
 * with the item's title, link and summary as extras.
 */
package com.prirolor.xsubs.recentsubs;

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
import com.prirolor.xsubs.rss.DetailActivityRSSTextOnly;
import com.prirolor.xsubs.rss.ParserBrowserRSS;
import com.prirolor.xsubs.rss.RowAdapterRSSTextOnly;

import java.util.List;

public class RecentSubsRSSOnlyText extends NavigationDrawer implements AdapterView.OnItemClickListener {
   private ListView lv_result;
   /**
    * Held in a field so the progress dialog's Cancel button can reach the running task.
    */
   private Parse parse;
   /**
    * Written by Parse.doInBackground and used on the UI thread only from onPostExecute on, so it
    * stays null until the feed has loaded.
    */
   private List<Item> list_item;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View content_view = inflater.inflate(R.layout.list_view_general, null, false);
      // Inserted at index 0 so the list sits before the other children of drawer_layout.
      drawer_layout.addView(content_view, 0);

      lv_result = (ListView) findViewById(R.id.lv);
      String rss_feed = xsubs_url + "data/fresh";

      lv_result.setOnItemClickListener(this);

      //Check for internet connection
      ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
      Boolean is_internet_present = cd.is_connecting_to_internet();
      if (is_internet_present) {
         parse = null;
         parse = new Parse();
         parse.execute(rss_feed);
      } else {
         Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
         // Closing here means no empty list screen is left open when the feed cannot be fetched.
         finish();
      }
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Rows exist only after the adapter is bound, so list_item is filled by the time a click
      // arrives, and position indexes it directly.
      Item item = list_item.get(position);

      Intent Intent = new Intent(RecentSubsRSSOnlyText.this, DetailActivityRSSTextOnly.class);

      Intent.putExtra("title", item.getTitle());
      // The "summary" key carries the item's link href, and "Thesummary" carries the summary text
      // or the "nosummary" sentinel; DetailActivityRSSTextOnly reads these same keys.
      Intent.putExtra("summary", item.getDesc());
      Intent.putExtra("Thesummary", item.getSummary());

      startActivity(Intent);
   }


   private void set_adapter_to_listview() {
      RowAdapterRSSTextOnly adapter = new RowAdapterRSSTextOnly(RecentSubsRSSOnlyText.this, R.layout.adapter_browser_rss_text_only, list_item);
      lv_result.setAdapter(adapter);
   }

   /**
    * Single-use task: it shows a blocking progress dialog, parses the feed in the background, then
    * either binds the list or closes the activity.
    */
   class Parse extends AsyncTask<String, Void, Void> {
      ProgressDialog progress_dialog;

      @Override
      protected void onPreExecute() {
         super.onPreExecute();

         progress_dialog = new ProgressDialog(RecentSubsRSSOnlyText.this);
         // Back presses and outside taps cannot dismiss it, so the Cancel button is the only way
         // to abort the load.
         progress_dialog.setCancelable(false);
         progress_dialog.setMessage(RecentSubsRSSOnlyText.this.getBaseContext().getResources().getString(R.string.pleasewait));
         progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               // The dialog is dismissed here because a cancelled AsyncTask skips onPostExecute,
               // where it is otherwise closed.
               progress_dialog.dismiss();
               if (parse != null) {
                  parse.cancel(true);
               }

            }
         });
         progress_dialog.show();

      }

      @Override
      protected Void doInBackground(String... params) {
         // Skips opening the network connection if cancel already ran before the background step
         // started.
         if (!isCancelled()) {
            ParserBrowserRSS rss_parser = new ParserBrowserRSS();
            list_item = rss_parser.getData(params[0]);
            return null;
         }
         return null;
      }

      @Override
      protected void onCancelled() {
         // Runs instead of onPostExecute after a cancel, closing the screen since no list will be
         // shown.
         finish();
      }

      protected void onPostExecute(Void unused) {
         super.onPostExecute(unused);

         if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
         }
         // A null or empty list, for example when parsing failed before the first entry, counts as
         // no results and closes the screen.
         if (list_item != null && list_item.size() != 0) {
            set_adapter_to_listview();
         } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
            finish();
         }
      }
   }
}
