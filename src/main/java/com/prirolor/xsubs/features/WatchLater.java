/*
 * Shows the saved watch-later episodes and lets the user open, delete or clear them, writing the
 * list back to a private file only when Save is pressed. onCreate reads the file into
 * array_list_watch_later, where each entry takes two slots: its name at an even index and its URL
 * at the next odd one. It then copies just the names into array_list_adapter_watch_later, which
 * backs the ListView. Every delete must change both lists together so that row p keeps matching
 * slots 2p and 2p+1. Cancel finishes without writing, so unsaved deletions are dropped.
 */
package com.prirolor.xsubs.features;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.browse.DetailActivityEpisodesDetails;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;
import com.prirolor.xsubs.swipe.SwipeMenu;
import com.prirolor.xsubs.swipe.SwipeMenuCreator;
import com.prirolor.xsubs.swipe.SwipeMenuItem;
import com.prirolor.xsubs.swipe.SwipeMenuListView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements OnItemClickListener so that taps on list rows arrive at onItemClick.
 */
public class WatchLater extends NavigationDrawer implements AdapterView.OnItemClickListener {

	/**
	 * Interleaved name/URL pairs; this is the list written to the file, and its size is twice the
	 * number of entries.
	 */
	private final ArrayList<String> array_list_watch_later = new ArrayList<>();
    /**
     * Names only, in the same order, so index p here is the pair at slots 2p and 2p+1 above.
     */
    private final ArrayList<String> array_list_adapter_watch_later = new ArrayList<>();
    private SwipeMenuListView list_view;

    /**
     * Created once over array_list_adapter_watch_later, so later edits to that list show after
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> array_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View contentView = inflater.inflate(R.layout.activity_watch_later, null, false);
        // The inflated screen is inserted as the first child of the inherited drawer_layout.
        drawer_layout.addView(contentView, 0);

        // Views
        final Button button_cancel = (Button) findViewById(R.id.button_cancel);
        final Button button_save = (Button) findViewById(R.id.button_save);
        list_view = (SwipeMenuListView) findViewById(R.id.lv);

        // Load the saved list, or create an empty file if there is none yet
        // The file holds an int count of all strings (names and URLs together), followed by that
        // many modified-UTF strings. Reading and both writers must keep this exact layout.
        File file = getBaseContext().getFileStreamPath("watchlater.txt");

        if (file.exists()) {
            try (FileInputStream fis = openFileInput("watchlater.txt");
                 DataInputStream dis = new DataInputStream(fis)) {
                // A truncated or corrupt file throws IOException here; strings read before the
                // failure stay in the list.
                int lines = dis.readInt();
                for (int i = 0; i < lines; i++) {
                    String line = dis.readUTF();
                    array_list_watch_later.add(line);
                }
            } catch (IOException e) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.error_on_reading_file), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Writing an empty list creates a file holding only a count of 0, so the next visit
            // takes the read branch.
            try (FileOutputStream fos = openFileOutput("watchlater.txt", Context.MODE_PRIVATE);
                 DataOutputStream dos = new DataOutputStream(fos)) {
                dos.writeInt(array_list_watch_later.size());
                for (String line : array_list_watch_later) {
                    dos.writeUTF(line);
                }
                dos.flush();
            } catch (IOException e) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.error_on_writing_file), Toast.LENGTH_SHORT).show();
            }
        }

        // finish() does not end onCreate, so the setup below still runs for the closing screen.
        if (array_list_watch_later.size() == 0) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.empty_watch_later), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Add the XSub name to array_list_adapter_watch_later ArrayList
        for (int i = 0; i < array_list_watch_later.size() / 2; i++) {
            array_list_adapter_watch_later.add(array_list_watch_later.get(i * 2));
        }

        list_view.setOnItemClickListener(this);
        swipe_menu();
        setAdapterToListview();

        // Listeners
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MODE_PRIVATE replaces the whole file with the current list. After "delete all"
                // it writes a count of 0.
                try (FileOutputStream fos = openFileOutput("watchlater.txt", MODE_PRIVATE);
                     DataOutputStream dos = new DataOutputStream(fos)) {
                    dos.writeInt(array_list_watch_later.size());
                    for (String line : array_list_watch_later) {
                        dos.writeUTF(line);
                    }
                    dos.flush();
                } catch (IOException e) {
                    // The screen stays open, so the changes are not lost.
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.error_on_writing_file), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // Leaves the file untouched, so any deletions made on this screen are lost.
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_watch_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Only the delete-all action is handled here; every other item goes to the inherited
        // handler.
        switch (item.getItemId()) {
            case R.id.action_delete_all:
                delete_all_shortcuts();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is a row in the names list and is converted to a URL slot in
        // go_to_xsubs_episode_details.
        go_to_xsubs_episode_details(position);
    }

    /**
     * Sets the Adapter to the ListView
     */
    private void setAdapterToListview() {
        // The adapter holds the names list itself rather than the interleaved one, so rows show
        // names only.
        array_adapter = new ArrayAdapter<>
                (this, R.layout.adapter_browser_rss_text_only, array_list_adapter_watch_later);
        list_view.setAdapter(array_adapter);
    }

