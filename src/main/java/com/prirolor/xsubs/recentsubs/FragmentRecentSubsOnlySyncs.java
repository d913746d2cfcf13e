/*
 * Lists recent subtitle entries, opens an episode's details on tap when online, and offers a
 * long-press menu in group 1 to save the series into myseries or open its seasons or episodes. No
 * adapter is attached until refresh_data_recent_sub_syncs delivers data, so the list stays empty
 * before that call. The data comes as two flat string lists: eight values per row for display and
 * the episode URL, and ten per row for the series name and ids. Each context action first reloads
 * the saved series names from SQLite. Saving asks for confirmation and inserts the name with
 * single quotes doubled.
 */
package com.prirolor.xsubs.recentsubs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

public class FragmentRecentSubsOnlySyncs  extends Fragment implements AdapterView.OnItemClickListener
{
    private SQLiteAdapter sqlite_adapter;

    /**
     * Shared by the SELECT in populate_series and the INSERT built in the confirmation dialog.
     */
    private String query = "";

    private static final String TABLE_MY_SERIES = "myseries";
    private static final String COLUMN_SERIE = "serie";

    private ListView lv_result;

    /**
     * Ids given to the menu items in onCreateContextMenu and compared in onContextItemSelected;
     * they must stay distinct because the switch selects the action by id.
     */
    private final int CONTEXT_MENU_ADD_SERIE_TO_MY_LIST = 1;
    private final int CONTEXT_MENU_GO_TO_SEASONS = 2;
    private final int CONTEXT_MENU_GO_TO_SEASON_EPISODES = 3;

    /**
     * Names already saved in myseries; replaced by populate_series on every context action and
     * consulted only for duplicates.
     */
    private ArrayList<String> array_list_series = new ArrayList<>();
    /**
     * A field rather than a local, because the positive-button listener runs after the menu
     * handler returns and still needs the chosen name.
     */
    private String serie_name = "";

