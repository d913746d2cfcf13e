/*
 * Shows the full list of series downloaded as an XML feed, with a side strip of initial letters
 * for jumping through the list. onCreate checks connectivity and starts the Parse task, which
 * fills list_results off the main thread. Its onPostExecute then binds the adapter, registers the
 * context menu and builds map_index and the letter strip from that same list. A tap on a row opens
 * the seasons screen for that series. A long press offers suggestions from the bundled
 * recommendation tables, a trailer search on YouTube, or the series' genre. The row, menu and
 * letter handlers all read list_results or map_index, so they work only after the task has
 * produced a non-empty list.
 */
package com.prirolor.xsubs.browse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.databases.ArrayRecommendSeries;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.general.Item;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BrowserSeries extends NavigationDrawer implements AdapterView.OnItemClickListener,
View.OnClickListener {
    /**
     * Feed address. It is static, so every instance of this screen shares it, and it is blanked
     * once the download has been handed the value.
     */
    private static String url;
    private ListView list_view;
    private AppCompatDialog app_compat_dialog;
    /**
     * Title of the row last long-pressed. It is kept in a field because the suggestion button
     * listeners run later and compare table entries against it.
     */
    private String serie_name_position = "";
    /**
     * Items parsed from the feed, in feed order. The background task writes it and the main thread
     * reads it afterwards; position i here is row i of the list view.
     */
    private List<Item> list_results;
    /**
     * Maps each initial letter to its first row position. Insertion order is kept, so the letter
     * strip follows the order of the list.
     */
    private Map<String, Integer> map_index;
    private Parse parse = null;

    /**
     * Item ids for the context menu. onCreateContextMenu also passes each one as the item's order
     * value.
     */
    private final int CONTEXT_MENU_SUGGEST = 2;
    private final int CONTEXT_MENU_SEARCH_YOUTUBE = 3;
    private final int CONTEXT_MENU_GENRE = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater layout_inflater = (LayoutInflater) getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);

        // The content layout goes in at index 0 of the drawer layout inherited from
        // NavigationDrawer, so the drawer panel added later stays drawn above it.
        final View view = layout_inflater.inflate(R.layout.list_view_with_index, null, false);
        drawer_layout.addView(view, 0);

        list_view = (ListView) findViewById(R.id.lv);

        list_view.setOnItemClickListener(this);

        // xsubs_url is inherited from NavigationDrawer; the feed path is appended to it.
        url = xsubs_url + "series/all.xml";
        final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        final Boolean is_internet_present = cd.is_connecting_to_internet();
        // Without a connection, a short toast is shown and the screen closes instead of showing an
        // empty list.
        if (is_internet_present) {
            parse = null;
            parse = new Parse();
            // The address reaches the task as params[0]. Clearing url afterwards does not affect
            // the running task, which already holds its own reference.
            parse.execute(url);
            url = "";
        } else {
            Toast.makeText(getBaseContext(),
                    getBaseContext().getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stop the download, whose dialog and result belong to this screen
        if (parse != null) {
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no result
            // is bound to this destroyed screen. The dialog is dismissed here so its window does
            // not outlive the activity.
            parse.cancel(true);
            if (parse.progress_dialog != null) parse.progress_dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        url = "";

        // The tapped position indexes list_results directly, which holds because the adapter was
        // built from this same list.
        final Item item = list_results.get(position);

        final Intent intent = new Intent(this, BrowserSeasons.class);
        // Desc holds the srsid attribute parsed from the feed; the seasons screen receives it
        // under the "SRSID" key.
        intent.putExtra("SRSID", item.getDesc());
        startActivity(intent);
    }

    /**
     * Downloads and parses the feed. A cancel, from the dialog button or from onDestroy, ends in
     * onCancelled instead of onPostExecute, and that closes the screen.
     */
    class Parse extends AsyncTask<String, Void, Void> {
        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress_dialog = new ProgressDialog(BrowserSeries.this);
            // Back presses and outside taps do not close the dialog, so its button is the only way
            // to stop the load.
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));

            // The button occupies the positive slot but carries the cancel label. It dismisses the
            // dialog and cancels the task, and onCancelled then finishes the activity.
            progress_dialog.setButton(ProgressDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    progress_dialog.dismiss();
                    if (parse != null) {
                        parse.cancel(true);
                    }
                }
            });
            progress_dialog.show();
        }

        @Override
        protected Void doInBackground(final String... params) {
            // Cancellation is checked only once, before the parse starts. A parse already under
            // way runs to its end, and AsyncTask then still calls onCancelled.
            if (!isCancelled()) {

                final ParserBrowserSeries parser = new ParserBrowserSeries();
                // The outer field is assigned on the background thread; the main thread reads it
                // only in onPostExecute, after this method has returned.
                list_results = parser.getData(params[0]);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            finish();
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            if (progress_dialog != null) {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }

            // A failed download also lands here, since the parser returns its list, empty or
            // partial, on any exception. A null list is handled the same way.
            if (list_results != null && list_results.size() != 0) {
                set_adapter_to_list_view();
                registerForContextMenu(list_view);

                // The index has to be built before display_index runs, because display_index reads
                // the keys of map_index.
                get_index_list(list_results);
                display_index();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();

                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_LONG).show();

                finish();
            }
        }
    }

    private void set_adapter_to_list_view() {
        final RowAdapterSeries row_adapter_series = new RowAdapterSeries(this, R.layout.adapter_browser_series, list_results);
        list_view.setAdapter(row_adapter_series);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getBaseContext().getResources().getString(R.string.options));
        menu.add(0, CONTEXT_MENU_SUGGEST, 2, getBaseContext().getResources().getString(R.string.suggest));
        menu.add(0, CONTEXT_MENU_SEARCH_YOUTUBE, 3, getBaseContext().getResources().getString(R.string.youtube_search));
        menu.add(0, CONTEXT_MENU_GENRE, 4, getBaseContext().getResources().getString(R.string.popup_genre));
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The menu info carries the long-pressed row's position, which is the same index into
        // list_results.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        final Item item_serie = list_results.get(info.position);
        serie_name_position = item_serie.getTitle();
        // Version carries the genre attribute from the feed.
        final String genre_position = item_serie.getVersion();

        switch (item.getItemId()) {
            case CONTEXT_MENU_SUGGEST:
                app_compat_dialog = new AppCompatDialog(this);
                app_compat_dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

                final LayoutInflater layout_inflater = (LayoutInflater) getSystemService(
                        Activity.LAYOUT_INFLATER_SERVICE);

                final View view = layout_inflater.inflate(R.layout.dialog_recommended_series, null, false);
                app_compat_dialog.setContentView(view);
                app_compat_dialog.setCancelable(true);

                final Button btn_by_kind = (Button) app_compat_dialog.findViewById(R.id.btn_by_kind);
                final Button btn_by_actor = (Button) app_compat_dialog.findViewById(R.id.btn_by_actor);

                // Each table row is a pair of titles. A match in either column adds the other
                // column, so a pair links both series both ways. For a row {"A", "B"}, choosing A
                // suggests B and choosing B suggests A. Every match is prefixed by a newline, so
                // the message opens with a line break.
                btn_by_actor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        app_compat_dialog.dismiss();

                        final ArrayRecommendSeries array_recommend_series_by_actor = new ArrayRecommendSeries();
                        final String[][] table_by_actor = array_recommend_series_by_actor.get_by_actor_list();
                        int i;
                        String found_suggest = "";
                        for (i = 0; i < table_by_actor.length; i++) {
                            if (table_by_actor[i][0].equalsIgnoreCase(serie_name_position)) {
                                found_suggest = found_suggest + "\n" + table_by_actor[i][1];
                            }
                        }
                        for (i = 0; i < table_by_actor.length; i++) {
                            if (table_by_actor[i][1].equalsIgnoreCase(serie_name_position)) {
                                found_suggest = found_suggest + "\n" + table_by_actor[i][0];
                            }
                        }

                        // An empty string means that no pair matched the chosen title.
                        if (found_suggest.equals("")) {
                            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.same_actor_not_found), Toast.LENGTH_SHORT).show();
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(BrowserSeries.this);
                            builder.setMessage(found_suggest);
                            builder.setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok), null);
                            final AlertDialog alert = builder.show();
                            // The message view is looked up after show(), because the dialog
                            // builds its views only when it is shown.
                            final TextView tv = (TextView) alert.findViewById(android.R.id.message);
                            tv.setGravity(Gravity.CENTER);
                        }
                    }
                });

                // First it finds the group id of the chosen title; when several rows match, the
                // last one wins. Then it lists every title in that group, the chosen one included.
                // With rows {"A","1"}, {"B","1"} and {"C","2"}, choosing A lists A and B.
                btn_by_kind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        app_compat_dialog.dismiss();

                        final ArrayRecommendSeries array_recommend_series_by_kind = new ArrayRecommendSeries();
                        final String[][] table_by_kind = array_recommend_series_by_kind.get_by_kind_list();
                        int i;
                        String found_suggest = "";
                        String serie_group_id = "";
                        for (i = 0; i < table_by_kind.length; i++) {
                            if (table_by_kind[i][0].equalsIgnoreCase(serie_name_position)) {
                                serie_group_id = table_by_kind[i][1];
                            }
                        }

                        // With no group found, no titles are collected and the not-found toast is
                        // shown.
                        if (!serie_group_id.equals("")) {
                            for (i = 0; i < table_by_kind.length; i++) {
                                if (table_by_kind[i][1].equalsIgnoreCase(serie_group_id)) {
                                    found_suggest = found_suggest + "\n" + table_by_kind[i][0];
                                }
                            }
                        }

                        if (found_suggest.equals("")) {
                            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.suggest_not_found), Toast.LENGTH_SHORT).show();
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(BrowserSeries.this);
                            builder.setTitle(getBaseContext().getResources().getString(R.string.suggest_by_kind));
                            builder.setMessage(found_suggest);
                            builder.setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok), null);
                            final AlertDialog alert = builder.show();
                            final TextView tv = (TextView) alert.findViewById(android.R.id.message);
                            tv.setGravity(Gravity.CENTER);
                        }
                    }
                });

                app_compat_dialog.show();
                return true;
            case CONTEXT_MENU_SEARCH_YOUTUBE:
                final String url_youtube = "http://www.youtube.com/results?search_query=" + serie_name_position + " trailer";
                final Uri uri = Uri.parse(url_youtube);

                // Try the YouTube app first, fall back to the browser
                try {
                    // The search intent is limited to the YouTube package. When no activity there
                    // can handle it, startActivity throws and control passes to the catch, which
                    // opens the web results address instead.
                    final Intent intent_app = new Intent(Intent.ACTION_SEARCH);
                    intent_app.setPackage("com.google.android.youtube");
                    intent_app.putExtra("query", serie_name_position + " trailer");
                    // With this flag the search opens in a task of its own.
                    intent_app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent_app);
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.searching) + " " + serie_name_position + " " + getResources().getString(R.string.pleasewait_youtube), Toast.LENGTH_SHORT).show();
                } catch (final Exception e) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.searching) + " " + serie_name_position + " " + getResources().getString(R.string.pleasewait_youtube), Toast.LENGTH_SHORT).show();
                }

                return true;
            case CONTEXT_MENU_GENRE:
                // The raw genre attribute is shown as it came from the feed.
                Toast.makeText(getBaseContext(), genre_position, Toast.LENGTH_SHORT).show();
                return true;
            default:
                // Ids that do not belong to this menu go to the superclass.
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onClick(final View v) {
        final TextView selected_index = (TextView) v;
        // Each strip entry's text is its key in map_index. setSelection scrolls so that the first
        // row of that letter sits at the top.
        list_view.setSelection(map_index.get(selected_index.getText()));
    }

    // Maps each initial letter to the first list position that starts with it
    @SuppressLint("UseSparseArrays")
    private void get_index_list(final List<Item> list_item) {
        if (map_index != null) {
            map_index.clear();
        }

        // The key is the title's first character as written, so "a" and "A" become separate
        // entries, and every title needs at least one character. The titles "Alf", "Angel" and
        // "Bones" give A→0 and B→2.
        map_index = new LinkedHashMap<>();
        for (int i = 0; i < list_item.size(); i++) {
            final Item item = list_item.get(i);
            final String letter = item.getTitle().substring(0, 1);

            // Only the first position of a letter is stored. If that letter appears again further
            // down the list, its entry still points to the first occurrence.
            if (map_index.get(letter) == null)
                map_index.put(letter, i);
        }
    }

    private void display_index() {
        final LinearLayout linear_layout = (LinearLayout) findViewById(R.id.side_index);
        // The old entries are removed first, so building the strip again does not add duplicates.
        linear_layout.removeAllViews();

        final List<String> index_list = new ArrayList<>(map_index.keySet());
        for (final String index : index_list) {
            // Each letter is a separately inflated TextView, and its taps are handled by this
            // activity's onClick.
            final TextView text_view = (TextView) getLayoutInflater().inflate(R.layout.side_index_item, null);
            text_view.setText(index);
            text_view.setOnClickListener(this);
            linear_layout.addView(text_view);
        }
    }
}