    /**
     * Swipe menu with a delete action for each item of the list.
     */
    private void swipe_menu() {
        // The creator adds a single item, so index 0 in the click listener below is always that
        // delete item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete_item = new SwipeMenuItem(WatchLater.this);
                delete_item.setBackground(R.drawable.btn_swipe_red);
                delete_item.setWidth(48);
                delete_item.setIcon(R.drawable.ic_menu_clear_playlist);
                menu.addMenuItem(delete_item);

            }
        };
        list_view.setMenuCreator(creator);
        list_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        // Opens a confirmation dialog first; nothing is removed until the user
                        // confirms.
                        delete_the_shortcut(position);
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Delete the item that represent the current episode's shortcut
     *
     * @param position Position of item
     */
    private void delete_the_shortcut(final int position) {
        // Dialog Alert to delete the shortcut
        new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme).setMessage(getResources().getString(R.string.confirm_delete_watch_list) + " "
                + array_list_watch_later.get(position * 2) + getResources().getString(R.string.questionmark))
                .setCancelable(false).setPositiveButton(getResources().getString(R.string.dialog_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Shows the success message
                        Toast.makeText(getBaseContext(),
                                getResources().getString(R.string.success_delete1_watch_list) + " " + array_list_watch_later.get(position * 2) + " " +
                                        getResources().getString(R.string.success_delete2)
                                , Toast.LENGTH_SHORT).show();
                        // Delete the name and the URL from the ArrayList that is not connected to the ArrayAdapter
                        array_list_watch_later.remove(position * 2);
                        // The same index is removed twice because the first removal shifts the URL
                        // down. For position 1, the name at 2 is removed, then the URL that moved
                        // from 3 to 2 is removed.
                        array_list_watch_later.remove(position * 2);
                        // Delete from the second ArrayLIst that is connected to the ArrayAdapter
                        array_list_adapter_watch_later.remove(position);
                        // Update the listView
                        array_adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getResources().getString(R.string.dialog_cancel), null).show();
    }

    /**
     * Goes to DetailActivityEpisodesDetails activity if there is any internet connection
     *
     * @param position Position in ListView
     */
    private void go_to_xsubs_episode_details(int position) {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // The Boolean is unboxed by the if below.
        Boolean isInternetPresent = cd.is_connecting_to_internet();
        if (isInternetPresent) {
            Intent intent = new Intent(this, DetailActivityEpisodesDetails.class);
            // A row's URL is the odd slot after its name. For example, row 2 reads index 5.
            intent.putExtra("EPISODE_URL", array_list_watch_later.get((position * 2) + 1));
            startActivity(intent);
        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(
                    R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delete all elements in the ArrayLists
     */
    private void delete_all_shortcuts() {
        // Check if there is anything to be deleted.
        if (array_list_adapter_watch_later.size() > 0) {
            // Dialog Alert to delete all shortcuts
            new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme).setMessage(getResources().getString(R.string.confirm_delete_all_watch_list) + " (" +
                    array_list_adapter_watch_later.size() + ")").setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dialog_delete),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Both lists are cleared together to keep their sizes at 2n
                                    // and n. The file is rewritten only if Save is pressed.
                                    array_list_watch_later.clear();
                                    array_list_adapter_watch_later.clear();
                                    // Shows a success message
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.success_delete_all_watch_list), Toast.LENGTH_SHORT).show();
                                    // Update the listView
                                    array_adapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton(getResources().getString(R.string.dialog_cancel), null).show();
        }
    }
}
