/*
 * Binds feed Items to list rows that show a title, a date and a poster image. The constructor
 * fixes the image-loading options and reads the "pref_hide_images" preference once, so a changed
 * setting affects only a newly built adapter. getView reuses recycled rows through a ViewHolder
 * stored as the view's tag and fills the text views. It then either shows a placeholder or starts
 * an asynchronous load of the item's icon URL with the shared ImageLoader, toggling the row's
 * progress bar from the load callbacks.
 */
package com.prirolor.xsubs.rss;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.Item;

import java.util.List;

public class RowAdapterRSS extends ArrayAdapter<Item> {
   private final Activity activity;
   private final List<Item> items;
   private final int row;
   private final ImageLoader image_loader;
   /**
    * Rebuilt without disk caching when storage permission is missing on API 23 or later.
    */
   private DisplayImageOptions display_images_options;
   /**
    * True means the placeholder is shown instead of loading images, as in DetailActivityRSS.
    */
   private Boolean show_images = false;

   public RowAdapterRSS(Activity act, int resource, List<Item> arrayList) {
      super(act, resource, arrayList);
      activity = act;
      row = resource;
      items = arrayList;

      display_images_options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.profile) // resource or drawable
            .showImageOnFail(R.drawable.profile) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         // Without WRITE_EXTERNAL_STORAGE, disk caching is dropped and images are cached in memory
         // only.
         if(act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            display_images_options = new DisplayImageOptions.Builder()
                  .showImageOnLoading(R.drawable.profile) // resource or drawable
                  .showImageOnFail(R.drawable.profile) // resource or drawable
                  .cacheInMemory(true)
                  .build();
         }
      }

      image_loader = ImageLoader.getInstance();

      //Read settings
      SharedPreferences shared_preference = PreferenceManager.getDefaultSharedPreferences(act);
      // Read once here rather than for each row.
      show_images = shared_preference.getBoolean("pref_hide_images", false);
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      ViewHolder view_holder;
      // A new row gets its holder attached with setTag; a recycled row carries the holder from an
      // earlier call.
      if (view == null) {
         LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         view = inflater.inflate(row, null);

         view_holder = new ViewHolder();
         view.setTag(view_holder);
      } else {
         view_holder = (ViewHolder) view.getTag();
      }
      // A position past the end of items returns the row unbound, still showing whatever it held
      // before.
      if (items != null && position + 1 <= items.size()) {
         Item objBean = items.get(position);

         // Lookups run on every bind, so the holder is refreshed each time from this row's own
         // views.
         view_holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
         view_holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
         view_holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
         view_holder.image_view = (ImageView) view.findViewById(R.id.img_poster);
         view_holder.progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
         // Kept in a local variable so the anonymous listener below can capture it.
         ProgressBar pbar = view_holder.progress_bar;

         //############ SET DATA ##############

         if (view_holder.tv_title != null && objBean.getTitle() != null && objBean.getTitle().trim().length() > 0) {
            // Html.fromHtml decodes entities and markup in the title.
            view_holder.tv_title.setText(Html.fromHtml(objBean.getTitle()));
         } else if (view_holder.tv_title != null) {
            // Cleared so a recycled row does not keep an earlier item's title.
            view_holder.tv_title.setText("");
         }

         if (view_holder.tv_desc != null && objBean.getDesc() != null && objBean.getDesc().trim().length() > 0) {
            // The link is never shown in the row; the description view is blanked only when the
            // item has a non-blank link.
            view_holder.tv_desc.setText("");
         }
         if (view_holder.tv_date != null && objBean.getPubdate() != null && objBean.getPubdate().trim().length() > 0) {
            view_holder.tv_date.setText(Html.fromHtml(objBean.getPubdate()));
         } else if (view_holder.tv_date != null) {
            view_holder.tv_date.setText("");
         }

         if (view_holder.image_view != null) {
            // getLink holds the entry's icon URL from the feed.
            if (objBean.getLink() != null && objBean.getLink().trim().length() > 0) {


               if (show_images) {
                  view_holder.image_view.setImageResource(R.drawable.profile);
                  // No load will run, so the spinner is hidden here.
                  pbar.setVisibility(View.INVISIBLE);
               } else {
                  // Loads asynchronously; the listener shows the spinner when loading starts and
                  // hides it on completion, failure or cancel.
                  image_loader.displayImage(objBean.getLink(), view_holder.image_view, display_images_options, new ImageLoadingListener() {

                     @Override
                     public void onLoadingCancelled(String imageUri, View view) {
                        pbar.setVisibility(View.INVISIBLE);
                     }

                     @Override
                     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pbar.setVisibility(View.INVISIBLE);
                     }

                     @Override
                     public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pbar.setVisibility(View.INVISIBLE);
                     }

                     @Override
                     public void onLoadingStarted(String imageUri, View view) {
                        pbar.setVisibility(View.VISIBLE);
                     }
                  });
               }

            } else {
               // With no icon URL the placeholder is set, and the progress bar keeps its current
               // visibility.
               view_holder.image_view.setImageResource(R.drawable.profile);
            }
         }
         //############ END OF SET DATA ########
      }
      return view;
   }

   /**
    * Holds this row's views; its fields are reassigned on every bind.
    */
   public class ViewHolder {
      public TextView tv_title;
      public TextView tv_desc;
      public TextView tv_date;
      private ImageView image_view;
      private ProgressBar progress_bar;
   }
}
