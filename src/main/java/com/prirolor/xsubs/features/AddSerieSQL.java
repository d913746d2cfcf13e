/*
 * Manages the user's saved list of series. Titles are loaded from the myseries SQLite table into a
 * list sorted without regard to case and shown in a swipeable ListView. Each add, pick, rename,
 * import or delete writes the table, then changes that same in-memory list in place, notifies its
 * adapter and rebuilds the letter index bar. Long-press, swipe and options menus offer renaming,
 * suggestions from built-in tables, a trailer search, opening syncs, deleting, copying the
 * database file to and from external storage, an XML export, an import of an older binary list and
 * a check against the built-in catalog. Tapping a row runs an AsyncTask that fetches the remote
 * series catalog and opens the seasons screen for the matching entry.
 */
package com.prirolor.xsubs.features;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.browse.BrowserSeasons;
import com.prirolor.xsubs.databases.ArrayRecommendSeries;
import com.prirolor.xsubs.databases.ArraySeries;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.SQLiteAdapter;
import com.prirolor.xsubs.main.NavigationDrawer;
import com.prirolor.xsubs.swipe.SwipeMenu;
import com.prirolor.xsubs.swipe.SwipeMenuCreator;
import com.prirolor.xsubs.swipe.SwipeMenuItem;
import com.prirolor.xsubs.swipe.SwipeMenuListView;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The activity is its own listener for three things: text changes in the entry box, taps on rows
 * of the main list, and taps on the letter labels of the index bar, which go to onClick.
 */
public class AddSerieSQL extends NavigationDrawer implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {

    // SQLite database
    private SQLiteAdapter sq_lite_adapter;

    // Initialize array list
    private ArrayList<String> array_list_series = new ArrayList<>();
    // Initialize array string adapter
    private ArrayAdapter<String> array_adapter_string;

    /**
     * Shows array_list_series through array_adapter_string. After populate_series assigns that
     * list, other code only changes it in place, so the adapter keeps reading the same object.
     */
    private SwipeMenuListView lv_series;
    /**
     * Static because the static check_duplicate reads the entry text straight from this view.
     */
    private static AutoCompleteTextView auto_complete_tv_serie;

    // Menu on item long click
    private final int CONTEXT_MENU_EDIT = 1;
    /**
     * Item ids are added in onCreateContextMenu and matched in onContextItemSelected. No item uses
     * id 2, and each item's order argument equals its id.
     */
    private final int CONTEXT_MENU_SUGGEST = 3;
	private final int CONTEXT_MENU_SEARCH_YOUTUBE = 4;

    //  Pick series
    private final ArrayList<String> array_list_pick_series = new ArrayList<>();
    /**
     * These views live inside the pick dialog. They are kept as fields so its item click listener
     * can refresh the list and the counter after each pick.
     */
    private ListView lv_pick_series;
    private TextView tv_number_of_series;
	/**
	 * Count of saved series shown in the pick dialog. It is set from the list size when the dialog
	 * opens and raised by one for each pick made there.
	 */
	private Integer how_many_series;

    // Index
    private Map<String, Integer> map_index;

    // Auto complete table
    private String[] table_series_watcher;

    // Suggest dialog
    private AppCompatDialog app_compat_dialog;

    // My series
    // TABLES
    private static final String TABLE_MY_SERIES = "myseries";
    /**
     * A row in this table belongs to a series through its sindex column, which holds the id of
     * that series' row in myseries. Deleting and exporting both look the rows up that way.
     */
    private static final String TABLE_MY_SYNCS = "mysyncs";
    // COLUMNS
    private static final String COLUMN_SERIE = "serie";
    private static final String COLUMN_SYNCS = "syncs";
    private static final String COLUMN_INDEX = "sindex";
    // Query
    private String query = "";

    // Runtime Permission
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVE_TO_SD = 1;
    /**
     * Request codes let onRequestPermissionsResult resume the action that asked for the
     * permission: 1 resumes saving, 2 loading and 3 the export.
     */
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_LOAD_FROM_SD = 2;
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_EXPORT = 3;

    // DB
	private final String backup_db_path = "xsubs.db";

    // Xsubs
    private String url;
    /**
     * The saved title rewritten into the form compared with each catalog entry, e.g. 'Wire (The)'.
     * It is set on the UI thread before the task starts and read by doInBackground.
     */
    private String search_position;
    /**
     * These three lists are filled by doInBackground: catalog titles and their srsid attributes by
     * matching position, plus status strings for onPostExecute. search_serie_on_xsubs clears all
     * three before each run.
     */
    private final ArrayList<String> array_list_serie = new ArrayList<>();
    private final ArrayList<String> array_list_srsid = new ArrayList<>();
    private final ArrayList<String> array_list_result = new ArrayList<>();
    /**
     * Holds the latest search task so the Cancel button of the progress dialog can cancel it.
     */
    private Xsubs_Search xsubs_search;
    /**
     * Message the progress dialog shows in onPreExecute; it is set just before each task starts.
     */
    private String asynctask_progress_msg = "";

