package com.prirolor.xsubs.forum;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.prirolor.xsubs.general.HtmlTagHandler;
import com.prirolor.xsubs.general.URLImageParser;
import com.prirolor.xsubs.main.NavigationDrawer;

/**
 * Shows one forum post passed in through intent extras NAME, AVATAR, DATE, MESSAGE, USER_STATUS
 * and TAGLINE, inside the navigation drawer layout. drawer_layout and xsubs_url come from
 * NavigationDrawer.
 */
public class ForumTextView extends NavigationDrawer {

    /**
     * Kept as fields because load_image_from_url and its listener use them after onCreate returns.
     */
    private ProgressBar progress_bar;   //Progress bar that exists in activity_forum_text_view.
    private ImageView img_avatar;       //ImageView that has the avatar.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set the activity content from a layout resource.
        LayoutInflater layout_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added at index 0, so it comes before the drawer's existing
        // children. Layout params from the root of the layout file are not applied.
        @SuppressLint("InflateParams") View view = layout_inflater.inflate(R.layout.activity_forum_text_view, null, false);
        //add it to the base navigation drawer layout
        drawer_layout.addView(view, 0);

        //connect the activity with the progressbar already in place.
        progress_bar = (ProgressBar)findViewById(R.id.progress_bar);

        TextView tv_post_name = (TextView) findViewById(R.id.tv_post_name);     //The author name.
        TextView tv_post_date = (TextView) findViewById(R.id.tv_post_date);     //The time of the posted post.
        TextView tv_tagline = (TextView) findViewById(R.id.tv_tag_line);        //The tagline of the author.
        TextView tv_post_message = (TextView) findViewById(R.id.tv_post_message);   //The post.
        img_avatar = (ImageView) findViewById(R.id.img_avatar);     //The author's avatar image.

        //An object to retrieve data from the Bundle.
        Bundle bundle = this.getIntent().getExtras();

