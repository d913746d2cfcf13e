/*
 * Adapts five parallel string lists into forum rows, one row per position, each showing a title, a
 * description, post and article counts and a labelled last-post line. getView reuses row views
 * through a ViewHolder kept in the tag and reads the same index from every list.
 */
package com.prirolor.xsubs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirolor.xsubs.R;

import java.util.ArrayList;

public class AdapterForum extends BaseAdapter{
	
	private final Context mctx;
	private final LayoutInflater layout_inflater;
	final private ArrayList<String> array_list_title_posts;
	final private ArrayList<String> array_list_description_posts;
	final private ArrayList<String> array_list_number_of_posts;
	final private ArrayList<String> array_list_number_of_articles;
	final private ArrayList<String> array_list_last_post;
	
	/**
	 * The lists are kept as given, not copied, and all five are read at the same position, so each
	 * must be at least as long as the title list.
	 */
	public AdapterForum(Context context, ArrayList<String> table_title_posts,
			ArrayList<String> table_description_posts, ArrayList<String> table_number_of_posts,
			ArrayList<String> table_number_of_articles, ArrayList<String> table_last_post){
		layout_inflater = LayoutInflater.from(context); 
		mctx = context;
		this.array_list_title_posts = table_title_posts;
		this.array_list_description_posts = table_description_posts;
		this.array_list_number_of_posts = table_number_of_posts;
		this.array_list_number_of_articles = table_number_of_articles;
		this.array_list_last_post = table_last_post;
	}

	@Override
	public int getCount() {		
		// The title list alone sets the row count.
		return array_list_title_posts.size();
	}

	@Override
	public String getItem(int position) {		
		// Only the title list is exposed through getItem.
		return array_list_title_posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private class ViewHolder{   
		
		TextView tv_title_post;
		TextView tv_description_post;
		TextView tv_number_of_posts;
		TextView tv_number_of_articles;
		TextView tv_last_post;
	
	}
	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {	
	        ViewHolder view_holder;
	       
	       // A new row view is inflated and its child lookups stored in the tag; a recycled view
	       // supplies the stored holder instead.
	       if(convertView == null){  
	    	   view_holder = new ViewHolder();
	    	   convertView = layout_inflater.inflate(R.layout.adapter_forum_main, null);
	    	   view_holder.tv_title_post = (TextView) convertView.findViewById(R.id.tv_title_post);
	    	   view_holder.tv_description_post = (TextView) convertView.findViewById(R.id.tv_description_post); 
	    	   view_holder.tv_number_of_posts = (TextView) convertView.findViewById(R.id.tv_number_of_posts);
	    	   view_holder.tv_number_of_articles = (TextView) convertView.findViewById(R.id.tv_number_of_articles); 
	    	   view_holder.tv_last_post = (TextView) convertView.findViewById(R.id.tv_last_post); 
	    	   convertView.setTag(view_holder); 
	    	   
	       }else{     
	        view_holder = (ViewHolder) convertView.getTag(); 
	       }
     
	       view_holder.tv_title_post.setText(array_list_title_posts.get(position));
	       view_holder.tv_description_post.setText(array_list_description_posts.get(position));
	       view_holder.tv_number_of_posts.setText(array_list_number_of_posts.get(position));
	       view_holder.tv_number_of_articles.setText(array_list_number_of_articles.get(position));
	       // The last-post value is prefixed with the last_post string and a space.
	       view_holder.tv_last_post.setText(mctx.getResources().getString(R.string.last_post) 
	    		   +" "+array_list_last_post.get(position));

	        return convertView;
	    }

}
