/*
 * Supplies rows to a home-screen collection widget through RemoteViewsFactory, using the
 * eight-entries-per-row flat list returned by WidgetSubsMain.search_one_row_return_results. The
 * constructor and onDataSetChanged both rebuild the image options, reread the image preference and
 * refetch the list. Theme colours and text size are read from preferences only in the constructor.
 * getViewAt builds each row from a fill-in intent carrying offset 3 as EPISODE_URL, optional
 * custom colours, a text-size step, texts from offsets 0, 1, 4 and 5, the revision icon from
 * offset 7, and a poster loaded synchronously from offset 2.
 */
package com.prirolor.xsubs.adapters;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.widgets.WidgetSubsMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdapterWidget implements RemoteViewsService.RemoteViewsFactory {

    private final Context mcontext;
    /**
     * Read once in the constructor. onDataSetChanged does not reread it, so a change applies only
     * when a new factory is built.
     */
    private final Boolean custom_theme;
    /**
     * Kept as a string and compared with "13" through "18" in getViewAt. The default "12" matches
     * none of them, so the layout's own sizes stay.
     */
    private final String text_size;
    private final int text_color_title;
    private final int text_color_episode;
    private final int text_color_hits;
    private final int text_color_airdate;
    private ArrayList<String> array_list_results = new ArrayList<String>();
    private Boolean show_images = false;
    private DisplayImageOptions options;

    public AdapterWidget(Context context, Intent intent) {

        mcontext = context;
        // The default options cache in memory and on disk, with the profile drawable as the
        // loading and failure placeholder.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile).showImageOnFail(R.drawable.profile).cacheInMemory(true).cacheOnDisk(true).build();

        if (Build.VERSION.SDK_INT >= 23) {

            // On API 23 and later, if the storage-write permission has not been granted, the
            // options are rebuilt without disk caching.
            if (mcontext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile).showImageOnFail(R.drawable.profile).cacheInMemory(true).build();
        }

        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
        // Holds the pref_hide_images setting. When it is true, getViewAt keeps the placeholder and
        // loads no poster.
        show_images = shared_preferences.getBoolean("pref_hide_images", false);
        custom_theme = shared_preferences.getBoolean("pref_custom_widget_subs_theme", false);
        text_size = shared_preferences.getString("pref_widget_subs_text_size", "12");
        text_color_title = shared_preferences.getInt("widget_subs_title_text_color", Color.WHITE);
        text_color_episode = shared_preferences.getInt("widget_subs_episode_text_color", Color.WHITE);
        // These fixed ARGB ints are the defaults when no hits or air-date colour has been saved.
        text_color_hits = shared_preferences.getInt("widget_subs_hits_text_color", -4532740);
        text_color_airdate = shared_preferences.getInt("widget_subs_airdate_text_color", -2555969);

        WidgetSubsMain widget_subs_main = new WidgetSubsMain();
        // The list is loaded here and reloaded in onDataSetChanged; getCount and getViewAt read it
        // with a stride of eight.
        array_list_results = widget_subs_main.search_one_row_return_results(mcontext);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Each row uses eight entries, so a trailing partial group is dropped; for example, 20
        // entries give 2 rows.
        return array_list_results.size() / 8;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, and hasStableIds reports these ids as stable.
        return position;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        RemoteViews remoteView = new RemoteViews(mcontext.getPackageName(), R.layout.adapter_widget);
        Bundle bundle = new Bundle();
        bundle.putString("EPISODE_URL", array_list_results.get(position * 8 + 3));

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The extras go out as a fill-in intent, which Android merges into the collection's
        // pending-intent template when the whole row is tapped.
        remoteView.setOnClickFillInIntent(R.id.whole_widget_row, intent);

        // Custom colours are applied only when the custom theme is on; otherwise the layout's
        // colours stay.
        if (custom_theme) {
            remoteView.setTextColor(R.id.tv_title, text_color_title);
            remoteView.setTextColor(R.id.tv_episode, text_color_episode);
            remoteView.setTextColor(R.id.tv_total_hits, text_color_hits);
            remoteView.setTextColor(R.id.tv_airdate, text_color_airdate);
        }

        // Each step sets the title to the chosen size, the episode one point smaller, and hits and
        // air date two points smaller. For example, "15" gives 15, 14, 13 and 13.
        if (text_size.equals("13")) {
            remoteView.setFloat(R.id.tv_title, "setTextSize", 13);
            remoteView.setFloat(R.id.tv_episode, "setTextSize", 12);
            remoteView.setFloat(R.id.tv_total_hits, "setTextSize", 11);
            remoteView.setFloat(R.id.tv_airdate, "setTextSize", 11);
        } else if (text_size.equals("14")) {
            remoteView.setFloat(R.id.tv_title, "setTextSize", 14);
            remoteView.setFloat(R.id.tv_episode, "setTextSize", 13);
            remoteView.setFloat(R.id.tv_total_hits, "setTextSize", 12);
            remoteView.setFloat(R.id.tv_airdate, "setTextSize", 12);
        } else if (text_size.equals("15")) {
            remoteView.setFloat(R.id.tv_title, "setTextSize", 15);
            remoteView.setFloat(R.id.tv_episode, "setTextSize", 14);
            remoteView.setFloat(R.id.tv_total_hits, "setTextSize", 13);
            remoteView.setFloat(R.id.tv_airdate, "setTextSize", 13);
        } else if (text_size.equals("16")) {
            remoteView.setFloat(R.id.tv_title, "setTextSize", 16);
            remoteView.setFloat(R.id.tv_episode, "setTextSize", 15);
            remoteView.setFloat(R.id.tv_total_hits, "setTextSize", 14);
            remoteView.setFloat(R.id.tv_airdate, "setTextSize", 14);
        } else if (text_size.equals("17")) {
            remoteView.setFloat(R.id.tv_title, "setTextSize", 17);
            remoteView.setFloat(R.id.tv_episode, "setTextSize", 16);
            remoteView.setFloat(R.id.tv_total_hits, "setTextSize", 15);
            remoteView.setFloat(R.id.tv_airdate, "setTextSize", 15);
        } else if (text_size.equals("18")) {
            remoteView.setFloat(R.id.tv_title, "setTextSize", 18);
            remoteView.setFloat(R.id.tv_episode, "setTextSize", 17);
            remoteView.setFloat(R.id.tv_total_hits, "setTextSize", 16);
            remoteView.setFloat(R.id.tv_airdate, "setTextSize", 16);
        }

        remoteView.setTextViewText(R.id.tv_title, array_list_results.get(position * 8));
        remoteView.setTextViewText(R.id.tv_episode, array_list_results.get(position * 8 + 1));
        remoteView.setTextViewText(R.id.tv_total_hits, mcontext.getResources().getString(R.string.totalhits) + " " + array_list_results.get(position * 8 + 4));
        // Unlike the hits line, the air date has no label. It is empty if offset 5 does not parse.
        remoteView.setTextViewText(R.id.tv_airdate, string_to_date(array_list_results.get(position * 8 + 5)));
        // The placeholder is set and the progress bar hidden first, so a row whose poster fails to
        // load still shows the profile drawable.
        remoteView.setImageViewResource(R.id.img_poster, R.drawable.profile);
        remoteView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);

        // The revision icon is hidden only when offset 7 is exactly "1".
        if (array_list_results.get(position * 8 + 7).equals("1"))
            remoteView.setViewVisibility(R.id.image_revision, View.GONE);
        else
            remoteView.setViewVisibility(R.id.image_revision, View.VISIBLE);


        if (show_images) {

            remoteView.setImageViewResource(R.id.img_poster, R.drawable.profile);
            remoteView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
        } else {
            // 27 wide by 40 high is passed as the target size, so the loader can decode a bitmap
            // near that size rather than at full size.
            ImageSize min_image_size = new ImageSize(27, 40);

            // The host draws the views that this method returns, so the poster is loaded before
            // they are returned.
            Bitmap loaded_image = ImageLoader.getInstance().loadImageSync(array_list_results.get(position * 8 + 2), min_image_size, options);
            // A null bitmap leaves the profile placeholder set above.
            if (loaded_image != null) remoteView.setImageViewBitmap(R.id.img_poster, loaded_image);
        }
        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null tells the host to use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single adapter_widget layout.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {

        // The cleared list is then replaced by the one returned from the new search.
        array_list_results.clear();
        // The options are rebuilt here, so a permission granted or revoked since construction
        // changes disk caching on the next refresh.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile).showImageOnFail(R.drawable.profile).cacheInMemory(true).cacheOnDisk(true).build();

        if (Build.VERSION.SDK_INT >= 23) {

            if (mcontext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile).showImageOnFail(R.drawable.profile).cacheInMemory(true).build();
        }

        // Only the image preference is reread on refresh; colours, custom theme and text size keep
        // their constructor values.
        show_images = PreferenceManager.getDefaultSharedPreferences(mcontext).getBoolean("pref_hide_images", false);

        WidgetSubsMain widget_subs_main = new WidgetSubsMain();
        array_list_results = widget_subs_main.search_one_row_return_results(mcontext);
    }

    /**
     * Converts yyyyMMdd to dd/MM/yyyy, so 20150307 becomes 07/03/2015. An unparsable string yields
     * an empty result.
     */
    private String string_to_date(String airdate) {

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        String mdate = "";

        try {
            date = sdf1.parse(airdate);
            mdate = sdf2.format(date);
        } catch (ParseException e) {
        }
        return mdate;
    }
}
