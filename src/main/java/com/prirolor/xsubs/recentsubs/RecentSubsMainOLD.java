/*
 * Fetches the site's index.xml with Jsoup on a background task and flattens each subg element into
 * nine strings. It then rebuilds those strings into eight-string display rows for a list of recent
 * subtitles. onCreate checks connectivity and starts Parse, whose onPostExecute either finishes
 * the activity with a toast or calls create_contact_series to fill the adapter's list and then
 * populate_series to load saved series names from SQLite. A tap opens episode details from the
 * display row. The context menu reads the raw nine-string list to add a series to the local
 * myseries table or to open its seasons or episodes.
 */
package com.prirolor.xsubs.recentsubs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterRecentSubsMain;
import com.prirolor.xsubs.browse.BrowserEpisodes;
import com.prirolor.xsubs.browse.BrowserSeasons;
import com.prirolor.xsubs.browse.DetailActivityEpisodesDetails;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.SQLiteAdapter;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RecentSubsMainOLD extends NavigationDrawer implements AdapterView.OnItemClickListener {

	/**
	 * url is set in onCreate and read by Parse.doInBackground; query holds the SQL text most
	 * recently built by populate_series or the add dialog.
	 */
	private String url, query = "";
	private ListView result_list_view;
	private SQLiteAdapter sq_lite_adapter;
	private Parse parse;
	/**
	 * Scratch lists for the current subg entry only: fmt texts and team texts, paired by index
	 * when the team/sync string is built.
	 */
	private final ArrayList<String> array_list_syncs = new ArrayList<String>();
	private final ArrayList<String> array_list_teams = new ArrayList<String>();
	/**
	 * Raw parse output, 9 strings per subg: sname, totalhits, ssnnum, srsid, epsid, ssnid,
	 * team/sync text, stitle+etitle, airdate. The context menu indexes it by position * 9.
	 */
	private final ArrayList<String> array_list_contact_series = new ArrayList<String>();
	/**
	 * Display rows, 8 strings per subtitle: sname, title, cover URL, episode URL, totalhits,
	 * airdate, team/sync text, revision flag. onItemClick reads offset 3 of each group of 8.
	 */
	private final ArrayList<String> array_list_complete_contact_series = new ArrayList<String>();
	private static final String TABLE_MY_SERIES = "myseries";
	private static final String COLUMN_SERIE = "serie";
	/**
	 * Item ids for the three context menu entries, matched in onContextItemSelected.
	 */
	private final int CONTEXT_MENU_ADD_SERIE_TO_MY_LIST = 1;
	private final int CONTEXT_MENU_GO_TO_SEASONS = 2;
	private final int CONTEXT_MENU_GO_TO_SEASON_EPISODES = 3;
	/**
	 * Series names already stored in myseries, loaded by populate_series after parsing; used for
	 * the duplicate check and extended on each successful add.
	 */
	private ArrayList<String> array_list_all_serie = new ArrayList<String>();
	/**
	 * Set when the add entry is chosen and read later inside the dialog's click listener, which is
	 * why it is a field rather than a local.
	 */
	private String serie_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated layout is added as the first child of drawer_layout, which comes from
		// NavigationDrawer.
		View contentView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_one_time_search, null, false);
		drawer_layout.addView(contentView, 0);

		result_list_view = (ListView) findViewById(R.id.lv_result);
		
		result_list_view.setOnItemClickListener(this);
		registerForContextMenu(result_list_view);

		// xsubs_url is inherited from NavigationDrawer.
		url = xsubs_url + "index.xml";

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.is_connecting_to_internet();
		// With no connection the activity closes at once. Otherwise a new Parse is kept in the
		// field so the progress dialog's cancel button can reach it.
		if (isInternetPresent) {
			parse = null;
			parse = new Parse();
			parse.execute();
		} else {
			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private String quotes_check(String text_to_check) {

		// Doubles single quotes so the name fits inside the quoted SQL literal of the insert; for
		// example Grey's becomes Grey''s.
		text_to_check = text_to_check.replace("'", "''");
		return text_to_check;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Unlike onCreate, a missing connection here only shows a toast and leaves the list open.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.is_connecting_to_internet();
		if (isInternetPresent) {
			Intent newintent = new Intent(this, DetailActivityEpisodesDetails.class);
			// Offset 3 of an 8-string row is the episode XML URL built in create_contact_series.
			newintent.putExtra("EPISODE_URL", array_list_complete_contact_series.get((position * 8) + 3));
			startActivity(newintent);
		} else {
			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}

	}

	private void setAdapterToListview() {
		// The adapter receives the shared display list and reads it as 8 strings per row.
		AdapterRecentSubsMain adapter = new AdapterRecentSubsMain(
				RecentSubsMainOLD.this, array_list_complete_contact_series);
		result_list_view.setAdapter(adapter);
	}

	/**
	 * Turns each 9-string group into an 8-string display row, as AdapterRecentSubsMain reads it; the
	 * lite index has no max_version, so the last string, the revision flag, is "1". A trailing
	 * partial group is dropped by the integer division.
	 */
	private void create_contact_series() {
		Integer pos1, pos2, epsid, number_of_subs;
		String first_letter = "", second_letter = "";
		// Number of complete 9-string groups; for example 27 strings give 3 groups.
		number_of_subs = array_list_contact_series.size() / 9;
		for (int i = 0; i < number_of_subs; i++) {
			// an entry with no sgt element has no episode id, and so no episode to open
			if (!array_list_contact_series.get((i * 9) + 4).matches("[0-9]+")) continue;
			array_list_complete_contact_series.add(array_list_contact_series.get((i * 9)));
			array_list_complete_contact_series.add(array_list_contact_series.get((i * 9) + 7));
			// Cover image path built from srsid (offset 3) and ssnnum (offset 2):
			// pix/cvr/s<srsid>_<ssnnum>.jpg.
			array_list_complete_contact_series.add(xsubs_url + "pix/cvr/s" + array_list_contact_series.get((i * 9) + 3) + "_" + array_list_contact_series.get((i * 9) + 2) + ".jpg");
			// the episode folder name is derived from the episode id through this letter mask
			epsid = Integer.parseInt(array_list_contact_series.get((i * 9) + 4));
			// Keeps bits 5 to 12 of epsid as a value from 0 to 255 and splits it into a high
			// nibble pos2 and a low nibble pos1, each 0 to 15, so charAt stays inside the
			// 16-letter mask. For epsid 1000: 1000 % 32 = 8, (992 / 32) % 256 = 31, 31 % 16 = 15,
			// (31 - 15) / 16 = 1, giving "w" then "v", so the URL ends in episode/wv/1000.xml.
			pos1 = (epsid % 32);
			pos2 = (((epsid - pos1) / 32) % 256);
			pos1 = (pos2 % 16);
			pos2 = ((pos2 - pos1) / 16);
			String mask = "qwrtpsdfgjklzxcv";
			first_letter = Character.toString(mask.charAt(pos2));
			second_letter = Character.toString(mask.charAt(pos1));
			array_list_complete_contact_series.add(xsubs_url + "episode/" + first_letter + second_letter + "/" + array_list_contact_series.get((i * 9) + 4) + ".xml");
			// Remaining display strings in adapter order: totalhits (offset 1), airdate (offset
			// 8), team/sync text (offset 6).
			array_list_complete_contact_series.add(array_list_contact_series.get((i * 9) + 1));
			array_list_complete_contact_series.add(array_list_contact_series.get((i * 9) + 8));
			array_list_complete_contact_series.add(array_list_contact_series.get((i * 9) + 6));
			array_list_complete_contact_series.add("1");
		}
		setAdapterToListview();
		registerForContextMenu(result_list_view);
	}

	@Override
	public void onCreateContextMenu(
			ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The same three entries appear for every long-pressed row; onContextItemSelected finds
		// the row through info.position.
		menu.setHeaderTitle(getBaseContext().getResources().getString(R.string.options));
		menu.add(Menu.NONE, CONTEXT_MENU_ADD_SERIE_TO_MY_LIST, 1, getBaseContext().getResources().getString(R.string.add_serie_to_my_list));
		menu.add(Menu.NONE, CONTEXT_MENU_GO_TO_SEASONS, 2, getBaseContext().getResources().getString(R.string.goto_seasons));
		menu.add(Menu.NONE, CONTEXT_MENU_GO_TO_SEASON_EPISODES, 3, getBaseContext().getResources().getString(R.string.goto_episodes));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId())
		{
		case CONTEXT_MENU_ADD_SERIE_TO_MY_LIST:

			// Offset 0 of the raw 9-string group at the long-pressed position is the series name.
			// An empty name skips the dialog, but the item is still reported as handled.
			serie_name = array_list_contact_series.get((info.position *9 ) );

			if(!serie_name.equals(""))
			{
				Boolean duplicate = false;
				// Exact string comparison against the names populate_series loaded, so names that
				// differ only in case count as different.
				duplicate = checkDuplicate(array_list_all_serie, serie_name);
				if (duplicate) {
					Toast.makeText(getBaseContext(), getResources().getString(R.string.duplicate), Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RecentSubsMainOLD.this,R.style.XsubsAlertDialogTheme);

					builder.setMessage( 
							getBaseContext().getResources().getString(R.string.confirm_add_serie_1) + " " +
									serie_name + " " +
									getBaseContext().getResources().getString(R.string.confirm_add_serie_2))
							.setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_add), 
									new DialogInterface.OnClickListener() 
									{

								@Override
								public void onClick(DialogInterface dialog, int id) 
								{
									// Quotes are escaped only for the SQL text; the in-memory list
									// and later checks use the unescaped name.
									String q_serie_name = quotes_check(serie_name);

									query = "INSERT INTO " + TABLE_MY_SERIES + "("
											+ COLUMN_SERIE + ") VALUES ('" + 
											q_serie_name + 
											"')";

									// A new adapter is opened, used and closed within this click,
									// independent of the one used by populate_series.
									sq_lite_adapter = new SQLiteAdapter(RecentSubsMainOLD.this);
									sq_lite_adapter.openToRead();
									sq_lite_adapter.execute_query(query);
									sq_lite_adapter.close();

									//add the serie to the current array of series..
									array_list_all_serie.add(serie_name);

									Toast.makeText(getBaseContext(), getResources().getString(R.string.success_add), Toast.LENGTH_SHORT).show();
									dialog.cancel();

								}
									}).setNegativeButton(getResources().getString(R.string.dialog_cancel), null);

					AlertDialog alert = builder.create();
					alert.show();
				}

			}
			return true;
		case CONTEXT_MENU_GO_TO_SEASONS:
			Intent intent = new Intent(this, BrowserSeasons.class);
			// Offset 3 of the raw group is srsid.
			intent.putExtra("SRSID", array_list_contact_series.get((info.position * 9) + 3));
			startActivity(intent);
			return true;
		case CONTEXT_MENU_GO_TO_SEASON_EPISODES:
			Intent intent_season_episodes = new Intent(this, BrowserEpisodes.class);
			// srsid (offset 3) and ssnid (offset 5) are passed under the keys theSRSID and
			// theSSNID.
			intent_season_episodes.putExtra("theSRSID", array_list_contact_series.get((info.position * 9) + 3));
			intent_season_episodes.putExtra("theSSNID", array_list_contact_series.get((info.position * 9) + 5));
			startActivity(intent_season_episodes);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Linear scan using text.equals, so text must not be null. An empty list gives false, and the
	 * scan stops at the first match.
	 */
	private static boolean checkDuplicate(ArrayList<?> array_list, String text) {
		boolean result = false;
		for (int i = 0; i < array_list.size(); i++) {
			if (text.equals(array_list.get(i))) {
				result = true;
				break;
			}
		}
		return result;
	}

	private void populate_series() {
		sq_lite_adapter = new SQLiteAdapter(this);
		sq_lite_adapter.openToRead();

		// The returned list replaces array_list_all_serie entirely rather than adding to it.
		query = "SELECT * " + "FROM " + TABLE_MY_SERIES;
		array_list_all_serie = sq_lite_adapter.search_one_row_return_results(
				query, COLUMN_SERIE, false);
		sq_lite_adapter.close();
	}
	
	/**
	 * Fetch task. The first element of its result signals the outcome: "Exception Caught" after an
	 * IOException, "" when no subg was found, and "Success Result!" (one per subg) otherwise. It
	 * writes array_list_contact_series from the background thread, and onPostExecute then reads
	 * that list on the UI thread.
	 */
	class Parse extends AsyncTask<String, Void, ArrayList<String>> {

		ProgressDialog progress_dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_dialog = new ProgressDialog(RecentSubsMainOLD.this);
			// Back and outside touches cannot close the dialog. Its button is the only way out: it
			// dismisses the dialog and cancels the task, after which onCancelled finishes the
			// activity.
			progress_dialog.setCancelable(false);
			progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
			progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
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
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> result = new ArrayList<String>();
			
			if (!isCancelled()) {
			try {			
				// An 8000 ms timeout; a timeout surfaces as an IOException subclass and so ends in
				// the "Exception Caught" path.
				Document doc = Jsoup
						.connect(url)
						.timeout(8000)
						.get();
				// Counts sname elements across all entries; it stays 0 when the page has no subg.
				int i=0;
				if (doc!=null)	{


					for (Element big_element : doc.select("subg"))
					{
						// Cleared per entry so one subtitle's teams and syncs do not leak into the
						// next.
						array_list_teams.clear();
						array_list_syncs.clear();

						// Reset per entry. In each select loop below, the text of the last
						// matching element wins.
						String str_sname="", str_stitle="", str_etitle="", str_team_with_sync="", str_totalhits="", str_ssnnum="", str_srsid="", str_epsid="", str_ssnid="", str_airdate="";

						for (Element element : big_element.select("sname"))
						{
							str_sname = element.text();
							i++;
						}
						for (Element element : big_element.select("stitle"))
						{
							str_stitle = element.text();
						}
						for (Element element : big_element.select("etitle"))
						{
							str_etitle = element.text();
						}
						//Those two arraylists keep a list of team names  and syncs of the same subtitles..
						for (Element element : big_element.select("fmt"))
							{
							array_list_syncs.add(element.text());		
							}
						for (Element element : big_element.select("team"))
							{
							array_list_teams.add(element.text());		
							}
						
						// Only the last sgt's attributes survive. Jsoup's attr gives "" for a
						// missing attribute, so an entry without sgt or epsid leaves str_epsid
						// empty, and create_contact_series skips it.
						for (Element element : big_element.select("sgt"))
						{
							if(!(element.attr("totalhits")==null))
							{
								str_totalhits = element.attr("totalhits");
							}
							else
							{
								str_totalhits = "";
							}
							if(!(element.attr("airdate")==null))
							{
								str_airdate = element.attr("airdate");
							}
							else
							{
								str_airdate = "";
							}
							if(!(element.attr("ssnnum")==null))
							{
								str_ssnnum = element.attr("ssnnum");
							}
							else
							{
								str_ssnnum = "";
							}
							if(!(element.attr("srsid")==null))
							{
								str_srsid = element.attr("srsid");
							}
							else
							{
								str_srsid = "";
							}
							if(!(element.attr("epsid")==null))
							{
								str_epsid = element.attr("epsid");
							}
							else
							{
								str_epsid = "";
							}
							if(!(element.attr("ssnid")==null))
							{
								str_ssnid = element.attr("ssnid");
							}
							else
							{
								str_ssnid = "";
							}
							
						}
						
						// The displayed title is stitle and etitle joined with no separator.
						String full_sub = str_stitle + str_etitle;
						
						// Pairs team i with fmt i. Teams A, B with syncs X, Y give "A X, B Y".
						// A team with no fmt gets an empty one.
						while (array_list_syncs.size() < array_list_teams.size()) array_list_syncs.add("");
						for(int team_index = 0; team_index < array_list_teams.size(); team_index ++)
						{
							if (team_index == (array_list_teams.size()-1))
							{		
								str_team_with_sync = str_team_with_sync + array_list_teams.get(team_index) + " " + array_list_syncs.get(team_index);
							}
							else
							{
								str_team_with_sync = str_team_with_sync + array_list_teams.get(team_index) + " " + array_list_syncs.get(team_index) + ", ";
							}
						}

						// This order defines the 9-string offsets used by create_contact_series
						// and the context menu; reordering here means updating both.
						array_list_contact_series.add(str_sname);
						array_list_contact_series.add(str_totalhits);
						array_list_contact_series.add(str_ssnnum);
						array_list_contact_series.add(str_srsid);
						array_list_contact_series.add(str_epsid);
						array_list_contact_series.add(str_ssnid);						
						array_list_contact_series.add(str_team_with_sync);
						array_list_contact_series.add(full_sub);
						array_list_contact_series.add(str_airdate);
						result.add("Success Result!");
					}
					// If no subg was present, result is just [""], which onPostExecute treats as
					// no result. If subg entries exist but lack sname, "" follows "Success
					// Result!" and parsing still counts as found.
					if (i==0)
					{
						result.add("");
					}
				}
				else
				{
					result.add("");
				}
			} catch (IOException e) {
				result.add("Exception Caught");
			}
			}
			else 
			{
				result = null;
			}
			return result;
		}
		
		@Override
		protected void onCancelled() 
		{      
			// Runs instead of onPostExecute once the task is cancelled, for example from the
			// dialog button, and closes the screen.
			finish();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			if(progress_dialog!=null && progress_dialog.isShowing()){
				progress_dialog.dismiss();
			}

			// Any IOException leads to an error toast and closes the activity.
			if (result.get(0).equalsIgnoreCase("Exception Caught")) {			
				
				Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
				finish();
				
			}else if (result.get(0).equals("") && result.size() == 1) {
				Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
				finish();
			} else{
				// Display rows are built before the saved series are read; populate_series does a
				// synchronous SQLite read on the UI thread.
				create_contact_series();
				populate_series();
			}
		}
	}
}
