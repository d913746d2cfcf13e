/*
 * Shows one mailbox of forum private messages: the inbox when PM_MODE is true and the outbox
 * otherwise, fetched from the URL extra with the session and CSRF cookies attached. ReadPM loads
 * the page off the UI thread, fills five parallel lists and hands them to AdapterForumPM; list
 * position is the shared index across all five. Tapping a row opens ForumPMRead with that row's
 * fields. The context menu deletes a message through DeletePM, which then removes the same index
 * from every list. The options menu reopens this activity on the other mailbox or opens
 * ForumPMSend.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.adapters.AdapterForumPM;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Builds on NavigationDrawer, whose drawer_layout, xsubs_url and cookie fields it uses, and acts
 * as the item click listener of its own list.
 */
public class ForumPM extends NavigationDrawer implements AdapterView.OnItemClickListener
{
    /**
     * Message titles, one per tclcon cell; with the next four lists it is indexed by list
     * position, so each removal must hit all five at the same index.
     */
    private final ArrayList<String> array_list_title_message = new ArrayList<>();
    /**
     * href of each link found inside the title cells, stored with its leading slash as parsed.
     */
    private final ArrayList<String> array_list_message_hyperlink = new ArrayList<>();
    private final ArrayList<String> array_list_from = new ArrayList<>();
    private final ArrayList<String> array_list_date = new ArrayList<>();
    /**
     * Holds "TRUE" or "FALSE" per title and is passed to the adapter alongside pm_mode.
     */
    private final ArrayList<String> array_list_new_pm = new ArrayList<>();
    /**
     * Page that ReadPM fetches, taken from the URL extra.
     */
    private String url;
    private ListView lv_forum;
    /**
     * True for the inbox, false for the outbox; the options menu uses it to tell whether the
     * requested mailbox is already shown, and the adapter receives it too.
     */
    private Boolean pm_mode;
    /**
     * Built by delete_pm before DeletePM starts, because the task reads this field instead of
     * taking a parameter.
     */
    private String delete_url;
    /**
     * Row chosen in the context menu; DeletePM's onPostExecute removes this index once the request
     * succeeds.
     */
    private int deleted_row;
    /**
     * Kept so the progress dialog's cancel button can reach the running load.
     */
    private ReadPM read_pm;
    private final int CONTEXT_MENU_DELETE = 1;