    /**
     * populate_series must run before setAdapterToListview because it replaces the list object the
     * adapter is built on. The index bar is built only after that list is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // navigation drawer menu
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_add_serie_sql, null, false);
        // Inserted at index 0, ahead of any views the drawer layout already holds.
        drawer_layout.addView(contentView, 0);

        // Disable auto keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Serie listview
        lv_series = (SwipeMenuListView) findViewById(R.id.lv_series);
        // Serie autocomplete
        auto_complete_tv_serie = (AutoCompleteTextView) findViewById(R.id.auto_complete_tv_serie);

        // Set onItemClickListener to listview items
        lv_series.setOnItemClickListener(this);

        // Populate series
        populate_series();
        // Set adapter to listview
        setAdapterToListview();
        // Register context menu to listview
        registerForContextMenu(lv_series);
        // Swipe menu
        swipe_menu();

        // TextWatcher
        auto_complete_tv_serie.addTextChangedListener(this);

        // Index
        get_index_list(array_list_series);
        display_index();

        // Add series autocomplete
        ArraySeries array_series = new ArraySeries();
        // Catalog of known titles. It feeds the dropdown suggestions, the pick dialog and the
        // mistakes check.
        table_series_watcher = array_series.get_table_add_series();
        // compatibility
        if (Build.VERSION.SDK_INT < 11) {
            // Before API 11 the dialog item layout is used for dropdown rows; newer versions use
            // the one-line dropdown layout.
            auto_complete_tv_serie.setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item, table_series_watcher));
        } else {
            auto_complete_tv_serie.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, table_series_watcher));
        }
        // On key listener
        auto_complete_tv_serie.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN counts, so one Enter press adds the title once instead of on
                // both the down and the up event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch(keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            add_the_serie();
                    }
                }
                // Returning false lets the view still handle the key after add_the_serie has run.
                return false;
            }
        });
    }

    // Set adapter to listview
    private void setAdapterToListview() {
        // The adapter keeps the list reference, so changes made to the list in place appear once
        // notifyDataSetChanged is called.
        array_adapter_string = new ArrayAdapter<>(this, R.layout.adapter_add_serie, array_list_series);
        lv_series.setAdapter(array_adapter_string);
    }

	private void populate_series()
	{
		sq_lite_adapter = new SQLiteAdapter(this);
		sq_lite_adapter.openToRead();
		// Reads the serie column of every row. The result replaces array_list_series, so calling
		// this after the adapter exists would leave the adapter showing the old list.
		query = "SELECT * FROM " + TABLE_MY_SERIES;
        array_list_series = sq_lite_adapter.search_one_row_return_results(query, COLUMN_SERIE, false);
		sq_lite_adapter.close();
		// Sorted without regard to case, e.g. 'arrow', 'Bones', 'castle'. Every later insert or
		// rename sorts the same way, so index positions match the rows on screen.
		Collections.sort(array_list_series, String.CASE_INSENSITIVE_ORDER);
	}

    // OnItemClickListener items
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The search is confirmed first because it needs a network request and can open another
        // screen.
        new AlertDialog.Builder(AddSerieSQL.this, R.style.XsubsAlertDialogTheme)
                .setMessage(getResources().getString(R.string.confirm_search_on_xsubs))
                .setPositiveButton(getResources().getString(R.string.dialog_go), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        search_serie_on_xsubs(position);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                .show();
    }

    // Create listview context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getBaseContext().getResources().getString(R.string.options));
        // The order values 1, 3 and 4 keep the items in the same order as their ids.
        menu.add(Menu.NONE, CONTEXT_MENU_EDIT, 1, getBaseContext().getResources().getString(R.string.edit_serie));
        menu.add(Menu.NONE, CONTEXT_MENU_SUGGEST, 3, getBaseContext().getResources().getString(R.string.suggest));
        menu.add(Menu.NONE, CONTEXT_MENU_SEARCH_YOUTUBE, 4, getBaseContext().getResources().getString(R.string.youtube_search));
    }

    // Context menu choices
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.position is the tapped row index. It indexes array_list_series directly because the
        // adapter shows that list in the same order.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            // Edit serie
            case CONTEXT_MENU_EDIT:
                edit_serie_name(info.position);
                return true;
            // Suggest
            case CONTEXT_MENU_SUGGEST:
                // Custom dialog
                app_compat_dialog = new AppCompatDialog(AddSerieSQL.this);
                // No title bar; the inflated layout supplies both buttons.
                app_compat_dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // set dialog content
                View view = inflater.inflate(R.layout.dialog_recommended_series, null, false);
                app_compat_dialog.setContentView(view);
                app_compat_dialog.setCancelable(true);

                // Buttons
                Button btn_by_kind = (Button) app_compat_dialog.findViewById(R.id.btn_by_kind);
                Button btn_by_actor = (Button) app_compat_dialog.findViewById(R.id.btn_by_actor);

                // by actor
                btn_by_actor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice dialog closes before the lookup, so the result dialog or
                        // toast appears on its own.
                        app_compat_dialog.dismiss();
                        String found_suggest = "";
                        ArrayRecommendSeries array_recommend_series = new ArrayRecommendSeries();
                        // 2-dim array
                        String[][] table_by_actor = array_recommend_series.get_by_actor();

                        // Actor table rows are pairs. A pair matches when the chosen title is on
                        // either side, and the other side is collected. For example, rows {A,B}
                        // and {C,A} with title A give '\nB\nC'.
                        for (int i = 0; i < table_by_actor.length; i++) {
                            if (table_by_actor[i][0].equalsIgnoreCase(array_list_series.get(info.position))) {
                                found_suggest += "\n" + table_by_actor[i][1];
                            }
                        }
                        for (int i = 0; i < table_by_actor.length; i++) {
                            if (table_by_actor[i][1].equalsIgnoreCase(array_list_series.get(info.position))) {
                                found_suggest += "\n" + table_by_actor[i][0];
                            }
                        }
                        // An empty string means no pair matched in either column.
                        if (found_suggest.equals("")) {
                            show_toast(getResources().getString(R.string.same_actor_not_found), true);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddSerieSQL.this, R.style.XsubsAlertDialogTheme);
                            builder.setMessage(found_suggest);
                            builder.setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok), null);
                            // show() returns the dialog, so its built-in message view can be
                            // centered after display.
                            TextView tv_show_found_suggest = (TextView) builder.show().findViewById(android.R.id.message);
                            tv_show_found_suggest.setGravity(Gravity.CENTER);
                        }
                    }
                });

                // by kind
                btn_by_kind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        app_compat_dialog.dismiss();
                        String found_suggest = "";
                        ArrayRecommendSeries array_recommend_series = new ArrayRecommendSeries();
                        // 2-dim array
                        String[][] table_by_kind = array_recommend_series.get_by_kind();
                        String serie_group_id = "";

                        // If the title appears more than once in the kind table, the last matching
                        // row wins. Its second column is taken as the group key.
                        for (int i = 0; i < table_by_kind.length; i++) {
                            if (table_by_kind[i][0].equalsIgnoreCase(array_list_series.get(info.position))) {
                                serie_group_id = table_by_kind[i][1];
                            }
                        }
                        // Every title in that group is listed, the chosen one included. For
                        // example, rows {X,g}, {Y,g} and {Z,h} with title X give '\nX\nY'. With no
                        // group found, the list stays empty and the toast shows instead.
                        if (!serie_group_id.equals("")) {
                            for (int i = 0; i < table_by_kind.length; i++) {
                                if (table_by_kind[i][1].equalsIgnoreCase(serie_group_id)) {
                                    found_suggest += "\n" + table_by_kind[i][0];
                                }
                            }
                        }
                        if (found_suggest.equals("")) {
                            show_toast(getResources().getString(R.string.suggest_not_found), true);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddSerieSQL.this, R.style.XsubsAlertDialogTheme);
                            builder.setTitle(getBaseContext().getResources().getString(R.string.suggest_by_kind));
                            builder.setMessage(found_suggest);
                            builder.setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok), null);
                            TextView tv_show_found_suggest = (TextView) builder.show().findViewById(android.R.id.message);
                            tv_show_found_suggest.setGravity(Gravity.CENTER);
                        }
                    }
                });

                app_compat_dialog.show();
                return true;
			case CONTEXT_MENU_SEARCH_YOUTUBE:
				String youtube_url = "http://www.youtube.com/results?search_query=" + array_list_series.get(info.position) + " trailer";
				Uri uri = Uri.parse(youtube_url);
				try {
					// Tries the search action of the YouTube app package first. If starting it
					// throws, e.g. when that package is absent, the catch opens the web results
					// URL built above.
					Intent intent = new Intent("android.intent.action.SEARCH");
					intent.setPackage("com.google.android.youtube");
					intent.putExtra("query", array_list_series.get(info.position) + " trailer");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					show_toast(getResources().getString(R.string.searching) + " " + array_list_series.get(info.position) + " " + getResources().getString(R.string.pleasewait_youtube), true);
				} catch (Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					show_toast(getResources().getString(R.string.searching) + " " + array_list_series.get(info.position) + " " + getResources().getString(R.string.pleasewait_youtube), true);
				}
				return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_serie_sql, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Opens a dialog listing catalog titles that are not saved yet.
            case R.id.action_pick_series:
                // add choosen series
                pick_series();
                return true;

            case R.id.action_clear_edit_boxes:
                delete_all_series();
                return true;

            case R.id.action_save_to_sd:
                // From API 23 the permission must be granted at runtime. The request comes back
                // through onRequestPermissionsResult with code 1, which calls save_to_sd if it was
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteExternalStoragePermission = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVE_TO_SD);
                    } else {
                        // permission granted
                        save_to_sd();
                    }
                } else {
                    save_to_sd();
                }
                return true;

            case R.id.action_load_from_sd:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Loading checks the same write permission as saving. Its request code 2
                    // routes a grant back to load_from_sd.
                    int hasReadExternalStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_LOAD_FROM_SD);
                    } else {
                        // permission granted
                        load_from_sd();
                    }
                } else {
                    load_from_sd();
                }
                return true;

            case R.id.action_export_to_windows_xsubs_alert:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteExternalStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_EXPORT);
                    } else {
                        // permission granted
                        export_to_windows_xsubs_alert();
                    }
                } else {
                    export_to_windows_xsubs_alert();
                }
                return true;

            case R.id.action_import_from_old_version:
                new AlertDialog.Builder(AddSerieSQL.this, R.style.XsubsAlertDialogTheme)
					.setMessage(getResources().getString(R.string.confirm_import_from_old_version))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.dialog_load), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// check if file exists
							File file = getBaseContext().getFileStreamPath("series.txt");
                            ArrayList<String> array_list_old_import_series = new ArrayList<>();

                            if (file.exists()) {
    							try {
									FileInputStream input = openFileInput("series.txt");
    								DataInputStream data_input_stream = new DataInputStream(input);
    								// Expected format: an int count followed by that many modified
    								// UTF-8 strings, e.g. count 2, then 'Lost' and 'Heroes'.
    								int sz = data_input_stream.readInt();
									Boolean is_dublicate;

    								for (int i = 0; i < sz; i++) {
    									String line = data_input_stream.readUTF();
    									// A line is skipped only when it exactly equals a title
    									// already saved. Lines repeated inside the file are
    									// compared only with the saved list, not with each other.
    									is_dublicate = check_duplicate_on_pick_serie(array_list_series, line);
                                        if (!is_dublicate) {
                                            array_list_old_import_series.add(line);
                                        }
                                    }
                                    data_input_stream.close();
    							} catch (IOException e) {
    								show_toast(getResources().getString(R.string.error_on_reading_file_exeption), true);
    							}
							} else {
								show_toast(getResources().getString(R.string.no_old_file_found), true);
							}
							// This runs even when the file is missing or reading failed; the loop
							// then inserts only what was read before that point.
							sq_lite_adapter = new SQLiteAdapter(AddSerieSQL.this);
							sq_lite_adapter.openToRead();
							for (int i = 0 ; i < array_list_old_import_series.size() ; i++) {
								// Single quotes are doubled so the title fits inside the SQL
								// string literal.
								String q_old_serie = quotes_check(array_list_old_import_series.get(i));

								query = "INSERT INTO " + TABLE_MY_SERIES + "(serie) VALUES ('" + q_old_serie + "')";
								sq_lite_adapter.execute_query(query);
								// Titles are added unsorted; the whole list is sorted once after
								// the loop.
								array_list_series.add(array_list_old_import_series.get(i));
							}
							sq_lite_adapter.close();
							Collections.sort(array_list_series, String.CASE_INSENSITIVE_ORDER);

			                // Set adapter
			                array_adapter_string.notifyDataSetChanged();

							// Index
							get_index_list(array_list_series);
							display_index();

							// The toast reports how many titles were imported, or that none were
							// new.
							if (array_list_old_import_series.size() > 0) {
                                show_toast(getResources().getString(R.string.success_import1) + " " + array_list_old_import_series.size() + " " + getResources().getString(R.string.success_import2), true);
                            } else {
                                show_toast(getResources().getString(R.string.no_new_import), true);
                            }
						}
					})
					.setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
					.show();
    			return true;

            case R.id.action_check_for_mistakes:
	            // Each saved title not found in the catalog is reported as a possible typo.
	            if (array_list_series.size() > 0) {
	            	ArrayList<String> mistakes_found = new ArrayList<>();
	            	Boolean is_dublicate;

					for (int i = 0; i < array_list_series.size(); i++) {
						// A saved title counts as a mistake when no catalog entry equals it
						// exactly, case included. For example, 'lost' is reported if the catalog
						// only holds 'Lost'.
						is_dublicate = check_duplicate_on_check_mistakes(array_list_series.get(i), table_series_watcher);
						if (!is_dublicate) {
							mistakes_found.add(array_list_series.get(i));
							}
					}
					if (mistakes_found.size() > 0) {
						String message_series_typos = "";
						for (int i = 0; i < mistakes_found.size(); i++) {
							// Blank lines separate the reported titles in the message.
							message_series_typos += mistakes_found.get(i) + "\n\n";
						}
		    			new AlertDialog.Builder(AddSerieSQL.this, R.style.XsubsAlertDialogTheme)
		    				.setMessage(getResources().getString(R.string.found_mistakes) + "\n\n" + message_series_typos)
							.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
							.show();
					} else {
						show_toast(getResources().getString(R.string.no_mistakes_found), true);
					}
    			} else {
	            	show_toast(getResources().getString(R.string.no_series_exist), true);
				}
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Text Watcher
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clears the error set by add_the_serie for empty input as soon as the user types again.
        auto_complete_tv_serie.setError(null);
    }

    //// Index bar
    @Override
    public void onClick(View v) {
        // Each label's text is a key of map_index. setSelection scrolls to the first row that
        // starts with that character.
        TextView selectedIndex = (TextView) v;
        lv_series.setSelection(map_index.get(selectedIndex.getText()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // case Save to SD
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVE_TO_SD: {
                // An empty grantResults array, which an interrupted request can return, is treated
                // the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    save_to_sd();
                } else {
                    alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
                }
                break;
            }
            // case Load from SD
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_LOAD_FROM_SD: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    load_from_sd();
                } else {
                    alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
                }
                break;
            }
            // case Export XSubs alert
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_EXPORT: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    export_to_windows_xsubs_alert();
                } else {
                    alert_dialog(getResources().getString(R.string.permission_write_external_storage_needed));
                }
                break;
            }
        }
    }

    //// Alert dialog
    private void alert_dialog(String message) {
        // Uses the default dialog theme, unlike the themed dialogs elsewhere. It cannot be
        // cancelled and closes only through OK.
        new AlertDialog.Builder(AddSerieSQL.this)
    	.setMessage(message)
    	.setCancelable(false)
    	.setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok), null)
    	.show();
    }

    // Check duplicate
    private static boolean check_duplicate(ArrayList<?> array_list_series) {
        // Compares the trimmed entry text with each saved title exactly, case included, and
        // returns on the first hit. An empty list gives false.
        boolean found = false;
        for (int i = 0; i < array_list_series.size(); i++) {
            if (auto_complete_tv_serie.getText().toString().trim().equals(array_list_series.get(i))) {
                found = true;
                return found;
            } else {
                found = false;
            }
        }
        return found;
    }

    // Add the serie
    private void add_the_serie() {
        // The text is trimmed, so ' Lost ' is stored as 'Lost' and compared that way.
        String str_serie = auto_complete_tv_serie.getText().toString().trim();

        if (str_serie.equals("")) {
            auto_complete_tv_serie.setError(getResources().getString(R.string.empty_text));
        } else {
            // Check for duplicate
            Boolean is_dublicate = check_duplicate(array_list_series);
            // A duplicate clears the box and shows a toast without writing anything.
            if (is_dublicate) {
                auto_complete_tv_serie.setText("");
                show_toast(getResources().getString(R.string.duplicate), true);
            } else {
				// Quotes check
                String str_quote_serie = quotes_check(str_serie);
                // Only the escaped copy goes into the SQL. The list keeps the raw title, so the
                // display and later comparisons use the original text.
                query = "INSERT INTO " + TABLE_MY_SERIES + "(" + COLUMN_SERIE + ") VALUES ('" + str_quote_serie + "')";
				sq_lite_adapter = new SQLiteAdapter(AddSerieSQL.this);
				sq_lite_adapter.openToRead();
				sq_lite_adapter.execute_query(query);
				sq_lite_adapter.close();
				// Add to list
                array_list_series.add(str_serie);
                // Sort ascending
                Collections.sort(array_list_series, String.CASE_INSENSITIVE_ORDER);
                // The list was just re-sorted, so the new title can sit anywhere; the adapter and
                // the index are refreshed after the sort for that reason.
                array_adapter_string.notifyDataSetChanged();
                show_toast(getResources().getString(R.string.success_add), true);
                auto_complete_tv_serie.setText("");

                // Index
                get_index_list(array_list_series);
                display_index();
            }
        }
    }

    // Check for quotes
    private String quotes_check(String check_this) {
        // Doubles each single quote for a SQLite string literal, e.g. Grey's becomes Grey''s.
        return check_this.replace("'", "''");
    }

    // Check duplicates on pick series
    private boolean check_duplicate_on_pick_serie(ArrayList<?> array_list_series, String name_serie) {
        // Exact, case-sensitive equals that returns true on the first match; an empty list gives
        // false.
        boolean found = false;
        for(int i = 0; i < array_list_series.size(); i++) {
            if (array_list_series.get(i).equals(name_serie)) {
                found = true;
                return found;
            } else {
                found = false;
            }
        }
        return found;
    }

    // Check duplicates on check for mistakes
    private boolean check_duplicate_on_check_mistakes(String saved_serie, String[] table_series_watcher) {
		// Same exact, case-sensitive test as above, but against the catalog array; an empty array
		// gives false.
		boolean found = false;
		for(int i = 0; i < table_series_watcher.length; i++) {
			if (saved_serie.equals(table_series_watcher[i])) {
				found = true;
				return found;
			} else {
				found = false;
			}
		}
		return found;
	}

    // Pick choosen series
	private void pick_series() {
		// Rebuilt each time the dialog opens: catalog titles not already saved, sorted the same
		// way as the main list.
		array_list_pick_series.clear();
		Boolean is_dublicate;

		for (int i = 0; i < table_series_watcher.length; i++) {
			is_dublicate = check_duplicate_on_pick_serie(array_list_series, table_series_watcher[i]);
			if (!is_dublicate) {
				array_list_pick_series.add(table_series_watcher[i]);
			}
		}
		Collections.sort(array_list_pick_series, String.CASE_INSENSITIVE_ORDER);
		// Custom dialog
		AppCompatDialog app_compat_dialog_pick_series = new AppCompatDialog(AddSerieSQL.this);
		app_compat_dialog_pick_series.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		// The counter starts at the current number of saved series.
		how_many_series = array_list_series.size();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// set dialog content
		View view = inflater.inflate(R.layout.list_view_pick_serie_and_add, null, false);
		app_compat_dialog_pick_series.setContentView(view);
		app_compat_dialog_pick_series.setCancelable(true);

		lv_pick_series = (ListView) app_compat_dialog_pick_series.findViewById(R.id.lv_pick_series);
		tv_number_of_series = (TextView) app_compat_dialog_pick_series.findViewById(R.id.tv_number_of_series);
		tv_number_of_series.setText(getResources().getString(R.string.option_choose_series) + " " + how_many_series);
		lv_pick_series.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// quotes_check
				String picked_serie_quotes = quotes_check(array_list_pick_series.get(pos));
				// add the serie
				query = "INSERT INTO " + TABLE_MY_SERIES + "(" + COLUMN_SERIE + ") VALUES ('" + picked_serie_quotes + "')";
				// Each pick is inserted at once, without a confirmation step.
				sq_lite_adapter = new SQLiteAdapter(AddSerieSQL.this);
				sq_lite_adapter.openToRead();
				sq_lite_adapter.execute_query(query);
				sq_lite_adapter.close();
				// add it also to the array list
				array_list_series.add(array_list_pick_series.get(pos));
				// remove the item once it has been added
				array_list_pick_series.remove(pos);
				// refresh listview
				((ArrayAdapter<?>) lv_pick_series.getAdapter()).notifyDataSetChanged();
				// Because the picked entry is removed by position, the dialog list and its adapter
				// stay in step and a title cannot be picked twice in one dialog.
				lv_pick_series.invalidateViews();
				// The main list is re-sorted after the add, then its adapter and index are
				// refreshed, in that order.
				Collections.sort(array_list_series, String.CASE_INSENSITIVE_ORDER);
				// set the array adapter
				array_adapter_string.notifyDataSetChanged();

				// Index
				get_index_list(array_list_series);
				display_index();
				show_toast(getResources().getString(R.string.success_add), true);
				// Number of series
				how_many_series++;
				// The count shown is the starting size plus the picks made in this dialog.
				tv_number_of_series.setText(getResources().getString(R.string.option_choose_series) + " " + String.valueOf(how_many_series));
			}
		});

		// The adapter wraps array_list_pick_series itself, so removals made in the listener show
		// after notifyDataSetChanged.
		lv_pick_series.setAdapter(new ArrayAdapter<>(this, R.layout.adapter_pick_series, array_list_pick_series));
		app_compat_dialog_pick_series.show();
	}

    // Delete all series
    private void delete_all_series() {
        // Nothing to confirm when the list is already empty.
        if (array_list_series.size() > 0) {
            new AlertDialog.Builder(AddSerieSQL.this, R.style.XsubsAlertDialogTheme)
                .setMessage(getResources().getString(R.string.confirm_delete_all))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The in-memory list is emptied first. Both tables are wiped, so no sync
                        // rows outlive their series.
                        array_list_series.clear();
						// Delete series
                        query = "DELETE FROM " + TABLE_MY_SERIES;
						sq_lite_adapter = new SQLiteAdapter(AddSerieSQL.this);
						sq_lite_adapter.openToRead();
						sq_lite_adapter.execute_query(query);
						// Clear syncs
                        query = "DELETE FROM " + TABLE_MY_SYNCS;
						sq_lite_adapter.execute_query(query);
						sq_lite_adapter.close();
                        show_toast(getResources().getString(R.string.success_delete_all), true);

                        // Set adapter
                        array_adapter_string.notifyDataSetChanged();

                        // Index
                        get_index_list(array_list_series);
                        display_index();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                .show();
        } else {
            show_toast(getResources().getString(R.string.no_series_exist), true);
        }
    }

    // Save db to sd card
    private void save_to_sd() {
		// Saving is offered only when at least one series exists.
		if (array_list_series.size() > 0) {
			new AlertDialog.Builder(AddSerieSQL.this, R.style.XsubsAlertDialogTheme)
        		.setMessage(getResources().getString(R.string.confirm_save_db_to_sd))
        		.setCancelable(false)
        		.setPositiveButton(getResources().getString(R.string.dialog_save), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
					    try {
							// Copies the live database file byte for byte to xsubs.db at the root
							// of external storage, overwriting any earlier copy.
							File sd = Environment.getExternalStorageDirectory();

						    // If the external storage root cannot be written, the failure toast
						    // shows and no file is touched.
						    if (sd.canWrite()) {
								// The source is the app database named xsubs.db, the same name the
								// backup file gets.
								File current_db = getDatabasePath("xsubs.db");
								File backup_db = new File(sd, backup_db_path);

						        if (current_db.exists()) {
						        	try (FileChannel src = new FileInputStream(current_db).getChannel();
						        	     FileChannel dst = new FileOutputStream(backup_db).getChannel()) {
						        		// transferFrom copies src.size() bytes starting at
						        		// position 0. The try-with-resources closes both channels,
						        		// and any exception ends in the outer catch.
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
				.setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
				.show();
        } else {
        	show_toast(getResources().getString(R.string.no_series_exist), true);
        }
	}

	// Load db from sd card
	private void load_from_sd() {
        // Loading needs no existing series, since it replaces the whole database.
        new AlertDialog.Builder(AddSerieSQL.this, R.style.XsubsAlertDialogTheme)
            .setMessage(getResources().getString(R.string.confirm_load_db__from_sd))
            .setCancelable(false)
            .setPositiveButton(getResources().getString(R.string.dialog_load), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        File sd = Environment.getExternalStorageDirectory();

                        if (sd.canWrite()) {
                            // Source and target are swapped compared with save_to_sd: the backup
                            // file is read and the app database is written.
                            File currentDB = getDatabasePath("xsubs.db");
                            File backupDB = new File(sd, "xsubs.db");

                            // Only the app database is checked here. A missing backup file makes
                            // FileInputStream throw, which ends in the failure toast.
                            if (currentDB.exists()) {
                                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                                    // Overwrites the live database file in place with the backup's
                                    // bytes.
                                    dst.transferFrom(src, 0, src.size());
                                }
                                show_toast(getResources().getString(R.string.load_db_from_sd_success), true);

                                // restart activity
                                Intent intent = new Intent(AddSerieSQL.this, AddSerieSQL.class);
                                // Restarting reruns onCreate, so populate_series reads the
                                // replaced database; finish removes the stale screen.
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
            .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
            .show();
    }

    // Xsubs Alert for pc
    private void export_to_windows_xsubs_alert() {
    	// Exporting is offered only when at least one series exists.
    	if (array_list_series.size() > 0) {
	    	new AlertDialog.Builder(AddSerieSQL.this, R.style.XsubsAlertDialogTheme)
    			.setMessage(getResources().getString(R.string.confirm_export_to_xsubs_alert_windows))
    			.setCancelable(false)
		        .setPositiveButton(getResources().getString(R.string.dialog_save), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {
		        		boolean mExternalStorageAvailable = false;
						boolean mExternalStorageWriteable = false;
						// Only MEDIA_MOUNTED allows writing. A read-only mount or any other state
						// ends in the sd_state_failed toast.
						String state = Environment.getExternalStorageState();

						if (Environment.MEDIA_MOUNTED.equals(state)) {
						    // We can read and write the media
						    mExternalStorageAvailable = mExternalStorageWriteable = true;
						} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
						    // We can only read the media
						    mExternalStorageAvailable = true;
						    mExternalStorageWriteable = false;
						} else {
						    // Something else is wrong
						    mExternalStorageAvailable = mExternalStorageWriteable = false;
						}

						if (mExternalStorageAvailable && mExternalStorageWriteable) {
		        		    try {
		        		    	File path = Environment.getExternalStorageDirectory();
		        		    	File file = new File(path, "myseries.xsa");
	        		    		// Java treats the charset name 'Unicode' as UTF-16, which writes a
	        		    		// byte order mark; this matches the utf-16 declaration written on
	        		    		// the first line.
	        		    		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "Unicode"));
	        		    		out.write("<?xml version=\"1.0\" encoding=\"utf-16\"?>");
	        		    		out.newLine();
	        		    		out.write("<MySeries>");
	        		    		out.newLine();

								String serie_quotes;
								ArrayList<String> array_list_alert_syncs = new ArrayList<>();

								sq_lite_adapter = new SQLiteAdapter(AddSerieSQL.this);
								sq_lite_adapter.openToRead();

								// Each saved title becomes one Info line, in the sorted list
								// order.
								for (int i = 0 ; i < array_list_series.size() ; i++) {
                                    serie_quotes = quotes_check(array_list_series.get(i));

									// Get the serie id
									query = "SELECT " + COLUMN_SERIE + " , id " + "FROM " + TABLE_MY_SERIES + " WHERE " + COLUMN_SERIE + " like '" + serie_quotes + "'";
                                    // LIKE without wildcards matches the title with ASCII case
                                    // ignored in SQLite. The first id returned is used.
                                    ArrayList<String> array_list_get_serie_id = sq_lite_adapter.search_one_row_return_results(query, "id", false);

									// Get the serie syncs list
									query = "SELECT " + COLUMN_SYNCS + " , " + COLUMN_INDEX + " FROM " + TABLE_MY_SYNCS + " WHERE " + COLUMN_INDEX + " like '" + array_list_get_serie_id.get(0) + "'";
                                    // Collects the syncs values of every row whose sindex holds
                                    // that series id.
                                    ArrayList<String> array_list_get_syncs = sq_lite_adapter.search_one_row_return_results(query, COLUMN_SYNCS, false);
		        		    		String serie_syncs = "";
		        		    		// Values are joined with ';' and no trailing separator, e.g.
		        		    		// a, b, c gives 'a;b;c'. A series without syncs gets an empty
		        		    		// Type.
		        		    		for (int w = 0 ; w < array_list_get_syncs.size() ; w++) {
                                        if (w + 1 == array_list_get_syncs.size()) {
                                            serie_syncs = serie_syncs + array_list_get_syncs.get(w);
                                        } else {
                                        	serie_syncs = serie_syncs + array_list_get_syncs.get(w) + ";";
    									}
		        		    		}
                                    // Each entry is one self-closing Info element, e.g. <Info
                                    // SeriesName="Lost" Type="a;b" />, its values escaped for XML.
                                    array_list_alert_syncs.add("<Info SeriesName=" + "\"" + TextUtils.htmlEncode(array_list_series.get(i)) + "\"" + " Type=" + "\"" + TextUtils.htmlEncode(serie_syncs) + "\"" + " />");
		        		    	}
								// One database connection serves the whole loop and is closed
								// after the last series.
								sq_lite_adapter.close();

                                String line;
                                for (String array_list_alert_sync : array_list_alert_syncs) {
                                    line = array_list_alert_sync;
                                    // Remove bracketed parts such as " [2014]"
                                    line = line.replaceAll(" \\[.*?\\]", "").trim();

                                    // The pattern runs on the whole escaped line, so a bracketed
                                    // part inside the Type value is removed too; trim then drops
                                    // leading and trailing spaces.
                                    out.write(line);
                                    out.newLine();
                                }

		        		    	out.write("</MySeries>");
		        		    	out.newLine();
		        		    	out.flush();
		        		    	out.close();
		        		    	show_toast(getResources().getString(R.string.export_to_sd_success), true);
		        		    } catch (Exception e) {
		        		    	show_toast(getResources().getString(R.string.error_on_writing_file_sd), true);
		        		    }
		        		} else {
		        		   show_toast(getResources().getString(R.string.sd_state_failed), false);
		        		}
		        	}
		        })
				.setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
				.show();
		} else {
			show_toast(getResources().getString(R.string.no_series_exist), true);
		}
	}

	/**
	 * Adds two buttons to each row's swipe menu and routes their clicks by position.
	 */
	private void swipe_menu() {
		// Swipe
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			// Items are added in this order, so the syncs button is index 0 and delete is index 1
			// in onMenuItemClick.
			@Override
			public void create(SwipeMenu menu) {
				// create "syncs" item
				SwipeMenuItem syncs_item = new SwipeMenuItem(AddSerieSQL.this);
				// set item background
				syncs_item.setBackground(R.drawable.btn_swipe_green);
				// set item width
				syncs_item.setWidth(48);
				// set a icon
				syncs_item.setIcon(R.drawable.ic_menu_preferences);
				// add to menu
				menu.addMenuItem(syncs_item);

				// create "delete" item
				SwipeMenuItem delete_item = new SwipeMenuItem(AddSerieSQL.this);
				// set item background
				delete_item.setBackground(R.drawable.btn_swipe_red);
				// set item width
				delete_item.setWidth(48);
				// set a icon
				delete_item.setIcon(R.drawable.ic_menu_clear_playlist);
				// add to menu
				menu.addMenuItem(delete_item);
			}
		};
		// set creator
		lv_series.setMenuCreator(creator);

