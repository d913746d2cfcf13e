/*
 * Manages the user's series list, which is stored in the myseries table and mirrored in
 * array_list_series, the list behind lv_series. Each change (adding with the enter key or from the
 * pick dialog, renaming, deleting, deleting all) runs SQL through a fresh SQLiteAdapter, then
 * changes the in-memory list and notifies the adapter, so the list and the table stay in step.
 * Deleting a series also removes the mysyncs rows tied to its id. Menu actions copy the database
 * file to or from external storage after a runtime permission check. Loading restarts the activity
 * so that the list is read again from the replaced file.
 */
package com.prirolor.xsubs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

public class AddSeries extends NavigationDrawer implements TextWatcher, AdapterView.OnItemClickListener {



	/**
	 * These names are concatenated straight into SQL text; the delete code shows that
	 * mysyncs.sindex holds a myseries id.
	 */
	private static final String TABLE_MY_SERIES = "myseries";
	private static final String COLUMN_SERIE = "serie";
	private static final String COLUMN_INDEX = "sindex";
	private static final String TABLE_MY_SYNCS = "mysyncs";

	private ListView lv_series;
	/**
	 * Static so that the static check_duplicate can read it; it is only assigned in onCreate.
	 */
	private static AutoCompleteTextView autoCompleteTextView_serie;
	/**
	 * populate_series replaces this empty list with the one the database returns. Every later add,
	 * remove and sort works on that replacement object.
	 */
	private ArrayList<String> array_list_series = new ArrayList<>();

	private SQLiteAdapter sqlite_adapter;
	private ArrayAdapter<String> array_adapter_string;


	/**
	 * Context menu item ids, which onContextItemSelected switches on; each is also passed as the
	 * item's order.
	 */
	private final int CONTEXT_MENU_EDIT = 1;
	private final int CONTEXT_MENU_SEARCH_YOUTUBE = 3;

	/**
	 * For the autoCompleteTextView_serie
	 */
	private String[] table_series_watcher;

	/**
	 * For the pick series dialog
	 */
	private ArrayList<String> array_list_pick_series = new ArrayList<>();
	private ListView lv_pick_series;
	/**
	 * Count shown in the pick dialog title; it starts at the size of the user's list and grows by
	 * one per pick.
	 */
	private Integer how_many_series;
	private AppCompatDialog dialog_pick_series;
	/**
	 * Shared scratch field holding the SQL text; each statement overwrites it before running.
	 */
	private String query = "";


	/**
	 * For the save and load to sd
	 */
	private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVE = 1;
	/**
	 * Request codes that let onRequestPermissionsResult resume the right action: 1 resumes save
	 * and 2 resumes load.
	 */
	private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_LOAD = 2;


