/*
 * Shows one feed entry in full: its title, a tappable link to save the subtitle, the summary text
 * and a poster image. All input comes from the launching Intent's extras. Two default shared
 * preferences decide whether the summary is replaced by a hidden-summary notice and whether the
 * image is loaded or a fixed placeholder is shown. Images load through the Universal Image Loader
 * singleton, with disk caching only when storage permission allows, and a progress bar follows the
 * load through the listener callbacks.
 */
package com.prirolor.xsubs.rss;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.main.NavigationDrawer;

public class DetailActivityRSS extends NavigationDrawer {
   private ImageView image_view;
   /**
    * Spinner for the image; the listener in load_image_from_url shows it when a load starts and
    * hides it on every end state.
    */
   private ProgressBar progress_bar;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View content_view = inflater.inflate(R.layout.activity_detail_rss, null, false);
      drawer_layout.addView(content_view, 0);

      progress_bar = (ProgressBar) findViewById(R.id.progress_bar_desc);
      TextView tv_title = (TextView) findViewById(R.id.tv_title);
      TextView tv_details = (TextView) findViewById(R.id.tv_desc);
      image_view = (ImageView) findViewById(R.id.img_desc);

      // Needed so the anchor built below opens when tapped instead of rendering as inert text.
      tv_details.setMovementMethod(LinkMovementMethod.getInstance());

      //Get data we passed
      Bundle bundle = (Bundle) getIntent().getExtras();
      String title = bundle.getString("title");
      String desc = bundle.getString("summary");
      String summary = bundle.getString("Thesummary");
      // "summary" holds the download link and "url" the image address; "Thesummary" must be
      // present, since equals is called on it directly.
      String url = bundle.getString("url");

      // "nosummary" is the sentinel ParserBrowserRSS returns when an entry has no summary text.
      if (summary.equals("nosummary")) {
         summary = getBaseContext().getResources().getString(R.string.no_sub_summary);
      }

      //Read settings
      SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
      Boolean hide_summary = shared_preferences.getBoolean("pref_hide_summary", false);
      // When the "pref_hide_images" preference is true, the placeholder is shown and no network
      // load starts.
      Boolean show_images = shared_preferences.getBoolean("pref_hide_images", false);

      // Checked after the sentinel swap, so hiding overrides both real and missing summaries.
      if (hide_summary) {
         summary = getBaseContext().getResources().getString(R.string.hidden_summary);
      }

      tv_title.setText(title);
      // The title is set as plain text and the rest as HTML, so the bold labels, line breaks and
      // link render; the summary is inserted as-is, so any markup inside it is rendered too.
      tv_details.setText(Html.fromHtml("<b>" + getBaseContext().getResources().getString(R.string.save_sub) + "</b> <a href=\"" + desc + "\">" + getBaseContext().getResources().getString(R.string.link) + "</a><br><br><b>" + getBaseContext().getResources().getString(R.string.sub_summary) + "</b><br>" + summary));

      if (show_images) {
         // Hidden here because no load will run to fire the listener that would otherwise hide it.
         progress_bar.setVisibility(View.INVISIBLE);
         image_view.setImageResource(R.drawable.profile);
      } else {
         load_image_from_url(url);
      }
   }

   private void load_image_from_url(String url) {
      DisplayImageOptions display_images_options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.profile) // resource or drawable
            .showImageOnFail(R.drawable.profile) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

      // From API 23 storage permission is granted at runtime; without WRITE_EXTERNAL_STORAGE the
      // options are rebuilt without cacheOnDisk, so images are cached only in memory.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            display_images_options = new DisplayImageOptions.Builder()
                  .showImageOnLoading(R.drawable.profile) // resource or drawable
                  .showImageOnFail(R.drawable.profile) // resource or drawable
                  .cacheInMemory(true)
                  .build();
         }
      }

      // The loader's global instance must already be initialised before displayImage is called.
      ImageLoader image_Loader = ImageLoader.getInstance();
      image_Loader.displayImage(url, image_view, display_images_options, new ImageLoadingListener() {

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
}
