/*
 * Adapts parallel string lists into private-message rows, each showing a title, a labelled
 * correspondent and a date, with flagged titles in red. The is_inbox flag, fixed at construction,
 * only chooses the label: pm_from in inbox mode and pm_to otherwise. Everything else is the same
 * in both modes.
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

public class AdapterForumPM extends BaseAdapter{
	
	private final Context mctx;
	private final LayoutInflater layout_inflater;
	private final ArrayList<String> array_list_title_pm;
	private final ArrayList<String> array_list_from;
	private final ArrayList<String> array_list_date;
	private final ArrayList<String> array_list_new_pm;
	/**
	 * Final, so showing the other mode needs a new adapter.
	 */
	private final Boolean is_inbox;
	
	/**
	 * The inbox flag comes before new_pm in the parameters; all lists are read in parallel by
	 * position.
	 */
	public AdapterForumPM(Context context, ArrayList<String> title_pm,
			ArrayList<String> from_pm, ArrayList<String> date,
			Boolean inbox, ArrayList<String> new_pm){
		layout_inflater = LayoutInflater.from(context); 
		mctx = context;
		array_list_title_pm = title_pm;
		array_list_from = from_pm;
		array_list_date = date;
		array_list_new_pm = new_pm;
		is_inbox = inbox;
	}

	@Override
	public int getCount() {	
		// The title list sets the row count, so the other lists must be at least as long.
		return array_list_title_pm.size();
	}

	@Override
	public String getItem(int position) {		
		return array_list_title_pm.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private class ViewHolder{   
		
		TextView tv_title_pm;
		TextView tv_from;
		TextView tv_date;
	
	}
	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {	
	        ViewHolder view_holder;
	       
	       if(convertView == null){  
	    	   view_holder = new ViewHolder();
	    	   convertView = layout_inflater.inflate(R.layout.adapter_forum_pm, null);
	    	   view_holder.tv_title_pm = (TextView) convertView.findViewById(R.id.tv_title_pm);
	    	   view_holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from); 
	    	   view_holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
	    	   convertView.setTag(view_holder); 
	    	   
	       }else{     
	        view_holder = (ViewHolder) convertView.getTag(); 
	       }
	       
	       if(is_inbox){
	    	   // Inbox PM view
		       view_holder.tv_title_pm.setText(array_list_title_pm.get(position));
		       view_holder.tv_from.setText(mctx.getResources().getString(R.string.pm_from) 
		    		   +" "+array_list_from.get(position));
		       view_holder.tv_date.setText(array_list_date.get(position));
		       
		       // Only the exact, case-sensitive string "TRUE" turns the title red; the black
		       // branch resets recycled rows that were red.
		       if(array_list_new_pm.get(position).equals("TRUE")){
		    	   view_holder.tv_title_pm.setTextColor(Color.parseColor("#BF0D0D"));
		       }else{
		    	   view_holder.tv_title_pm.setTextColor(Color.parseColor("#000000")); 
		       }
	       }else{
	    	   // Sent PM view
		       view_holder.tv_title_pm.setText(array_list_title_pm.get(position));
		       view_holder.tv_from.setText(mctx.getResources().getString(R.string.pm_to) 
		    		   +" "+array_list_from.get(position));
		       view_holder.tv_date.setText(array_list_date.get(position));
		       
		       // Sent messages use the same flag and colours as the inbox.
		       if(array_list_new_pm.get(position).equals("TRUE")){
		    	   view_holder.tv_title_pm.setTextColor(Color.parseColor("#BF0D0D"));
		       }else{
		    	   view_holder.tv_title_pm.setTextColor(Color.parseColor("#000000")); 
		       }
	       }
   
	        return convertView;
	    }
}
