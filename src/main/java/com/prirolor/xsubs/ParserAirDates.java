/*
 * Downloads an air-dates page with Jsoup and turns it into a list of Item objects, one per show.
 * getData gathers the text of every span with class shname, epname, epdate, epuntil and eptime
 * into parallel lists, then pairs them by index into Items. Each Item stores the show name as both
 * id and title, and the episode name, date, time left and air time in desc, link, pubdate and
 * summary. BrowserAirDates calls getData from a background thread.
 */
package com.prirolor.xsubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.prirolor.xsubs.general.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

class ParserAirDates {

	// creating ArrayList of type Item
	private List<Item> listArray;

	// ArrayLists for the parsed values
	private final ArrayList<String> name = new ArrayList<String>();
	/**
	 * getData never clears these lists; BrowserAirDates creates a new parser for each fetch.
	 */
	private final ArrayList<String> episode_name = new ArrayList<String>();
	private final ArrayList<String> episode_date = new ArrayList<String>();
	private final ArrayList<String> episode_until = new ArrayList<String>();
	private final ArrayList<String> episode_time = new ArrayList<String>();
	
	// getData method
	List<Item> getData(String urlpath) {
		try 
        {
			Document doc= null;
			// Create a new ArrayList to hold the results
			listArray = new ArrayList<Item>();

			// A failed download, a bad URL or a null URL leaves doc null, and getData then returns
			// the empty list instead of throwing.
			try {
                doc  = Jsoup.connect(urlpath)
                        .ignoreContentType(true)
                        .get();
            } catch(IOException | IllegalArgumentException | NullPointerException ignored) {
            }

			if (doc != null)
			{

				// The selector matches the whole class attribute, so a span carrying an extra
				// class is skipped.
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

				// Pairing assumes all five lists share order and length; if, say, there are 3
				// names but 2 episode names, index 2 throws, the outer catch swallows it and the 2
				// Items already built are returned.
				for (int i = 0; i < name.size(); i++) {

					Item objItem = new Item();
					objItem.setId 		(getTagValue(name,i));
					objItem.setTitle 	(getTagValue(name,i));
					objItem.setDesc 	(getTagValue(episode_name,i));
					objItem.setLink  	(getTagValue(episode_date,i));
					objItem.setPubdate  (getTagValue(episode_until,i));
					objItem.setSummary  (getTagValue(episode_time,i));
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

	/**
	 * Plain index lookup; an index past the end throws IndexOutOfBoundsException.
	 */
	private static String getTagValue(ArrayList<String> eacharray, int i){
		return eacharray.get(i);
	}

}
