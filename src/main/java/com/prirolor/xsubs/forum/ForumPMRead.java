/*
 * Displays one forum private message. onCreate reads the title, sender, date, page URL and session
 * cookies from the launching Intent and, when a connection is available, starts the Parse task.
 * Parse downloads the page with those cookies and collects the message HTML and the avatar URL.
 * Its onPostExecute then fills the views, turns emoticon text into image tags, renders the HTML
 * with bundled drawables and shows the avatar. The reply menu action passes the sender, the
 * subject and the message's plain text to ForumPMSend; url_avatar and result_clean_message are
 * written by the background task and read afterwards on the UI thread.
 */
package com.prirolor.xsubs.forum;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.ConnectionDetector;
import com.prirolor.xsubs.main.NavigationDrawer;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ForumPMRead extends NavigationDrawer {

    //Forum PM Read Data
    private String url,title,username,date;
    /**
     * Plain text of the message, used as the quoted body of a reply; it stays empty until Parse
     * has found a message div, so a reply chosen earlier quotes nothing.
     */
    private String result_clean_message="";
    private TextView tv_title,tv_username, tv_date, tv_message;
    private ImageView img_avatar;
    /**
     * Read once in onCreate and false when the preference was never set, so avatars are downloaded
     * only after the user turns the setting on.
     */
    private Boolean pref_images_forum;
    private ProgressBar progress_bar;
    /**
     * Filled in doInBackground from the page; onPostExecute makes a site-relative "/media" path
     * absolute before loading it.
     */
    private String url_avatar;

    //Parse
    private Parse parse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_forum_pm_read, null, false);
        drawer_layout.addView(view, 0);

        Bundle received_extras = getIntent().getExtras();
        if (received_extras != null) {
            received_extras.getString("PM_ID");
            title=received_extras.getString("PM_TITLE");
            username=received_extras.getString("PM_FROM");
            date=received_extras.getString("PM_DATE");
            url = received_extras.getString("URL");
            // The session cookies go into inherited fields so that both the Parse request and the
            // reply Intent can send them.
            cookie_sessionid=received_extras.getString("cookie_sessionid");
            cookie_csrftoken=received_extras.getString("cookie_csrftoken");

            // Views are looked up only when extras exist; without extras the activity finishes
            // before any of them is used.
            tv_title =(TextView)findViewById(R.id.tv_title);
            tv_username=(TextView)findViewById(R.id.tv_username);
            tv_date=(TextView)findViewById(R.id.tv_date);
            tv_message=(TextView)findViewById(R.id.tv_message);
            img_avatar=(ImageView)findViewById(R.id.img_avatar);
            progress_bar=(ProgressBar)findViewById(R.id.progress_bar);

            //Preferences
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            pref_images_forum = settings.getBoolean("pref_images_forum", false);

            //internet connection manager
            ConnectionDetector cd = new ConnectionDetector(
                    getApplicationContext());

            // get Internet status
            Boolean is_internet_present = cd.is_connecting_to_internet();

            // Without a connection the activity closes with a toast rather than showing an empty
            // message.
            if (is_internet_present) {
                //parse message
                parse = null;
                // The task is kept in a field so that the cancel button of its progress dialog can
                // reach it and cancel it.
                parse = new Parse();
                parse.execute();
            } else {
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Missing extras mean there is nothing to show, so the activity closes with an error
            // toast.
            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_on_extras), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pm_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_result;
        switch (item.getItemId()) {
            // The reply is prefilled with the sender as recipient and "Re:" before the title; the
            // body is the sender name, the you_wrote string and a newline, then the plain message
            // text. For a sender "bob" and the text "hi", the body is "bob ", then the you_wrote
            // text, a newline and "hi".
            case R.id.action_pm_answer:
                Intent intent = new Intent(this, ForumPMSend.class);
                intent.putExtra("USER", username);
                intent.putExtra("SUBJECT", ("Re:"+title));
                intent.putExtra("MESSAGE", (username+" "+getResources().getString(R.string.you_wrote)+"\n"+result_clean_message));
                intent.putExtra("cookie_sessionid", cookie_sessionid);
                intent.putExtra("cookie_csrftoken", cookie_csrftoken);
                startActivity(intent);
                return_result=true;
                break;

            default:
                return_result = super.onOptionsItemSelected(item);
                break;
        }

        return return_result;
    }

    /**
     * Fetches and scrapes the message page off the UI thread. The first list element carries the
     * outcome: "Exception Caught" for an I/O failure, a lone empty string when no message div was
     * found, and otherwise the outer HTML of each postmsg div in page order.
     */
    class Parse extends AsyncTask<String,Void,ArrayList<String>> {

        //Progress Dialog
        ProgressDialog progress_dialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = new ProgressDialog(ForumPMRead.this);
            // The dialog can't be closed with back or by touching outside it; only its button
            // closes it, and that also cancels the task, which makes onCancelled finish the
            // activity.
            progress_dialog.setCancelable(false);
            progress_dialog.setMessage(getBaseContext().getResources().getString(R.string.pleasewait));
            progress_dialog.setButton(ProgressDialog.BUTTON_POSITIVE,getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progress_dialog.dismiss();
                    if (parse!=null){
                        parse.cancel(true);
                    }
                }
            });
            progress_dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> array_list_result = new ArrayList<String>();
            if (!isCancelled()){
                try {
                    // The request gives up after 8000 ms, and both session cookies are sent so the
                    // page is served for the logged-in user.
                    Document doc = Jsoup.connect(url).timeout(8000)
                            .cookie("sessionid",cookie_sessionid)
                            .cookie("csrftoken",cookie_csrftoken)
                            .get();
                    if (doc != null) {
                        int result=0;
                        // Reset before scraping so that a page without an avatar leaves an empty
                        // URL.
                        url_avatar="";

                        // Each matching div adds its outer HTML and raises the count.
                        // result_clean_message is overwritten each time, so with several divs the
                        // reply quotes the last one while onPostExecute shows the first.
                        for (Element content_element : doc.select("div[class=postmsg]")){
                            array_list_result.add(String.valueOf(content_element));
                            result++;

                            //Clean message for answer
                            result_clean_message=content_element.text();
                        }

                        //get avatar url
                        for (Element avatar : doc.select("dd[class=postavatar]")){
                            // The src of the last img under any postavatar element is kept; an
                            // empty src gives an empty URL.
                            for (Element picture:avatar.select("img")){
                                String atr_hyperlink = picture.attr("src"); // get url string
                                if (atr_hyperlink.equals("")){
                                    url_avatar="";
                                }else{
                                    url_avatar=atr_hyperlink;
                                }
                            }
                        }

                        // No message div found is reported as a single empty string, which
                        // onPostExecute recognizes together with a list size of 1.
                        if (result ==0){
                            array_list_result.add("");
                        }

                    } else {
                        array_list_result.add("");
                    }

                } catch (IOException e) {
                    // Network and HTTP errors become this marker instead of being thrown out of
                    // the task.
                    array_list_result.add("Exception Caught");
                }
            }else{ //USER Click Cancel
                array_list_result=null;
            }
            return array_list_result;
        }

        @Override
        protected void onCancelled() {
            // Cancelling from the progress dialog closes the whole screen.
            finish();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }

            // The first element is checked against the markers set in doInBackground before any of
            // it is shown.
            if (result.get(0).equalsIgnoreCase("Exception Caught")){
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.error_page), Toast.LENGTH_LONG).show();
                finish();
            }else if ((result.get(0).equals("")) && (result.size()==1)){
                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
                finish();
            }else{
                //get ui data
                tv_title.setText(title);
                tv_username.setText(username);
                tv_date.setText(date);

                //Offline Messages Smiles
                String result_with_avatars=offline_emotions(result.get(0));

                //Set Message
                message_text(result_with_avatars);

                //Correct Avatar Url
                if (url_avatar.startsWith("/media")){
                    // substring(1) drops the leading slash before the base URL is put in front, so
                    // "/media/a.png" becomes "media/a.png" first; URLs that don't start with
                    // "/media" are used unchanged.
                    url_avatar=url_avatar.substring(1,url_avatar.length());
                    url_avatar=xsubs_url+url_avatar;
                }

                //Load image only if enabled in preferences
                if (pref_images_forum){
                    // With the preference on, the avatar is downloaded and the progress bar is
                    // driven by the loader callbacks.
                    load_image_from_url(url_avatar);
                }else{
                    // With the preference off, the bundled profile picture is shown and the
                    // progress bar is hidden at once.
                    img_avatar.setImageResource(R.drawable.profile);
                    progress_bar.setVisibility(View.INVISIBLE);
                }

            }
        }
    }


    /**
     * Shows the avatar through the shared Universal Image Loader instance, using the profile
     * drawable while loading and on failure, and keeping the progress bar visible only while a
     * load runs.
     */
    private void load_image_from_url (String url_avatar){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile) //Display stub image
                .showImageOnFail(R.drawable.profile)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // From API 23 on, when storage write permission is not granted the options are rebuilt
        // without disk caching, so only the memory cache is used.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.profile) //Display stub image
                        .showImageOnFail(R.drawable.profile)
                        .cacheInMemory(true)
                        .build();
            }
        }

        //Display Avatar
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Every way a load can end hides the progress bar, so it can't stay visible after a
        // cancel, a failure or a success.
        imageLoader.displayImage(url_avatar, img_avatar,options, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progress_bar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progress_bar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progress_bar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progress_bar.setVisibility(View.VISIBLE);
            }
        });
    }

    //Message text function from url
    private void message_text(String message){
        // Renders the message HTML without downloading any image: the ImageGetter matches each img
        // src by the end of its file name to a bundled drawable, and unknown or null sources get
        // offline_image. No tag handler is passed.
        tv_message.setText(Html.fromHtml(message, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable icon_source;
                if (source!=null){
                    String picture;
                    // The leading slash keeps "big_smile.png" from matching here, since that name
                    // also ends in "smile.png".
                    if (source.endsWith("/smile.png")){
                        picture="smile";
                    }else if (source.endsWith("neutral.png")){
                        picture="neutral";
                    }else if (source.endsWith("sad.png")){
                        picture="sad";
                    }else if (source.endsWith("big_smile.png")){
                        picture="big_smile";
                    }else if (source.endsWith("yikes.png")){
                        picture="yikes";
                    }else if (source.endsWith("wink.png")){
                        picture="wink";
                    }else if (source.endsWith("hmm.png")){
                        picture="hmm";
                    }else if (source.endsWith("tongue.png")){
                        picture="tongue";
                    }else if (source.endsWith("lol.png")){
                        picture="lol";
                    }else if (source.endsWith("mad.png")){
                        picture="mad";
                    }else if (source.endsWith("roll.png")){
                        picture="roll";
                    }else if (source.endsWith("cool.png")){
                        picture="cool";
                    }else if ((source.endsWith("heart.png"))){
                        picture="heart";
                    }else{
                        picture="offline_image";
                    }
                    // The drawable is looked up by name at run time, so each name chosen above
                    // must exist as a drawable resource.
                    int imageResource = getResources().getIdentifier(picture, "drawable", getPackageName());
                    icon_source = ContextCompat.getDrawable(ForumPMRead.this, imageResource);
                    // Bounds are set to the intrinsic size because a drawable's bounds start at
                    // zero, and the image span draws within them.
                    icon_source.setBounds(0, 0, icon_source.getIntrinsicWidth(), icon_source.getIntrinsicHeight());
                }else{
                    int imageResource = getResources().getIdentifier("offline_image", "drawable", getPackageName());
                    icon_source = ContextCompat.getDrawable(ForumPMRead.this, imageResource);
                    icon_source.setBounds(0, 0, icon_source.getIntrinsicWidth(), icon_source.getIntrinsicHeight());
                }
                return icon_source;
            }
        },null));

        //Set link to clickable
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Replaces emoticon text in the message HTML with img tags whose file names message_text maps
     * to drawables. ":O" yields yikes.png, the forum's surprised face.
     */
    private String offline_emotions(String result){
        //XSubs smiles
        result=result.replace(":)", "<img src=\"http://www.xsubs.tv/smile.png\"></img>");
        // Each replace runs over the whole HTML string, tags and attributes included, one pattern
        // at a time in the order written.
        result=result.replace(":-)", "<img src=\"http://www.xsubs.tv/smile.png\"></img>");
        result=result.replace(":(", "<img src=\"http://www.xsubs.tv/sad.png\"></img>");
        result=result.replace(":-(", "<img src=\"http://www.xsubs.tv/sad.png\"></img>");
        // The message is serialized HTML, where "<" stands as "&lt;". "<333" must be replaced
        // before "<3". For example, "<333" gives three hearts, while running "<3" first would
        // leave one heart followed by "33".
        result=result.replace("&lt;333", "<img src=\"http://www.xsubs.tv/heart.png\"></img><img src=\"http://www.xsubs.tv/heart.png\"></img><img src=\"http://www.xsubs.tv/heart.png\"></img>");
        result=result.replace("&lt;3", "<img src=\"http://www.xsubs.tv/heart.png\"></img>");
        // The inserted src values end in the file names that message_text maps back to local
        // drawables, so nothing is fetched over the network.
        result=result.replace(":D", "<img src=\"http://www.xsubs.tv/big_smile.png\"></img>");
        result=result.replace(":P", "<img src=\"http://www.xsubs.tv/tongue.png\"></img>");
        result=result.replace(":-P", "<img src=\"http://www.xsubs.tv/tongue.png\"></img>");
        result=result.replace(":O", "<img src=\"http://www.xsubs.tv/yikes.png\"></img>");
        result=result.replace(":-/", "<img src=\"http://www.xsubs.tv/hmm.png\"></img>");
        result=result.replace(";-)", "<img src=\"http://www.xsubs.tv/wink.png\"></img>");
        result=result.replace(";)", "<img src=\"http://www.xsubs.tv/wink.png\"></img>");
        // The returned string keeps the original markup, with only the emoticon text swapped for
        // img tags.
        return result;
    }
}
