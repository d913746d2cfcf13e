/*
 * Supplies images for HTML rendered into a TextView. Forum smiley paths map to bundled drawables
 * by name and are returned at once. Any other source gets an empty URLDrawable placeholder while
 * an AsyncTask downloads the image. The task then sets the placeholder's bounds and inner drawable
 * and re-sets the view's text so the layout picks up the new size. The base site address and the
 * halving of large images both come from preferences read once in the constructor.
 */
package com.prirolor.xsubs.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class URLImageParser implements Html.ImageGetter {
    private final TextView tv_container;
    private final Context ctx;
    private final Boolean reduce_big_pics;
    private final String xsubs_url;

    public URLImageParser(TextView view, Context context) {
        this.ctx = context;
        this.tv_container = view;

        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.xsubs_url = shared_preferences.getString("xsubs_url", "http://www.xsubs.tv/");
        this.reduce_big_pics = shared_preferences.getBoolean("pref_images_forum_reduce", true);
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable d;
        // Smiles (Forum)
        if (source.startsWith("/static/djangobb_forum/img/smilies/")) {
            // The checks run in order, and "/smile.png" is tested with its slash so that
            // "big_smile.png" does not match it; that name is caught by its own branch later. Each
            // resulting name must exist as a drawable resource.
            if (source.endsWith("/smile.png"))
                source = "smile";
            else if (source.endsWith("neutral.png"))
                source = "neutral";
            else if (source.endsWith("sad.png"))
                source = "sad";
            else if (source.endsWith("big_smile.png"))
                source = "big_smile";
            else if (source.endsWith("yikes.png"))
                source = "yikes";
            else if (source.endsWith("wink.png"))
                source = "wink";
            else if (source.endsWith("hmm.png"))
                source = "hmm";
            else if (source.endsWith("tongue.png"))
                source = "tongue";
            else if (source.endsWith("lol.png"))
                source = "lol";
            else if (source.endsWith("mad.png"))
                source = "mad";
            else if (source.endsWith("roll.png"))
                source = "roll";
            else if (source.endsWith("cool.png"))
                source = "cool";
            else if (source.endsWith("heart.png"))
                source = "heart";
            else // Unknown smiley
                source = "offline_image";

            // getIdentifier returns 0 for a name with no drawable, and ContextCompat.getDrawable
            // throws for that id, so every name above, including "offline_image", needs a matching
            // resource.
            int source_id = ctx.getResources().getIdentifier(source, "drawable", ctx.getPackageName());
            d = ContextCompat.getDrawable(ctx, source_id);
            // Smileys keep their intrinsic size, and the halving preference is not applied to
            // them.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        } else {
            // Attach URL
            String image_url;
            // Any source not starting with "http" is treated as relative: its first character is
            // dropped before it is appended to the base. For example, "/img/a.png" becomes base +
            // "img/a.png", which relies on the base ending in a slash.
            if (!source.startsWith("http")) {
                // Only Forum
                image_url = xsubs_url + source.substring(1, source.length());
            } else {
                // Html from subtitles page
                image_url = source;
            }

            // The empty placeholder is returned at once for layout, and the task fills it in later
            // on the UI thread.
            URLDrawable url_drawable = new URLDrawable();
            // get the actual source
            ImageGetterAsyncTask async_task = new ImageGetterAsyncTask(url_drawable);
            // From Honeycomb on, execute runs AsyncTasks one at a time, so several images on a
            // page load in sequence.
            async_task.execute(image_url);
            // return reference to URLDrawable which I will change when actual image has been loaded
            d = url_drawable;
        }
        return d;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        final URLDrawable url_drawable;

        public ImageGetterAsyncTask(URLDrawable drawable) {
            this.url_drawable = drawable;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            // Runs off the UI thread, and a null result means the fetch or the decode failed.
            return fetchDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // set the correct bound according to the result from HTTP call
            // Use Width/2 to smaller pictures
            if (result != null) {
                int width = result.getIntrinsicWidth();
                int height = result.getIntrinsicHeight();

                // Pref - Always reduce by half for big pictures
                if (reduce_big_pics && (width > 200 || height > 200)) {
                    width /= 2;
                    height /= 2;
                }

                // The bounds go on the placeholder because Html laid out the text with it.
                // onPostExecute runs on the UI thread, so the view can be touched here.
                this.url_drawable.setBounds(0, 0, width, height);
                // change the reference of the current drawable to the result from the HTTP call
                this.url_drawable.drawable = result;
                // redraw the image by invalidating the container
                URLImageParser.this.tv_container.invalidate();
                // In order to have the new image refreshed on the view, re-assign the text
                URLImageParser.this.tv_container.setText(URLImageParser.this.tv_container.getText());
            }
        }

        /***
         * Get the Drawable from URL
         */
        public Drawable fetchDrawable(String urlString) {
            // try-with-resources closes the stream after decoding, whether decoding succeeds or
            // fails.
            try (InputStream inputStream = fetch(urlString)) {
                // createFromStream returns null for data it cannot decode. The size call on that
                // null then throws, and the catch returns null.
                Drawable drawable = Drawable.createFromStream(inputStream, "src");
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();

                // Pref - Always reduce by half for big pictures
                if (reduce_big_pics && (width > 200 || height > 200)) {
                    width /= 2;
                    height /= 2;
                }

                drawable.setBounds(0, 0, width, height);

                return drawable;

            } catch (Exception e) {
                return null;
            }
        }

        private InputStream fetch(String urlString) throws IOException {
            URL url = new URL(urlString);
            // The connection is opened with no added headers, so the image request carries no
            // session cookies.
            URLConnection urlconn = url.openConnection();
            return new BufferedInputStream(urlconn.getInputStream());
        }
    }
}
