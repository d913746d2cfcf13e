/*
 * Adapts a flat list of strings into rows, eleven consecutive entries per row, copying nine of
 * them into the text fields of a recycled row view. A row whose publish entry is empty shows the
 * no_synced_yet string in that field instead, and its title turns red.
 */
package com.prirolor.xsubs.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirolor.xsubs.R;

import java.util.ArrayList;

public class AdapterEpisodes extends BaseAdapter{
	
	private final Context mctx;
	private final LayoutInflater layout_inflater;
	/**
	 * Read as groups of eleven: 0 title, 1 ratio, 2 frame rate, 3 duration, 4 translated by, 5
	 * synced by, 6 published on, 7 hits, 8 edited by; entries 9 and 10 are not read here.
	 */
	private final ArrayList<String> array_list_results;

	
	public AdapterEpisodes(Context context, ArrayList<String> results){
		layout_inflater = LayoutInflater.from(context); 
		mctx = context;
		array_list_results = results;	
	}
	
	@Override
	public int getCount() {
		// Integer division drops a trailing partial group: 23 entries give 2 rows.
		return array_list_results.size() / 11;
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
		TextView tv_dispratio;
		TextView tv_framerate;
		TextView tv_duration;
		TextView tv_translated_by;
		TextView tv_edited_by;
		TextView tv_synced_by;
		TextView tv_published_on;
		TextView tv_hits;
	
	}
	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {	
	        ViewHolder view_holder;
	       
	       if(convertView == null){  
	    	   view_holder = new ViewHolder();
	    	   convertView = layout_inflater.inflate(R.layout.adapter_detail_episode, null);
	    	   view_holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
	    	   view_holder.tv_dispratio = (TextView) convertView.findViewById(R.id.tv_ratio);
	    	   view_holder.tv_framerate = (TextView) convertView.findViewById(R.id.tv_frame_rate);
	    	   view_holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
	    	   view_holder.tv_translated_by = (TextView) convertView.findViewById(R.id.tv_translated_by);
	    	   view_holder.tv_edited_by = (TextView) convertView.findViewById(R.id.tv_edited_by);
	    	   view_holder.tv_synced_by = (TextView) convertView.findViewById(R.id.tv_synced_by);
	    	   view_holder.tv_published_on = (TextView) convertView.findViewById(R.id.tv_published_on); 
	    	   view_holder.tv_hits = (TextView) convertView.findViewById(R.id.tv_hits);
	    	   convertView.setTag(view_holder); 
	    	      	   
	       }else{     
	        view_holder = (ViewHolder) convertView.getTag(); 
	       }
	       
	       // Row 1 reads entries 11 through 19.
	       view_holder.tv_title.setText(array_list_results.get((position*11)));	         
	       view_holder.tv_dispratio.setText(array_list_results.get((position*11) + 1));
	       view_holder.tv_framerate.setText(array_list_results.get((position*11) + 2));
	       view_holder.tv_duration.setText(array_list_results.get((position*11) + 3));
	       view_holder.tv_translated_by.setText(array_list_results.get((position*11) + 4));
	       view_holder.tv_synced_by.setText(array_list_results.get((position*11) + 5));
	       view_holder.tv_published_on.setText(array_list_results.get((position*11) + 6));
	       view_holder.tv_hits.setText(array_list_results.get((position*11) + 7));
	       view_holder.tv_edited_by.setText(array_list_results.get((position*11) + 8));   
	       
	       // The title is reset to black first because a recycled view may still be red from an
	       // earlier unsynced row.
	       view_holder.tv_title.setTextColor(Color.parseColor("#000000"));	          
	       // Only an exactly empty publish entry counts as unsynced; the publish text set above is
	       // then overwritten.
	       if (array_list_results.get((position*11)+6).equals("")){
	    	   view_holder.tv_published_on.setText(mctx.getResources().getString(R.string.no_synced_yet));
	    	   view_holder.tv_title.setTextColor(Color.parseColor("#E22918"));		              
	       }    
	        return convertView;
	    }

}