    /**
     * Eight strings per row; it backs the adapter, and offset 3 of each block is the episode URL.
     */
    private ArrayList<String> array_list_complete_contact_series = new ArrayList<>();
    /**
     * Ten strings per row: offset 0 is the series name, 3 the series id and 5 the season id, so
     * row 1 reads indices 10, 13 and 15.
     */
    private ArrayList<String> array_list_contact_series = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_one_time_search, container, false);

        lv_result = (ListView) view.findViewById(R.id.lv_result);
        // Long presses on rows now reach onCreateContextMenu, and the selected row's position
        // travels in AdapterContextMenuInfo.
        registerForContextMenu(lv_result);

        // No adapter is set here; rows appear only after refresh_data_recent_sub_syncs, which
        // needs lv_result and so must come after onCreateView.
        lv_result.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The connection is tested per tap; when it is absent a toast replaces the navigation.
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        Boolean is_internet_present= cd.is_connecting_to_internet();

        if (is_internet_present)
        {
            Intent intent = new Intent(getActivity(), DetailActivityEpisodesDetails.class);
            // For position 3 the URL is read at index 27, which is 8*3+3.
            intent.putExtra("EPISODE_URL", array_list_complete_contact_series.get((8 * position) + 3));
            startActivity(intent);
        }
        else
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

    private void set_adapter_to_listview()
    {
        // A new adapter each call, because refresh swaps in a new list object that an older
        // adapter would not see.
        AdapterRecentSubsMain adapter_recent_subs_main =new AdapterRecentSubsMain(getActivity(), array_list_complete_contact_series);
        lv_result.setAdapter(adapter_recent_subs_main);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.setHeaderTitle(getActivity().getResources().getString(R.string.options));
        // Group 1 tags these items so onContextItemSelected acts only on them and passes items of
        // any other group to super.
        menu.add(1,CONTEXT_MENU_ADD_SERIE_TO_MY_LIST, 1, getActivity().getResources().getString(R.string.add_serie_to_my_list));
        menu.add(1,CONTEXT_MENU_GO_TO_SEASONS, 2, getActivity().getResources().getString(R.string.goto_seasons));
        menu.add(1,CONTEXT_MENU_GO_TO_SEASON_EPISODES, 3, getActivity().getResources().getString(R.string.goto_episodes));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        if (item.getGroupId() == 1)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Runs before every action, including the two that only navigate.
            populate_series();

            switch (item.getItemId())
            {
                case CONTEXT_MENU_ADD_SERIE_TO_MY_LIST:
                    serie_name = array_list_contact_series.get(info.position * 10);

                    // An empty series name skips the add without a message, and true is still
                    // returned.
                    if (!serie_name.equals(""))
                    {
                        Boolean check_dublicate = check_dublicate(array_list_series, serie_name);

                        // A duplicate shows a toast and stops there, with no confirmation dialog.
                        if (check_dublicate)
                            Toast.makeText(getActivity(), getResources().getString(R.string.duplicate), Toast.LENGTH_SHORT).show();
                        else
                        {
                            AlertDialog.Builder alert_dialog = new AlertDialog.Builder(getActivity(), R.style.XsubsAlertDialogTheme);
                            alert_dialog.setMessage(getActivity().getResources().getString(R.string.confirm_add_serie_1) + " " + serie_name + " " + getActivity().getResources().getString(R.string.confirm_add_serie_2))
                                    .setPositiveButton(getActivity().getResources().getString(R.string.dialog_add), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            // Each single quote becomes two, so Don't Look becomes
                                            // 'Don''t Look' in the statement and is stored as
                                            // typed.
                                            String q_serie_name = quotes_check(serie_name);

                                            query = "INSERT INTO "
                                                    + TABLE_MY_SERIES
                                                    + "("
                                                    + COLUMN_SERIE
                                                    + ")"
                                                    + " VALUES ('"
                                                    + q_serie_name
                                                    + "')";

                                            sqlite_adapter = new SQLiteAdapter(getActivity());
                                            sqlite_adapter.openToRead();
                                            // The adapter is opened, runs just this insert, and is
                                            // closed inside the click handler.
                                            sqlite_adapter.execute_query(query);
                                            sqlite_adapter.close();

                                            // Lets the in-memory names match the table without a
                                            // reload, until populate_series replaces the list.
                                            array_list_series.add(serie_name);
                                            Toast.makeText(getActivity(), getResources().getString(R.string.success_add), Toast.LENGTH_SHORT).show();

                                            dialog.cancel();
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
                            AlertDialog alert = alert_dialog.create();
                            alert.show();
                        }
                    }
                    return true;
                case CONTEXT_MENU_GO_TO_SEASONS:
                    Intent intent_seasons = new Intent(getActivity(), BrowserSeasons.class);
                    intent_seasons.putExtra("SRSID", array_list_contact_series.get((info.position * 10) + 3));
                    startActivity(intent_seasons);
                    return true;
                case CONTEXT_MENU_GO_TO_SEASON_EPISODES:
                    Intent intent_season_episodes = new Intent(getActivity(), BrowserEpisodes.class);
                    // Series id at offset 3 and season id at offset 5 of the same row block.
                    intent_season_episodes.putExtra("theSRSID", array_list_contact_series.get((info.position * 10) + 3));
                    intent_season_episodes.putExtra("theSSNID", array_list_contact_series.get((info.position * 10) + 5));
                    startActivity(intent_season_episodes);
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        else
            return super.onContextItemSelected(item);
    }

    /**
     * Stores copies of both lists and rebuilds the adapter; data1 drives the context menu and
     * data2 the displayed rows.
     */
    public void refresh_data_recent_sub_syncs(ArrayList<String> data1, ArrayList<String> data2)
    {
        array_list_contact_series = new ArrayList<>(data1);
        array_list_complete_contact_series = new ArrayList<>(data2);

        set_adapter_to_listview();
    }

    private String quotes_check(String text)
    {
        // Only single quotes change; every other character is passed through as is.
        return text.replace("'", "''");
    }

    /**
     * Case-sensitive equals over every element; a null serie would throw, and null list entries
     * never match.
     */
    private static boolean check_dublicate(ArrayList<?> array_list, String serie)
    {
        for (int i = 0; i < array_list.size(); i++)
            if (serie.equals(array_list.get(i)))
                return true;

        return false;
    }

    private void populate_series()
    {
        sqlite_adapter = new SQLiteAdapter(getActivity());
        sqlite_adapter.openToRead();

        query = "SELECT * FROM " + TABLE_MY_SERIES;
        // Replaces array_list_series with the serie values read from myseries.
        array_list_series = sqlite_adapter.search_one_row_return_results(query, COLUMN_SERIE, false);

        sqlite_adapter.close();
    }
}
