/*
 * Lists, adds and deletes the syncs kept for one series, whose id comes from the intent extras.
 * onCreate reads that series' rows from mysyncs into array_list_syncs, which backs the list, and
 * offers every series' syncs as suggestions in the input. Enter in the input runs add_sync, and a
 * tapped row is deleted after a confirmation. Each change writes the table first, then updates
 * array_list_syncs and notifies the adapter, so the list and the table stay in step.
 */
package com.prirolor.xsubs.features;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.SQLiteAdapter;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.util.ArrayList;

/**
 * The syncs of one of my series (extras SerieID and SerieName): the release formats, as the site
 * names them in fmt, that the searches report for it. They are kept in mysyncs(sindex, syncs); a
 * series with none kept gets every release reported.
 */
public class Syncs extends NavigationDrawer implements AdapterView.OnItemClickListener {

    private static final String TABLE_MY_SYNCS = "mysyncs", COLUMN_INDEX = "sindex", COLUMN_SYNCS = "syncs";

    private String serie_id;
    private AutoCompleteTextView et_sync;
    private final ArrayList<String> array_list_syncs = new ArrayList<>();
    private ArrayAdapter<String> array_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layout_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layout_inflater.inflate(R.layout.activity_syncs, null, false);
        drawer_layout.addView(view, 0);

        Bundle extras = getIntent().getExtras();
        // Without a series id no query can be bound, so the screen reports the error and closes;
        // the return keeps the rest of onCreate from running after finish().
        if (extras == null || extras.getString("SerieID") == null) {
            show_toast(getResources().getString(R.string.error_on_extras), false);
            finish();
            return;
        }
        serie_id = extras.getString("SerieID");
        ((TextView) findViewById(R.id.tv_title)).setText(extras.getString("SerieName"));

        ListView list_view = (ListView) findViewById(R.id.lv);
        list_view.setEmptyView(findViewById(R.id.tv_empty));
        array_list_syncs.addAll(read_syncs("SELECT " + COLUMN_SYNCS + " FROM " + TABLE_MY_SYNCS + " WHERE " + COLUMN_INDEX + " = ?", new String[]{serie_id}));
        // The adapter is backed by array_list_syncs itself, so changing that list and then calling
        // notifyDataSetChanged is how the rows redraw.
        array_adapter = new ArrayAdapter<>(this, R.layout.adapter_add_serie, array_list_syncs);
        list_view.setAdapter(array_adapter);
        list_view.setOnItemClickListener(this);

        // The syncs kept for any series are offered as suggestions.
        et_sync = (AutoCompleteTextView) findViewById(R.id.et_sync);
        // DISTINCT shows a sync kept for several series once; the suggestions are read only here,
        // so a sync added on this screen is not offered until the screen is opened again.
        et_sync.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                read_syncs("SELECT DISTINCT " + COLUMN_SYNCS + " FROM " + TABLE_MY_SYNCS, null)));
        et_sync.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int key_code, KeyEvent event) {
                // Only the key-down half of Enter adds, so one press adds once; returning false
                // lets the field handle the key as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN && key_code == KeyEvent.KEYCODE_ENTER) {
                    add_sync();
                }
                return false;
            }
        });
    }

    /**
     * Opens a new SQLiteAdapter for each read and closes it before returning the values of the
     * syncs column.
     */
    private ArrayList<String> read_syncs(String query, String[] args) {
        SQLiteAdapter sq_lite_adapter = new SQLiteAdapter(this);
        sq_lite_adapter.openToRead();
        ArrayList<String> syncs = sq_lite_adapter.search_one_row_return_results(query, args, COLUMN_SYNCS, false);
        sq_lite_adapter.close();
        return syncs;
    }

    /**
     * Binds serie_id to the first placeholder and the sync to the second, so a query passed here
     * must name sindex before syncs, as the INSERT and DELETE do.
     */
    private void write_sync(String query, String sync) {
        SQLiteAdapter sq_lite_adapter = new SQLiteAdapter(this);
        sq_lite_adapter.openToRead();
        sq_lite_adapter.execute_query(query, new Object[]{serie_id, sync});
        sq_lite_adapter.close();
    }

    private void add_sync() {
        // Trimming first makes whitespace alone count as empty; the duplicate check is an exact,
        // case-sensitive match against this series' syncs only, so "a" and "A" are both kept.
        String sync = et_sync.getText().toString().trim();
        if (sync.equals("")) {
            et_sync.setError(getResources().getString(R.string.empty_sync));
        } else if (array_list_syncs.contains(sync)) {
            show_toast(getResources().getString(R.string.sync_duplicate), true);
        } else {
            write_sync("INSERT INTO " + TABLE_MY_SYNCS + " (" + COLUMN_INDEX + ", " + COLUMN_SYNCS + ") VALUES (?, ?)", sync);
            array_list_syncs.add(sync);
            array_adapter.notifyDataSetChanged();
            et_sync.setText("");
            show_toast(getResources().getString(R.string.sync_added), true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme)
                .setMessage(getResources().getString(R.string.confirm_delete) + " " + array_list_syncs.get(position) + getResources().getString(R.string.questionmark))
                .setPositiveButton(getResources().getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text for the DELETE is read before the entry is removed, since
                        // position indexes the list as it was when the row was tapped.
                        write_sync("DELETE FROM " + TABLE_MY_SYNCS + " WHERE " + COLUMN_INDEX + " = ? AND " + COLUMN_SYNCS + " = ?", array_list_syncs.get(position));
                        array_list_syncs.remove(position);
                        array_adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                .show();
    }
}
