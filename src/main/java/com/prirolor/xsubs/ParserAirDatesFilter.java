/*
 * Builds the same air-dates Item list as ParserAirDates but keeps only shows saved in the myseries
 * table. getData downloads the page, collects the five span lists and reads every serie value from
 * the local database through SQLiteAdapter. It then copies matching rows into the new_ lists and
 * turns those into Items. One Item titled NOFILEFOUND is returned when no series are saved, and
 * one titled NOAIRDATE when saved series match nothing on the page.
 */
package com.prirolor.xsubs;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.prirolor.xsubs.general.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

class ParserAirDatesFilter {

	/**
	 * Used only to open the local database.
	 */
	private final Context _context;

	ParserAirDatesFilter(Context context){
		this._context = context;
	}
	
	// Declare the database
	private static final String COLUMN_SERIE						= "serie";
	/**
	 * Table and column read for the saved series; they must match the names SQLiteAdapter creates.
	 */
	private static final String TABLE_MY_SERIES					= "myseries";
	
	// creating ArrayList of type Item
	private List<Item> listArray;

	// ArrayLists for the parsed values
	private final ArrayList<String> name = new ArrayList<String>();
	private final ArrayList<String> episode_name = new ArrayList<String>();
	private final ArrayList<String> episode_date = new ArrayList<String>();
	private final ArrayList<String> episode_until = new ArrayList<String>();
	private final ArrayList<String> episode_time = new ArrayList<String>();
	/**
	 * The new_ lists receive only matching rows and stay index-aligned with each other, like the
	 * five raw lists above; getData never clears them.
	 */
	private final ArrayList<String> new_name = new ArrayList<String>();
	private final ArrayList<String> new_episode_name = new ArrayList<String>();
	private final ArrayList<String> new_episode_date = new ArrayList<String>();
	private final ArrayList<String> new_episode_until = new ArrayList<String>();
	private final ArrayList<String> new_episode_time = new ArrayList<String>();
	
	// getData method
	List<Item> getData(String urlpath) {
		// Any exception, from the database or from lists of unequal length, is swallowed and
		// whatever Items were already added are returned, which is an empty list if the failure
		// comes before the final loop.
		try 
        {
			Document doc= null;
			// Create a new ArrayList to hold the results
			listArray = new ArrayList<Item>();

			try {
				doc  = Jsoup.connect(urlpath)
						.ignoreContentType(true)
						.get();
			} catch(IOException | IllegalArgumentException | NullPointerException ignored) {
            }

			if (doc != null)
			{

				for (Element the_element : doc.select("span[class=shname]")) {
					name.add(the_element.text());
				}
				for (Element the_element : doc.select("span[class=epname]")) {
					episode_name.add(the_element.text());
				}
				for (Element the_element : doc.select("span[class=epdate]")) {
					episode_date.add(the_element.text());
				}
				for (Element the_element : doc.select("span[class=epuntil]")) {
					episode_until.add(the_element.text());
				}
				for (Element the_element : doc.select("span[class=eptime]")) {
					episode_time.add(the_element.text());
				}

				// The database is opened, read once and closed again before the matching loops
				// run.
				SQLiteAdapter mySQLiteAdapter=new SQLiteAdapter(_context);
				mySQLiteAdapter.openToRead();
				String myseries_query = "SELECT * FROM " + TABLE_MY_SERIES;
				ArrayList<String> my_filter_list = mySQLiteAdapter.search_one_row_return_results(myseries_query,COLUMN_SERIE,false);
				mySQLiteAdapter.close();

				// With no saved series a NOFILEFOUND entry with blank details is added, so the
				// result is one Item and the NOAIRDATE check below does not fire.
				if (my_filter_list.size() == 0)
				{
					new_name.add("NOFILEFOUND");
					new_episode_name.add(" ");
					new_episode_date.add(" ");
					new_episode_until.add(" ");
					new_episode_time.add(" ");
				}

				for (int name_index = 0; name_index < name.size(); name_index++)
				{
					for (int filter_index = 0; filter_index < my_filter_list.size(); filter_index++)
					{
						// A saved name loses any bracketed part and is trimmed before a
						// case-insensitive compare, so a saved "Show [US]" matches the page name
						// "show". The greedy pattern spans from the first [ to the last ], so "A
						// [x] B [y]" becomes "A". A show saved twice is copied twice.
						if (name.get(name_index).equalsIgnoreCase(my_filter_list.get(filter_index).replaceAll("\\[.*\\]", "").trim()))
						{
							new_name.add(name.get(name_index));
							new_episode_name.add(episode_name.get(name_index));
							new_episode_date.add(episode_date.get(name_index));
							new_episode_until.add(episode_until.get(name_index));
							new_episode_time.add(episode_time.get(name_index));
						}
					}
				}

				// Saved series exist but none appear on the page, so a single NOAIRDATE Item is
				// returned.
				if (new_name.size() == 0)
				{
					new_name.add("NOAIRDATE");

					new_episode_name.add(" ");
					new_episode_date.add(" ");
					new_episode_until.add(" ");
					new_episode_time.add(" ");
				}
				
				// Each Item stores the show name as id and title and the episode name, date, time
				// left and air time as desc, link, pubdate and summary; marker entries carry a
				// single space in the detail fields.
				for (int i = 0; i < new_name.size(); i++) {

					Item objItem = new Item();
					objItem.setId 		(getTagValue(new_name,i));
					objItem.setTitle 	(getTagValue(new_name,i));
					objItem.setDesc 	(getTagValue(new_episode_name,i));
					objItem.setLink  	(getTagValue(new_episode_date,i));
					objItem.setPubdate  (getTagValue(new_episode_until,i));
					objItem.setSummary  (getTagValue(new_episode_time,i));
					listArray.add(objItem);
				}
			}
        }
        catch (Exception ignored) 
        {
        }

		// return the ArrayList with items parsed
		return listArray;
	}

	private static String getTagValue(ArrayList<String> eacharray, int i){
		return eacharray.get(i);
	}

}
