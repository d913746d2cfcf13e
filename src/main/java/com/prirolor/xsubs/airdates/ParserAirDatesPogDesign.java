/*
 * Downloads an air-dates HTML page with Jsoup and turns it into Item rows for
 * BrowserAirdatesPogDesign. getData collects the text of five span classes into parallel lists,
 * one entry per match in page order. It then walks the show-name list and pairs entry i of each
 * list into one Item. Date, countdown and time texts go through ordered string replacements that
 * swap English month, unit and am/pm words for Greek ones. The lists live on the instance and are
 * never cleared, so each fetch needs a new parser.
 */
package com.prirolor.xsubs.airdates;

import com.prirolor.xsubs.general.Item;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class ParserAirDatesPogDesign {
	
	/**
	 * These five lists are filled independently, and index i in each is taken to belong to the
	 * same show.
	 */
	private final ArrayList<String> array_list_name = new ArrayList<>();
	private final ArrayList<String> array_list_episode_name = new ArrayList<>();
	private final ArrayList<String> array_list_episode_date = new ArrayList<>();
	private final ArrayList<String> array_list_episode_until = new ArrayList<>();
	private final ArrayList<String> array_list_episode_time = new ArrayList<>();
	private List<Item> list_item;
	
	public List<Item> getData(String url) {	
		try {
			
			// The list is created before the network call, so a failed download returns an empty
			// list rather than null.
			list_item = new ArrayList<>();

			Document doc = Jsoup.connect(url).ignoreContentType(true).get();

			if(doc != null) {

				// PogDesign HTML page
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

				// The name list sets the row count. If another list is shorter, get throws and the
				// catch below ends parsing. For example, with 5 names but 4 dates, the fifth item
				// fails at setLink and 4 items come back.
				for (int i = 0; i < array_list_name.size(); i++) {
					Item item = new Item();										
					// Id and title both hold the show name.
					item.setId(get_text_general(array_list_name, i));
					item.setTitle(get_text_general(array_list_name, i));
					item.setDesc(get_text_general(array_list_episode_name, i));
					item.setLink(get_text_date_months(array_list_episode_date, i));
					item.setPubdate(get_text_date_misc(array_list_episode_until, i));
					item.setSummary(get_text_date_time(array_list_episode_time, i));
					list_item.add(item);
				}

			} // end of PogDesign main website

		} catch (Exception e) {
		}
					
		// Also reached after any exception, carrying whatever items were added before it.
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
	 * Replacements run in order over the whole string. For example, "5th" loses its suffix to
	 * become "5", and "1st" becomes "1η".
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
	 * Plural forms must be replaced before their singular prefixes. With "days" first, "3 days"
	 * becomes "3 μέρες"; running "day" first would leave a stray "s".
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
	 * Example: "8:00pm" becomes "8:00μμ".
	 */
	private static String english_to_greek_date_time(String text) {
		text = text.replace("am", "πμ");
		text = text.replace("pm", "μμ");
		return text;
	}
	
}
