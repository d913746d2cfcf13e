/*
 * Loads one page of a forum search listing (new posts, last 24 hours, unanswered or subscriptions)
 * with the session cookies, parses the HTML table rows into parallel string lists and shows them
 * in a list with page controls. onCreate reads the intent extras and starts a Parse task. Its
 * doInBackground fills the shared lists and page fields, and its onPostExecute turns them into the
 * page label and the list adapter. Taps and context menu items read the same lists by position to
 * open ForumTopicLast or ForumTopic. Page navigation never reloads in place: it starts a new
 * instance of this activity with a rebuilt URL and page number.
 */
package com.prirolor.xsubs.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterForumShowNew;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ForumShowNew extends NavigationDrawer implements AdapterView.OnItemClickListener{

    /**
     * The task now loading; the progress dialog's Cancel button cancels it through this field.
     */
    private Parse parse;
    private ListView lv_forum;
    private TextView tv_pages;
    private String url;
    /**
     * Listing mode from the ACTIVITY_TITLE extra, 0 to 3; it picks the title, the empty-listing
     * toast and the search action used when changing page.
     */
    private int activity_title;
    /**
     * These lists are filled row by row from the parsed table and indexed by list position in the
     * click handlers, so those handlers expect each row to add exactly one entry to each list.
     */
    private final ArrayList<String> array_list_topic_title = new ArrayList<String>();
    private final ArrayList<String> array_list_topic_hyperlink = new ArrayList<String>();
    private final ArrayList<String> array_list_by_user = new ArrayList<String>();
    private final ArrayList<String> array_list_forum_title = new ArrayList<String>();
    private final ArrayList<String> array_list_forum_hyperlink = new ArrayList<String>();
    private final ArrayList<String> array_list_number_of_answers = new ArrayList<String>();
    private final ArrayList<String> array_list_last_post_title = new ArrayList<String>();
    private final ArrayList<String> array_list_last_post_hyperlinks = new ArrayList<String>();
    private final ArrayList<String> array_list_unread = new ArrayList<String>();
    /**
     * Item ids added in onCreateContextMenu and matched in onContextItemSelected.
     */
    private final int CONTEXT_MENU_TOPIC = 1;
    private final int CONTEXT_MENU_FORUM = 2;
    /**
     * Text of the last "page" link in the pagination block; onPostExecute parses it into pages. It
     * stays "1" when the page has no such link.
     */
    private String str_pages = "1";
    /**
     * Total page count, set only in onPostExecute; it bounds the next-page and go-to-page actions
     * and is 0 until a load has finished.
     */
    private int pages = 0;
    /**
     * Page shown by this instance; Bundle.getInt yields 0 when CURRENT_PAGE is missing.
     */
    private int current_page = 1;
    /**
     * Set once the pagination block has a "next" link; it tells onPostExecute whether the last
     * page link is the final page.
     */
    private Boolean have_next_page = false;
    /**
     * Only the new-posts mode sets this, restricting parsing to rows of class inew.
     */
    private Boolean is_show_new = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressLint("InflateParams")
        View view = ((LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_forum_show_new, null, false);
        drawer_layout.addView(view, 0);

        // Everything this screen needs (URL, cookies, mode, page) comes from extras; without them
        // it shows a toast and closes.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            url = bundle.getString("URL");
            cookie_sessionid = bundle.getString("cookie_sessionid");
            cookie_csrftoken = bundle.getString("cookie_csrftoken");
            activity_title = bundle.getInt("ACTIVITY_TITLE");
            current_page = bundle.getInt("CURRENT_PAGE");

            // A mode outside 0 to 3 keeps the default title and leaves is_show_new false, so both
            // row classes are parsed.
            switch (activity_title){
                case 0:
                    //NEW POSTS
                    setTitle(getResources().getString(R.string.forum_show_new_name));
                    is_show_new = true;
                    break;
                case 1:
                    //LAST 24H POSTS
                    setTitle(getResources().getString(R.string.forum_show_24h));
                    break;
                case 2:
                    //UNANSWERED POSTS
                    setTitle(getResources().getString(R.string.forum_show_unanswered));
                    break;
                case 3:
                    //SUBSCRIPTIONS
                    setTitle(getResources().getString(R.string.forum_show_subscriptions));
                    break;
            }

            lv_forum = (ListView) findViewById(R.id.lv);
            tv_pages = (TextView) findViewById(R.id.tv_pages);

            // Without a connection the activity closes at once instead of showing an empty list.
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean is_internet_present = cd.is_connecting_to_internet();
            if (is_internet_present) {
                if (parse != null) {
                    parse = null;
                }
                // An AsyncTask instance runs only once, so each load creates a new Parse; execute
                // gets no arguments because doInBackground reads the url field.
                parse = new Parse();
                parse.execute();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                finish();
            }
            lv_forum.setOnItemClickListener(this);
            // Registering the list makes a long press build the menu in onCreateContextMenu and
            // route choices to onContextItemSelected.
            registerForContextMenu(lv_forum);
        } else {
            //Error on extras
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_extras), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * A tap opens the row's last-post link in ForumTopicLast with NAVIGATION true; the context
     * menu's topic item uses the topic link instead and passes NAVIGATION false.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean is_internet_present = cd.is_connecting_to_internet();
        if (is_internet_present) {
            // The leading slash of the href is dropped before xsubs_url is prepended, so
            // "/xforum/topic/5/" becomes xsubs_url + "xforum/topic/5/".
            String url = array_list_last_post_hyperlinks.get(pos).replaceFirst("^/", "");
            Intent intent = new Intent(ForumShowNew.this, ForumTopicLast.class);
            intent.putExtra("TOPIC_TITLE", array_list_topic_title.get(pos));
            intent.putExtra("URL", xsubs_url + url);
            intent.putExtra("CLEAN_URL", xsubs_url + url);
            intent.putExtra("CURRENT_PAGE", 1);
            intent.putExtra("cookie_sessionid", cookie_sessionid);
            intent.putExtra("cookie_csrftoken", cookie_csrftoken);
            intent.putExtra("NAVIGATION",true);
            intent.putExtra("GO_TO_X_LAST_PAGE", false);
            startActivity(intent);
        }else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a new adapter over six of the lists after each successful parse; the hyperlink lists
     * stay outside the adapter and are used only by the click handlers.
     */
    private void setAdapterToListview() {
        AdapterForumShowNew adapter_forum_show_new = new AdapterForumShowNew(ForumShowNew.this, array_list_topic_title, array_list_by_user, array_list_forum_title, array_list_number_of_answers, array_list_last_post_title, array_list_unread);
        lv_forum.setAdapter(adapter_forum_show_new);
    }


    /**
     * The background load. Its result list carries one status string at index 0: "OK" when topics
     * were found, "" when none were, "Exception Caught" after an IOException. It returns null when
     * the task was already cancelled before it started.
     */
    class Parse extends AsyncTask<String,Void,ArrayList<String>>
    {
        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A modal dialog that cannot be dismissed with Back or an outside touch; its only exit
            // is the Cancel button, or the dismiss in onPostExecute.
            progress_dialog = new ProgressDialog(ForumShowNew.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, ForumShowNew.this.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    if (parse != null) {
                        // cancel(true) may interrupt the download; AsyncTask then calls
                        // onCancelled instead of onPostExecute, and onCancelled closes the
                        // activity.
                        parse.cancel(true);
                    }
                }
            });
            progress_dialog.show();
        }
        @Override
        protected ArrayList<String> doInBackground(String... urls) {
            ArrayList<String> array_list_result = new ArrayList<>();
            if(!this.isCancelled()) {
                try {
                    // The count is reset before the download, so a failed page-number parse later
                    // leaves it at 0.
                    pages = 0;
                    // Sends a GET with a 20000 ms timeout and both session cookies. Jsoup throws
                    // IOException on network failure, timeout or an HTTP error status, and each of
                    // these ends in the "Exception Caught" status.
                    Document doc = Jsoup.connect(url).timeout(20000).cookie("sessionid",cookie_sessionid).cookie("csrftoken",cookie_csrftoken).get();
                    if(doc!=null) {
                        String tags;
                        int topic_count = 0;
                        // The lists are emptied before any row is read so a new parse never
                        // appends to a previous one.
                        array_list_topic_title.clear();
                        array_list_topic_hyperlink.clear();
                        array_list_by_user.clear();
                        array_list_forum_title.clear();
                        array_list_forum_hyperlink.clear();
                        array_list_number_of_answers.clear();
                        array_list_last_post_title.clear();
                        array_list_last_post_hyperlinks.clear();
                        array_list_unread.clear();
                        // In a Jsoup selector a comma means "either", so the other modes accept
                        // rows of class inew or xs_iold.
                        if (is_show_new) {
                            tags = "tr[class=inew]";
                        }else{
                            tags = "tr[class=inew],tr[class=xs_iold]";
                        }
                        for (Element big_element:doc.select(tags)){

                            // Only the first anchor in the row, whatever its class, is stored as
                            // the row's last-post link; a row with three anchors adds one entry
                            // and a row with none adds nothing.
                            Boolean last_post_hyperlink = false;
                            for(Element element_last_post : big_element.select("a")){
                                if(!last_post_hyperlink){
                                    String atr_hyperlink = element_last_post.attr("href");
                                    if(atr_hyperlink.equals("")){
                                        array_list_last_post_hyperlinks.add("");
                                    }else{
                                        array_list_last_post_hyperlinks.add(atr_hyperlink);
                                    }
                                    last_post_hyperlink = true;
                                }
                            }

                            // topic_count counts topic anchors across all rows; zero of them gives
                            // the "" status even when other cells were found.
                            for(Element element:big_element.select("a[class=xs_link_Topic]")) {
                                array_list_topic_title.add(element.text());
                                topic_count++;
                                String atr_hyperlink = element.attr("href");
                                if(atr_hyperlink.equals("")){
                                    array_list_topic_hyperlink.add("");
                                }else {
                                    array_list_topic_hyperlink.add(atr_hyperlink);
                                }
                            }

                            // For each tclcon block the row gets a read flag and its byuser names;
                            // a block with two byuser spans adds two names but one flag.
                            for(Element element_by_user:big_element.select("div[class=tclcon]")) {
                                Boolean unread = false;
                                // The search covers the whole row, not just this block: any strong
                                // element in the row marks it UNREAD, and the loop body only
                                // records that one was found.
                                for (Element element :big_element.select("strong")) {
                                    unread = true;
                                }
                                if(unread){
                                    array_list_unread.add("UNREAD");
                                }else{
                                    array_list_unread.add("READ");
                                }
                                for (Element element :element_by_user.select("span[class=byuser]")) {
                                    array_list_by_user.add(element.text());
                                }
                            }

                            // Forum name and href, used by the context menu's forum item.
                            for(Element element:big_element.select("a[class=xs_link_Forum]")) {
                                array_list_forum_title.add(element.text());
                                String atr_hyperlink = element.attr("href");
                                if(atr_hyperlink.equals("")){
                                    array_list_forum_hyperlink.add("");
                                }else {
                                    array_list_forum_hyperlink.add(atr_hyperlink);
                                }
                            }
                            // Cell texts are stored as shown, so the answer count and last-post
                            // text stay unparsed strings for the adapter.
                            for(Element element:big_element.select("td[class=tc3]")) {
                                array_list_number_of_answers.add(element.text());
                            }
                            for(Element element:big_element.select("td[class=tcr]")) {
                                array_list_last_post_title.add(element.text());
                            }
                            // Pagination is read from the whole document and again for every row,
                            // so the result is the same for each row. The text of the last page
                            // link wins: links "1 2 3 next" give str_pages "3" and have_next_page
                            // true.
                            for (Element element : doc.select("div[class=pagination]")) {
                                for(Element next_link :element.select("a[class=next]")){
                                    have_next_page = true;
                                }
                                for(Element element_pages :element.select("a[class=page]")){
                                    str_pages = element_pages.text();
                                }
                            }
                        }
                        // With a document but no topic anchors the status is "", which
                        // onPostExecute shows as the empty-listing toast for the mode.
                        if (topic_count == 0){
                            array_list_result.add("");
                        }else{
                            array_list_result.add("OK");
                        }
                    }else{
                        array_list_result.add("");
                    }
                } catch (IOException ignored){
                    array_list_result.add("Exception Caught");
                }
            }else{
                // A null result is never seen by onPostExecute, because AsyncTask calls
                // onCancelled instead for a cancelled task.
                array_list_result = null;
            }
            return array_list_result;
        }

        @Override
        protected void onCancelled()  {
           // Cancelling the load through the progress dialog's Cancel button closes the screen
           // instead of leaving an empty list.
           finish();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result){
            if(progress_dialog!= null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }
            // A failed download closes the screen after a longer error toast.
            if(result.get(0).equalsIgnoreCase("Exception Caught")){
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                finish();
            }else if(result.get(0).equals("") && result.size()==1){
                switch (activity_title){
                    case 0:
                        //NEW POSTS
                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_new_posts), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        //LAST 24H POSTS
                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_new_24h_posts), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        //UNANSWERED POSTS
                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_unanswered_posts), Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        //SUBSCRIPTIONS
                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_subscriptions), Toast.LENGTH_SHORT).show();
                        break;
                }
                finish();
            }else {
                try {
                    // Example: on page 1 of 3 the links read "2 3 next", so str_pages is "3",
                    // have_next_page is true and pages stays 3. On page 3 of 3 they read "1 2"
                    // with no next link, so pages goes from 2 to 3. A single page keeps str_pages
                    // "1" and pages 1.
                    pages = Integer.parseInt(str_pages);
                    if(!have_next_page && !str_pages.equals("1")){
                        pages++;
                    }
                    // On page 2 of 2 the last link is "1", so the count is kept at least the
                    // current page.
                    if(current_page > pages){
                        pages = current_page;
                    }
                }catch (NumberFormatException ignored){
                    Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.error_on_convert_number),Toast.LENGTH_LONG).show();
                }
                // The label reads as the "page" string, the current page, the "from" string and
                // the total, for example "page 2 from 5" in an English locale.
                tv_pages.setText(ForumShowNew.this.getBaseContext().getResources().getString(R.string.page)+ " " +  current_page + " " + (ForumShowNew.this.getBaseContext().getResources().getString(R.string.from) + " "+ pages));
                setAdapterToListview();
            }
        }
    }



    @SuppressLint("SetTextI18n")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the previous, go-to and next page actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_forum_show_new, menu);
        return true;
    }

    /**
     * Each paging action rebuilds the search URL for the target page and the current mode and
     * starts a new ForumShowNew. This instance is not finished, so Back returns to the page shown
     * before.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_previous_page:
                // Example: from page 3 the new URL asks for page=2 and the new instance gets
                // CURRENT_PAGE 2; from page 1 only a toast is shown.
                if(current_page >1){
                    switch (activity_title){
                        case 0:
                            //NEW POSTS
                            url = xsubs_url + "xforum/search/?page=" + (current_page-1) + "&action=show_new";
                            break;
                        case 1:
                            //LAST 24H POSTS
                            url = xsubs_url + "xforum/search/?page=" + (current_page-1) + "&action=show_24h";
                            break;
                        case 2:
                            //UNANSWERED POSTS
                            url = xsubs_url + "xforum/search/?page=" + (current_page-1) + "&action=show_unanswered";
                            break;
                        case 3:
                            //SUBSCRIPTIONS
                            url = xsubs_url + "xforum/search/?page=" + (current_page-1) + "&action=show_subscriptions";
                            break;
                    }
                    // No connectivity check happens here; the new instance's onCreate checks and
                    // closes itself if offline.
                    Intent intent = new Intent(ForumShowNew.this,ForumShowNew.class);
                    intent.putExtra("URL",url);
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                    intent.putExtra("ACTIVITY_TITLE",activity_title);
                    intent.putExtra("CURRENT_PAGE",current_page-1);
                    startActivity(intent);
                }else{
                    Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.first_page),Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_go_to_page:
                AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this, R.style.XsubsAlertDialogTheme);
                alert_dialog.setMessage(getBaseContext().getResources().getString(R.string.go_to_page));
                // The numeric input type allows digits only, but a long enough string such as
                // "99999999999" still overflows int and fails parseInt.
                final AppCompatEditText input_page_number = new AppCompatEditText(this);
                input_page_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert_dialog.setView(input_page_number);
                alert_dialog.setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input_page_number.getText().toString().trim();
                        if(value.equals("")){
                            Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.no_number_no_change),Toast.LENGTH_SHORT).show();
                        }else{
                            // Starting at 0 means an unparseable entry fails the range test below,
                            // so the user sees the conversion toast followed by the invalid-page
                            // toast.
                            int et_str_to_number = 0;
                            try {
                                et_str_to_number = Integer.parseInt(input_page_number.getText().toString().trim());
                            }catch (NumberFormatException ignored){
                                Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.error_on_convert_number),Toast.LENGTH_SHORT).show();
                            }
                            // Example: with pages 5 and current page 2, an entry of 2 or 6 shows
                            // the invalid-page toast and 4 opens page 4.
                            if (et_str_to_number > 0 && et_str_to_number <= pages && et_str_to_number != current_page) {
                                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                                Boolean is_internet_present = cd.is_connecting_to_internet();
                                // Unlike the previous and next actions, this path checks
                                // connectivity before starting the new instance.
                                if (is_internet_present) {
                                    switch (activity_title){
                                        case 0:
                                            //NEW POSTS
                                            url = xsubs_url + "xforum/search/?page=" + et_str_to_number + "&action=show_new";
                                            break;
                                        case 1:
                                            //LAST 24H POSTS
                                            url = xsubs_url + "xforum/search/?page=" + et_str_to_number + "&action=show_24h";
                                            break;
                                        case 2:
                                            //UNANSWERED POSTS
                                            url = xsubs_url + "xforum/search/?page=" + et_str_to_number + "&action=show_unanswered";
                                            break;
                                        case 3:
                                            //SUBSCRIPTIONS
                                            url = xsubs_url + "xforum/search/?page=" + et_str_to_number + "&action=show_subscriptions";
                                            break;
                                    }
                                    Intent intent = new Intent(ForumShowNew.this, ForumShowNew.class);
                                    intent.putExtra("URL", url);
                                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                                    intent.putExtra("ACTIVITY_TITLE", activity_title);
                                    intent.putExtra("CURRENT_PAGE", et_str_to_number);
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                                }
                            }else{
                                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.not_valid_page), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                // A null listener makes Cancel simply close the dialog.
                alert_dialog.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
                alert_dialog.show();
                return true;
            case R.id.action_next_page:
                // Before the load finishes pages is still 0, so next page shows the last-page
                // toast.
                if(current_page<pages){
                    switch (activity_title){
                        case 0:
                            //NEW POSTS
                            url = xsubs_url + "xforum/search/?page=" + (current_page+1) + "&action=show_new";
                            break;
                        case 1:
                            //LAST 24H POSTS
                            url = xsubs_url + "xforum/search/?page=" + (current_page+1) + "&action=show_24h";
                            break;
                        case 2:
                            //UNANSWERED POSTS
                            url = xsubs_url + "xforum/search/?page=" + (current_page+1) + "&action=show_unanswered";
                            break;
                        case 3:
                            //SUBSCRIPTIONS
                            url = xsubs_url + "xforum/search/?page=" + (current_page+1) + "&action=show_subscriptions";
                            break;
                    }
                    Intent intent = new Intent(ForumShowNew.this,ForumShowNew.class);
                    intent.putExtra("URL",url);
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                    intent.putExtra("ACTIVITY_TITLE",activity_title);
                    intent.putExtra("CURRENT_PAGE",current_page+1);
                    startActivity(intent);
                }else{
                    Toast.makeText(getBaseContext(),getBaseContext().getResources().getString(R.string.last_page),Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                // Other items, such as any added by the superclass, are left to NavigationDrawer.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getBaseContext().getResources().getString(R.string.options));
        // Both items share group 0; their order values put "go to topic" above "go to forum".
        menu.add(0, CONTEXT_MENU_TOPIC, 1, getBaseContext().getResources().getString(R.string.go_to_topic));
        menu.add(0, CONTEXT_MENU_FORUM, 2, getBaseContext().getResources().getString(R.string.go_to_forum));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes the same parallel lists the tap handler uses, and connectivity is
        // checked once for both items.
        final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean is_internet_present = cd.is_connecting_to_internet();
        switch (item.getItemId()) {
            case CONTEXT_MENU_TOPIC:
                if (is_internet_present) {
                    // The topic anchor's href (xs_link_Topic) is used here rather than the row's
                    // first anchor that the tap handler opens.
                    String url = array_list_topic_hyperlink.get(info.position).replaceFirst("^/", "");
                    Intent intent = new Intent(ForumShowNew.this, ForumTopicLast.class);
                    intent.putExtra("TOPIC_TITLE", array_list_topic_title.get(info.position));
                    intent.putExtra("URL", xsubs_url + url);
                    intent.putExtra("CLEAN_URL", xsubs_url + url);
                    intent.putExtra("CURRENT_PAGE", 1);
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                    intent.putExtra("NAVIGATION",false);
                    intent.putExtra("GO_TO_X_LAST_PAGE", false);
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                return true;
            case CONTEXT_MENU_FORUM:
                if (is_internet_present) {
                    // This has the same leading-slash trim of the forum href as the topic links.
                    // The forum opens at page 1.
                    String url = array_list_forum_hyperlink.get(info.position).replaceFirst("^/", "");
                    // The forum opens in ForumTopic, with its name passed under the TOPIC_TITLE
                    // key.
                    Intent intent = new Intent(ForumShowNew.this, ForumTopic.class);
                    intent.putExtra("TOPIC_TITLE", array_list_forum_title.get(info.position));
                    intent.putExtra("URL", xsubs_url + url);
                    intent.putExtra("CLEAN_URL", xsubs_url + url);
                    intent.putExtra("CURRENT_PAGE", 1);
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
}