		lv_series.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
					// Index 0 is the syncs button, index 1 the delete button, following the order
					// they were added.
					case 0:
						// Open syncs
						open_syncs(position);
						break;
					case 1:
						// delete
						delete_the_serie(position);
						break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}

	/**
	 * Finds the row id of the swiped series and opens the syncs screen with that id and the
	 * displayed name.
	 */
	private void open_syncs(int position) {
        String serie = quotes_check(array_list_series.get(position));
		sq_lite_adapter = new SQLiteAdapter(AddSerieSQL.this);
		sq_lite_adapter.openToRead();
		// Get serie id
        query = "SELECT " + COLUMN_SERIE + " , id " + "FROM " + TABLE_MY_SERIES + " WHERE " + COLUMN_SERIE + " like '" + serie + "'";
        // LIKE without wildcards matches the title with ASCII case ignored; the first id found is
        // passed on.
        ArrayList<String> array_list_get_serie_id = sq_lite_adapter.search_one_row_return_results(query, "id", false);

		// If no row matches, nothing opens; the adapter is closed either way.
		if (array_list_get_serie_id.size() > 0) {
			Intent intent = new Intent(this, Syncs.class);
			intent.putExtra("SerieID", array_list_get_serie_id.get(0));
			intent.putExtra("SerieName", array_list_series.get(position));
			startActivity(intent);
		}
		sq_lite_adapter.close();
	}

	// Delete choosen serie
	private void delete_the_serie(final int position) {
		// Asks for confirmation, naming the series, before deleting it and its syncs.
		new AlertDialog.Builder(AddSerieSQL.this, R.style.XsubsAlertDialogTheme)
		.setMessage(getResources().getString(R.string.confirm_delete) + " " + array_list_series.get(position) + getResources().getString(R.string.questionmark))
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                // Quotes check
                String serie = quotes_check(array_list_series.get(position));
                ArrayList<String> array_list_get_serie_id;
				sq_lite_adapter = new SQLiteAdapter(AddSerieSQL.this);
                sq_lite_adapter.openToRead();

				// Get id
                query = "SELECT " + COLUMN_SERIE + " , id " + "FROM " + TABLE_MY_SERIES + " WHERE " + COLUMN_SERIE + " = '" + serie + "'";
				// The id is read before the delete because the row, and its id, are gone
				// afterwards; the id is needed to remove the series' syncs.
				array_list_get_serie_id = sq_lite_adapter.search_one_row_return_results(query, "id", false);
				// delete serie
                query = "DELETE FROM " + TABLE_MY_SERIES + " WHERE " + COLUMN_SERIE + " = '" + serie + "'";
				// The series row is matched by its exact escaped title.
				sq_lite_adapter.execute_query(query);
				// Delete syncs if there are any
				if (array_list_get_serie_id.size() > 0) {
                    // Sync rows are tied to the series through sindex holding its id.
                    query = "DELETE FROM " + TABLE_MY_SYNCS + " WHERE " + COLUMN_INDEX + " like '" + array_list_get_serie_id.get(0) + "'";
					sq_lite_adapter.execute_query(query);
				}
				sq_lite_adapter.close();
				// The toast reads the name before remove shifts the list.
				show_toast(getResources().getString(R.string.success_delete1) + " " + array_list_series.get(position) + " " + getResources().getString(R.string.success_delete2), true);
				// Removing keeps the sorted order, so no re-sort is needed, but later positions
				// shift and the index is rebuilt.
				array_list_series.remove(position);
				array_adapter_string.notifyDataSetChanged();
                // Index
                get_index_list(array_list_series);
                display_index();
            }
		})
		.setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
		.show();
	}

	// Search on xsubs
	private void search_serie_on_xsubs(final int position) {
        // Without a connection only a toast shows and no task starts.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean is_internet_present = cd.is_connecting_to_internet();
        // check for Internet connection
        if (is_internet_present) {
            // Clearing here keeps entries from an earlier search out of this run.
            array_list_serie.clear();
            array_list_srsid.clear();
            array_list_result.clear();

            // Serie search
            // (The)
            if (array_list_series.get(position).startsWith("The ") && !("The Office [2001]").equals(array_list_series.get(position)) && !("The Office [2005]").equals(array_list_series.get(position)) && !("The Cape [2011]").equals(array_list_series.get(position)) && !("The Americans [2013]").equals(array_list_series.get(position)) && !("The Flash [2014]").equals(array_list_series.get(position)) && !("The Slap [2015]").equals(array_list_series.get(position)) && !("The Secret [2016]").equals(array_list_series.get(position))) {
                // A leading 'The ' moves to the end, e.g. 'The Wire' becomes 'Wire (The)'. The
                // excluded titles carry a year and get the article before the bracket instead,
                // e.g. 'The Flash [2014]' becomes 'Flash (The) [2014]'.
                search_position = array_list_series.get(position).substring(4) + " (The)";
            } else if (array_list_series.get(position).equalsIgnoreCase("The Office [2001]")) {
                // The Office [2001]
                search_position = "Office (The) [2001]";
            } else if (array_list_series.get(position).equalsIgnoreCase("The Office [2005]")) {
                // The Office [2005]
                search_position = "Office (The) [2005]";
            }
			// El Barco
			else if (array_list_series.get(position).equalsIgnoreCase("El Barco")) {
				// The article El moves to the end the same way, for these two titles only.
				search_position = "Barco (El)";
			}
            // El Internado
            else if (array_list_series.get(position).equalsIgnoreCase("El Internado")) {
				search_position = "Internado (El)";
			}
            // The Cape
            else if (array_list_series.get(position).equalsIgnoreCase("The Cape [2011]")) {
                search_position = "Cape (The) [2011]";
            }
            // The Americans
            else if (array_list_series.get(position).equalsIgnoreCase("The Americans [2013]")) {
                search_position = "Americans (The) [2013]";
            }
            // The Flash
            else if (array_list_series.get(position).equalsIgnoreCase("The Flash [2014]")) {
                search_position = "Flash (The) [2014]";
            }
            // The Slap (2015)
            else if (array_list_series.get(position).equalsIgnoreCase("The Slap [2015]")) {
                search_position = "Slap (The) [2015]";
            }
            // The Secret [2016]
            else if (array_list_series.get(position).equalsIgnoreCase("The Secret [2016]")) {
                search_position = "Secret (The) [2016]";
            } else {
                // Any other title is searched as saved.
                search_position = array_list_series.get(position);
            }

			// Define url
			url = xsubs_url + "series/all.xml";

			// Run async task
	        asynctask_progress_msg = getResources().getString(R.string.pleasewait);
			// A new instance is made for each search because an AsyncTask can be executed only
			// once.
			xsubs_search = null;
			xsubs_search = new Xsubs_Search();
	        // execute() gets no parameters; the task reads url and search_position from the
	        // fields.
	        xsubs_search.execute();

        } else {
            // Internet connection is not present
            // Send msg to user
            show_toast(getResources().getString(R.string.no_internet), true);
        }
	}

	// Change name serie_sql
	private void edit_serie_name(final int position) {
		// Renames the series at the given row in both the table and the list.
		View view = LayoutInflater.from(AddSerieSQL.this).inflate(R.layout.dialog_edit_name, null);

		AlertDialog.Builder alert_dialog = new AlertDialog.Builder(AddSerieSQL.this, R.style.XsubsAlertDialogTheme);
		alert_dialog.setView(view);

		final EditText et_input_name = (EditText) view.findViewById(R.id.et_input_name);
		// The box is prefilled with the current title so the user can edit it.
		et_input_name.setText(array_list_series.get(position));

		alert_dialog.setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// A blank name leaves both the table and the list unchanged.
				if (et_input_name.getText().toString().trim().equals("")) {
					show_toast(getResources().getString(R.string.no_serie_name_no_change), true);
				} else {
                    // Both names are escaped. The UPDATE finds the row by its exact old title.
                    String new_serie_name = quotes_check(et_input_name.getText().toString().trim());
                    String old_serie_name = quotes_check(array_list_series.get(position));
                    // Edit serie
                    sq_lite_adapter = new SQLiteAdapter(AddSerieSQL.this);
                    sq_lite_adapter.openToRead();
                    query = "UPDATE " + TABLE_MY_SERIES + " SET " + COLUMN_SERIE + "='" + new_serie_name + "' WHERE " + COLUMN_SERIE + "='" + old_serie_name + "'";
					sq_lite_adapter.execute_query(query);
					sq_lite_adapter.close();

					// The list stores the trimmed, unescaped name and is then re-sorted, so the
					// edited row may move to another position.
					array_list_series.set(position, et_input_name.getText().toString().trim());
					Collections.sort(array_list_series, String.CASE_INSENSITIVE_ORDER);
					array_adapter_string.notifyDataSetChanged();
					show_toast(getResources().getString(R.string.edit_success), true);

                    // Index
                    get_index_list(array_list_series);
                    display_index();
                }
            }
        });

        alert_dialog.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
        alert_dialog.show();
    }

    // Index array list
    private void get_index_list(ArrayList<String> array_list) {
        // Builds a map from first character to the first row index that starts with it.
        if (map_index != null) {
            map_index.clear();
        }
        // LinkedHashMap keeps keys in insertion order, which follows the sorted list, so the index
        // bar reads in list order.
        map_index =  new LinkedHashMap<>();

        for (int i=0; i<array_list.size(); i++) {
            String s_title = array_list.get(i);
            // The first character is kept as typed, so keys are case-sensitive: 'bones' and
            // 'Blacklist' give separate 'b' and 'B' labels, even though the sort places them
            // together.
            String ch = s_title.substring(0, 1);
            // Keep only the first position of each letter
            if (map_index.get(ch) == null) {
                // For 'Arrow', 'Bones', 'Breaking Bad' this yields A→0 and B→1.
                map_index.put(ch, i);
            }
        }
    }

    // Display the index
	private void display_index() {
		// Old labels are removed first, so repeated calls do not stack duplicates.
		LinearLayout linear_layout = (LinearLayout) findViewById(R.id.side_index);
		linear_layout.removeAllViews();
		TextView text_view;
		List<String> index_list = new ArrayList<String>(map_index.keySet());

		for (String index : index_list) {
			// Each label gets this activity as its click listener, which onClick above handles.
			text_view = (TextView) getLayoutInflater().inflate(R.layout.side_index_item, null);
			text_view.setText(index);
			text_view.setOnClickListener(this);
			linear_layout.addView(text_view);
		}
	}

	// Xsubs search
	class Xsubs_Search extends AsyncTask<String, Void, ArrayList<String>> {

		// show progress
	    ProgressDialog progress_dialog;

	    /**
	     * Runs on the UI thread before doInBackground. The dialog ignores back presses and closes
	     * only through its Cancel button.
	     */
	    @Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress_dialog = new ProgressDialog(AddSerieSQL.this);
			progress_dialog.setCancelable(false);
			progress_dialog.setMessage(asynctask_progress_msg);
			progress_dialog.setButton(ProgressDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					progress_dialog.dismiss();
					if (xsubs_search != null) {
						// cancel(true) may interrupt the running request. Once a task is
						// cancelled, onCancelled runs instead of onPostExecute, so no result toast
						// appears.
						xsubs_search.cancel(true);
					}
				}
			});
			progress_dialog.show();
		}

	    /**
	     * Runs off the UI thread. It reads url and search_position and fills the three shared
	     * lists.
	     */
	    @Override
		protected ArrayList<String> doInBackground(String... params) {
			// A task cancelled before it starts returns null. That value never reaches
			// onPostExecute, since cancelled tasks skip it.
			if (!isCancelled()) {
	        	Document doc;
				try {
					// ignoreContentType lets jsoup parse the response whatever content type the
					// server reports.
					doc = Jsoup.connect(url).ignoreContentType(true).get();

					// URL <> NULL
					if (doc != null) {
						int i = 0;
						// Both loops walk the same 'series' elements, so entry w of
						// array_list_serie pairs with entry w of array_list_srsid; i counts the
						// elements.
						for (Element element : doc.select("series")) {
							array_list_serie.add(element.text());
							i++;
						}
						for(Element element : doc.select("series")) {
							String attr_srsid = element.attr("srsid");
							array_list_srsid.add(attr_srsid);
						}

                        Boolean flag = true;
                        // SOMETHING FOUND
                        if (i > 0) {
                            // arrays have the same size
                            if (array_list_serie.size() == array_list_srsid.size()) {
                                for (int w = 0; w < array_list_serie.size(); w++) {
                                    // The match ignores case. Every matching entry, not only the
                                    // first, adds MatchFound and starts its own BrowserSeasons
                                    // screen.
                                    if (search_position.equalsIgnoreCase(array_list_serie.get(w))) {
                                        flag = false;
                                        array_list_result.add("MatchFound");

                                        String str_srsid = array_list_srsid.get(w);
                                        // Checked again so a cancel that arrives during the
                                        // download stops the navigation.
                                        if (!isCancelled()) {
                                            // Go to BrowserSeasons
                                            Intent intent = new Intent(AddSerieSQL.this, BrowserSeasons.class);
                                            intent.putExtra("SRSID", str_srsid);
                                            startActivity(intent);
                                        }
                                    }
                                }
                                // FOUND SOMETHING BUT FAILED TO MATCH
                                if (flag) {
                                    // flag is still true only when no entry matched.
                                    array_list_result.add("NotMatch");
                                }
                            } else {
                                // Array sizes not equal > Error
                                array_list_result.add("ErrorSize");
                            }
                        }
                        // NOTHING FOUND
                        if (i == 0) {
                            // An empty catalog is reported the same way as a title that is not
                            // found.
                            array_list_result.add("NotMatch");
                        }
                    } else {
						// URL is NULL
						array_list_result.add("");
					}
				} catch (Exception e) {
                    // Error while loading or parsing the XML data
                    array_list_result.add("Exception Caught");
                    // Status strings used are 'MatchFound', 'NotMatch', 'ErrorSize', '' and
                    // 'Exception Caught'; onPostExecute looks only at the first one.
                    return array_list_result;
				}
			} else {
				return null;
			}

			return array_list_result;
		}

		/**
		 * Nothing to clean up here; the Cancel button already closed the progress dialog.
		 */
		protected void onCancelled() {
        }

        @Override
	    protected void onPostExecute(ArrayList<String> result) {
	        // The progress dialog is closed before any toast appears.
	        if (progress_dialog != null) {
	            if(progress_dialog.isShowing()) {
	              progress_dialog.dismiss();
	            }
	        }

	        // Only the first status is read. MatchFound gets no toast, because doInBackground
	        // already started the seasons screen.
	        if(result.get(0).equalsIgnoreCase("Exception Caught")) {
	        	// Page could not be loaded
	        	show_toast(getResources().getString(R.string.error_page), true);
			}
	    	// URL do not exist
	    	else if (result.get(0).equals("") && result.size() == 1) {
	    		// A list holding just an empty string means the parsed document was null.
	    		show_toast(getResources().getString(R.string.no_result_found), true);
			}
	    	// URL exist but no results found
	    	else if (result.get(0).equals("NotMatch")) {
	    		show_toast(getResources().getString(R.string.not_match_found), true);
	    	}
	    	// Array size error
			else if (result.get(0).equals("ErrorSize")) {
				show_toast(getResources().getString(R.string.error_arraysize), true);
			}
	    }
	}
}
