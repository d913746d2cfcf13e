/*
 * Downloads the series feed with jsoup and turns every series element into an Item for the browse
 * list. The element text and its srsid, country and genre attributes go into four parallel lists
 * in document order, and each index then becomes one Item. Country becomes a flag image address,
 * and genre is stored in the version field, which the browse screen shows on request.
 */
package com.prirolor.xsubs.browse;

import com.prirolor.xsubs.general.Item;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

class ParserBrowserSeries {
    private final ArrayList<String> array_list_series = new ArrayList<>();
    private final ArrayList<String> array_list_srsid = new ArrayList<>();
    private final ArrayList<String> array_list_country = new ArrayList<>();
    private final ArrayList<String> array_list_genre = new ArrayList<>();
    /**
     * It is created at the top of getData and returned from the catch, so a failed download gives
     * an empty list, which BrowserSeries treats as no results.
     */
    private List<Item> items;

    public List<Item> getData(final String url) {
        try {
            items = new ArrayList<>();

            final Document doc = Jsoup.connect(url).ignoreContentType(true).get();

            if (doc != null) {
                // The same selector is run four times. Each pass visits the elements in the same
                // order, so index i in each list refers to the same element.
                for (final Element element : doc.select("series")) {
                    array_list_series.add(element.text());
                }

                for (final Element element : doc.select("series")) {
                    final String attr_srsid = element.attr("srsid");
                    array_list_srsid.add(attr_srsid);
                }

                for (final Element element : doc.select("series")) {
                    final String attr_country = element.attr("country");
                    array_list_country.add(attr_country);
                }

                for (final Element element : doc.select("series")) {
                    final String attr_genre = element.attr("genre");
                    array_list_genre.add(attr_genre);
                }

                for (int i = 0; i < array_list_series.size(); i++) {
                    final Item item = new Item();

                    // Id and title both hold the element text. Desc holds the srsid that the
                    // browse screen passes on as the series id.
                    item.setId(getTagValue(array_list_series, i));
                    item.setTitle(getTagValue(array_list_series, i));
                    item.setDesc(getTagValue(array_list_srsid, i));
                    item.setLink(getTagValueCountry(array_list_country, i));
                    item.setVersion(getTagValue(array_list_genre, i));
                    items.add(item);
                }
            }
            return items;
        } catch (final Exception e) {
            return items;
        }
    }

    private static String getTagValue(final ArrayList<String> array_list, final int pos) {
        return array_list.get(pos);
    }

    private static String getTagValueCountry(final ArrayList<String> array_list, final int pos) {
        // A country value of "gr" gives an address ending in "flags/gr.png"; a missing attribute
        // leaves just ".png" after the folder.
        return "http://www.xsubs.tv/pix/flags/" + array_list.get(pos) + ".png";
    }

}
