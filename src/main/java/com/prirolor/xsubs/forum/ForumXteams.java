/*
 * Shows the forum's team groups as a list loaded from the site's xteams page, and lets the user
 * open a group or write to its moderator. onCreate reads the two session cookies from the
 * launching intent and starts the inner Parse task. Parse fetches the page with those cookies on a
 * background thread and refills three index-aligned lists: group names, group links and moderator
 * names. On success its result handler binds names and moderators to the list. Taps then read the
 * same lists by row position to open ForumXteamsTeam, and the long-press menu uses the moderator
 * list to open ForumPMSend.
 */
package com.prirolor.xsubs.forum;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.prirolor.xsubs.adapters.AdapterForumXteams;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ForumXteams extends NavigationDrawer implements AdapterView.OnItemClickListener {

    // Variables
    private ListView lv_forum;
    private Parse parse;
    /**
     * The three lists are parallel: entry n of each describes row n of the list view, so they must
     * be cleared and filled together.
     */
    private final ArrayList<String> array_list_group = new ArrayList<String>();
    private final ArrayList<String> array_list_group_hyperlink = new ArrayList<String>();
    private final ArrayList<String> array_list_moderator = new ArrayList<String>();

    /**
     * Item id used when the menu is built in onCreateContextMenu and matched again in
     * onContextItemSelected.
     */
    private final int CONTEXT_MENU_SEND_PM = 1;

    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Drawer Init
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_forum_show_new, null, false);
        drawer_layout.addView(contentView, 0);

        // Getting Bundle
        Bundle extras;
        // Without extras there are no cookies to send, so the else branch shows an error and
        // finishes.
        extras = getIntent().getExtras();
        if (extras != null) {
            // Getting Bundle
            cookie_sessionid = extras.getString("cookie_sessionid");
            cookie_csrftoken = extras.getString("cookie_csrftoken");

            // The list is looked up before the connectivity check because the listener and context
            // menu below are registered on it in both branches.
            lv_forum = (ListView) findViewById(R.id.lv);

            // Getting User Connectivity
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean is_internet_present = cd.is_connecting_to_internet();
            if (is_internet_present) {
                // Init and Launching Parse Task
                parse = null;
                parse = new Parse();
                // execute returns at once, and the list stays empty until onPostExecute binds the
                // adapter.
                parse.execute();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                finish();
            }

            // ListView OnItemClick Listener
            lv_forum.setOnItemClickListener(this);

            // Register ListView For the 'Context Menu'
            registerForContextMenu(lv_forum);
        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_extras), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Getting User Connectivity
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // Connectivity is checked on each tap because the next screen loads its own page.
        Boolean is_internet_present = cd.is_connecting_to_internet();
        if (is_internet_present) {
            // Creating Intent
            Intent intent;
            // This drops the leading slash of the href before appending it to xsubs_url. For
            // example, "/xforum/x/" becomes "xforum/x/".
            String url = array_list_group_hyperlink.get(pos).replaceFirst("^/", "");
            intent = new Intent(ForumXteams.this, ForumXteamsTeam.class);
            intent.putExtra("XTEAM_TITLE", array_list_group.get(pos));
            // The team screen sends these same cookies with its own request.
            intent.putExtra("URL", xsubs_url + url);
            intent.putExtra("cookie_sessionid", cookie_sessionid);
            intent.putExtra("cookie_csrftoken", cookie_csrftoken);
            startActivity(intent);
        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only from onPostExecute, after doInBackground has filled the group and moderator
     * lists.
     */
    private void setAdapterToListview() {
        AdapterForumXteams adapter_forum_xteams = new AdapterForumXteams(ForumXteams.this, array_list_group, array_list_moderator);
        lv_forum.setAdapter(adapter_forum_xteams);
    }

    /**
     * Result protocol: ["Found"] when at least one group cell was parsed; [""] when the page had
     * none or no document came back; ["Exception Caught"] when the request threw an IOException;
     * null if the task was already cancelled on entry.
     */
    class Parse extends AsyncTask<String, Void, ArrayList<String>> {

        ProgressDialog progress_dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = new ProgressDialog(ForumXteams.this);
            // Back-press cancel is off, so the dialog's own button is the only way to stop the
            // load.
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(ProgressDialog.BUTTON_POSITIVE, ForumXteams.this.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    if (parse != null) {
                        // cancel(true) interrupts the background work, and AsyncTask then calls
                        // onCancelled instead of onPostExecute.
                        parse.cancel(true);
                    }
                }
            });
            progress_dialog.show();
        }

        protected ArrayList<String> doInBackground(String... params) {

            ArrayList<String> array_list_result = new ArrayList<String>();

            if (!isCancelled()) {

                try {

                    // The request waits up to 20 seconds (20 * 1000 ms) and sends both cookies; a
                    // timeout surfaces as an IOException and takes the "Exception Caught" path.
                    Document doc = Jsoup
                            .connect(xsubs_url + "xforum/xteams/")
                            .timeout(20 * 1000)
                            .cookie("sessionid", cookie_sessionid)
                            .cookie("csrftoken", cookie_csrftoken)
                            .get();

                    if (doc != null) {
                        int i = 0;
                        // Clearing first keeps stale rows out if the page is parsed again.
                        array_list_group.clear();
                        array_list_group_hyperlink.clear();
                        array_list_moderator.clear();

                        // Only td cells whose class attribute is exactly "tcl" match, and each one
                        // gives one row.
                        for (Element group : doc.select("td[class=tcl]")) {
                            array_list_group.add(group.text());
                            i++;
                            // Each group adds one hyperlink entry, its cell's first anchor. A cell
                            // with no anchor, or an empty href, is kept as "" so that its position
                            // still counts.
                            Element link = group.select("a").first();
                            array_list_group_hyperlink.add(link == null ? "" : link.attr("href"));
                        }

                        // Moderators come from "tc2" cells in document order and are matched to
                        // groups by position alone.
                        for (Element moderator : doc.select("td[class=tc2]")) {
                            array_list_moderator.add(moderator.text());
                        }
                        // a group with no moderator cell has no moderator
                        while (array_list_moderator.size() < array_list_group.size()) array_list_moderator.add("");

                        if (array_list_group.size() > 0) {
                            // Successful Parsing Result
                            array_list_result.add("Found");
                        }

                        // i counts the same loop that fills the group list, so a page with no
                        // group cells yields the single-entry [""] result.
                        if (i == 0) {
                            array_list_result.add("");
                        }
                    } else {
                        array_list_result.add("");
                    }

                } catch (IOException e) {
                    array_list_result.add("Exception Caught");
                }

                return array_list_result;

            } else {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            // Reached after the dialog's cancel button, so the screen closes instead of staying
            // empty.
            finish();
        }

        protected void onPostExecute(ArrayList<String> result) {
            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }

            // The first entry decides the outcome. An error leaves with a long toast, a lone ""
            // leaves with a short toast, and "Found" binds the list.
            if (result.get(0).equalsIgnoreCase("Exception Caught")) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                finish();
            } else if (result.get(0).equals("") && result.size() == 1) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_new_pm), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Setting Result To ListView
                setAdapterToListview();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getBaseContext().getResources().getString(R.string.options));
        // One entry in group 0 with order 1; the menu is the same for every row.
        menu.add(0, CONTEXT_MENU_SEND_PM, 1, getBaseContext().getResources().getString(R.string.forum_pm_send_name));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info;

        switch (item.getItemId()) {
            case CONTEXT_MENU_SEND_PM:
                // The position comes from the long-pressed row's AdapterContextMenuInfo. "" marks
                // a group that got no moderator cell or a padded entry.
                if (!array_list_moderator.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position).equals("")) {
                    Intent intent_category;
                    info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    intent_category = new Intent(ForumXteams.this, ForumPMSend.class);
                    intent_category.putExtra("USER", array_list_moderator.get(info.position));
                    // Subject and message are passed as empty strings; only the recipient is taken
                    // from the row.
                    intent_category.putExtra("SUBJECT", "");
                    intent_category.putExtra("MESSAGE", "");
                    intent_category.putExtra("cookie_sessionid", cookie_sessionid);
                    intent_category.putExtra("cookie_csrftoken", cookie_csrftoken);
                    startActivity(intent_category);
                } else {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_moderator_yet), Toast.LENGTH_SHORT).show();
                }
                return true;
        }
        // Any other item id falls through to the default handling.
        return super.onContextItemSelected(item);
    }
}
