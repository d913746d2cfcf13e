/*
 * Shows a forum index page. onCreate reads a start URL and two session cookies from the intent
 * extras and runs Parse, which fetches the page with Jsoup and scrapes forum rows, last-post
 * links, login lines and statistics into the fields below. When Parse finishes, the lists back an
 * AdapterForum on the list view. A tap opens the row's forum in ForumTopic, a long press opens its
 * last post in ForumTopicLast, and menu items open search screens or a statistics dialog. Every
 * intent forwards the same cookies, so later screens reuse the session.
 */
package com.prirolor.xsubs.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterForum;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Row taps are handled by onItemClick here, while long presses go to the anonymous listener that
 * onCreate installs on the list.
 */
public class ForumMain extends NavigationDrawer implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Parallel lists that Parse.doInBackground clears and refills. Each list gets one entry per
     * matching page element. The click handlers read posts and the two link lists at the same row
     * position, so rows line up only when the page yields one of each element per forum.
     */
    private final ArrayList<String> array_list_result_posts = new ArrayList<>();
    private final ArrayList<String> array_list_result_number_of_posts = new ArrayList<>();
    private final ArrayList<String> array_list_result_hyperlinks = new ArrayList<>();
    private final ArrayList<String> array_list_result_description = new ArrayList<>();
    private final ArrayList<String> array_list_result_number_of_articles = new ArrayList<>();
    private final ArrayList<String> array_list_result_last_posts = new ArrayList<>();
    private final ArrayList<String> array_list_result_last_post_hyperlinks = new ArrayList<>();
    /**
     * Start page address from the "URL" extra, fetched by Parse.
     */
    private String url;
    /**
     * Kept in a field so the progress dialog's cancel button can reach the running task.
     */
    private Parse parse;
    private ListView lv_forum;
    private TextView tv_login_as;
    /**
     * Rebuilt from empty on each successful fetch; login_as goes to tv_login_as, and the other
     * three make up the forum info dialog.
     */
    private String forum_stats, forum_user_stats, login_as, users_connected_now;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout is inserted at index 0 of drawer_layout, ahead of the children the
        // base activity already added.
        View view = inflater.inflate(R.layout.activity_forum_main, null, false);

        drawer_layout.addView(view, 0);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no URL or cookie to fetch with, so the activity shows an error
        // toast and closes.
        if (bundle != null) {

            url = bundle.getString("URL");
            cookie_sessionid = bundle.getString("cookie_sessionid");
            cookie_csrftoken = bundle.getString("cookie_csrftoken");

            // The views are looked up before Parse starts, because onPostExecute writes to both of
            // them.
            lv_forum = findViewById(R.id.lv);

            tv_login_as = findViewById(R.id.tv_login_as);

            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean is_internet_present = cd.is_connecting_to_internet();
            // The fetch starts only when a connection is reported; otherwise a toast is shown and
            // the activity closes.
            if (is_internet_present) {
                parse = null;
                parse = new Parse();
                parse.execute();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                // finish() does not return early, so the listener setup below still runs on this
                // path.
                finish();
            }

            lv_forum.setOnItemClickListener(this);
            lv_forum.setLongClickable(true);
            lv_forum.setOnItemLongClickListener(
                    new android.widget.AdapterView.OnItemLongClickListener() {
                        // Opens the last post of the pressed row, using
                        // array_list_result_last_post_hyperlinks at the same position as the
                        // title.
                        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {

                            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                            Boolean isInternetPresent = cd.is_connecting_to_internet();
                            if (isInternetPresent) {

                                // Drops the leading slash of the last-post href before joining
                                // it to xsubs_url; e.g. an href "/abc" becomes "abc".
                                String url = array_list_result_last_post_hyperlinks.get(pos).replaceFirst("^/", "");

                                Intent intent = new Intent(ForumMain.this, ForumTopicLast.class);
                                intent.putExtra("TOPIC_TITLE", array_list_result_posts.get(pos));
                                // URL and CLEAN_URL get the same address, and CURRENT_PAGE starts
                                // at 1.
                                intent.putExtra("URL", xsubs_url + url);
                                intent.putExtra("CLEAN_URL", xsubs_url + url);
                                intent.putExtra("CURRENT_PAGE", 1);
                                intent.putExtra("cookie_sessionid", cookie_sessionid);
                                intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                                // NAVIGATION and GO_TO_X_LAST_PAGE are flags read by
                                // ForumTopicLast.
                                intent.putExtra("NAVIGATION", true);
                                intent.putExtra("GO_TO_X_LAST_PAGE", false);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                            // Returning true marks the long press as consumed, so the list does
                            // not also deliver it as a tap to onItemClick.
                            return true;
                        }
                    });
        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_extras), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.is_connecting_to_internet();
        if (isInternetPresent) {

            // Same leading-slash trim as the long-press path, applied to the row's forum link.
            String url = array_list_result_hyperlinks.get(pos).replaceFirst("^/", "");

            Intent intent = new Intent(this, ForumTopic.class);
            intent.putExtra("TOPIC_TITLE", array_list_result_posts.get(pos));
            intent.putExtra("URL", xsubs_url + url);
            intent.putExtra("CLEAN_URL", xsubs_url + url);
            intent.putExtra("CURRENT_PAGE", 1);
            intent.putExtra("cookie_sessionid", cookie_sessionid);
            intent.putExtra("cookie_csrftoken", cookie_csrftoken);
            startActivity(intent);

        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes five of the lists to the adapter. The two hyperlink lists stay here because only the
     * click handlers use them. Called only from onPostExecute, after the lists are filled.
     */
    private void set_adapter_to_list_view() {
        AdapterForum adapter_forum = new AdapterForum(this, array_list_result_posts, array_list_result_description, array_list_result_number_of_posts, array_list_result_number_of_articles, array_list_result_last_posts);
        lv_forum.setAdapter(adapter_forum);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forum_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean return_value;

        switch (item.getItemId()) {

            case R.id.action_show_new:

                Intent intent_show_new = new Intent(this, ForumShowNew.class);
                intent_show_new.putExtra("URL", xsubs_url + "xforum/search/?action=show_new");
                intent_show_new.putExtra("cookie_sessionid", cookie_sessionid);
                intent_show_new.putExtra("cookie_csrftoken", cookie_csrftoken);
                intent_show_new.putExtra("ACTIVITY_TITLE", 0);
                intent_show_new.putExtra("CURRENT_PAGE", 1);
                startActivity(intent_show_new);

                return_value = true;
                break;

            case R.id.action_pm:

                // pm_manager belongs to the base activity.
                pm_manager();
                return_value = true;
                break;

            case R.id.action_show_24h:

                Intent intent_show_24h = new Intent(this, ForumShowNew.class);
                intent_show_24h.putExtra("URL", xsubs_url + "xforum/search/?action=show_24h");
                intent_show_24h.putExtra("cookie_sessionid", cookie_sessionid);
                intent_show_24h.putExtra("cookie_csrftoken", cookie_csrftoken);
                intent_show_24h.putExtra("ACTIVITY_TITLE", 1);
                intent_show_24h.putExtra("CURRENT_PAGE", 1);
                startActivity(intent_show_24h);

                return_value = true;
                break;

            case R.id.action_show_unanswered:

                Intent intent_show_unanswered = new Intent(this, ForumShowNew.class);
                intent_show_unanswered.putExtra("URL", xsubs_url + "xforum/search/?action=show_unanswered");
                intent_show_unanswered.putExtra("cookie_sessionid", cookie_sessionid);
                intent_show_unanswered.putExtra("cookie_csrftoken", cookie_csrftoken);
                intent_show_unanswered.putExtra("ACTIVITY_TITLE", 2);
                intent_show_unanswered.putExtra("CURRENT_PAGE", 1);
                startActivity(intent_show_unanswered);

                return_value = true;
                break;

            case R.id.action_show_subscriptions:

                Intent intent_show_subscriptions = new Intent(this, ForumShowNew.class);
                intent_show_subscriptions.putExtra("URL", xsubs_url + "xforum/search/?action=show_subscriptions");
                intent_show_subscriptions.putExtra("cookie_sessionid", cookie_sessionid);
                intent_show_subscriptions.putExtra("cookie_csrftoken", cookie_csrftoken);
                intent_show_subscriptions.putExtra("ACTIVITY_TITLE", 3);
                intent_show_subscriptions.putExtra("CURRENT_PAGE", 1);
                startActivity(intent_show_subscriptions);

                return_value = true;
                break;

            case R.id.action_xteams:

                // The ForumXteams screen gets only the cookies and no URL.
                Intent xteam_intent = new Intent(this, ForumXteams.class);
                xteam_intent.putExtra("cookie_sessionid", cookie_sessionid);
                xteam_intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                startActivity(xteam_intent);

                return_value = true;
                break;

            case R.id.action_forum_info:
                // Joins the three statistics strings scraped by Parse, with blank lines between
                // them.
                String message = forum_user_stats + "\n\n" + forum_stats + "\n\n" + users_connected_now;

                new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme)
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(
                                getBaseContext().getResources().getString(R.string.dialog_ok),
                                null
                        )
                        .show();

                return_value = true;
                break;


            default:

                // Any other menu item is left to NavigationDrawer.
                return_value = super.onOptionsItemSelected(item);

        }

        return return_value;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        return false;
    }

    /**
     * Background fetch and scrape. onPreExecute shows a blocking progress dialog. doInBackground
     * fills the activity's fields and returns a status list. onPostExecute reads that list's first
     * entry: "Exception Caught" means an IO failure, a lone "" means no forum rows were found, and
     * anything else is the list of forum titles.
     */
    class Parse extends AsyncTask<String, Void, ArrayList<String>> {

        ProgressDialog progress_dialog;

        protected void onPreExecute() {

            super.onPreExecute();

            progress_dialog = new ProgressDialog(ForumMain.this);
            // The dialog cannot be dismissed with back, so the added button is the only way to
            // stop waiting.
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(
                    ForumMain.this.getBaseContext().getResources().getString(R.string.pleasewait)
            );

            // The button dismisses the dialog and cancels the task with interruption. AsyncTask
            // then calls onCancelled instead of onPostExecute.
            progress_dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    getResources().getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progress_dialog.dismiss();
                            if (parse != null)
                                parse.cancel(true);
                        }
                    }
            );

            progress_dialog.show();

        }

        /**
         * The String args are not read; the URL and cookies come from the activity fields.
         */
        protected ArrayList<String> doInBackground(String... args) {

            ArrayList<String> array_list_result = new ArrayList<>();

            // A task cancelled before this check returns null. Because cancellation routes to
            // onCancelled, onPostExecute does not receive that null.
            if (!isCancelled()) {

                try {

                    // Counts the forum links found; zero means the page had no forum rows.
                    int i = 0;

                    // Blocking GET with a 20 second timeout that sends both session cookies. A
                    // timeout surfaces as an IOException below.
                    Document doc = Jsoup.connect(url)
                            .timeout(20000)
                            .cookie("sessionid", cookie_sessionid)
                            .cookie("csrftoken", cookie_csrftoken)
                            .get();

                    if (doc != null) {

                        // Clears the earlier results so a refetch does not append to them.
                        array_list_result_posts.clear();
                        array_list_result_hyperlinks.clear();
                        array_list_result_number_of_posts.clear();
                        array_list_result_description.clear();
                        array_list_result_number_of_articles.clear();
                        array_list_result_last_posts.clear();
                        array_list_result_last_post_hyperlinks.clear();
                        login_as = "";
                        forum_stats = "";
                        forum_user_stats = "";
                        users_connected_now = "";

                        Boolean first_tag_for_forum_stats = true;

                        // Within each tcl cell, xs_link_Forum anchors give the title and href, and
                        // tclcon divs give the description. ownText keeps only the div's direct
                        // text, without text inside child elements.
                        Elements big_elements = doc.select("td[class=tcl]");
                        for (Element big_element : big_elements) {

                            Elements elements_hyper_link = big_element.select("a[class=xs_link_Forum]");
                            for (Element element : elements_hyper_link) {

                                array_list_result_posts.add(element.text());
                                i++;

                                String atr_hyperlink = element.attr("href");
                                if (atr_hyperlink.equals(""))
                                    array_list_result_hyperlinks.add("");
                                else
                                    array_list_result_hyperlinks.add(atr_hyperlink);
                            }

                            Elements elements_description = big_element.select("div[class=tclcon]");
                            for (Element element : elements_description) {

                                array_list_result_description.add(element.ownText());
                            }
                        }

                        // tc2 cells feed the articles count list and tc3 cells feed the posts
                        // count list, each in page order.
                        Elements elements_tc2 = doc.select("td[class=tc2]");
                        for (Element element : elements_tc2) {

                            array_list_result_number_of_articles.add(element.text());
                        }

                        Elements elements_tc3 = doc.select("td[class=tc3]");
                        for (Element element : elements_tc3) {

                            array_list_result_number_of_posts.add(element.text());
                        }

                        // Within each tcr cell, the last byuser span's text is appended to every
                        // anchor in the cell. A cell with two anchors adds two entries and shifts
                        // later positions against the forum rows.
                        Elements elements_tcr = doc.select("td[class=tcr]");

                        for (Element element : elements_tcr) {

                            String by_user = "";

                            Elements elements_by_user = element.select("span[class=byuser]");
                            for (Element element_by_user : elements_by_user) {

                                by_user = element_by_user.text();
                            }

                            Elements elements_link = element.select("a");
                            for (Element element_link : elements_link) {

                                // For example, link text "Topic A" and span text "by someone" give
                                // the entry "Topic A by someone".
                                array_list_result_last_posts.add(element_link.text() + " " + by_user);

                                String atr_hyperlink = element_link.attr("href");
                                if (atr_hyperlink.equals(""))
                                    array_list_result_last_post_hyperlinks.add("");
                                else
                                    array_list_result_last_post_hyperlinks.add(atr_hyperlink);
                            }

                        }

                        // Each li in a ul.conl becomes one line followed by a newline.
                        Elements elements_login_as = doc.select("ul[class=conl]");
                        for (Element element : elements_login_as) {

                            Elements elements_li = element.select("li");
                            for (Element element_login_as : elements_li) {
                                String user = element_login_as.text();
                                login_as = login_as + user + "\n";
                            }
                        }

                        // Drops the final newline only when the text is longer than two
                        // characters. "ab\n" becomes "ab", while a one-character line "a\n" keeps
                        // its newline and an empty string stays empty.
                        if (login_as.length() > 2)
                            login_as = login_as.substring(0, login_as.length() - 1);

                        // Every dd in dl.conr is prefixed with two newlines, so forum_stats starts
                        // with a blank line.
                        Elements elements_stats = doc.select("dl[class=conr]");
                        for (Element element : elements_stats) {

                            Elements elements_dd = element.select("dd");
                            for (Element element_stats : elements_dd) {

                                forum_stats = forum_stats + "\n\n" + element_stats.text();
                            }
                        }

                        // Only the first dl.conl that contains a dd contributes. The flag flips
                        // inside the dd loop, so a conl without dd elements does not use up the
                        // turn.
                        Elements elements_stats2 = doc.select("dl[class=conl]");
                        for (Element element : elements_stats2) {

                            if (first_tag_for_forum_stats) {

                                Elements elements_dd = element.select("dd");
                                for (Element element_stats : elements_dd) {

                                    first_tag_for_forum_stats = false;
                                    forum_user_stats = forum_user_stats + "\n\n" + element_stats.text();
                                }
                            }
                        }

                        // If several onlinelist elements exist, the last one's text is kept.
                        Elements elements_online_now = doc.select("dl[id=onlinelist]");
                        for (Element element : elements_online_now) {

                            users_connected_now = element.text();
                        }

                        // Copies the titles into the result, so on success the first entry is the
                        // first forum title.
                        for (int w = 0; w < array_list_result_posts.size(); w++)
                            array_list_result.add(array_list_result_posts.get(w));

                        // No forum links found: a single "" tells onPostExecute to report no
                        // result.
                        if (i == 0)
                            array_list_result.add("");

                    } else {
                        array_list_result.add("");
                    }

                } catch (IOException e) {
                    // Only IOException is caught here and turned into the "Exception Caught"
                    // status. Other exceptions are not caught here.
                    array_list_result.add("Exception Caught");
                }
            } else
                array_list_result = null;

            return array_list_result;
        }

        /**
         * A cancelled load leaves nothing to show, so the activity closes. The cancel button has
         * already dismissed the dialog.
         */
        protected void onCancelled() {

            finish();
        }

        protected void onPostExecute(ArrayList<String> result) {

            // The dialog may already be gone, so it is dismissed only if still showing.
            if (progress_dialog != null && progress_dialog.isShowing())
                progress_dialog.dismiss();

            // An IO failure during the fetch shows an error toast and closes the activity.
            if (result.get(0).equalsIgnoreCase("Exception Caught")) {

                Toast.makeText(
                        ForumMain.this.getBaseContext(),
                        ForumMain.this.getBaseContext().getResources().getString(R.string.error_page),
                        Toast.LENGTH_LONG
                ).show();
                finish();

            } else if (result.get(0).equals("") && result.size() == 1) {

                // The fetched page had no forum links, so a toast reports no result or expired
                // cookies and the activity closes.
                Toast.makeText(
                        ForumMain.this.getBaseContext(),
                        ForumMain.this.getBaseContext().getResources().getString(R.string.no_result_or_cookies_expires),
                        Toast.LENGTH_SHORT
                ).show();
                finish();

            } else {
                // Runs on the UI thread after doInBackground filled the lists, so the adapter sees
                // complete data.
                set_adapter_to_list_view();
                tv_login_as.setText(login_as);
                tv_login_as.setVisibility(View.VISIBLE);
            }
        }
    }
}