    @SuppressWarnings("ConstantConditions") @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inflates the mailbox layout and inserts it as the first child of drawer_layout, so it is
        // drawn beneath views already in that layout.
        View contentView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_forum_pm, null, false);
        drawer_layout.addView(contentView, 0);

        Bundle bundle = getIntent().getExtras();

        // Without extras there is no URL or mode to work with, so the activity closes with an
        // error toast.
        if(bundle != null)
        {
            pm_mode = bundle.getBoolean("PM_MODE");
            String title = bundle.getString("TITLE");
            url = bundle.getString("URL");
            // Both session cookies are carried on to every request and every activity started from
            // here.
            cookie_sessionid = bundle.getString("cookie_sessionid");
            cookie_csrftoken = bundle.getString("cookie_csrftoken");

            lv_forum = (ListView) findViewById(R.id.lv);
            TextView tv_title = (TextView) findViewById(R.id.tv_title);

            tv_title.setText(title);

            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean is_internet_present = cd.is_connecting_to_internet();
    		
    		// Loading starts only when a connection is reported; otherwise the activity closes at
    		// once.
    		if (is_internet_present)
            {
                read_pm = null;
                read_pm = new ReadPM();
                read_pm.execute();
    		} 
    		else
            {
    			Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				finish();
    		}
            // Taps open a message; long presses raise the delete context menu.
            lv_forum.setOnItemClickListener(this);
            registerForContextMenu(lv_forum);
        }
        else
        {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_extras), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
    {
    	ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.is_connecting_to_internet();
          
        if (isInternetPresent)
        {            
            // Drops the leading slash of the stored href before use, e.g. "/xforum/pm/view/42"
            // becomes "xforum/pm/view/42", which yields the id "42" and is appended to xsubs_url.
            String url = array_list_message_hyperlink.get(pos).replaceFirst("^/", "");
            String pm_id = extrack_pm_id(url);
            
            Intent intent = new Intent(this, ForumPMRead.class);

            intent.putExtra("PM_ID", pm_id);
            intent.putExtra("PM_TITLE", array_list_title_message.get(pos));
            intent.putExtra("PM_FROM", array_list_from.get(pos));
            intent.putExtra("PM_DATE", array_list_date.get(pos));
            // ForumPMRead receives both the bare id and the full message URL.
            intent.putExtra("URL", xsubs_url + url);
            intent.putExtra("cookie_sessionid", cookie_sessionid);
            intent.putExtra("cookie_csrftoken", cookie_csrftoken);

            startActivity(intent);
        }
        else
        {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the five mailbox lists and the mode to the adapter; called only from ReadPM once the
     * lists are filled.
     */
    private void set_adapter_to_listview()
    {
        AdapterForumPM adapter_forum_pm = new AdapterForumPM(this, array_list_title_message, array_list_from, array_list_date, pm_mode, array_list_new_pm);
        lv_forum.setAdapter(adapter_forum_pm);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getBaseContext().getResources().getString(R.string.options));
        // Single item with id CONTEXT_MENU_DELETE, handled in onContextItemSelected.
        menu.add(0, CONTEXT_MENU_DELETE, 1, getBaseContext().getResources().getString(R.string.delete_pm));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        // The menu info carries the long-pressed row's position in the list.
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean is_internet_present = cd.is_connecting_to_internet();

        switch (item.getItemId())
        {
            case CONTEXT_MENU_DELETE:
                if(is_internet_present)
                {
                    // Stored before the request so DeletePM knows which index to drop from the
                    // lists when it finishes.
                    deleted_row = info.position;
                    // The stored href is passed without its leading slash, as in onItemClick.
                    delete_pm(array_list_message_hyperlink.get(info.position).replaceFirst("^/", ""));
                }
                else
                {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                // Returned in both branches so the selection is consumed here.
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.menu_pm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	switch (item.getItemId()) 
        {
            case R.id.action_pm_inbox:
                // Asking for the mailbox already shown only gives a toast; otherwise a new
                // instance of this activity opens on the other mailbox URL with the mode flipped.
                if(pm_mode)
                {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.already_on_inbox), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent intent = new Intent(this, ForumPM.class);
                    intent.putExtra("PM_MODE", true);
                    intent.putExtra("TITLE", getBaseContext().getResources().getString(R.string.tv_inbox));
                    intent.putExtra("URL", xsubs_url + "xforum/pm/inbox");
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);

                    startActivity(intent);
                }
                return true;
            case R.id.action_pm_outbox:
                if(pm_mode)
                {
                    Intent intent = new Intent(this, ForumPM.class);
                    intent.putExtra("PM_MODE", false);
                    intent.putExtra("TITLE", getBaseContext().getResources().getString(R.string.tv_outbox));
                    intent.putExtra("URL", xsubs_url + "xforum/pm/outbox");
                    intent.putExtra("cookie_sessionid", cookie_sessionid);
                    intent.putExtra("cookie_csrftoken", cookie_csrftoken);

                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.already_on_outbox), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_pm_send:
                // The compose screen starts with empty recipient, subject and body.
                Intent intent = new Intent(this, ForumPMSend.class);
                intent.putExtra("USER", "");
                intent.putExtra("SUBJECT", "");
                intent.putExtra("MESSAGE", "");
                intent.putExtra("cookie_sessionid", cookie_sessionid);
                intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
    	}
    }

    /**
     * Removes the view path and keeps what follows it: "xforum/pm/view/42" gives "42". Input
     * without that path comes back unchanged.
     */
    private String extrack_pm_id(String url)
    {
        return url.replace("xforum/pm/view/", "");
    }

    private void delete_pm(String url)
    {
        String pm_id = extrack_pm_id(url);
        // For the id "42" the request goes to xsubs_url + "xforum/pm/delete/42".
        delete_url = xsubs_url + "xforum/pm/delete/" + pm_id;
        new DeletePM().execute();
    }

    /**
     * Sends the delete as a GET and reports through a one-element list: the messages cookie on
     * success, "" when that cookie is absent, or "Exception Caught" on a network error.
     */
    private class DeletePM extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... params)
        {
            ArrayList<String> array_list_result = new ArrayList<>();

            int i = 0;

            try
            {
                // Redirects are followed, so res is the final response, and its messages cookie
                // decides whether the delete counts as done.
                Connection.Response res = Jsoup.connect(delete_url)
                                    .method(Connection.Method.GET)
                                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30")
                                    .timeout(20000)
                                    .cookie("sessionid", cookie_sessionid)
                                    .cookie("csrftoken", cookie_csrftoken)
                                    .followRedirects(true)
                                    .execute();

                if(res != null)
                {
                    if(res.cookie("messages") != null)
                    {
                        array_list_result.add(res.cookie("messages"));
                        i++;
                    }
                    
                    // No messages cookie means no confirmation, reported as the single empty
                    // string.
                    if(i == 0)
                    {
                        array_list_result.add("");
                        return array_list_result;
                    }
                }
                else
                {
                    array_list_result.add("");
                }
            }                                    
            catch (IOException e)
            {
                array_list_result.add("Exception Caught");
            }
            return array_list_result;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result)
        {
            // The error marker is checked before the empty-string case, and any other first
            // element counts as success.
            if(result.get(0).equalsIgnoreCase("Exception Caught"))
            {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
            }
            else if(result.get(0).equals("") && result.size() == 1)
            {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The same index comes out of all five lists so their rows stay aligned.
                array_list_title_message.remove(deleted_row);
                array_list_message_hyperlink.remove(deleted_row);
                array_list_from.remove(deleted_row);
                array_list_date.remove(deleted_row);
                array_list_new_pm.remove(deleted_row);

                // Redraws the visible rows from the now shorter lists.
                lv_forum.invalidateViews();

                // Deleting the last message closes the activity; the success toast still shows.
                if(array_list_title_message.size() == 0)
                {
                    finish();
                }

                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.pm_delete_success), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Loads and parses the mailbox page behind a modal progress dialog.
     */
    class ReadPM extends AsyncTask<String, Void, ArrayList<String>>
    {
        ProgressDialog progress_dialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progress_dialog = new ProgressDialog(ForumPM.this);

            // Back and outside taps do not dismiss it, so the button below is the only way to stop
            // the load.
            progress_dialog.setCancelable(false);

            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
        	progress_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
					if (read_pm != null)
                    {
                        // A cancelled AsyncTask skips onPostExecute and runs onCancelled instead,
                        // which closes the activity.
                        read_pm.cancel(true);
                    }
				}
			});
        	progress_dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params)
        {
            ArrayList<String> array_list_result;

            // A task already cancelled returns null; onPostExecute does not run for a cancelled
            // task, so that null is never read.
            if(!isCancelled())
            {
                array_list_result = new ArrayList<>();

                int i = 0;
                try
                {
                    // A network failure or an error status from jsoup surfaces as the IOException
                    // caught below.
                    Document doc = Jsoup.connect(url)
                            .timeout(20000)
                            .cookie("sessionid", cookie_sessionid)
                            .cookie("csrftoken", cookie_csrftoken)
                            .get();

                    if (doc != null)
                    {
                        String str_new_pm = "FALSE";

                        // The lists are cleared before refilling so that a repeated load does not
                        // append to old entries.
                        array_list_title_message.clear();
                        array_list_message_hyperlink.clear();
                        array_list_from.clear();
                        array_list_date.clear();
                        array_list_new_pm.clear();

                        // Each tclcon cell is one message: its text becomes the title, and i
                        // counts the cells.
                        for (Element element : doc.select("div[class=tclcon]")) {

                            array_list_title_message.add(element.text());
                            i++;


                            // Any strong element inside the cell sets the flag; the loop only
                            // needs to run once to do so.
                            for (@SuppressWarnings("unused") Element element2 : element.select("strong")) {
                                str_new_pm = "TRUE";
                            }

                            // Every link in the cell adds one entry, with an empty href stored as
                            // "", so this list lines up with the titles only when each cell holds
                            // exactly one link.
                            for (Element element2 : element.select("a")) {

                                String atr_hyperlink = element2.attr("href");

                                if (atr_hyperlink.equals("")) {
                                    array_list_message_hyperlink.add("");
                                } else {
                                    array_list_message_hyperlink.add(atr_hyperlink);
                                }
                            }

                            array_list_new_pm.add(str_new_pm); // "TRUE" when the message is unread
                            // Reset so the next cell starts unflagged.
                            str_new_pm = "FALSE";
                        }

                        // Sender and date cells are collected across the whole page in document
                        // order and matched to titles only by position.
                        for (Element element : doc.select("td[class=tc2]")) {
                            array_list_from.add(element.text());
                        }

                        for (Element element : doc.select("td[class=tcr]"))
                        {
                            array_list_date.add(element.text());
                        }

                        // Return the titles so onPostExecute can tell whether anything was found
                        for (int w = 0; w < array_list_title_message.size(); w++) {
                            array_list_result.add(array_list_title_message.get(w));
                        }

                        // With no message cells the result is the single empty string, which
                        // onPostExecute treats as an empty mailbox.
                        if (i == 0) {
                            array_list_result.add("");
                        }
                    } else {
                        array_list_result.add("");
                    }
                }catch (IOException e) {
                    // "Exception Caught" makes onPostExecute show an error and close.
                    array_list_result.add("Exception Caught");
                }
            }
            else
            {
                array_list_result = null;
            }
            return array_list_result;
        }

        @Override
        protected void onCancelled()
        {
            // Reached after the cancel button; leaves the mailbox screen.
            finish();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result)
        {
            // The dialog is dismissed before the result is acted on, so it does not outlive a
            // closing activity.
            if ( (progress_dialog != null) && progress_dialog.isShowing() )
            {
                progress_dialog.dismiss();
            }

        	// An error or an empty mailbox closes the activity after a toast; only a non-empty
        	// result fills the list.
        	if(result.get(0).equalsIgnoreCase("Exception Caught"))
        	{
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                finish();
        	}
            else if(result.get(0).equals("") && result.size() == 1)
        	{
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_new_pm), Toast.LENGTH_SHORT).show();
                finish();
            }
            else
            {
                set_adapter_to_listview();
            }
        }
    }
}
