/*
 * Downloads an XML feed of seasons with jsoup and turns each series_group element into an Item.
 * The element text and its ssnid, srsid and ssnnum attributes are collected into four parallel
 * lists in document order. They are then read back by index, so position i in every list belongs
 * to the same element. The link and summary fields hold the two halves of a cover address, which
 * RowAdapterSeasons joins. The instance lists are never cleared, so each instance is meant for a
 * single call.
 */
package com.prirolor.xsubs.browse;

import com.prirolor.xsubs.general.Item;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

class ParserBrowserSeasons {
    private final ArrayList<String> array_list_seasons = new ArrayList<>();
    private final ArrayList<String> array_list_ssnid = new ArrayList<>();
    private final ArrayList<String> array_list_image_p1 = new ArrayList<>();
    private final ArrayList<String> array_list_image_p2 = new ArrayList<>();
    /**
     * It is created at the start of getData and returned on any exception, so a failure yields an
     * empty or partly filled list rather than null.
     */
    private List<Item> list;

    public List<Item> getData(final String url) {
        try {
            list = new ArrayList<>();
            // ignoreContentType lets jsoup parse the response whatever content type the server
            // reports.
            final Document doc = Jsoup.connect(url).ignoreContentType(true).get();

            if (doc != null) {
                for (final Element e_seasons : doc.select("series_group")) {
                    array_list_seasons.add(e_seasons.text());
                }

                for (final Element element : doc.select("series_group")) {
                    // jsoup returns an empty string for a missing attribute, so each list gains
                    // exactly one entry per element and the lists stay aligned.
                    final String attr_ssnid = element.attr("ssnid");
                    array_list_ssnid.add(attr_ssnid);
                }

                for (final Element element : doc.select("series_group")) {
                    final String attr_srsid = element.attr("srsid");
                    array_list_image_p1.add(attr_srsid);
                }

                for (final Element element : doc.select("series_group")) {
                    final String attr_ssnnum = element.attr("ssnnum");
                    array_list_image_p2.add(attr_ssnnum);
                }

                for (int i = 0; i < array_list_seasons.size(); i++) {
                    final Item item = new Item();
                    // Id and title both hold the group text, and pubdate repeats the srsid that
                    // also begins the image address.
                    item.setId(get_tag_value("series_group", array_list_seasons, i));
                    item.setTitle(get_tag_value("series_group", array_list_seasons, i));
                    item.setDesc(get_tag_value("series_group", array_list_ssnid, i));
                    // With srsid "12" and ssnnum "3", link ends in "s12_" and summary is "3.jpg",
                    // which joined end in "s12_3.jpg".
                    item.setLink(get_tag_value_image_p1("series_group", array_list_image_p1, i));
                    item.setSummary(get_tag_value_image_p2("series_group", array_list_image_p2, i));
                    item.setPubdate(get_tag_value("series_group", array_list_image_p1, i));
                    list.add(item);
                }
            }
            return list;
        } catch (final Exception e) {
            return list;
        }
    }

    private static String get_tag_value(final String tag, final ArrayList<String> array_list, final int i) {
        // Returns entry i; i has to be below the list size, or get throws.
        return array_list.get(i);
    }

    private static String get_tag_value_image_p1(final String tag, final ArrayList<String> array_list, final int i) {
        return "http://www.xsubs.tv/pix/cvr/s" + array_list.get(i) + "_";
    }

    private static String get_tag_value_image_p2(final String tag, final ArrayList<String> array_list, final int i) {
        return array_list.get(i) + ".jpg";
    }
}
