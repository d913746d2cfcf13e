/*
 * Lists the members of one forum team and starts a private message to whichever member is tapped.
 * ForumXteams launches it with the team title, the full team page URL and the two session cookies.
 * onCreate stores these and starts the inner Parse task, which fetches that URL with the cookies
 * and refills array_list_users from the page's "tcl" cells. On success the result handler sets the
 * title and binds the names to a plain ArrayAdapter. A tap then reads the same list by position to
 * open ForumPMSend.
 */
package com.prirolor.xsubs.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ForumXteamsTeam extends NavigationDrawer implements AdapterView.OnItemClickListener {

    // Variables
    private String url;
    private String title;
    private ListView lv_forum;
    private TextView tv_title;
    private Parse parse;
    /**
     * Filled on the background thread, and read by the adapter and the tap handler only after
     * onPostExecute.
     */
    private final ArrayList<String> array_list_users = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Drawer Init
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_forum_pm, null, false);
        drawer_layout.addView(contentView, 0);

        // Getting Bundle
        Bundle extras;
        extras = getIntent().getExtras();
        if (extras != null) {
            // Getting Bundle
            title = extras.getString("XTEAM_TITLE");
            // The URL arrives already absolute, because ForumXteams joins the base address and the
            // group's link, and doInBackground connects to it as is.
            url = extras.getString("URL");
            cookie_sessionid = extras.getString("cookie_sessionid");
            cookie_csrftoken = extras.getString("cookie_csrftoken");

            lv_forum = (ListView) findViewById(R.id.lv);
            tv_title = (TextView) findViewById(R.id.tv_title);

            // Getting User Connectivity
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean is_internet_present = cd.is_connecting_to_internet();
            // Without a connection the screen toasts and finishes, but the item listener below is
            // still registered.
            if (is_internet_present) {
                // Init and Launching Parse Task
                parse = null;
                parse = new Parse();
                parse.execute();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                finish();
            }

            // ListView OnItemClick Listener
            lv_forum.setOnItemClickListener(this);
        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_extras), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Creating Intent
        Intent intent;
        intent = new Intent(ForumXteamsTeam.this, ForumPMSend.class);
        // Every "(Moderator)" marker is cut out of the cell text so that only the name is sent as
        // the recipient. For example, "bob(Moderator)" becomes "bob".
        intent.putExtra("USER", array_list_users.get(pos).replace("(Moderator)", ""));
        intent.putExtra("SUBJECT", "");
        intent.putExtra("MESSAGE", "");
        intent.putExtra("cookie_sessionid", cookie_sessionid);
        intent.putExtra("cookie_csrftoken", cookie_csrftoken);
        startActivity(intent);
    }

    private void setAdapterToListview() {
        // Each row uses the text-only layout and shows one user string.
        ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(ForumXteamsTeam.this, R.layout.adapter_browser_rss_text_only, array_list_users);
        lv_forum.setAdapter(array_adapter);
    }

    class Parse extends AsyncTask<String, Void, ArrayList<String>> {

        ProgressDialog progress_dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = new ProgressDialog(ForumXteamsTeam.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            // As on the groups screen, this button is the only way to stop the load; cancel(true)
            // leads to onCancelled rather than onPostExecute.
            progress_dialog.setButton(ProgressDialog.BUTTON_POSITIVE, ForumXteamsTeam.this.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    if (parse != null) {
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

                    // Unlike the groups page, the address comes whole from the intent. The same
                    // 20-second timeout and both cookies apply.
                    Document doc = Jsoup
                            .connect(url)
                            .timeout(20 * 1000)
                            .cookie("sessionid", cookie_sessionid)
                            .cookie("csrftoken", cookie_csrftoken)
                            .get();

                    if (doc != null) {
                        int i = 0;
                        array_list_users.clear();

                        // Each cell whose class is exactly "tcl" becomes one user row, in document
                        // order.
                        for (Element user : doc.select("td[class=tcl]")) {
                            array_list_users.add(user.text());
                            i++;
                        }

                        // "OK" marks success here. onPostExecute only checks for the error and
                        // empty markers, so any other first entry binds the list.
                        if (array_list_users.size() > 0) {
                            // Successful Parsing Result
                            array_list_result.add("OK");
                        }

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
            // Closes the screen after the dialog's cancel button.
            finish();
        }

        protected void onPostExecute(ArrayList<String> result) {
            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }

            // The checks run in the same order as on the groups screen. A team with no member
            // cells gives the no_result_found toast and leaves.
            if (result.get(0).equalsIgnoreCase("Exception Caught")) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                finish();
            } else if (result.get(0).equals("") && result.size() == 1) {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Setting Result To ListView
                tv_title.setText(title);
                setAdapterToListview();
            }
        }
    }
}
