/*
 * Builds the followed-series air-date list for AirDatesPogDesignFilter. getData downloads the page
 * with Jsoup and gathers five span classes into parallel lists by page order. It reads the
 * followed names from the myseries table through SQLiteAdapter. Each page row whose show name
 * matches a followed name, ignoring case, is copied into a second set of lists. Those rows become
 * Items with the same Greek date rewriting as ParserAirDatesPogDesign. With no followed names, or
 * no matches, a single sentinel row titled NOFILEFOUND or NOAIRDATE is returned for the activity
 * to detect.
 */
package com.prirolor.xsubs.airdates;

import android.content.Context;

import com.prirolor.xsubs.general.Item;
import com.prirolor.xsubs.general.SQLiteAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class ParserBrowserAirDatesPogDesignFilter {

	/**
	 * Raw page values, one entry per matched span, taken to be aligned by index.
	 */
	private final ArrayList<String> array_list_name = new ArrayList<>();
	private final ArrayList<String> array_list_episode_name = new ArrayList<>();
	private final ArrayList<String> array_list_episode_date = new ArrayList<>();
	private final ArrayList<String> array_list_episode_until = new ArrayList<>();
	private final ArrayList<String> array_list_episode_time = new ArrayList<>();
	/**
	 * Replaced wholesale by the database result rather than filled in place.
	 */
	private ArrayList<String> array_list_my_filter_list = new ArrayList<>();
	/**
	 * Filtered rows kept aligned with each other; these, not the raw lists, become Items.
	 */
	private final ArrayList<String> array_list_new_name = new ArrayList<>();
	private final ArrayList<String> array_list_new_episode_name = new ArrayList<>();
	private final ArrayList<String> array_list_new_episode_date = new ArrayList<>();
	private final ArrayList<String> array_list_new_episode_until = new ArrayList<>();
	private final ArrayList<String> array_list_new_episode_time = new ArrayList<>();
	private Item item;
	private List<Item> list_item;
	private String query = "";
	private static final String TABLE_MY_SERIES = "myseries";
	private static final String COLUMN_SERIE = "serie";
	/**
	 * Used only to open the database for the followed-series lookup.
	 */
	private final Context _context;

	public ParserBrowserAirDatesPogDesignFilter(Context context){
		_context = context;
	}

	public List<Item> getData(String url) {
		try {
			
			// Set before the download so a network failure returns an empty list.
			list_item = new ArrayList<>();
			Document doc = Jsoup.connect(url).ignoreContentType(true).get();

			// PogDesign HTML page
			if(doc != null) {
				Elements name_elements = doc.select("span[class=shname]");
				for(Element name_element : name_elements) {
					array_list_name.add(name_element.text());
				}
				Elements episode_name_elements = doc.select("span[class=epname]");
				for(Element episode_name_element : episode_name_elements) {
					array_list_episode_name.add(episode_name_element.text());
				}
				Elements episode_date_elements = doc.select("span[class=epdate]");
				for(Element episode_date_element : episode_date_elements) {
					array_list_episode_date.add(episode_date_element.text());
				}
				Elements episode_until_elements = doc.select("span[class=epuntil]");
				for(Element episode_until_element : episode_until_elements) {
					array_list_episode_until.add(episode_until_element.text());
				}
				Elements episode_time_elements = doc.select("span[class=eptime]");
				for(Element episode_time_element : episode_time_elements) {
					array_list_episode_time.add(episode_time_element.text());
				}

					// check which series I follow
				SQLiteAdapter mySQLiteAdapter = new SQLiteAdapter(_context);
				// The adapter is opened for reading only around this one query and closed right
				// after.
				mySQLiteAdapter.openToRead();
				query = "SELECT * FROM " + TABLE_MY_SERIES;
				// The returned names are what the page's show names are compared against below.
				array_list_my_filter_list = mySQLiteAdapter.search_one_row_return_results(query, COLUMN_SERIE, true);
				mySQLiteAdapter.close();
				 // all filter list series will search through series with air dates
				 // if series with air dates match with series from filter list series then these series will be added
				 // into the list for the listview
				if(array_list_my_filter_list.size() == 0) {
					array_list_new_name.add("NOFILEFOUND"); // pick up this value later in AirDatesPogDesignFilter class
					// Blank placeholders keep the five filtered lists the same length for the Item
					// loop.
					array_list_new_episode_name.add(" ");
					array_list_new_episode_date.add(" ");
					array_list_new_episode_until.add(" ");
					array_list_new_episode_time.add(" ");
				}
				// Each page row is compared with every followed name. A show stored twice, say as
				// "Lost" and "LOST", is copied twice.
				for(int w = 0; w < array_list_name.size(); w++) {
					for(int e = 0; e < array_list_my_filter_list.size(); e++) {
						if(array_list_name.get(w).equalsIgnoreCase(array_list_my_filter_list.get(e))) {
							 array_list_new_name.add(array_list_name.get(w));
							 array_list_new_episode_name.add(array_list_episode_name.get(w));
							 array_list_new_episode_date.add(array_list_episode_date.get(w));
							 array_list_new_episode_until.add(array_list_episode_until.get(w));
							 array_list_new_episode_time.add(array_list_episode_time.get(w));
						}
					}
				} // end for
				 // no air dates found
				if(array_list_new_name.size() == 0) {
					array_list_new_name.add("NOAIRDATE"); // pick up this value later in AirDatesPogDesignFilter class
					array_list_new_episode_name.add(" ");
					array_list_new_episode_date.add(" ");
					array_list_new_episode_until.add(" ");
					array_list_new_episode_time.add(" ");
				}
				// Uses the same per-field mapping as ParserAirDatesPogDesign. The sentinel rows'
				// single-space fields pass through the replacements unchanged.
				for (int i = 0; i < array_list_new_name.size(); i++) {				
					item = new Item();										
					item.setId(get_text_general(array_list_new_name,i));
					item.setTitle(get_text_general(array_list_new_name, i));
					item.setDesc(get_text_general(array_list_new_episode_name, i));
					item.setLink(get_text_date_months(array_list_new_episode_date, i));
					item.setPubdate(get_text_date_misc(array_list_new_episode_until, i));
					item.setSummary(get_text_date_time(array_list_new_episode_time, i));
					list_item.add(item);
				}
			}

		} catch (Exception e) {
		}
					
		// Also reached after any exception, such as a database error or a raw list shorter than
		// the name list. In that case it returns whatever items were added before the failure.
		return list_item;
		
	}
	
	private static String get_text_general(ArrayList<String> array_list, int i)  {
		return array_list.get(i);
	}
	
	private static String get_text_date_months(ArrayList<String> array_list, int i)  {
		String text = array_list.get(i);
		return english_to_greek_date_months(text);
	}
	
	private static String get_text_date_misc(ArrayList<String> array_list, int i)  {
		String text = array_list.get(i);
		return english_to_greek_date_misc(text);
	}
	
	private static String get_text_date_time(ArrayList<String> array_list, int i)  {
		String text = array_list.get(i);
		return english_to_greek_date_time(text);
	}
	
	/**
	 * Identical to the month rewriting in ParserAirDatesPogDesign; changing only one copy would
	 * make the two screens show dates differently.
	 */
	private static String english_to_greek_date_months(String text) {
		text = text.replace("Jan", "Ιαν");
		text = text.replace("Feb", "Φεβ");
		text = text.replace("Mar", "Μαρ");
		text = text.replace("Apr", "Απρ");
		text = text.replace("May", "Μαι");
		text = text.replace("Jun", "Ιουν");
		text = text.replace("Jul", "Ιουλ");
		text = text.replace("Aug", "Αυγ");
		text = text.replace("Sep", "Σεπ");
		text = text.replace("Oct", "Οκτ");
		text = text.replace("Nov", "Νοε");
		text = text.replace("Dec", "Δεκ");
		text = text.replace("th", "");
		text = text.replace("st", "η");
		text = text.replace("nd", "");
		text = text.replace("rd", "");
		return text;
	}
	
	/**
	 * Plural words go first, so "weeks" becomes "εβδομάδες" rather than the singular form plus
	 * "s".
	 */
	private static String english_to_greek_date_misc(String text) {
		text = text.replace("minutes", "λεπτά");
		text = text.replace("hours", "ώρες");
		text = text.replace("hrs", "ώρες");
		text = text.replace("hour", "ώρα");
		text = text.replace("days", "μέρες");
		text = text.replace("day", "μέρα");
		text = text.replace("weeks", "εβδομάδες");
		text = text.replace("week", "εβδομάδα");
		text = text.replace("months", "μήνες+");
		text = text.replace("month", "μήνα+");
		return text;
	}
	
	/**
	 * Example: "10:30am" becomes "10:30πμ".
	 */
	private static String english_to_greek_date_time(String text) {
		text = text.replace("am", "πμ");
		text = text.replace("pm", "μμ");
		return text;
	}
	
}
