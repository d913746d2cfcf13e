/*
 * Adapts a flat list of strings into comment rows, five consecutive entries per row, each showing
 * a user name coloured by a flag, a date, the comment text with emoticons drawn as bundled images,
 * and an avatar loaded remotely. Construction fixes the image caching options and reads a base
 * address and the image preference. getView recycles row views through a ViewHolder and turns the
 * comment into HTML with offline_emotions. An ImageGetter then maps each resulting image tag to a
 * drawable resource by its file-name suffix. Avatar paths beginning with /media get the configured
 * base address in front before loading.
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

import java.util.ArrayList;

public class AdapterComments extends BaseAdapter{
	
	private final Context mctx;
	private final LayoutInflater layout_inflater;
	/**
	 * Read as groups of five: 0 comment text, 1 user name, 2 date, 3 avatar path or URL, 4
	 * highlight flag.
	 */
	private final ArrayList<String> array_list_results;
	private final ImageLoader image_loader;
	/**
	 * Put in front of relative avatar paths; the preference default applies when xsubs_url is
	 * unset.
	 */
	private final String xsubs_url;
	private DisplayImageOptions options;
	private Boolean show_images = false;
	
	
	public AdapterComments(Context context, ArrayList<String> results){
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
		
		// Disk caching is dropped only on API 23 and above when write storage permission is
		// missing; older versions keep the options built above.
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
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		xsubs_url = preferences.getString("xsubs_url", "http://www.xsubs.tv/");  
		// Hide images setting from preferences
		show_images = preferences.getBoolean("pref_hide_images", false);
	}
	
	@Override
	public int getCount() {		
		// Integer division: 11 entries give 2 rows, and the leftover entry is ignored.
		return array_list_results.size() / 5;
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
			
		TextView tv_user;
		TextView tv_comment;
		TextView tv_date;
		private ImageView img_avatar;
		private ProgressBar pbar;
	
	}
	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {	
	        ViewHolder view_holder;
	       
	       if(convertView == null){  
	    	   view_holder = new ViewHolder();
	    	   convertView = layout_inflater.inflate(R.layout.adapter_comments, null);
	    	   view_holder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
	    	   view_holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
	    	   view_holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date); 
	    	   view_holder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
	    	   view_holder.pbar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
	    	   convertView.setTag(view_holder); 
	    	      	   
	       }else{     
	        view_holder = (ViewHolder) convertView.getTag(); 
	       }

	       // Highlight usernames flagged with "1"
	       view_holder.tv_user.setText(array_list_results.get((position*5) + 1));
	       // Both colours are set on every call because a recycled row keeps its previous user's
	       // colour; only the exact string "1" highlights.
	       if (array_list_results.get((position*5) + 4).equals("1")){
	    	   view_holder.tv_user.setTextColor(Color.parseColor("#FFD900"));
	       }else{
	    	   view_holder.tv_user.setTextColor(Color.parseColor("#000000")); 
	       }
	       
	       view_holder.tv_date.setText(array_list_results.get((position*5) + 2));
	       
	       // Show emoticons in the comment using bundled images
	       String comment_emotions = offline_emotions(array_list_results.get((position*5)));
	       // Image tags produced by offline_emotions are resolved to bundled drawables by
	       // file-name suffix; any other source falls back to "offline_image".
	       view_holder.tv_comment.setText(Html.fromHtml(comment_emotions, new Html.ImageGetter() {
	                @Override
	                public Drawable getDrawable(String source) {
	                    Drawable drawable = null;
	                    	                    
	                    // Html passes the src attribute of each img tag here; a null source goes
	                    // straight to the offline_image fallback.
	                    if (source != null) {
	                    	// Load image available offline 
	                    	String image = "offline_image";	    	                    
	    	                // The leading slash stops "big_smile.png" from matching here, since it
	    	                // ends in "_smile.png"; the first suffix that matches wins.
	    	                if (source.endsWith("/smile.png"))
	    	                	image = "smile";
	    	                else if (source.endsWith("neutral.png"))
	    	                	image = "neutral";
	    	                else if (source.endsWith("sad.png"))
	    	                	image = "sad";
	    	                else if (source.endsWith("big_smile.png"))
	    	                	image = "big_smile";
	    	                else if (source.endsWith("yikes.png"))
	    	                	image = "yikes";
	    	                else if (source.endsWith("wink.png"))
	    	                	image = "wink";
	    	                else if (source.endsWith("hmm.png"))
	    	                	image = "hmm";
	    	                else if (source.endsWith("tongue.png"))
	    	                	image = "tongue";
	    	                else if (source.endsWith("lol.png"))
	    	                	image = "lol";
	    	                else if (source.endsWith("mad.png"))
	    	                	image = "mad";
	    	                else if (source.endsWith("roll.png"))
	    	                	image = "roll";
	    	                else if (source.endsWith("cool.png"))
	    	                	image = "cool";
	    	                else if (source.endsWith("heart.png"))
	    	                	image = "heart";
	    	                 
	    	                // getIdentifier finds the drawable by name at run time, so each name
	    	                // chosen above must exist as a drawable resource in the app package.
	    	                int id = mctx.getResources().
	    	        	        	getIdentifier(image, "drawable", mctx.getPackageName());
	    	        	
	    	                drawable = ContextCompat.getDrawable(mctx, id);	    	               
	    	                // The image span sizes itself from the drawable's bounds, so without
	    	                // these bounds the emoticon would take up no space in the text.
	    	                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), 
	    	                		drawable.getIntrinsicHeight());
	    	  	                
	                    }else{
	                    	int id = mctx.getResources().
	    	        	        	getIdentifier("offline_image", "drawable", mctx.getPackageName());
	                    	drawable = ContextCompat.getDrawable(mctx, id);
	                    	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), 
	                    			drawable.getIntrinsicHeight());
	                    }
	                    return drawable;
	                }
			}, null));
	       
	       // Load avatar image from results
	       final ProgressBar pbar = view_holder.pbar;
	       if (view_holder.img_avatar != null) {
	    	   // show_images holds pref_hide_images, so when it is true the placeholder replaces
	    	   // any earlier avatar and no load starts.
	    	   if(show_images){
	    		   view_holder.img_avatar.setImageResource(R.drawable.profile);
	    		   pbar.setVisibility(View.INVISIBLE);
	    	   }else{
		    	   String avatar = array_list_results.get((position*5) + 3);
		    	   
		    	   // The length check keeps substring(0, 6) from throwing on short values. For
		    	   // example "/media/u/1.png" becomes the base address followed by that path,
		    	   // while a full URL or a shorter value is loaded unchanged.
		    	   if (array_list_results.get((position*5) + 3).length() > 5){
				       if (array_list_results.get((position*5) + 3).substring(
									0, 6).equalsIgnoreCase("/media")) {
					         avatar = xsubs_url + avatar;
				       }
		    	   }
		    	   
					// The progress bar is visible from the start of the load until it completes,
					// fails or is cancelled.
					image_loader.displayImage(avatar, view_holder.img_avatar, options, new ImageLoadingListener() {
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
	    	   view_holder.img_avatar.setImageResource(R.drawable.profile);
	    	 
	       }
  
	        return convertView;
	    }
	 
	 /**
	  * Replaces emoticon text with img tags whose file names the ImageGetter in getView maps back
	  * to bundled drawables. Order matters: "<333" is replaced before "<3", so it yields three
	  * hearts rather than one heart followed by "33". The inserted tags contain no colon,
	  * semicolon or "<3", so later replacements in the chain never rewrite them. Matching is
	  * case-sensitive, so ":p" and ":d" stay as plain text.
	  */
	 private String offline_emotions(String message){
		 
		 String text = message.replace(":)","<img src=\"www.xsubs.tv/smile.png\"></img>")
				 .replace(":-)","<img src=\"www.xsubs.tv/smile.png\"></img>")
				 .replace(":(","<img src=\"www.xsubs.tv/sad.png\"></img>")
				 .replace(":-(","<img src=\"www.xsubs.tv/sad.png\"></img>")
				 .replace("<333","<img src=\"www.xsubs.tv/heart.png\"></img>" +
				 		"<img src=\"www.xsubs.tv/heart.png\"></img>" +
						"<img src=\"www.xsubs.tv/heart.png\"></img>")
				 .replace("<3","<img src=\"www.xsubs.tv/heart.png\"></img>")
				 .replace(":D","<img src=\"www.xsubs.tv/big_smile.png\"></img>")
				 .replace(":P","<img src=\"www.xsubs.tv/tongue.png\"></img>")
				 .replace(":-P","<img src=\"www.xsubs.tv/tongue.png\"></img>")
				 .replace(":O","<img src=\"www.xsubs.tv/yikes.png\"></img>")
				 .replace(":/","<img src=\"www.xsubs.tv/hmm.png\"></img>")
				 .replace(";-)","<img src=\"www.xsubs.tv/wink.png\"></img>")
				 .replace(";)","<img src=\"www.xsubs.tv/wink.png\"></img>");		 
		 		 
		 return text;
	 }
}
