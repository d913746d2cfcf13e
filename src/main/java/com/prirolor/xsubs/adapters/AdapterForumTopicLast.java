/*
 * Shows the posts of one forum topic. Each row takes the poster's name, date, tagline, online
 * status, avatar path and HTML message from six parallel lists at the same position. The
 * constructor reads preferences once: the base site URL, whether to load forum images, and whether
 * to hide avatars. It also sets up Universal Image Loader options and loads the VIP table used by
 * check_medals. getView replaces spoiler spans with a red marker and renders the message with
 * either bundled emoticon drawables or remote images through URLImageParser, then loads the avatar
 * asynchronously with a progress bar shown until loading ends.
 */
package com.prirolor.xsubs.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.databases.ArrayVIP;
import com.prirolor.xsubs.general.HtmlTagHandler;
import com.prirolor.xsubs.general.URLImageParser;

import java.util.ArrayList;

public class AdapterForumTopicLast extends BaseAdapter
{
    // declare variables
    private final LayoutInflater layout_inflater;
    /**
     * Needed after construction for resources, emoticon drawables and the URLImageParser.
     */
    private final Context mctx;

    /**
     * All six are indexed by row position, and the names list sets the row count. The constructor
     * takes messages before user_status and tagline, an order that differs from this declaration,
     * so callers must follow the parameter order.
     */
    private final ArrayList<String>
        array_list_names, array_list_avatars,
        array_list_dates, array_list_user_status,
        array_list_tag_line, array_list_messages;

    /**
     * When false, messages use bundled emoticon drawables only; when true, images in messages go
     * through URLImageParser.
     */
    private Boolean pref_images_forum   = false;
    /**
     * Read from the "pref_hide_images" key; when true, avatars are never downloaded and the
     * default profile drawable is shown.
     */
    private Boolean show_images         = false;

    /**
     * Not final because the constructor may replace it with a variant that has no disk cache.
     */
    private DisplayImageOptions options;
    private final ImageLoader image_loader;
    /**
     * Prefixed to relative avatar paths; the default ends with a slash, which is why getView drops
     * the path's own leading slash.
     */
    private final String xsubs_url;

    /**
     * Each row carries a user name in column 0, the only column read here.
     */
    private final String[][] table_vip_users;

