/*
 * Builds a status screen for the automatic subtitle search from values in the default
 * SharedPreferences. It shows three HTML-formatted text blocks: the last, failed and next checks
 * with the update interval and cookie expiry; run and skip counts with their percentages; and the
 * recent-subs history. Each preference read falls back to a string resource or a default when its
 * key is absent. The options menu opens confirmation dialogs that either reset the two counters,
 * read every stored notified-sub row into ShowNotifiedSubs, or delete that table through
 * SQLiteAdapter.
 */
package com.prirolor.xsubs.features;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.SQLiteAdapter;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * It shows information about xsubs.
 */
public class Information extends NavigationDrawer {
	/**
	 * Table and column names used to build the SQL in the show-all and delete menu actions.
	 */
	private static final String TABLE_MY_NOTIFY_SUBS = "mynotifysubs";
	private static final String COLUMN_NOTIFY_SUBS = "notifysubs";
	private SQLiteAdapter sqlite_adapter;
	private String query;
	private String hours_msg;
	/**
	 * Both percentages start at zero, so with no recorded runs or skips the statistics line shows
	 * 0% for each.
	 */
	private Integer percent_success = 0;
	private Integer percent_failed = 0;

	public Information() {
		query = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// main content is the drawer layout
		LayoutInflater layout_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layout_inflater.inflate(R.layout.activity_information,
				null, false);
		// add the inflated view to the drawer layout
		drawer_layout.addView(view, 0);

		// user interface
		TextView tv_info_automatic_search = (TextView) findViewById(R.id.tv_info_automatic_search);
		TextView tv_info_statistics = (TextView) findViewById(R.id.tv_info_statistics);
		TextView tv_info_recent_subs = (TextView) findViewById(R.id.tv_info_recent_subs);

		SharedPreferences shared_preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// Each getString fallback here is shown as-is in the text when the preference has never
		// been written.
		String last_update_time = shared_preferences.getString(
				"LastAutoSearch",
				getBaseContext().getResources().getString(
						R.string.no_auto_update)); // never checked
		String last_failed_update_time = shared_preferences
				.getString(
						"LastFailedAutoSearch",
						getBaseContext()
								.getResources()
								.getString(R.string.no_failed_auto_update)); // no
																				// failed
																				// update
		String do_as_soon_as = shared_preferences.getString("DoAsSoonAs", "0"); // "1"=always
																				// check
																				// for
																				// subs
																				// when
																				// internet
																				// is
																				// connected
		String next_update_time = shared_preferences.getString(
				"NextUpdateIs",
				getBaseContext().getResources().getString(
						R.string.never_next_check_is)); // never
		String last_subs = shared_preferences.getString("LastSubsHistory",
				getBaseContext().getResources().getString(
						R.string.no_last_subs_yet)); // no last subs
		// Counters for checks that ran and checks that were skipped. Their sum is the base for the
		// percentages below.
		Integer time_runs = shared_preferences.getInt("TimesRun", 0);
		Integer time_skip = shared_preferences.getInt("TimesSkipped", 0);
		String cookies_expire = shared_preferences.getString("Cookies_expire",
				"");
		// An empty stored expiry is replaced by the not-connected label, so the cookie line never
		// ends blank.
		if (cookies_expire.equals("")) {
			cookies_expire = getBaseContext().getResources().getString(
					R.string.not_connected);
		}

		// The interval is stored in seconds as a string and defaults to "21600", which the chain
		// below maps to the six-hours label.
		String str_update_time = shared_preferences.getString("updatetime",
				"21600");
		// Matching is by exact string, so only the listed values from 1800 (half hour) to 604800
		// (one week) set hours_msg.
		if (str_update_time.equals("1800")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.half_hour);
		} else if (str_update_time.equals("3600")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.one_hour);
		} else if (str_update_time.equals("7200")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.two_hours);
		} else if (str_update_time.equals("14400")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.four_hours);
		} else if (str_update_time.equals("21600")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.six_hours);
		} else if (str_update_time.equals("28800")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.eight_hours);
		} else if (str_update_time.equals("36000")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.ten_hours);
		} else if (str_update_time.equals("43200")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.twelve_hours);
		} else if (str_update_time.equals("50400")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.fourteen_hours);
		} else if (str_update_time.equals("57600")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.sixteen_hours);
		} else if (str_update_time.equals("64800")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.eighteen_hours);
		} else if (str_update_time.equals("72000")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.twenty_hours);
		} else if (str_update_time.equals("79200")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.twentytwo_hours);
		} else if (str_update_time.equals("86400")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.one_day);
		} else if (str_update_time.equals("172800")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.two_days);
		} else if (str_update_time.equals("345600")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.four_days);
		} else if (str_update_time.equals("518400")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.six_days);
		} else if (str_update_time.equals("604800")) {
			hours_msg = getBaseContext().getResources().getString(
					R.string.one_week);
		}

		// percentages for time_run and time_skip
		Integer sums = time_runs + time_skip;
		// Integer division truncates. Example: 3 runs and 1 skip give 300 / 4 = 75% and 100 / 4 =
		// 25%. With 1 run and 2 skips the results are 33% and 66%, so the pair need not add up to
		// 100.
		if (sums != 0) {
			percent_success = (time_runs * 100) / sums;
			percent_failed = (time_skip * 100) / sums;
		}

		String str_do_as_soon_as = "";
		// Only the exact value "1" adds the sentence about searching on connect; any other value
		// leaves an empty string in its place.
		if (do_as_soon_as.equals("1")) {
			str_do_as_soon_as = getBaseContext().getResources().getString(
					R.string.autosearch_when_internet_connected);
		}

		// Each fact is wrapped in its own font colour, and <br><br> separates them; Html.fromHtml
		// below turns these tags into styled text.
		String info_automatic_search = 
		
		"<font color=\"#4CAD0C\">"
		+ getBaseContext().getResources().getString(R.string.last_check)
		+ " "
		+ last_update_time
		+ "</font><br><br><font color=\"#CE0606\">"
		+ getBaseContext().getResources().getString(
				R.string.last_failed_check)
		+ " " + last_failed_update_time 
		+ "</font><br><br><font color=\"#333333\">"
		+ str_do_as_soon_as + " "
		+ getBaseContext().getResources().getString(R.string.next_check_is) + " "
		+ next_update_time
		+ "</font><br><br>"
		+ getBaseContext().getResources().getString(R.string.update_time) + " "
		+ hours_msg + ".<br><br>"
		+ "</font><font color=\"#004782\">"
		+ getBaseContext().getResources()
		.getString(R.string.info_expire_cookies_date)
		+ " " + cookies_expire
		+ "</font>";

		// Plain text with no tags, yet it is still passed through Html.fromHtml like the other two
		// blocks.
		String info_statistics = getBaseContext().getResources().getString(
				R.string.times_checked)
				+ " "
				+ time_runs
				+ " ("
				+ percent_success
				+ "%) "
				+ getBaseContext().getResources().getString(
						R.string.times_checked2)
				+ " "
				+ time_skip
				+ " ("
				+ percent_failed
				+ "%) "
				+ getBaseContext().getResources().getString(R.string.times_skip);

		// last_subs is inserted unescaped, so any markup stored in that preference is rendered by
		// Html.fromHtml.
		String info_recent_subs = 
		"<font color=\"#BA5539\">"	
		+ last_subs + "</font><br>";

		tv_info_automatic_search.setText(Html
				.fromHtml(info_automatic_search));
		tv_info_statistics.setText(Html.fromHtml(info_statistics));
		tv_info_recent_subs.setText(Html.fromHtml(info_recent_subs));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_information, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_clear_stats:
			// The reset only happens in the positive button's handler; the cancel button has no
			// listener, so it only closes the dialog.
			AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this,
					R.style.XsubsAlertDialogTheme);
			alert_dialog
					.setMessage(
							getBaseContext()
									.getResources()
									.getString(
											R.string.prompt_clear_stats))
					.setPositiveButton(
							getBaseContext().getResources().getString(
									R.string.dialog_delete),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// clear stats

									// SharedPreferences
									SharedPreferences shared_preferences = PreferenceManager
											.getDefaultSharedPreferences(getBaseContext());
									// editor
									SharedPreferences.Editor shared_preferences_editor = shared_preferences
											.edit();
									// make them zero
									shared_preferences_editor.putInt(
											"TimesSkipped", 0);
									// Only the two counters are reset; the last and next check
									// times and the history keep their stored values.
									shared_preferences_editor.putInt("TimesRun",
											0);
									// commit writes synchronously, so the zeroed counters are
									// saved before the activity closes.
									shared_preferences_editor.commit();

									Toast.makeText(
											getBaseContext(),
											getBaseContext()
													.getResources()
													.getString(
															R.string.stats_clear_successfully),
											Toast.LENGTH_SHORT).show();
									// Closes this screen, since its text still shows the counts
									// read in onCreate.
									finish();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.dialog_cancel),
							null);
			AlertDialog alert = alert_dialog.create();
			alert.show();
			return true;

		case R.id.action_show_all:
			// show message prompt dialog
			new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme)
			.setCancelable(false)
			.setMessage(
					getResources().getString(
							R.string.message_show_all_database))
							.setPositiveButton(
									getBaseContext()
									.getResources()
									.getString(
											R.string.dialog_show),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													// A new adapter is created for each tap and closed
													// again after the single query.
													sqlite_adapter = new SQLiteAdapter(Information.this);
													// open database to read
													sqlite_adapter.openToRead();
													query = "SELECT * FROM "+ TABLE_MY_NOTIFY_SUBS;
													// search and show all subs and their date and time
													ArrayList<String> array_list_all_old_subs = sqlite_adapter
															.search_one_row_return_results(query, COLUMN_NOTIFY_SUBS, false);
													// close database
													sqlite_adapter.close();
													// With no stored rows, only a toast is shown and no
													// activity opens.
													if (array_list_all_old_subs.size() > 0) {
														// reverse order
														Collections.reverse(array_list_all_old_subs);
														// open activity
														Intent intent = new Intent(Information.this,ShowNotifiedSubs.class);
														// pass the array list to the next class
														intent.putExtra("ALL_SUBS",array_list_all_old_subs);
														// The list travels inside the Intent under the key
														// ALL_SUBS, where ShowNotifiedSubs can read it.
														startActivity(intent);
													} else {
														Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.no_old_subs),Toast.LENGTH_SHORT).show();
													}
												}
											})
											.setNegativeButton(
													getResources().getString(R.string.dialog_cancel),null)
													.show();
			return true;

		case R.id.action_clear_database:
			// setCancelable(false) means the dialog can only be left through its two buttons.
			new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme)
			.setCancelable(false)
			.setMessage(
					getResources().getString(
							R.string.message_delete_database))
							.setPositiveButton(
									getBaseContext()
									.getResources()
									.getString(
											R.string.dialog_delete),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													sqlite_adapter = new SQLiteAdapter(Information.this);
													// open database to read
													sqlite_adapter.openToRead();
													// DELETE without a WHERE clause removes every row of
													// the table and keeps the table itself.
													query = "DELETE FROM "+ TABLE_MY_NOTIFY_SUBS;
													// delete all from database
													sqlite_adapter.execute_query(query);
													// close database
													sqlite_adapter.close();
													// The success toast is shown right after
													// execute_query returns; its result is not checked.
													Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.deleted_successfully),Toast.LENGTH_SHORT).show();
												}
											})
											.setNegativeButton(
													getResources().getString(R.string.dialog_cancel),null)
													.show();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
