/*
 * Lists hot items from an XML feed at xsubs_url, shown inside the navigation-drawer layout.
 * onCreate checks for a connection and starts the Parse task. Parse shows a cancellable progress
 * dialog, fills list_results off the UI thread, then binds the list through RowAdapterHot, or
 * closes the activity when nothing came back. Tapping a row builds an episode XML address from the
 * row's episode id and opens the details screen. The long-press menu opens the seasons screen with
 * the row's banner value. list_results is shared by the task and both click handlers, so rows only
 * exist once the task has completed.
 */
package com.prirolor.xsubs.features;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.browse.BrowserSeasons;
import com.prirolor.xsubs.browse.DetailActivityEpisodesDetails;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.Item;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.util.List;

/**
 * It shows hot subtitles
 */
public class Hot extends NavigationDrawer implements AdapterView.OnItemClickListener {
	/**
	 * Static, so shared by every instance; it holds the feed address only until the task has been
	 * handed it.
	 */
	private static String url;

	private ListView list_view;
	private Parse parse;
	private List<Item> list_results;
	/**
	 * Item id of the single context-menu entry, matched again in onContextItemSelected.
	 */
	private final int CONTEXT_MENU_GO_TO_SEASONS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// main content is the drawer layout
		LayoutInflater layout_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layout_inflater.inflate(R.layout.list_view_general, null,
				false);
		// add the inflated view to the drawer layout
		drawer_layout.addView(view, 0);
		// get the list view
		list_view = (ListView) findViewById(R.id.lv);
		// click on a listview item
		list_view.setOnItemClickListener(this);
		// get url
		url = xsubs_url + "data/hot.xml";
		// register context menu
		registerForContextMenu(list_view);
		// check if network is available
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean is_internet_present = cd.is_connecting_to_internet();
		// Without a connection a toast is shown and the activity closes, so no task runs and
		// list_results stays unset.
		if (is_internet_present) {
			parse = null;
			// set Asynctask (Parse the given URL)
			parse = new Parse();
			// The address is passed as the task argument before the static field is cleared, so
			// clearing it does not affect the parse.
			parse.execute(url);
			// clear global static url
			url = "";

		} else {
			Toast.makeText(
					getBaseContext(),
					getBaseContext().getResources().getString(
							R.string.no_internet), Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		url = "";
		// fetch the detail and show them
		Item item = list_results.get(position);
		// skip items with id = ""
		if (!(item.getEpsid().equals(""))) {
			// Example: epsid 1000 gives mod1 = 1000 % 32 = 8, mod2 = (992 / 32) % 256 = 31, mod3 =
			// 31 % 16 = 15, mod4 = (31 - 15) / 16 = 1. The id must parse as an int.
			Integer epsid = Integer.parseInt(item.getEpsid());
			Integer mod1 = epsid % 32;
			Integer mod2 = (((epsid - mod1) / 32) % 256);
			Integer mod3 = (mod2 % 16);
			Integer mod4 = (mod2 - mod3) / 16;
			// first chars
			String mask = "qwrtpsdfgjklzxcv";
			// For non-negative ids, mod2 is below 256, so mod4 and mod3 both fall in 0..15 and
			// always index the 16-character mask. The example id 1000 picks 'w' and 'v', giving
			// the folder "wv".
			String first_letter = Character.toString(mask.charAt(mod4));
			String second_letter = Character.toString(mask.charAt(mod3));

			String full_url = xsubs_url + "episode/" + first_letter
					+ second_letter + "/" + item.getEpsid() + ".xml";
			// pass data to the next class
			Intent intent = new Intent(this, DetailActivityEpisodesDetails.class);
			intent.putExtra("EPISODE_URL", full_url);
			startActivity(intent);
		}
	}

	private void setAdapterToListview() {
		RowAdapterHot row_adapter_hot = new RowAdapterHot(this,
				R.layout.adapter_browser_episodes, list_results);
		list_view.setAdapter(row_adapter_hot);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getBaseContext().getResources().getString(
				R.string.options));
		menu.add(0, CONTEXT_MENU_GO_TO_SEASONS, 2, getBaseContext().getResources().getString(R.string.goto_seasons));
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		/**
		 * go to seasons
		 */
		case CONTEXT_MENU_GO_TO_SEASONS:

			Intent intent = new Intent(Hot.this, BrowserSeasons.class);
			// info.position indexes list_results directly, which lines up with the rows because
			// the adapter was built from this same list.
			intent.putExtra("SRSID", list_results.get(info.position).getBanner());

			startActivity(intent);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * it parses the url
	 */
	class Parse extends AsyncTask<String, Void, Void> {
		ProgressDialog progress_dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// initialize
			progress_dialog = new ProgressDialog(Hot.this);
			progress_dialog.setCancelable(false);
			progress_dialog.setMessage(getBaseContext().getResources()
					.getString(R.string.pleasewait));
			// cancel process
			progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getResources().getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							progress_dialog.dismiss();
							// parse is the outer field set in onCreate. Cancelling it makes the
							// task run onCancelled instead of onPostExecute, and that closes the
							// activity.
							if (parse != null) {
								parse.cancel(true);
							}
						}
					});

			progress_dialog.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			// If cancel arrived before the background step began, the network parse is skipped.
			if (!(isCancelled())) {
				// parse url
				list_results = new ParserHot().getData(arg0[0]);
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
			// create an array adapter
			if (list_results != null && list_results.size() != 0) {
				setAdapterToListview();
			} else {
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.no_result_found), Toast.LENGTH_LONG)
						.show();
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.no_result_found), Toast.LENGTH_LONG)
						.show();
				finish();
			}
		}
	}
}