    public AdapterForumTopicLast
            (
                Context ctx,
                ArrayList<String> names,
                ArrayList<String> avatars,
                ArrayList<String> dates,
                ArrayList<String> messages,
                ArrayList<String> user_status,
                ArrayList<String> tagline
            )
    {
        layout_inflater         = LayoutInflater.from(ctx);
        mctx                    = ctx;
        array_list_names        = names;
        array_list_avatars      = avatars;
        array_list_dates        = dates;
        array_list_user_status  = user_status;
        array_list_tag_line     = tagline;
        array_list_messages     = messages;

        // The loading and failure images are both the profile drawable, so an avatar that fails
        // looks the same as the default.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile)
                .showImageOnFail(R.drawable.profile)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // From API 23, storage permission is checked at runtime. Without write permission, the
        // options are rebuilt with only the memory cache enabled. Below 23 the disk-caching
        // options stay.
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (ctx.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED)
            {
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.profile)
                        .showImageOnFail(R.drawable.profile)
                        .cacheInMemory(true)
                        .build();
            }
        }

        // The shared ImageLoader instance of the library; no configuration is set here.
        image_loader = ImageLoader.getInstance();

        // Preferences are read once, so a change made later only takes effect in a newly built
        // adapter.
        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(mctx);
        xsubs_url            = shared_preferences .getString("xsubs_url", "http://www.xsubs.tv/");
        pref_images_forum    = shared_preferences .getBoolean("pref_images_forum", false);
        show_images          = shared_preferences .getBoolean("pref_hide_images", false);

        // The table is built once per adapter, so check_medals does not rebuild it for every row.
        ArrayVIP array_vip = new ArrayVIP();
        table_vip_users = array_vip.get_vip_user();
    }

    public int getCount()
    {
        // Row count comes from the names list alone.
        return array_list_names.size();
    }

    public String getItem(int position)
    {
        return array_list_names.get(position);
    }

    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();

            // There is a single layout, so no view-type methods are overridden and any recycled
            // view fits any row.
            convertView = layout_inflater.inflate(R.layout.adapter_forum_last, null);

            holder.tv_post_name = (TextView) convertView
                    .findViewById(R.id.tv_post_name);

            holder.tv_post_date = (TextView) convertView
                    .findViewById(R.id.tv_post_date);

            holder.tv_post_message = (TextView) convertView
                    .findViewById(R.id.tv_post_message);

            holder.tv_tagline = (TextView) convertView
                    .findViewById(R.id.tv_tag_line);

            holder.img_avatar = (ImageView) convertView
                    .findViewById(R.id.img_avatar);

            // The progress bar is kept in the holder so the avatar listener can toggle it.
            holder.img_pbar = (ProgressBar) convertView
                    .findViewById(R.id.progress_bar);

            holder.img_medal = (ImageView) convertView
                    .findViewById(R.id.img_medal);

            convertView.setTag(holder);

        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_post_name.setText(array_list_names.get(position));

        holder.tv_post_date.setText(array_list_dates.get(position));

        holder.tv_tagline.setText(array_list_tag_line.get(position));

        // Both branches set visibility, because a recycled view keeps the medal state of the post
        // it showed before.
        if (check_medals(array_list_names.get(position)))
        {
            holder.img_medal.setVisibility(View.VISIBLE);

        } else
        {
            holder.img_medal.setVisibility(View.GONE);
        }

        // online users in green, the rest in red
        if (array_list_user_status.get(position).equals("Συνδεδεμένος"))
        {
            holder.tv_post_name.setTextColor(Color.parseColor("#37600a"));

        } else
        {
            holder.tv_post_name.setTextColor(Color.parseColor("#e22918"));
        }

        // show/hide images
        if (!pref_images_forum)
        {
            // The greedy (.*) spans from the first matching opening tag to the last </span> on the
            // same line, so text between two spoilers on one line is replaced as well. Because .
            // does not match line breaks, a span that crosses lines is left unchanged. The
            // ImageGetter fetches nothing: each img source maps by its file-name ending to a
            // bundled drawable, and any other image shows offline_image.
            holder.tv_post_message.setText(Html.fromHtml(array_list_messages.get(position).replaceAll("<span class=\"spoiler-text\">(.*)</span>", "<font color=\"#FF0000\">SPOILER!!!</font>").replaceAll("<span style=\"color:white\">(.*)</span>", "<font color=\"#FF0000\">SPOILER!!!</font>"), new Html.ImageGetter()
            {
                @Override
                public Drawable getDrawable(String source)
                {
                    String emotion;
                    // big_smile.png also ends with smile.png, so it is checked first
                    if (source.endsWith("big_smile.png")){
                        emotion = "big_smile";
                    } else if (source.endsWith("smile.png")){
                        emotion = "smile";
                    } else if (source.endsWith("neutral.png")){
                        emotion = "neutral";
                    } else if (source.endsWith("sad.png")){
                        emotion = "sad";
                    } else if (source.endsWith("yikes.png")){
                        emotion = "yikes";
                    } else if (source.endsWith("wink.png")){
                        emotion = "wink";
                    } else if (source.endsWith("hmm.png")){
                        emotion = "hmm";
                    } else if (source.endsWith("tongue.png")){
                        emotion = "tongue";
                    } else if (source.endsWith("lol.png")){
                        emotion = "lol";
                    } else if (source.endsWith("mad.png")){
                        emotion = "mad";
                    } else if (source.endsWith("roll.png")){
                        emotion = "roll";
                    } else if (source.endsWith("cool.png")){
                        emotion = "cool";
                    } else if (source.endsWith("heart.png")){
                        emotion = "heart";
                    } else {
                        emotion = "offline_image";
                    }
                    // Resolves the drawable by name at runtime, so every name chosen above must
                    // exist as a drawable in this package.
                    int source_id = mctx.getResources().getIdentifier(emotion, "drawable", mctx.getPackageName());
                    Drawable drawable = ContextCompat.getDrawable(mctx, source_id);
                    // Html.fromHtml draws an image only inside its bounds; using the intrinsic
                    // size shows each emoticon at its natural size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                    return drawable;
                }

            }, new HtmlTagHandler()));

        } else
            {
                // Applies the same spoiler replacement. URLImageParser gets the TextView so that
                // images arriving later can be drawn into it.
                holder.tv_post_message.setText(Html.fromHtml(array_list_messages.get(position).replaceAll("<span class=\"spoiler-text\">(.*)</span>", "<font color=\"#FF0000\">SPOILER!!!</font>").replaceAll("<span style=\"color:white\">(.*)</span>", "<font color=\"#FF0000\">SPOILER!!!</font>"), new URLImageParser(holder.tv_post_message, mctx), new HtmlTagHandler()));
        }

        // show the default avatar or load the user's avatar
        if (holder.img_avatar != null)
        {
            // A final local so the loading callbacks can still reach the bar after getView
            // returns.
            final ProgressBar p_bar = holder.img_pbar;
            if (show_images)
            {
                // No download happens; INVISIBLE hides the bar but keeps its space in the layout.
                holder.img_avatar.setImageResource(R.drawable.profile);
                p_bar.setVisibility(View.INVISIBLE);

            } else
            {
                String avatar = array_list_avatars.get(position);

                // fix image url
                if (array_list_avatars.get(position).startsWith("/media"))
                {
                    // For example, "/media/a.png" becomes the base URL plus "media/a.png", which
                    // avoids a double slash when the base ends with one. Paths not starting with
                    // "/media", such as full URLs, are passed through unchanged.
                    avatar = avatar.substring(1, avatar.length());
                    avatar = xsubs_url + avatar;
                }

                // Loading is asynchronous and shows the profile placeholder meanwhile. Each way
                // loading can end (failure, completion or cancel) hides the bar, so it never stays
                // visible.
                image_loader.displayImage(avatar, holder.img_avatar, options, new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        p_bar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        p_bar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        p_bar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        p_bar.setVisibility(View.INVISIBLE);
                    }
                });
            }

        } else
        {
            holder.img_avatar.setImageResource(R.drawable.profile);
        }

        return convertView;
    }

    /**
     * Caches one row's child views, including the avatar's progress bar.
     */
    private class ViewHolder
    {
        TextView
                tv_post_name,
                tv_post_date,
                tv_tagline,
                tv_post_message;

        private ImageView img_avatar;
        private ProgressBar img_pbar;

        ImageView img_medal;
    }


    // check if the user has medals
    // returns true or false
    private Boolean check_medals(String user_name)
    {
        Boolean return_result = false;

        // Linear scan with an exact, case-sensitive match on column 0 that stops at the first hit;
        // an empty table yields false.
        for (int i = 0; i < table_vip_users.length; i++)
        {
            if (user_name.equals(table_vip_users[i][0]))
            {
                return_result = true;
                break;
            }
        }

        return return_result;
    }

}
