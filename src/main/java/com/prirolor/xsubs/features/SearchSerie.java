/*
 * Lets the user type or pick a series name and opens its seasons screen when the name matches an
 * entry in the site's full series XML. Enter, the search button, a pick-list tap or a tap on a
 * saved history row all lead to search_serie. That method checks for text and a connection, clears
 * the result lists and starts a new Parse task. Parse downloads the list with Jsoup and builds
 * index-aligned name and srsid lists. It starts BrowserSeasons for each case-insensitive match and
 * leaves a status string first in the result list, which onPostExecute turns into a toast or a
 * cleared field.
 */
package com.prirolor.xsubs.features;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.browse.BrowserSeasons;
import com.prirolor.xsubs.databases.ArraySeries;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.util.ArrayList;
import java.util.Collections;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchSerie extends NavigationDrawer implements TextWatcher,
		AdapterView.OnItemClickListener {

	/**
	 * This screen's own field; Parse reads it on completion.
	 */
	private AutoCompleteTextView et_search_serie;

	/**
	 * Parse fills these in document order, so name i pairs with srsid i; the result list holds
	 * status strings and only its first element drives onPostExecute.
	 */
	private final ArrayList<String> array_list_series = new ArrayList<String>();
	private final ArrayList<String> array_list_srsid = new ArrayList<String>();
	private final ArrayList<String> array_list_result = new ArrayList<String>();

	/**
	 * Ten slots, where slot i is loaded from and written back to the preference key "History" + i.
	 */
	private final ArrayList<String> array_list_saved_10 = new ArrayList<String>();
	private final ArrayList<String> array_list_pick_series = new ArrayList<String>();

	/**
	 * The fixed name table used for autocomplete, for the sorted pick list and for checking edited
	 * history names.
	 */
	private String[] table_series_watcher;

	/**
	 * Set on the UI thread before the task starts; doInBackground reads it on the worker thread.
	 */
	private String url;

	/**
	 * The cancel button of the progress dialog cancels whichever task this refers to.
	 */
	private Parse parse;

	/**
	 * A snapshot of the field text taken when search_serie runs; the background match compares
	 * against this, not the live field.
	 */
	private String str_serie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater layout_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layout_inflater.inflate(R.layout.activity_search_serie,
				null, false);
		// Inserted at index 0 so the screen's content comes before the inherited drawer_layout's
		// existing children.
		drawer_layout.addView(view, 0);

		et_search_serie = (AutoCompleteTextView) findViewById(R.id.et_search_serie);
		Button button_cancel = (Button) findViewById(R.id.button_cancel);
		Button button_search_serie = (Button) findViewById(R.id.button_search_serie);

		et_search_serie.addTextChangedListener(this);

		ArraySeries array_series = new ArraySeries();
		table_series_watcher = array_series.get_table_search_series();

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				android.R.layout.select_dialog_item,
				table_series_watcher);
		et_search_serie.setAdapter(adapter);

		et_search_serie.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {

				// Only key-down triggers a search, so one Enter press searches once and not again
				// on release; returning false lets the field still handle the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						search_serie();
						break;
					default:
						break;
					}
				}
				return false;
			}
		});

		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button_search_serie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_serie();
			}
		});

	}

	/*
	 * TextWatcher callbacks for the search field (no action taken)
	 */

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search_serie, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		final AppCompatDialog pick_series_dialog;
		final AppCompatDialog app_compat_dialog;

		switch (item.getItemId()) {
		case R.id.action_pick_series:
			// Rebuilt from the table each time the menu opens, so repeated openings don't pile up
			// duplicate entries.
			array_list_pick_series.clear();
			Collections.addAll(array_list_pick_series,
					table_series_watcher);

			/*
			 * Sort within case-insensitive list of series.
			 */

			Collections.sort(array_list_pick_series,
					String.CASE_INSENSITIVE_ORDER);

			pick_series_dialog = new AppCompatDialog(this);
			pick_series_dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater layout_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layout_inflater.inflate(
					R.layout.list_view_pick_serie, null, false);

			pick_series_dialog.setContentView(view);
			pick_series_dialog.setCancelable(true);

			ListView pick_series_list_view = (ListView) pick_series_dialog
					.findViewById(R.id.lv);

			pick_series_list_view
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {
							// Tapping a name fills the search field and runs the search
							// immediately.
							et_search_serie
									.setText(array_list_pick_series.get(pos));
							search_serie();
						}
					});

			pick_series_list_view.setAdapter(new ArrayAdapter<>(this,
					R.layout.adapter_pick_series, array_list_pick_series));

			pick_series_dialog.show();
			handled = true;
			break;

		case R.id.action_saved_10:
			// The slots are re-read from preferences on every open, so edits show up next time;
			// unset keys read as "" and still take a row.
			array_list_saved_10.clear();

			SharedPreferences saved_history_search = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			String history1 = saved_history_search.getString("History0", "");
			String history2 = saved_history_search.getString("History1", "");
			String history3 = saved_history_search.getString("History2", "");
			String history4 = saved_history_search.getString("History3", "");
			String history5 = saved_history_search.getString("History4", "");
			String history6 = saved_history_search.getString("History5", "");
			String history7 = saved_history_search.getString("History6", "");
			String history8 = saved_history_search.getString("History7", "");
			String history9 = saved_history_search.getString("History8", "");
			String history10 = saved_history_search.getString("History9", "");

			array_list_saved_10.add(history1);
			array_list_saved_10.add(history2);
			array_list_saved_10.add(history3);
			array_list_saved_10.add(history4);
			array_list_saved_10.add(history5);
			array_list_saved_10.add(history6);
			array_list_saved_10.add(history7);
			array_list_saved_10.add(history8);
			array_list_saved_10.add(history9);
			array_list_saved_10.add(history10);

			app_compat_dialog = new AppCompatDialog(this);
			app_compat_dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater layout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view_pick_serie = layout.inflate(R.layout.list_view_pick_serie,
					null, false);

			app_compat_dialog.setContentView(view_pick_serie);
			app_compat_dialog.setCancelable(true);

			ListView list_view = (ListView) app_compat_dialog
					.findViewById(R.id.lv);

			// Plain taps go to this activity's onItemClick, which indexes array_list_saved_10 by
			// row position.
			list_view.setOnItemClickListener(this);
			list_view.setLongClickable(true);

			// Final so that the edit dialog's OK handler can refresh the rows after changing a
			// slot.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this, R.layout.adapter_pick_series,
					array_list_saved_10);
			list_view.setAdapter(adapter);
			list_view
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						// a long click on row "pos" opens a dialog to edit the
						// corresponding saved name in array_list_saved_10

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int pos, long id) {

							LayoutInflater layoutInflater = LayoutInflater.from(SearchSerie.this);
							View view_edit_name = layoutInflater.inflate(R.layout.dialog_edit_name, null);
							AlertDialog.Builder alert_dialog = new AlertDialog.Builder(SearchSerie.this, R.style.XsubsAlertDialogTheme);
							alert_dialog.setView(view_edit_name);

							final EditText et_input_name = (EditText) view_edit_name.findViewById(R.id.et_input_name);
							et_input_name.setText(array_list_saved_10.get(pos));

							alert_dialog.setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {

											// Blank input empties the slot in both the list and
											// its preference key; commit writes synchronously
											// before the list refreshes.
											if (et_input_name.getText().toString().trim().equals("")) {

												array_list_saved_10.set(pos, "");

												SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
												SharedPreferences.Editor for_saved_history_editor = shared_preferences.edit();
												for_saved_history_editor.putString("History" + pos, array_list_saved_10.get(pos));
												for_saved_history_editor.commit();

												adapter.notifyDataSetChanged();

												Toast.makeText(getBaseContext(),
														getBaseContext().getResources().getString(R.string.edit_success), Toast.LENGTH_SHORT).show();
											
											} else {

												// The name is matched case-insensitively against
												// every table entry, but the result only chooses the
												// toast: the trimmed text is stored either way.
												Boolean is_correct_name = false;

												for (int i = 0; i < table_series_watcher.length; i++) {

													if (et_input_name.getText().toString().trim().equalsIgnoreCase(table_series_watcher[i])) {
														is_correct_name = true;
													}
												}

												if (is_correct_name) {
													Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.correct_name), Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.false_name), Toast.LENGTH_LONG).show();
												}
												array_list_saved_10
												.set(pos, et_input_name.getText()
														.toString().trim());
												SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
												SharedPreferences.Editor for_saved_history_editor = shared_preferences.edit();
												for_saved_history_editor.putString("History" + pos, array_list_saved_10.get(pos));
												for_saved_history_editor.commit();

												adapter.notifyDataSetChanged();
											}
										}
									});
							// A null listener here just closes the dialog, and the slot keeps its
							// value.
							alert_dialog.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
							alert_dialog.show();

							return true;
						}
					});
			app_compat_dialog.show();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	// a tap on one of the saved_10 rows searches for that series

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An empty slot only shows a toast; otherwise the saved name fills the field and the
		// search runs as if the user had typed it.
		if (array_list_saved_10.get(position).equals("")) {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.empty_text), Toast.LENGTH_SHORT)
					.show();
		} else {
			et_search_serie.setText(array_list_saved_10.get(position));
			search_serie();
		}
	}

	/**
	 * Only exactly empty text is rejected, so text made only of spaces still goes on to the
	 * connectivity check and a download.
	 */
	private void search_serie() {

		str_serie = et_search_serie.getText().toString();

		if (str_serie.equals("")) {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.empty_text), Toast.LENGTH_SHORT)
					.show();
		} else {
			ConnectionDetector cd = new ConnectionDetector(
					getApplicationContext());

			Boolean isInternetPresent = cd.is_connecting_to_internet();

			if (isInternetPresent) {
				array_list_series.clear();
				array_list_srsid.clear();
				array_list_result.clear();

				// The complete series list is fetched and matched on the device, so every search
				// downloads the whole file.
				url = xsubs_url + "series/all.xml";

				// A new instance is needed each time because an AsyncTask can be executed only
				// once; the field then points the cancel button at this run.
				parse = null;
				parse = new Parse();
				parse.execute();

			} else {
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.no_internet), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The String parameter is unused: the task takes its inputs from the url and str_serie fields
	 * and writes into the activity's lists.
	 */
	class Parse extends AsyncTask<String, Void, ArrayList<String>> {
		ProgressDialog progress_dialog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			progress_dialog = new ProgressDialog(SearchSerie.this);

			// Back presses and taps outside don't dismiss the dialog, so its cancel button is the
			// only way out before the task finishes.
			progress_dialog.setCancelable(false);
			progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
			progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							progress_dialog.dismiss();
							if(parse != null) {
								parse.cancel(true);
							}
						}
					});
			progress_dialog.show();
		}

		@Override
		public ArrayList<String> doInBackground(String... args) {

			// Returns null only if the task was cancelled before it started; a cancelled AsyncTask
			// calls onCancelled, which does nothing here, and not onPostExecute.
			if (!isCancelled()) {

				try {

					Document doc = Jsoup.connect(url).ignoreContentType(true)
							.get();

					if (doc != null) {

						int i = 0;

						// Both passes walk the same selection, so each name and its srsid
						// attribute land at the same index; i counts the names.
						Elements select = doc.select("series");

						for (Element element : select) {
							array_list_series.add(element.text());
							i++;
						}

						select = doc.select("series");

						for (Element element : select) {
							String attr_srsid = element.attr("srsid");
							array_list_srsid.add(attr_srsid);
						}

						Boolean flag = true;

						// Status codes: one "MatchFound" per matching name, "NotMatch" when
						// nothing matched, "ErrorSize" if the lists differ in length, and "" when
						// no series elements were found.
						if (i > 0) {
							if (array_list_series.size() == array_list_srsid
									.size()) {
								for (int index = 0; index < array_list_series
										.size(); index++) {
									// Whole-name comparison that ignores case: "abc" matches "ABC"
									// but not "ab". After cancellation later matches are skipped,
									// and if none was taken flag stays true, giving "NotMatch".
									if (str_serie.equalsIgnoreCase(array_list_series.get(index))) {
										if (isCancelled()) {
											continue;
										}
										flag = false;
										array_list_result.add("MatchFound");
										String str_srsid = array_list_srsid.get(index);
										// Every match starts its own BrowserSeasons with its srsid
										// in the "SRSID" extra, so a name that appears twice opens
										// two screens.
										Intent intent = new Intent(SearchSerie.this, BrowserSeasons.class);
										intent.putExtra("SRSID", str_srsid);
										startActivity(intent);

									}
								}
								if (flag) {
									array_list_result.add("NotMatch");
								}
							} else {
								array_list_result.add("ErrorSize");
							}
						}
						if (i == 0) {
							array_list_result.add("");
						}
					} else {
						array_list_result.add("");
					}

				} catch (Exception e) {
					// Any exception during the download or parse is reported as "Exception
					// Caught", which onPostExecute shows as a page error.
					array_list_result.add("Exception Caught");
					return array_list_result;
				}

				return array_list_result;
			} else {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {

			// The cancel button may already have dismissed the dialog, hence the isShowing check.
			if (progress_dialog != null && progress_dialog.isShowing()) {
				progress_dialog.dismiss();
			}

			// Only the first entry is examined, and the "" case also requires size 1; anything
			// else, normally "MatchFound", clears the search field after BrowserSeasons has been
			// started.
			if (result.get(0).equalsIgnoreCase("Exception Caught")) {
				Toast.makeText(getBaseContext(),
						getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_SHORT)
						.show();
			} else if (result.get(0).equals("") && result.size() == 1) {
				Toast.makeText(getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.no_result_found), Toast.LENGTH_SHORT).show();

			} else if (result.get(0).equals("NotMatch")) {
				Toast.makeText(
						getBaseContext(),
						getBaseContext().getResources().getString(
								R.string.not_match_found), Toast.LENGTH_SHORT).show();

			} else if (result.get(0).equals("ErrorSize")) {
				Toast.makeText(getBaseContext(),
						getBaseContext().getResources().getString(R.string.error_arraysize), Toast.LENGTH_SHORT)
						.show();

			} else {
				et_search_serie.setText("");
			}
		}
	}

}