        // Without extras a toast is shown and the activity finishes, and none of the post views
        // are filled.
        if (bundle != null) {
            //Store the extras from the extras bundle to simple objects.
            String name = bundle.getString("NAME");
            String url_avatar = bundle.getString("AVATAR");
            String date = bundle.getString("DATE");
            String message = bundle.getString("MESSAGE");
            String user_status = bundle.getString("USER_STATUS");
            String tagline = bundle.getString("TAGLINE");

            // Turns relative attachment paths into absolute ones, e.g. "/xforum/attachment/5"
            // becomes xsubs_url + "xforum/attachment/5". replaceAll reads its first argument as a
            // regex and its second as a replacement, so '$' or '\' in xsubs_url would be treated
            // specially.
            message = message.replaceAll("/xforum/attachment/", xsubs_url + "xforum/attachment/");

            SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // With both defaults false, posts show local emoticons and the avatar is fetched from
            // the network.
            Boolean pref_images_forum = shared_preferences.getBoolean("pref_images_forum", false);
            Boolean show_images = shared_preferences.getBoolean("pref_hide_images", false);

            //Apply the retrieved date from the extras bundle to the UI.
            tv_post_name.setText(name);
            tv_post_date.setText(date);
            tv_tagline.setText(tagline);

            //Paint the name of the user green if the user is online (Συνδεδεμένος).
            if ( user_status.equals("\u03a3\u03c5\u03bd\u03b4\u03b5\u03b4\u03b5\u03bc\u03ad\u03bd\u03bf\u03c2")) {
                tv_post_name.setTextColor(Color.parseColor("#37600A"));
            }

            //If the tagline of the user is empty, hide the appropriate TextView.
            if (tagline.equals(""))
                tv_tagline.setVisibility(View.GONE);

                //if images are disabled.
            if (!pref_images_forum) {
                //Display post's message with local emoticons on the appropriate TextView.
                tv_post_message.setText(Html.fromHtml(message, new Html.ImageGetter() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable d;
                        int id;
                        // A null source still gets the placeholder, so every img tag takes up
                        // space in the text.
                        if (source != null) {
                            String name;
                            // The first matching file suffix wins, and any source matching none of
                            // them gets "offline_image".
                            if (source.endsWith("/smile.png")) {
                                name = "smile";
                            } else if (source.endsWith("neutral.png")) {
                                name = "neutral";
                            } else if (source.endsWith("sad.png")) {
                                name = "sad";
                            } else if (source.endsWith("big_smile.png")) {
                                name = "big_smile";
                            } else if (source.endsWith("yikes.png")) {
                                name = "yikes";
                            } else if (source.endsWith("wink.png")) {
                                name = "wink";
                            } else if (source.endsWith("hmm.png")) {
                                name = "hmm";
                            } else if (source.endsWith("tongue.png")) {
                                name = "tongue";
                            } else if (source.endsWith("lol.png")) {
                                name = "lol";
                            } else if (source.endsWith("mad.png")) {
                                name = "mad";
                            } else if (source.endsWith("roll.png")) {
                                name = "roll";
                            } else if (source.endsWith("cool.png")) {
                                name = "cool";
                            } else if (source.endsWith("heart.png")) {
                                name = "heart";
                            }else {
                                name = "offline_image";
                            }

                            // The chosen name must match a drawable resource in this package,
                            // because getIdentifier returns 0 when it finds none.
                            id = getResources().getIdentifier(name, "drawable", getPackageName());
                            d = ContextCompat.getDrawable(ForumTextView.this, id);
                            // Bounds must be set to the intrinsic size, or the image span is drawn
                            // with zero size.
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

                        } else {
                            id = getResources().getIdentifier("offline_image", "drawable", getPackageName());
                            d = ContextCompat.getDrawable(ForumTextView.this, id);
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        }

                        return d;
                    }
                }, new HtmlTagHandler()));
                // MovementCheck keeps links clickable but turns a failed link click into a toast.
                tv_post_message.setMovementMethod(new MovementCheck());
            }
            else {
                //Display post's message with images on the appropriate TextView.
                tv_post_message.setText(Html.fromHtml(message, new URLImageParser(tv_post_message, this), new HtmlTagHandler()));
                tv_post_message.setMovementMethod(new MovementCheck());
            }

            //If images are disabled.
            if (show_images) {
                //load the default image locally but don't show the progress bar.
                progress_bar.setVisibility(View.INVISIBLE);
                // When avatars are hidden, no network request is made and the progress bar stays
                // hidden.
                img_avatar.setImageResource(R.drawable.profile);
            } else
                //try to load the image from the given link.
                load_image_from_url(url_avatar);

        } else {
            //Show an error message.
            String error = getBaseContext().getResources().getString(R.string.error_on_extras);
            Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
            //and close this activity.
            this.finish();
        }
    }

    /*
        This function loads an image from a url using the Universal Image Loader.
     */
    private void load_image_from_url(String url) {
        //if an avatar exists and it is not an outside link.
        if (url.length()>7 && url.substring(0, 6).equalsIgnoreCase("/media")) {
            //make the avatar path work.
            url = url.substring(1, url.length());
            url = xsubs_url + url;
        }

        //set the options for the image loader. 
        DisplayImageOptions options;
        // The profile drawable is shown while loading and on failure, so the ImageView is never
        // left empty.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile) // resource or drawable
                .showImageOnFail(R.drawable.profile) // resource or drawable
                // caching begins here.
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // since API 23, if the external storage permission is not granted,
        // cache the image only in memory.

        if ((Build.VERSION.SDK_INT >= 23)
                && (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.profile) // resource or drawable
                    .showImageOnFail(R.drawable.profile) // resource or drawable
                    // caching begins here.
                    .cacheInMemory(true)
                    .build();
        }

        //try to load the image and show it on the appropriate ImageView.
        ImageLoader image_loader = ImageLoader.getInstance();
        // onLoadingStarted shows the bar and every ending callback hides it, so it is visible only
        // while a load is in progress.
        image_loader.displayImage(url, img_avatar, options, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                //hide the progress bar.
                progress_bar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                //hide the progress bar.
                progress_bar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                //hide the progress bar.
                progress_bar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                //show the progress bar.
                progress_bar.setVisibility(View.VISIBLE);
            }
        });
    }

    /*
        This custom class overrides the default function to deal with not supported click.
     */
    private class MovementCheck extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Starts as true so the touch still counts as handled when the click throws.
            boolean toReturn = true;
            try {
                // Link clicks run inside this call, so an exception raised while opening a link
                // surfaces here.
                toReturn = super.onTouchEvent(widget, buffer, event);
            } catch (Exception x) {
                String error = getBaseContext().getResources().getString(R.string.not_support_web_click);
                Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
            }
            return toReturn;
        }
    }
}
