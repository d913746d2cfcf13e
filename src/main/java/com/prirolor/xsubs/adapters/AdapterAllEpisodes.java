/*
 * Adapts a flat list of strings into episode rows, six consecutive entries per row, each showing a
 * title, a sync count, a hit count, a reformatted air date and a poster image loaded remotely. The
 * constructor picks the image caching options once, from the platform version and the storage
 * permission, and reads the image preference. getView reuses row views through a ViewHolder kept
 * in the view's tag and fills the text fields from the row's six entries. It then either shows the
 * placeholder or starts an asynchronous load that drives the row's progress bar.
 */
package com.prirolor.xsubs.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterAllEpisodes extends BaseAdapter{
	
	private final Context mctx;
	private final LayoutInflater layout_inflater;
	/**
	 * Read as groups of six: 0 title, 1 image URL, 3 air date as yyyyMMdd, 4 syncs, 5 total hits;
	 * entry 2 is not read here.
	 */
	private final ArrayList<String> array_list_results;
	private final ImageLoader image_loader;
	private DisplayImageOptions options;
	/**
	 * Holds the pref_hide_images value, so true means the placeholder is shown and no image is
	 * requested.
	 */
	private Boolean show_images = false;
	
	
	public AdapterAllEpisodes(Context context, ArrayList<String> results){
		layout_inflater = LayoutInflater.from(context); 
		mctx = context;
		array_list_results = results;	
		// Options Image Loader
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.profile)
				.showImageOnFail(R.drawable.profile)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		
		// checkSelfPermission exists only from API 23, so older versions keep the disk-caching
		// options built above.
		if (Build.VERSION.SDK_INT >=23) {
			// Without storage permission on API >= 23, cache images in memory only
			if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED){
				options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.profile)
					.showImageOnFail(R.drawable.profile)
					.cacheInMemory(true)
					.build();
			}
		}	
	    image_loader = ImageLoader.getInstance();
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Hide images setting from preferences
		show_images = prefs.getBoolean("pref_hide_images", false);
	
	}
	
	@Override
	public int getCount() {
		// Integer division drops an incomplete trailing group: 13 entries give 2 rows, and the
		// 13th entry is never shown.
		return array_list_results.size() / 6;
	}

	@Override
	public String getItem(int position) {		
		return array_list_results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private class ViewHolder{ 
			
		TextView tv_title;
		TextView tv_syncs;
		TextView tv_total_hits;
		TextView tv_airdate;
		private ImageView image;
		private ProgressBar pbar;
	
	}
	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {	
	        ViewHolder view_holder;
	       
	       // The first use inflates the row and stores its child lookups in the tag, so a recycled
	       // view skips findViewById.
	       if(convertView == null){  
	    	   view_holder = new ViewHolder();
	    	   convertView = layout_inflater.inflate(R.layout.adapter_browser_episodes, null);
	    	   view_holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
	    	   view_holder.tv_syncs = (TextView) convertView.findViewById(R.id.tv_syncs); 
	    	   view_holder.tv_total_hits = (TextView) convertView.findViewById(R.id.tv_total_hits); 
	    	   view_holder.tv_airdate = (TextView) convertView.findViewById(R.id.tv_airdate); 
	    	   view_holder.image = (ImageView) convertView.findViewById(R.id.img_poster);
	    	   view_holder.pbar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
	    	   convertView.setTag(view_holder); 
	    	      	   
	       }else{     
	        view_holder = (ViewHolder) convertView.getTag(); 
	       }
	       
	       // Row n reads entries n*6 to n*6+5; for row 2 the title is entry 12 and the hits are
	       // entry 17.
	       view_holder.tv_title.setText(array_list_results.get((position*6)));	         
	       view_holder.tv_syncs.setText(mctx.getResources().getString(R.string.syncs)+" "+array_list_results.get((position*6) + 4));
	       view_holder.tv_total_hits.setText(mctx.getResources().getString(R.string.totalhits)+" "+array_list_results.get((position*6) + 5));
	       // An air date that fails to parse leaves only the label followed by a space.
	       view_holder.tv_airdate.setText(mctx.getResources().getString(R.string.airdate)+" "+string_to_date(array_list_results.get((position*6) + 3)));   

	       
	       // Load Image from results
	       final ProgressBar pbar = view_holder.pbar;
	       if (view_holder.image != null) {
	    	   
	    	   // The placeholder is set explicitly because a recycled ImageView may still show
	    	   // another row's poster.
	    	   if(show_images){
	    		   view_holder.image.setImageResource(R.drawable.profile);
	    		   pbar.setVisibility(View.INVISIBLE);
	    	   }else{   
	    		   // The listener shows the progress bar when the load starts and hides it on
	    		   // completion, failure or cancellation.
	    		   image_loader.displayImage(array_list_results.get((position*6) + 1), view_holder.image, options, new ImageLoadingListener() {
				    @Override
				    public void onLoadingCancelled(String imageUri, View view) {
				      pbar.setVisibility(View.INVISIBLE);
				    }

				    @Override
				    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				      pbar.setVisibility(View.INVISIBLE);
				    }

				    @Override
				    public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					  pbar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pbar.setVisibility(View.VISIBLE);
					}
				  });
	    	   }   
	    	   
	       }else{   		       
	    	   view_holder.image.setImageResource(R.drawable.profile);
	    	 
	       }
	                
	        return convertView;
	    }
	 
	 /**
	  * Reorders an eight-digit year-month-day string into day/month/year separated by slashes. It
	  * returns an empty string instead of throwing when parsing fails.
	  */
	 private String string_to_date(String date){
		 
	    SimpleDateFormat ft = new SimpleDateFormat ("yyyyMMdd");
        SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");  
        Date d = null;
        String dateformated = "";
		try {
			d = ft.parse(date);
			dateformated = output.format(d);
		} catch (ParseException e) {
		}

		return dateformated;
	        
	 }

}
