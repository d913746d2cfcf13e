/*
 * Shows one page of a forum's topic list downloaded from the site. From that list it opens a
 * topic, a topic's last post, another page of the list or the new-topic form. onCreate reads the
 * page URL, title, page number and session cookies from the intent, then starts the Parse task.
 * Parse downloads the page with Jsoup on a background thread and fills the shared per-column
 * lists. When the task finishes on the UI thread, it works out the page count, writes the page
 * label and hands the lists to AdapterForumTopic. Clicks and menu actions read the same lists and
 * fields, and each page change starts a new ForumTopic activity instead of reloading this one.
 */
package com.prirolor.xsubs.forum;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterForumTopic;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Each instance holds exactly one page of topics, and its list fields are filled once by its own
 * Parse task.
 */
public class ForumTopic extends NavigationDrawer implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView lv_forum;
    private TextView tv_pages;
    /**
     * Handle to the running download, kept so the progress dialog's Cancel button can cancel it.
     */
    private Parse parse;

    /**
     * url is the address actually fetched and may carry a ?page= query. clean_url is the same
     * address without that query and is the base from which every page link and the new-topic link
     * are built.
     */
    private String topic_title, url, clean_url;
    /**
     * Text of the last pagination link found by Parse. It stays "1" when the page has no
     * pagination block, so a one-page list shows page 1 from 1.
     */
    private String str_pages = "1";

    /**
     * Page number typed in the go-to-page dialog. It is set to 0 when parsing fails, so the range
     * check later rejects it.
     */
    private Integer str_to_number;
    
    /**
     * Parallel lists filled by Parse and read by index. The adapter shows posts, by_user,
     * number_of_answers, hits, last_post and unread, while the click handlers look up hyperlinks,
     * last_post_hyperlinks and posts at the clicked position, so matching entries are expected at
     * the same index.
     */
    private final ArrayList<String> array_list_posts = new ArrayList<>();
    private final ArrayList<String> array_list_number_of_answers = new ArrayList<>();
    private final ArrayList<String> array_list_hyperlinks = new ArrayList<>();
    private final ArrayList<String> array_list_by_user = new ArrayList<>();
    private final ArrayList<String> array_list_hits = new ArrayList<>();
    private final ArrayList<String> array_list_last_post = new ArrayList<>();
    private final ArrayList<String> array_list_last_post_hyperlinks = new ArrayList<>();
    /**
     * Holds one of UNREAD, CLOSED or READ for each tcl cell on the page.
     */
    private final ArrayList<String> array_list_unread = new ArrayList<>();
    
    /**
     * pages stays 0 until onPostExecute parses the count, so next-page and go-to-page refuse every
     * move before the download ends. current_page comes from the CURRENT_PAGE extra, which
     * Bundle.getInt returns as 0 when the key is missing.
     */
    private int pages = 0, current_page = 1 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_forum_topic, null, false);

        // The inflated content is inserted at index 0 of the inherited drawer layout, ahead of the
        // children it already holds.
        drawer_layout.addView(contentView, 0);

        Bundle extras = getIntent().getExtras();

        // Without extras there is no URL to load, so the else branch at the end only shows an
        // error and finishes.
        if(extras != null){

            topic_title = extras.getString("TOPIC_TITLE");
            url = extras.getString("URL");
            clean_url = extras.getString("CLEAN_URL");
            current_page = extras.getInt("CURRENT_PAGE");
            
            // The cookies go into inherited fields. They are sent with the download and forwarded
            // to every activity this screen starts.
            cookie_sessionid = extras.getString("cookie_sessionid");
            cookie_csrftoken = extras.getString("cookie_csrftoken");

            lv_forum = (ListView) findViewById(R.id.lv);

            TextView tv_topic_name = (TextView)findViewById(R.id.tv_topic_name);
            tv_pages = (TextView)findViewById(R.id.tv_pages);

            tv_topic_name.setText(topic_title);

            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean is_internet_present = cd.is_connecting_to_internet();

            // The task runs only when a connection is found. Otherwise the activity finishes, but
            // the listeners below are still attached because finish does not return early.
            if(is_internet_present){
                parse = null;
                parse = new Parse();
                parse.execute();
            } else {
                Toast.makeText(getBaseContext(),
                        getBaseContext().getResources().getString(R.string.no_internet),
                        Toast.LENGTH_SHORT).show();
                finish();
            }

            lv_forum.setOnItemClickListener(this);
            lv_forum.setLongClickable(true);
            // Long clicks are handled by this anonymous listener. It returns true so the long
            // click is consumed.
            lv_forum.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent,
                                               View view, int pos, long id) {
                    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                    Boolean is_internet_present = cd.is_connecting_to_internet();

                    if(is_internet_present){
                        // Long click opens the topic at its last post
                        String url = array_list_last_post_hyperlinks.get(pos).replaceFirst("^/", "");

                        // Both click paths open ForumTopicLast at page 1, passing the same string
                        // as URL and CLEAN_URL.
                        Intent intent = new Intent(ForumTopic.this, ForumTopicLast.class);
                        intent.putExtra("TOPIC_TITLE", array_list_posts.get(pos));
                        intent.putExtra("URL", xsubs_url+url);
                        intent.putExtra("CLEAN_URL", xsubs_url+url);
                        intent.putExtra("CURRENT_PAGE", 1);
                        intent.putExtra("cookie_sessionid", cookie_sessionid);
                        intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                        intent.putExtra("NAVIGATION", true);
                        intent.putExtra("GO_TO_X_LAST_PAGE", false);
                        startActivity(intent);
                    }
                    else{
                        Toast.makeText(getBaseContext(),
                                getBaseContext().getResources().getString(R.string.no_internet),
                                Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
            });

        } else {
            Toast.makeText(getBaseContext(),
                    getBaseContext().getResources().getString(R.string.error_on_extras),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean is_internet_present = cd.is_connecting_to_internet();

        if(is_internet_present){
            // Same leading-slash trim as the long-click path, but this one uses the topic link,
            // not the last-post link.
            String url = array_list_hyperlinks.get(pos).replaceFirst("^/", "");

            Intent intent = new Intent(ForumTopic.this, ForumTopicLast.class);
            intent.putExtra("TOPIC_TITLE", array_list_posts.get(pos));
            // For an href of "/topic/12/", the URL extra is xsubs_url followed by "topic/12/". An
            // href with no leading slash is appended unchanged.
            intent.putExtra("URL", xsubs_url+url);
            intent.putExtra("CLEAN_URL", xsubs_url+url);
            intent.putExtra("CURRENT_PAGE", 1);
            intent.putExtra("cookie_sessionid", cookie_sessionid);
            intent.putExtra("cookie_csrftoken", cookie_csrftoken);
            // NAVIGATION is false for a plain click and true for the long-click path; otherwise
            // the two intents carry the same extras.
            intent.putExtra("NAVIGATION", false);
            intent.putExtra("GO_TO_X_LAST_PAGE", false);
            startActivity(intent);
        }
        else{
            Toast.makeText(getBaseContext(),
                    getBaseContext().getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int pos, long id) {
        return false;
    }

    /**
     * Builds a new adapter over the same list objects, so it must run after Parse has filled them.
     * The two hyperlink lists are not passed, since only the click handlers use them.
     */
    private void setAdapterToListview(){
        AdapterForumTopic adapter_forum_topic = new AdapterForumTopic(this,array_list_posts, array_list_by_user,
                array_list_number_of_answers,array_list_hits,array_list_last_post,array_list_unread);
        lv_forum.setAdapter(adapter_forum_topic);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forum_topic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId())
        {
            // Next and previous build the neighbouring page's URL from clean_url. For example,
            // current_page 2 gives clean_url+"?page=3" for next and clean_url+"?page=1" for
            // previous, and the new ForumTopic gets a matching CURRENT_PAGE.
            case R.id.action_next_page:
                // While pages is still 0, this test fails and the last-page toast is shown.
                if(current_page < pages){
                    url = clean_url+"?page="+(current_page+1);

                    Intent intent = new Intent(ForumTopic.this, ForumTopic.class);
                    intent.putExtra("TOPIC_TITLE", topic_title);
                    intent.putExtra("URL", url);
                    intent.putExtra("CLEAN_URL", clean_url);
                    intent.putExtra("CURRENT_PAGE", current_page+1);
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getBaseContext(),
                            getBaseContext().getResources().getString(R.string.last_page),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_previous_page:
                // Page 1 is the floor, and the previous-page URL keeps the ?page= form even when
                // it targets page 1.
                if(current_page > 1){
                    url = clean_url+"?page="+(current_page-1);

                    Intent intent = new Intent(ForumTopic.this, ForumTopic.class);
                    intent.putExtra("TOPIC_TITLE", topic_title);
                    intent.putExtra("URL", url);
                    intent.putExtra("CLEAN_URL", clean_url);
                    intent.putExtra("CURRENT_PAGE", current_page-1);
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getBaseContext(),
                            getBaseContext().getResources().getString(R.string.first_page),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            // Asks for a page number in a dialog whose field accepts digits only. The OK handler
            // validates the number and jumps, and Cancel just closes the dialog.
            case R.id.action_go_to_page:
                AlertDialog.Builder alert_dialog = new AlertDialog.Builder(ForumTopic.this,R.style.XsubsAlertDialogTheme);
                alert_dialog.setMessage(getBaseContext().getResources().getString(R.string.go_to_page));

                final AppCompatEditText input_page_number = new AppCompatEditText(ForumTopic.this);
                input_page_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert_dialog.setView(input_page_number);

                alert_dialog.setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Blank input keeps the current page and only shows a toast.
                        if(input_page_number.getText().toString().trim().equals("")){
                            Toast.makeText(getBaseContext(),
                                    getBaseContext().getResources().getString(R.string.no_number_no_change),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else {
                            try {
                                // Digits alone can still overflow int, for example "99999999999",
                                // which lands in the catch below.
                                str_to_number = Integer.parseInt(input_page_number.getText().toString().trim());
                            } catch (NumberFormatException e) {
                                Toast.makeText(getBaseContext(),
                                        getBaseContext().getResources().getString(R.string.error_on_convert_number),
                                        Toast.LENGTH_SHORT).show();
                                str_to_number = 0;
                            }
                            // Accepts 1 to pages except the current page. With pages 9 and
                            // current_page 3, entering 7 opens page 7, while 0, 3 or 10 shows
                            // not_valid_page. A failed parse also arrives here as 0, so the user
                            // sees both the convert toast and the not-valid toast.
                            if(str_to_number > 0 && str_to_number <= pages && str_to_number != current_page){
                                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                                Boolean is_internet_present = cd.is_connecting_to_internet();

                                // The connection is checked only after the number has passed the
                                // range test.
                                if(is_internet_present){
                                    url = clean_url+"?page="+String.valueOf(str_to_number);

                                    Intent intent = new Intent(ForumTopic.this, ForumTopic.class);
                                    intent.putExtra("TOPIC_TITLE", topic_title);
                                    intent.putExtra("URL", url);
                                    intent.putExtra("CLEAN_URL", clean_url);
                                    intent.putExtra("CURRENT_PAGE", str_to_number);
                                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                                    startActivity(intent);
                                }
                                else{
                                    Toast.makeText(getBaseContext(),
                                            getBaseContext().getResources().getString(R.string.no_internet),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            else{
                                Toast.makeText(getBaseContext(),
                                        getBaseContext().getResources().getString(R.string.not_valid_page),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                // A null listener lets the Cancel button simply dismiss the dialog.
                alert_dialog.setNegativeButton(getResources().getString(R.string.dialog_cancel),null);
                alert_dialog.show();
                return true;
            case R.id.action_add_topic:
                Intent intent = new Intent(ForumTopic.this, ForumNewPost.class);
                // The add-topic URL is clean_url with "topic/add/" appended directly, with no
                // separator inserted.
                intent.putExtra("URL", clean_url+"topic/add/");
                intent.putExtra("NEW_TOPIC", true);
                intent.putExtra("QUOTE", "");
                intent.putExtra("STATIC_TOPIC_TITLE", "");
                intent.putExtra("FIRST_POST", false);
                intent.putExtra("EDIT_POST", false);
                intent.putExtra("cookie_sessionid", cookie_sessionid);
                intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                startActivity(intent);
                return true;
            default:
                // Any other item goes to NavigationDrawer's own handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Downloads and parses one topic-list page. Its result holds the topic titles, a single ""
     * when the page had no topics, or a single "Exception Caught" on an IOException. The field
     * lists are filled as a side effect and read after onPostExecute.
     */
    class Parse extends AsyncTask<String,Void,ArrayList<String>>{

        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = new ProgressDialog(ForumTopic.this);
            // The dialog can't be dismissed by back or an outside touch, so its Cancel button is
            // the only way to stop waiting. That button cancels the task through the parse field,
            // which leads to onCancelled.
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));

            progress_dialog.setButton(ProgressDialog.BUTTON_POSITIVE,ForumTopic.this.getResources().getString(R.string.dialog_cancel),new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    progress_dialog.dismiss();
                    if(parse != null) parse.cancel(true);
                }
            });

            progress_dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> array_list_result = new ArrayList<>();
            // A task cancelled before it starts returns null. AsyncTask then calls onCancelled
            // instead of onPostExecute, so the null never reaches result.get(0).
            if(!isCancelled()) {
                try {
                    // Fetches url with a 20-second timeout, sending both session cookies, and
                    // blocks this background thread until the page arrives.
                    Document doc = Jsoup.connect(url).timeout(20000).cookie("sessionid", cookie_sessionid).cookie("csrftoken", cookie_csrftoken).get();

                    String attr_hyperlink, important, topic_title;
                    int i=0;
                    if (doc != null) {
                        // The lists are emptied first so the page is built from nothing. pages is
                        // reset as well and is set again in onPostExecute.
                        pages = 0;

                        array_list_posts.clear();
                        array_list_hyperlinks.clear();
                        array_list_number_of_answers.clear();
                        array_list_by_user.clear();
                        array_list_hits.clear();
                        array_list_last_post.clear();
                        array_list_last_post_hyperlinks.clear();
                        array_list_unread.clear();

                        // Each tcl cell is one topic row. It adds its first link's href, one read
                        // state, its titles and its byuser texts.
                        Elements topic_links = doc.select("td[class=tcl]");
                        for (Element element : topic_links) {
                            Elements links = element.select("a");
                            Boolean first_link=false;
                            for(Element element_a : links){
                                // Only the first anchor of the cell is taken, and the long-click
                                // handler uses it as the last-post link. An empty href is stored
                                // as "", and a cell with no anchor adds nothing to this list.
                                if (!first_link) {
                                    attr_hyperlink = element_a.attr("href");
                                    if (attr_hyperlink.equals("")) {
                                        array_list_last_post_hyperlinks.add("");
                                    } else {
                                        array_list_last_post_hyperlinks.add(attr_hyperlink);
                                    }
                                    first_link = true;
                                }
                            }

                            Boolean read_unread = false, is_locked=false;
                            Elements strong = element.select("strong");
                            // Any strong element in the cell marks the row as bold, which is read
                            // as unread.
                            for(Element element_strong : strong){
                                read_unread = true;
                            }

                            Elements div = element.select("div[class=closed]");
                            for(Element element_closed : div){
                                is_locked=true;
                            }
                            // Closed takes priority: bold and closed gives CLOSED, bold and open
                            // gives UNREAD, and neither gives READ.
                            if (read_unread && !is_locked) array_list_unread.add("UNREAD");
                            else if (is_locked) array_list_unread.add("CLOSED");
                            else array_list_unread.add("READ");

                            //IN STAR, CLOSED AND POINT... IT WILL BE CONCATENATE
                            important = "";
                            // Only the last tclcon div's own text survives as the prefix, with a
                            // trailing space. For example, own text "Sticky:" and link text
                            // "Rules" give "Sticky: Rules", and a row without tclcon gives the
                            // link text alone after trim.
                            div = element.select("div[class=tclcon]");
                            for(Element element_div : div){
                                important = element_div.ownText()+" ";
                            }

                            links = element.select("a[class=xs_link_Topic]");
                            // Every xs_link_Topic anchor adds a title and its href and increments
                            // i, so i counts titles across the whole page.
                            for (Element element_a : links) {
                                topic_title = important + element_a.text();
                                array_list_posts.add(topic_title.trim());
                                i++;
                                attr_hyperlink = element_a.attr("href");
                                if (attr_hyperlink.equals("")) {
                                    array_list_hyperlinks.add("");
                                } else {
                                    array_list_hyperlinks.add(attr_hyperlink);
                                }
                            }
                            links = element.select("span[class=byuser]");
                            for (Element element_a : links) {
                                array_list_by_user.add(element_a.text());
                            }
                        }

                        //Pagination of Topic
                        Elements pagination = doc.select("div[class=pagination]");
                        for (Element element_pagination : pagination) {
                            Elements pagination_a = element_pagination.select("a[class=page]");
                            for(Element pages_a : pagination_a){
                                // Only the text of the last "page" link is kept. For example,
                                // links 1, 2, 3 and 9 give "9"; on the last page it is the page
                                // before, which onPostExecute raises to the current page.
                                // With no pagination block the field keeps its initial "1".
                                str_pages = pages_a.text();
                            }
                        }

                        //Number of Replies, Hits and Last Post
                        Elements reply_and_hits = doc.select("td[class=tc2]");
                        // The tc2, tc3 and tcr cells are collected from the whole document in page
                        // order, not row by row, so they line up with the titles only by position.
                        for (Element element_reply_and_hits : reply_and_hits) {
                            array_list_number_of_answers.add(element_reply_and_hits.text());
                        }

                        reply_and_hits = doc.select("td[class=tc3]");
                        for (Element element_reply_and_hits : reply_and_hits) {
                            array_list_hits.add(element_reply_and_hits.text());
                        }

                        reply_and_hits = doc.select("td[class=tcr]");
                        for (Element element_reply_and_hits : reply_and_hits) {
                            // by_user starts empty, so a cell without a byuser span still adds an
                            // entry: its link text followed by a single space.
                            String by_user="";
                            Elements span = element_reply_and_hits.select("span[class=byuser]");
                            for(Element element_span : span){
                                by_user = element_span.text();
                            }

                            // Each cell adds one last-post entry, its first link's text followed
                            // by the cell's last byuser text, as its first link is the row's
                            // last-post link.
                            Element element_a_last_post = element_reply_and_hits.select("a").first();
                            array_list_last_post.add((element_a_last_post == null ? "" : element_a_last_post.text())+" "+by_user);
                        }

                        // The returned list carries only the titles; the other columns are read
                        // from the fields.
                        for (int w=0; w<array_list_posts.size(); w++) {
                            array_list_result.add(array_list_posts.get(w));
                        }

                        // A page with no titles returns exactly [""]. A page whose only title
                        // trims to "" looks the same to onPostExecute.
                        if(i == 0) array_list_result.add("");

                    } else {
                        //No result
                        array_list_result.add("");
                    }
                } catch (IOException e) {
                    //Network error
                    array_list_result.add("Exception Caught");
                }
            }else{
                array_list_result = null;
            }

            return array_list_result;
        }

        @Override
        protected void onCancelled(){
            // Cancelling from the progress dialog closes this screen instead of leaving an empty
            // list on it.
            ForumTopic.this.finish();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if(progress_dialog != null && progress_dialog.isShowing()){
                progress_dialog.dismiss();
            }

            // The result is checked in order: download failure, then no topics, then a normal
            // page.
            if(result.get(0).equalsIgnoreCase("Exception Caught")){
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                finish();
            }else if(result.get(0).equals("") && result.size() == 1){
                Toast.makeText(getBaseContext(),
                        getBaseContext().getResources().getString(R.string.no_result_found),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
            else{
                try{
                    // If str_pages is not a number, pages keeps the 0 set in doInBackground. The
                    // label then reads "from 0", and next-page and go-to-page refuse every move.
                    pages = Integer.parseInt(str_pages);
                    if (current_page > pages)
                        pages = current_page;
                } catch(NumberFormatException e){
                    Toast.makeText(getBaseContext(),
                            getBaseContext().getResources().getString(R.string.error_on_convert_number),
                            Toast.LENGTH_LONG).show();
                }

                // The label is assembled from the page and from string resources, giving the form
                // page X from Y.
                tv_pages.setText(getBaseContext().getResources().getString(R.string.page) + " " +
                        current_page + " " +
                        getBaseContext().getResources().getString(R.string.from) + " " +
                        pages);

                // Runs last, after pages is set, so the list is filled only for a page that
                // returned at least one title.
                setAdapterToListview();
            }
        }

    }


}
