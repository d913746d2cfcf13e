/*
 * Compose screen for a forum private message. onCreate fills the recipient, subject and body from
 * the Intent extras, as ForumPMRead sends them for a reply, and offers VIP user names as recipient
 * suggestions. The send action trims and checks the three fields, checks the connection and asks
 * for confirmation; then SendPM posts the form with the session cookies and the CSRF token. The
 * result is shown as a success dialog, the error list text from the response page, or a failure
 * toast. user, subject, message and wrong_usernames are set on one thread and read on the other.
 */
package com.prirolor.xsubs.forum;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.databases.ArrayVIP;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ForumPMSend extends NavigationDrawer implements TextWatcher {

    //data
    private String user,subject,message,wrong_usernames="";
    private EditText et_subject,et_message;
    private AutoCompleteTextView et_user;
    private SendPM send_pm;

    //Access vip users
    private final ArrayList<String> array_list_user_names = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_forum_pm_send, null, false);
        drawer_layout.addView(view, 0);
        // The keyboard stays hidden when the screen opens, even though the fields are prefilled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //Get data from bundle
        Bundle received_extras = getIntent().getExtras();
        if (received_extras != null) {
            user=received_extras.getString("USER");
            subject=received_extras.getString("SUBJECT");
            message=received_extras.getString("MESSAGE");
            cookie_sessionid=received_extras.getString("cookie_sessionid");
            cookie_csrftoken=received_extras.getString("cookie_csrftoken");

            et_user=(AutoCompleteTextView)findViewById(R.id.et_user);
            et_subject=(EditText)findViewById(R.id.et_subject);
            et_message=(EditText)findViewById(R.id.et_message);

            //Set data
            et_user.setText(user.trim()); //remove surrounding spaces
            et_subject.setText(subject);
            et_message.setText(message);

            //Add textChangeListener
            et_user.addTextChangedListener(this);

            //Get all vip users names
            ArrayVIP array_vip = new ArrayVIP();
            String[][] table_array_vip=array_vip.get_vip_user();
            // Only column 0 of each VIP row, the name, is used.
            for (int i=0; i<table_array_vip.length ; i++){
                array_list_user_names.add(table_array_vip[i][0]);
            }

            //Add usernames in dropdown list
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                et_user.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, array_list_user_names));

            }else{
                et_user.setAdapter(new ArrayAdapter<>(this,android.R.layout.select_dialog_item, array_list_user_names));
            }

        } else {
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_extras), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pm_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_result = true;
        switch (item.getItemId()) {
            case R.id.action_pm_send:

                //Get changed texts
                user = et_user.getText().toString().trim();
                subject = et_subject.getText().toString().trim();
                message = et_message.getText().toString().trim();

                // Only the first empty field gets an error, checked in the order recipient,
                // subject, message, so nothing is sent until all three are filled.
                if (user.equals("")){
                    et_user.setError(getResources().getString(R.string.empty_user_name));
                }else if(subject.equals("")){
                    et_subject.setError(getResources().getString(R.string.empty_subject));
                }else if (message.equals("")){
                    et_message.setError(getResources().getString(R.string.empty_message));
                }else{
                    //check internet
                    //internet connection manager
                    ConnectionDetector cd = new ConnectionDetector(
                            getApplicationContext());

                    // get Internet status
                    Boolean is_internet_present = cd.is_connecting_to_internet();

                    if (is_internet_present){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ForumPMSend.this, R.style.XsubsAlertDialogTheme);
                        builder.setCancelable(false);
                        // The confirmation prompt shows the full message text after the prompt
                        // string.
                        String message_prompt=getResources().getString(R.string.prompt_send_pm)+" "+message;
                        builder.setMessage(message_prompt)
                                .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_send), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        send_pm=null;
                                        // A new task is made on each confirm because an AsyncTask
                                        // can run only once; the field lets the progress dialog
                                        // cancel it.
                                        send_pm = new SendPM();
                                        send_pm.execute();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                                .show();
                    }else{
                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                // The send action is always reported as handled, whether or not a message was
                // sent.
                return_result=true;
                break;

            case R.id.action_clear_text:
                // return_result keeps its initial true here.
                clear_text();
                break;

            default:
                return_result = super.onOptionsItemSelected(item);
                break;
        }
        return return_result;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        //Remove all errors before change
        et_user.setError(null);
        et_subject.setError(null);
        et_message.setError(null);

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void clear_text(){
        // An empty message only shows a warning; otherwise the user must confirm, and only the
        // message field is cleared, not the recipient or subject.
        if (et_message.getText().toString().equals("")){
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_empty_text), Toast.LENGTH_SHORT).show();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(ForumPMSend.this, R.style.XsubsAlertDialogTheme);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.message_prompt_clear_text))
                    .setPositiveButton(getBaseContext().getResources().getString(R.string.dialog_clear), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            et_message.setText("");
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                    .show();
        }
    }

    /**
     * Posts the message off the UI thread. The first list element carries the outcome: "Exception
     * Caught" for an I/O failure, "OK" when the HTTP status message is OK, and a lone empty string
     * otherwise.
     */
    class SendPM extends AsyncTask<String,Void,ArrayList<String>> {

        //Progress Dialog
        ProgressDialog progress_dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = new ProgressDialog(ForumPMSend.this);
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(ProgressDialog.BUTTON_POSITIVE,getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    if (send_pm!=null){
                        send_pm.cancel(true);
                    }
                }
            });
            progress_dialog.show();
        }

        protected ArrayList<String> doInBackground(String... args) {
            ArrayList<String> array_list_result = new ArrayList<String>();
            if (!isCancelled()){
                try {
                    wrong_usernames="";
                    // The form is posted to the compose path under the inherited base URL with a
                    // 20000 ms timeout; the csrftoken cookie value is sent both as a cookie and as
                    // the csrfmiddlewaretoken form field.
                    Connection.Response conn = Jsoup.connect(xsubs_url+"xforum/pm/compose/")
                            .method(Connection.Method.POST)
                            .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30")
                            .timeout(20000)
                            .cookie("sessionid",cookie_sessionid)
                            .cookie("csrftoken",cookie_csrftoken)
                            .data("csrfmiddlewaretoken", cookie_csrftoken)
                            .data("recipient", user)
                            .data("subject", subject)
                            .data("body", message)
                            .data("submit", "Στείλτε")
                            .execute();

                    // The text of the last error list on the page is kept; since such a page can
                    // still come with status OK, onPostExecute checks wrong_usernames after the
                    // status.
                    if (conn.body()!=null){
                        Document doc=Jsoup.parse(conn.body());
                        for (Element error_message : doc.select("ul[class=errorlist]")){
                            wrong_usernames=error_message.text();
                        }
                    }
                    int results = 0;
                    // Only the reason phrase "OK" counts as sent; any other phrase leaves the list
                    // empty, so the empty-string marker is added below.
                    if (conn.statusMessage().equals("OK")){
                        results++;
                        array_list_result.add("OK");
                    }
                    if (results==0){
                        array_list_result.add("");
                    }
                } catch (IOException e) {
                    array_list_result.add("Exception Caught");//Exception from connection
                }
            }else{ //USER Click Cancel
                array_list_result=null;
            }

            return array_list_result;
        }

        /**
         * Nothing happens here, so a cancelled send leaves the compose screen open with its texts.
         */
        protected void onCancelled() {

        }


        protected void onPostExecute(ArrayList<String> result) {

            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }

            // The checks run in order: connection failure, status not OK, error list from the
            // page, then success.
            if (result.get(0).equalsIgnoreCase("Exception Caught")){
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
            }else if ((result.get(0).equals("")) && (result.size()==1)){
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
            }else if (!wrong_usernames.equals("")) {
                Toast.makeText(getBaseContext(), wrong_usernames, Toast.LENGTH_LONG).show();
            }else{
                dialog_sent_successfully();
            }
        }
    }
    /**
     * Confirms a send with a dialog that has only an OK button and can't be dismissed otherwise;
     * the compose screen stays open with its texts.
     */
    private void dialog_sent_successfully(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ForumPMSend.this,R.style.XsubsAlertDialogTheme);
        builder.setMessage(getBaseContext().getResources().getString(R.string.send_pm_successfully))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                .show();
    }
}