	/**
	 * Order matters: populate_series must run before setAdapterToListview, because it swaps in a
	 * new list object and the adapter has to wrap that object.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater layout_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layout_inflater.inflate(R.layout.activity_add_serie_sql, null, false);
		// Index 0 places this content before the children drawer_layout already holds.
		drawer_layout.addView(view, 0);  // drawer_layout comes from NavigationDrawer
		// no keyboard on start
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// instantiate the xml stuff
		lv_series = (ListView) findViewById(R.id.lv_series);
		autoCompleteTextView_serie = (AutoCompleteTextView) findViewById(R.id.auto_complete_tv_serie);
		// ListView click asks to delete the serie
		lv_series.setOnItemClickListener(this);
		// Initial population
		populate_series();
		setAdapterToListview();
		// Long click opens the context menu
		registerForContextMenu(lv_series);
		autoCompleteTextView_serie.addTextChangedListener(this);
		// Get all the series from ArraySeries class
		ArraySeries array_series = new ArraySeries();
		// The same array feeds both the autocomplete suggestions and the pick dialog in
		// onOptionsItemSelected.
		table_series_watcher = array_series.get_table_add_series();
		// Setup autocomplete field with the watcher string array
		autoCompleteTextView_serie.setAdapter(
				new ArrayAdapter<>
						(this, android.R.layout.select_dialog_item, table_series_watcher));
		// When keyboard enter is pressed(66)
		autoCompleteTextView_serie.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				// Only ACTION_DOWN is handled, so one Enter press adds once instead of twice (down
				// and up).
				if (arg2.getAction() == KeyEvent.ACTION_DOWN) {
					switch (arg1) {
						case KeyEvent.KEYCODE_ENTER:
							add_the_serie(); // Only the enter works for now
							break;
						default:
							break;
					}
				}
				// Returning false leaves the key event unconsumed, so default handling still runs.
				return false;
			}
		});
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,int count, int after) {
	}


	/**
	 * Copies the database to external storage after the user confirms.
	 */
	private void save_database_to_sd() {
		// Failures show a long toast and success a short one. The copy overwrites the backup,
		// because FileOutputStream without append truncates the file first. try-with-resources
		// closes both channels even when the transfer throws.
		new AlertDialog.Builder(this)
				.setMessage(this.getResources().getString(R.string.confirm_save_db_to_sd))
				.setCancelable(false)
				.setPositiveButton(
						this.getResources().getString(R.string.dialog_save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									File sd = Environment.getExternalStorageDirectory();
									if (sd.canWrite()) {
										// The backup is always xsubs.db at the root of external
										// storage, and each save overwrites the previous one.
										String backupDBPath = "xsubs.db";
										File current_db = getDatabasePath("xsubs.db");
										File backup_db = new File(sd, backupDBPath);
										if (current_db.exists()) {
											try (FileChannel src = new FileInputStream(current_db).getChannel();
											     FileChannel dst = new FileOutputStream(backup_db).getChannel()) {
												// Copies src.size() bytes into dst starting at
												// position 0.
												dst.transferFrom(src, 0, src.size());
											}
											show_toast(getResources().getString(R.string.save_db_to_sd_success), true);
										} else {
											show_toast(getResources().getString(R.string.database_error_read), true);
										}
									} else {
										show_toast(getResources().getString(R.string.db_sd_state_failed), false);
									}
								} catch (Exception e) {
									show_toast(getResources().getString(R.string.db_sd_state_failed), false);
								}
							}
						})
				.setNegativeButton(this.getResources().getString(R.string.no), null)
				.show();
	}

	/**
	 * Shows a non-cancelable message with a single OK button; it is used when storage permission
	 * is denied.
	 */
	private void alert_dialog(String message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						this.getResources().getString(R.string.dialog_ok),
						null)
				.show();
	}


	/**
	 * The ArrayAdapter keeps a reference to array_list_series, so later edits to that list appear
	 * once notifyDataSetChanged is called.
	 */
	private void setAdapterToListview() {
		array_adapter_string = new ArrayAdapter<>
				(this, R.layout.adapter_add_serie, array_list_series);
		lv_series.setAdapter(array_adapter_string);
	}

	/**
	 * After the user confirms, the id is looked up by name first, because it can no longer be
	 * found once the row is deleted. Then the series row is deleted, and then the mysyncs rows
	 * whose sindex matches that id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.confirm_delete) + " " +
						array_list_series.get(position) + getResources().getString(R.string.questionmark))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.dialog_delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// quotes_check doubles single quotes for the quoted SQL literal;
								// for example, Grey's becomes Grey''s.
								String serie = quotes_check(array_list_series.get(position));
								sqlite_adapter = new SQLiteAdapter(AddSeries.this);
								sqlite_adapter.openToRead();
								// Get id of a serie
								query = "SELECT " + COLUMN_SERIE + " , " + "id" + " FROM " + TABLE_MY_SERIES + " WHERE " + COLUMN_SERIE + " = " + "'" + serie + "'";
								// Returns the id column of each matching row; an empty list means
								// no row had this name, so the mysyncs delete is skipped.
								ArrayList<String> array_list_get_serie_id = sqlite_adapter.search_one_row_return_results(query,"id", false);
								// Delete serie
								query = "DELETE FROM " + TABLE_MY_SERIES + " WHERE " + COLUMN_SERIE + " = " + "'" + serie + "'";
								sqlite_adapter.execute_query(query);
								// Delete also the syncs entries
								if (array_list_get_serie_id.size() > 0) {
									query = "DELETE FROM " + TABLE_MY_SYNCS + " WHERE " + COLUMN_INDEX + " like " + "'" + array_list_get_serie_id.get(0) + "'";
									sqlite_adapter.execute_query(query);
								}
								sqlite_adapter.close();
								// The toast reads the name before remove(position), which would
								// otherwise shift the next entry into that index.
								show_toast(getResources().getString(R.string.success_delete1) + " " + array_list_series.get(position) + " " + getResources().getString(R.string.success_delete2), true);
								array_list_series.remove(position);
								array_adapter_string.notifyDataSetChanged();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.no),
						null)
				.show();
	}

	/**
	 * Long click context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Both items use group 0; the order arguments 1 and 3 match their ids.
		menu.setHeaderTitle(getBaseContext().getResources().getString(R.string.options));
		menu.add(0, CONTEXT_MENU_EDIT, 1, getBaseContext().getResources().getString(R.string.edit_serie));
		menu.add(0, CONTEXT_MENU_SEARCH_YOUTUBE, 3, getBaseContext().getResources().getString(R.string.youtube_search));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row of lv_series and indexes array_list_series
		// directly.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case CONTEXT_MENU_EDIT:
				AlertDialog.Builder alert_name = new AlertDialog.Builder(this);
				alert_name.setMessage(
						this.getBaseContext().getResources().getString(R.string.edit_serie_name));
				final AppCompatEditText et_input_name = new AppCompatEditText(this);
				et_input_name.setText(array_list_series.get(info.position));
				et_input_name.setInputType(InputType.TYPE_CLASS_TEXT);
				alert_name.setView(et_input_name);
				alert_name.setPositiveButton(
						this.getBaseContext().getResources().getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// A blank or whitespace-only name is rejected and the entry stays
								// unchanged.
								if (et_input_name.getText().toString().trim().equals("")) {
									show_toast(getResources().getString(R.string.no_serie_name_no_change), true);
								} else {
									String new_serie_name = quotes_check(et_input_name.getText().toString().trim());
									String old_serie_name = quotes_check(array_list_series.get(info.position));
									sqlite_adapter = new SQLiteAdapter(AddSeries.this);
									sqlite_adapter.openToRead();
									// Every myseries row whose name equals the old name is
									// renamed; mysyncs is linked by id and is not touched.
									query = "UPDATE " + TABLE_MY_SERIES + " SET " + COLUMN_SERIE + "=" + "'" + new_serie_name + "' WHERE " + COLUMN_SERIE + "=" + "'" + old_serie_name + "'";
									sqlite_adapter.execute_query(query);
									sqlite_adapter.close();
									// The list keeps the unescaped trimmed name and is not
									// re-sorted, so the renamed entry stays at its position.
									array_list_series.set(info.position, et_input_name.getText().toString().trim());
									array_adapter_string.notifyDataSetChanged();
									show_toast(getResources().getString(R.string.edit_success), true);
								}
							}
						});
				alert_name.setNegativeButton(
						getResources().getString(R.string.dialog_btn_cancel),
						null);
				alert_name.show();
				return true;
			case CONTEXT_MENU_SEARCH_YOUTUBE:
				// Web search URL, used only by the fallback in the catch block.
				String youtube_url = "http://www.youtube.com/results?search_query=" + array_list_series.get(info.position) + " trailer";
				Uri uri = Uri.parse(youtube_url);
				// First tries ACTION_SEARCH limited by setPackage, with the text in the query
				// extra. If startActivity throws because no activity there handles it, the catch
				// opens the URL with ACTION_VIEW instead.
				try {
					Intent intent = new Intent(Intent.ACTION_SEARCH);
					intent.setPackage("com.google.android.youtube");
					intent.putExtra("query", array_list_series.get(info.position) + " trailer");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					show_toast(getResources().getString(R.string.searching) + " " + array_list_series.get(info.position) + " " + getResources().getString(R.string.pleasewait_youtube), true);
				} catch (Exception e) {
					//if youtube not installed, it will open the browser.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					show_toast(getResources().getString(R.string.searching) + " " + array_list_series.get(info.position) + " " + getResources().getString(R.string.pleasewait_youtube), true);
				}
				return true;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Called when add menu is created
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_serie_sql, menu);
		return true;
	}

	/**
	 * Work on the select menu items here
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Builds the pick list from suggestions not yet in the user's list. For example,
			// suggestions {A, B, C} and series {B} give picks {A, C}.
			case R.id.action_pick_series:
				// Clear the array
				array_list_pick_series.clear();
				// Populate with the new picks
				for (int i = 0; i < table_series_watcher.length; i++) {
					// Uses exact, case-sensitive equals, so "lost" does not hide a suggestion
					// "Lost".
					Boolean is_dublicate = check_duplicate_on_pick_serie(array_list_series, table_series_watcher[i]);
					if (!is_dublicate) {
						array_list_pick_series.add(table_series_watcher[i]);
					}
				}
				// Create dialog with list
				dialog_pick_series = new AppCompatDialog(this);
				// The title counts the series the user already has, not the picks available.
				how_many_series = array_list_series.size();
				dialog_pick_series.setTitle(getBaseContext().getResources().getString(R.string.option_choose_series) + " " + how_many_series);
				LayoutInflater layout_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = layout_inflater.inflate(R.layout.list_view_pick_serie, null, false);
				dialog_pick_series.setContentView(view);
				dialog_pick_series.setCancelable(true);
				lv_pick_series = (ListView) dialog_pick_series.findViewById(R.id.lv);
				lv_pick_series.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						// pos indexes array_list_pick_series, which also backs the dialog's
						// adapter.
						String picked_serie_quotes = quotes_check(array_list_pick_series.get(pos));
						query = "INSERT INTO " + TABLE_MY_SERIES + "(" + COLUMN_SERIE + ") VALUES ('" + picked_serie_quotes + "')";
						sqlite_adapter = new SQLiteAdapter(AddSeries.this);
						sqlite_adapter.openToRead();
						sqlite_adapter.execute_query(query);
						sqlite_adapter.close();
						// Add to main list view
						array_list_series.add(array_list_pick_series.get(pos));
						// Remove from pick list view
						array_list_pick_series.remove(pos);
						// Redraws the dialog rows from the shortened pick list.
						lv_pick_series.invalidateViews();
						// Re-sorting keeps the main list in the same case-insensitive order that
						// populate_series produces.
						Collections.sort(array_list_series, String.CASE_INSENSITIVE_ORDER);
						array_adapter_string.notifyDataSetChanged();
						show_toast(getResources().getString(R.string.success_add), true);
						how_many_series = how_many_series + 1;
						dialog_pick_series.setTitle(getBaseContext().getResources().getString(R.string.option_choose_series) + " " + String.valueOf(how_many_series));
					}
				});
				ArrayAdapter<String> adapter_pick_serie = new ArrayAdapter<>(this, R.layout.adapter_pick_series, array_list_pick_series);
				lv_pick_series.setAdapter(adapter_pick_serie);
				dialog_pick_series.show();
				return true;
			// Delete-all empties both tables, including every mysyncs row. If the list is already
			// empty, only a toast is shown.
			case R.id.action_clear_edit_boxes:
				if (array_list_series.size() > 0) {
					new AlertDialog.Builder(this)
							.setMessage(getResources().getString(R.string.confirm_delete_all))
							.setCancelable(false)
							.setPositiveButton(
									getResources().getString(R.string.dialog_delete),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											array_list_series.clear();
											query = "DELETE FROM " + TABLE_MY_SERIES;
											sqlite_adapter = new SQLiteAdapter(AddSeries.this);
											sqlite_adapter.openToRead();
											sqlite_adapter.execute_query(query);
											query = "DELETE FROM " + TABLE_MY_SYNCS;
											sqlite_adapter.execute_query(query);
											sqlite_adapter.close();
											show_toast(getResources().getString(R.string.success_delete_all), true);
											array_adapter_string.notifyDataSetChanged();
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.no),
									null)
							.show();
				} else {
					show_toast(getResources().getString(R.string.no_series_exist), true);
				}
				return true;
			// Saving needs at least one series. On API 23+, a missing permission triggers a
			// request that resumes through code 1; below 23 the copy starts directly.
			case R.id.action_save_to_sd:
				if (array_list_series.size() > 0) {
					if (Build.VERSION.SDK_INT >= 23) {
						if (this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVE);
						} else {
							save_database_to_sd();
						}
					} else {
						save_database_to_sd();
					}
				} else {
					show_toast(getResources().getString(R.string.no_series_exist), true);
				}
				return true;
			// Loading has no non-empty check, so a backup can be restored into an empty list.
			case R.id.action_load_from_sd:
				if (Build.VERSION.SDK_INT >= 23) {
					if (this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_LOAD);
					} else {
						load_database_from_sd();
					}
				} else {
					load_database_from_sd();
				}
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}



	/**
	 * All cases of permissions.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Checking the length first handles an empty grantResults array, which then counts as
		// denied.
		switch (requestCode) {
			case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					save_database_to_sd();
				} else {
					alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
				}
				break;
			case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_LOAD:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					load_database_from_sd();
				} else {
					alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Compares the field's trimmed text with each entry using exact equals. For example, " Lost "
	 * matches an entry "Lost". It needs onCreate to have set the static field first.
	 */
	private static boolean check_duplicate(ArrayList<?> array_list_series){
		for(int i=0; i < array_list_series.size(); i++)
		{
			if(autoCompleteTextView_serie.getText().toString().trim().equals(array_list_series.get(i)))
				return true;
		}
		return false;
	}
	/**
	 * Reads the serie column of every row and replaces the list, then sorts it case-insensitively.
	 * For example, [b, A, c] becomes [A, b, c].
	 */
	private void populate_series() {
		sqlite_adapter = new SQLiteAdapter(this);
		sqlite_adapter.openToRead();
		query = "SELECT * FROM " + TABLE_MY_SERIES;
		array_list_series = sqlite_adapter.search_one_row_return_results(query,COLUMN_SERIE, false);
		sqlite_adapter.close();
		Collections.sort(array_list_series, String.CASE_INSENSITIVE_ORDER);
	}
	/**
	 * Three outcomes: blank input shows a toast; a duplicate clears the field and shows a toast;
	 * otherwise the escaped name is inserted, the raw name is added, and the list is sorted and
	 * refreshed.
	 */
	private void add_the_serie() {
		String str_serie = autoCompleteTextView_serie.getText().toString().trim();
		if (str_serie.equals("")) {
			show_toast(getResources().getString(R.string.empty_text), true);
		} else {
			Boolean is_dublicate = check_duplicate(array_list_series);
			if (is_dublicate) {
				autoCompleteTextView_serie.setText("");
				show_toast(getResources().getString(R.string.duplicate), true);
			} else {
				String str_quote_serie = quotes_check(str_serie);
				query = "INSERT INTO " + TABLE_MY_SERIES + "(" + COLUMN_SERIE + ") VALUES ('" + str_quote_serie + "')";
				sqlite_adapter = new SQLiteAdapter(this);
				sqlite_adapter.openToRead();
				sqlite_adapter.execute_query(query);
				sqlite_adapter.close();
				array_list_series.add(str_serie);
				Collections.sort(array_list_series, String.CASE_INSENSITIVE_ORDER);
				array_adapter_string.notifyDataSetChanged();
				show_toast(getResources().getString(R.string.success_add), true);
				autoCompleteTextView_serie.setText("");
			}
		}
	}
	/**
	 * Doubles each single quote so the name can sit inside a '...' SQL literal, as every SQL
	 * statement here requires.
	 */
	private String quotes_check(String check_this) {
		return check_this.replace("'", "''");
	}
	/**
	 * The parameter shadows the field of the same name; the caller passes the user's list.
	 */
	private boolean check_duplicate_on_pick_serie(ArrayList<?> array_list_series, String name_serie){
		for(int i=0; i < array_list_series.size(); i++) {
			if(array_list_series.get(i).equals(name_serie)) return true;
		}
		return false;
	}
	/**
	 * true means a short toast and false a long one; passing null throws when it is unboxed.
	 */
	private void show_toast(String text, Boolean duration) {
		if(duration) {
			Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
		} else{
			Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Replaces the database with the copy on external storage and restarts the activity.
	 */
	private void load_database_from_sd() {
		// The existence check is on the destination database file. A missing backup makes
		// FileInputStream throw, and the catch shows the failure toast. After the copy, a new
		// AddSeries is started and this one finishes, so populate_series reads the restored data.
		new AlertDialog.Builder(this)
				.setMessage(this.getResources().getString(R.string.confirm_load_db__from_sd))
				.setCancelable(false)
				.setPositiveButton(
						this.getResources().getString(R.string.dialog_load),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									File sd = Environment.getExternalStorageDirectory();
									if (sd.canWrite()) {
										String backupDBPath = "xsubs.db";
										File currentDB = getDatabasePath("xsubs.db");
										File backupDB = new File(sd, backupDBPath);
										if (currentDB.exists()) {
											try (FileChannel src = new FileInputStream(backupDB).getChannel();
											     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
												// The database file is truncated and then filled
												// with the backup's bytes from position 0.
												dst.transferFrom(src, 0, src.size());
											}
											show_toast(getResources().getString(R.string.load_db_from_sd_success), true);
											Intent intent = new Intent(AddSeries.this, AddSeries.class);
											startActivity(intent);
											finish();
										} else {
											show_toast(getResources().getString(R.string.database_path_error), true);
										}
									} else {
										show_toast(getResources().getString(R.string.load_db_from_sd_failed), false);
									}
								} catch (Exception e) {
									show_toast(getResources().getString(R.string.load_db_from_sd_failed), false);
								}
							}
						})
				.setNegativeButton(this.getResources().getString(R.string.no), null)
				.show();
	}

}
