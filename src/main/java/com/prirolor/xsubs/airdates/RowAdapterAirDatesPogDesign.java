/*
 * Binds Item objects to list rows, filling up to four text views from the item's title,
 * description, pub date, and a date-and-time line built from its link and summary. getView
 * inflates the row layout only when no recycled view is given, and keeps a ViewHolder in the
 * view's tag. It then fills each text view the layout has, clearing any whose source text is
 * blank.
 */
package com.prirolor.xsubs.airdates;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirolor.xsubs.R;
import com.prirolor.xsubs.general.Item;

import java.util.List;

public class RowAdapterAirDatesPogDesign extends ArrayAdapter<Item> {

	/**
	 * Stored as the row view's tag so a recycled view carries it along; getView refills all four
	 * fields on every call.
	 */
	public class ViewHolder 
	{
		public TextView tv_title;
		public TextView tvDesc;
		public TextView tv_date;
		public TextView tv_date_time;
	}

	private final Activity activity;
	private final int row;
	private final List<Item> items;
	
	public RowAdapterAirDatesPogDesign(Activity act, int resource, List<Item> arrayList) 
	{
		super(act, resource, arrayList);
		activity = act;
		row = resource;
		items = arrayList;
	}
	
	/**
	 * Returns the view without binding it, so a recycled view keeps its old text, when the list is
	 * null or the position is past its end.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		ViewHolder holder;

		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(row, null);
			holder = new ViewHolder();
			view.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) view.getTag();
		}
		
		// position +1 > size is the same as position >= size; for example, position 5 with 5 items
		// stops here.
		if(items ==null || position +1 > items.size())
			return view;
		
		Item item = items.get(position);
	
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tvDesc = (TextView) view.findViewById(R.id.tv_desc);
		holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
		holder.tv_date_time = (TextView) view.findViewById(R.id.tvdate_time);
		
		// Null, empty or whitespace-only strings count as blank and clear the view; a view missing
		// from the layout comes back null and is skipped.
		if(holder.tv_title!=null && null!=item.getTitle() && item.getTitle().trim().length() >0)
			holder.tv_title.setText(Html.fromHtml(item.getTitle()));
		else if(holder.tv_title!=null)
			holder.tv_title.setText("");
		if(holder.tvDesc!=null && null!=item.getDesc() && item.getDesc().trim().length() >0)
			holder.tvDesc.setText(Html.fromHtml(item.getDesc()));
		else if(holder.tvDesc!=null)
			holder.tvDesc.setText("");
		// Filled only when both link and summary are non-blank, as the bold R.string.date label,
		// the link, the bold R.string.time_play label and then the summary.
		if(holder.tv_date_time!=null && null!=item.getLink() && item.getLink().trim().length() >0 && null!=item.getSummary() && item.getSummary().trim().length() >0)
			holder.tv_date_time.setText( Html.fromHtml("<b>" + getContext().getResources().getString(R.string.date) + "</b> " + item.getLink() + " <b>" + getContext().getResources().getString(R.string.time_play) + "</b> " + item.getSummary()) );
		else if(holder.tv_date_time!=null)
			holder.tv_date_time.setText("");
		if(holder.tv_date!=null && null!=item.getPubdate() && item.getPubdate().trim().length() >0)
			holder.tv_date.setText(Html.fromHtml(item.getPubdate()));
		else if(holder.tv_date!=null)
			holder.tv_date.setText("");
		
		return view;
	}

}
