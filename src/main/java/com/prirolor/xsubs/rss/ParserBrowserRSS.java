/*
 * Downloads an XML feed and turns each "entry" element into an Item. getData parses the whole
 * response into a DOM. It then copies the id, title, link href, updated time, icon and summary of
 * every entry through small static helpers. Any exception from the network, the parser or a
 * missing tag ends the work, and the list gathered so far is returned, so callers get a partial or
 * empty list rather than an error.
 */
package com.prirolor.xsubs.rss;

import com.prirolor.xsubs.general.Item;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParserBrowserRSS {
   /**
    * Replaced on each getData call; the list returned is this same object.
    */
   private List<Item> list_item;

   public List<Item> getData(String url) {
      try {

         Item item;
         // Created before any network work, so an early failure returns an empty list rather than
         // null.
         list_item = new ArrayList<>();

         DocumentBuilderFactory document_builder_factory = DocumentBuilderFactory.newInstance();
         // External general entities, parameter entities and external DTDs are switched off, so
         // parsing does not pull in content from outside the fetched document.
         disable_feature(document_builder_factory, "http://xml.org/sax/features/external-general-entities");
         disable_feature(document_builder_factory, "http://xml.org/sax/features/external-parameter-entities");
         disable_feature(document_builder_factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
         DocumentBuilder document_builder = document_builder_factory.newDocumentBuilder();
         Document doc;
         // try-with-resources closes the connection stream whether parsing succeeds or throws.
         try (InputStream input_stream = new URL(url).openStream()) {
            doc = document_builder.parse(input_stream);
         }
         // Merges adjacent text nodes, so item(0) in the helpers sees an element's text as one
         // node.
         doc.getDocumentElement().normalize();

         NodeList node_list = doc.getElementsByTagName("entry");

         for (int i = 0; i < node_list.getLength(); i++) {
            Node node = node_list.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {

               Element element = (Element) node;
               item = new Item();

               item.setId(get_tag_value("id", element));
               item.setTitle(get_tag_value("title", element));
               // Desc holds the href attribute of the entry's first link element, not text
               // content; Link holds the icon element's text.
               item.setDesc(get_tag_value_get_attribute("link", element));
               item.setPubdate(get_tag_value_for_date("updated", element));
               item.setLink(get_tag_value("icon", element));
               // Summary is the only field allowed to be absent; the other helpers throw when
               // their tag or text is missing, which stops the loop and drops this entry and all
               // later ones.
               item.setSummary(get_tag_value_for_summary("summary", element));

               list_item.add(item);
            }
         }
      } catch (Exception e) {
      }
      return list_item;
   }

   /**
    * setFeature throws ParserConfigurationException for an unsupported feature; catching it keeps
    * one missing feature from aborting the whole parse.
    */
   private static void disable_feature(DocumentBuilderFactory factory, String feature) {
      try {
         factory.setFeature(feature, false);
      } catch (ParserConfigurationException e) {
         //Parsers without this feature do not load external content
      }
   }

   /**
    * Returns the text of the first descendant with this tag name; it throws if the tag is absent
    * or empty, because item(0) is then null.
    */
   private static String get_tag_value(String tag, Element element) {
      NodeList node_list = element.getElementsByTagName(tag).item(0).getChildNodes();
      Node node = node_list.item(0);
      return node.getNodeValue();
   }

   private static String get_tag_value_for_date(String tag, Element element) {
      NodeList node_list = element.getElementsByTagName(tag).item(0).getChildNodes();
      Node node = node_list.item(0);
      // replaceAll takes regexes, but these are literal letters: every "T" becomes a space and
      // every "Z" is dropped, so "1T2Z" becomes "1 2".
      return node.getNodeValue().replaceAll("T", " ").replaceAll("Z", "");
   }

   private static String get_tag_value_get_attribute(String tag, Element element) {
      NodeList node_list = element.getElementsByTagName(tag);
      Element element_tag = (Element) node_list.item(0);
      NamedNodeMap named_node_map = element_tag.getAttributes();
      // getNamedItem returns null when the first link has no href, and the next call then throws.
      Attr attr = (Attr) named_node_map.getNamedItem("href");
      return attr.getNodeValue();
   }

   private static String get_tag_value_for_summary(String tag, Element element) {
      String summary;
      //The tag may exist but have no child node, so that case is checked too
      if (!(element.getElementsByTagName(tag).getLength() <= 0) && element.getElementsByTagName(tag) != null) {
         NodeList node_list = element.getElementsByTagName(tag).item(0).getChildNodes();
         Node node = node_list.item(0);

         if (node == null) {
            summary = "nosummary";
         } else {
            summary = node.getNodeValue();
         }
      } else {
         summary = "nosummary";
      }
      return summary;
   }
}
