package com.prirolor.xsubs.features;

import com.prirolor.xsubs.general.Item;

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

//xml parser for the hot subtitles feed
class ParserHot {
	private List<Item> list;
	private Item item;
	/**
	 * @param url address of the xml feed
	 * @return List<Item> with the hot entries
	 */
	public List<Item> getData(String url){
		try {
			list= new ArrayList<Item>();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//keep external entities out of the parse
			try {
				// Parsers that do not support these features throw here; the exception is ignored
				// so the feed is still parsed without them.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(ParserConfigurationException ignored) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			Document doc = db.parse(new URL(url).openStream());
			// Merges adjacent text nodes, so the first child of a tag holds its whole text for the
			// helpers below.
			doc.getDocumentElement().normalize();
			
			NodeList node_list = doc.getElementsByTagName("subg");
			
			for (int i =0; i < node_list.getLength(); i++){
				Node node = node_list.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE){
					Element element = (Element) node;
					
					item = new Item();
					// Id and title are both taken from the same etitle text.
					item.setId(getTagValue("etitle", element));
					item.setTitle(getTagValue("etitle", element));
					item.setPubdate(getTagValueGetAttributeAirdate("sgt",element));
					item.setVersion(getTagValueVersion("team", element));
					item.setDesc(getTagValueGetAttributeTotalhits("sgt",element));
					item.setLink(getTagValueGetAttributeImage("sgt",element));
					item.setSummary(getTagValueGetAttributeImage2("sgt",element));
					item.setBanner(getTagValueGetAttributeSrsidonly("sgt",element));
					item.setSname(getTagValue("sname", element));
					item.setStitle(getTagValue("enumber", element));
					item.setEpsid(getTagValueGetAttributeEpsidonly("sgt",element));
					
					list.add(item);
				}
			}
		}
		catch(Exception e) {
			//on any error the items parsed so far are returned
		}
		
		return list;
	}
	/**
	 * Returns the text of the first matching descendant; a missing tag or an empty tag throws and
	 * stops the whole parse.
	 */
	private static String getTagValue(String tag , Element element){
		//find nodeList
		NodeList nlList= element.getElementsByTagName(tag).item(0).getChildNodes();
		Node nValue = nlList.item(0);
		
		
		return nValue.getNodeValue();
	}
	/**
	 * Builds one line from the team, fmt and sr tags, matched by position: team i goes with fmt i
	 * and sr i.
	 */
	private static String getTagValueVersion(String tag , Element element){
		ArrayList<String> array_list_team = new ArrayList<String>();
		ArrayList<String> array_list_pixel = new ArrayList<String>();
		ArrayList<String> array_list_published = new ArrayList<String>();
		String all_versions = "";
			
		if(element.getElementsByTagName(tag).getLength() != 0){
			//find nodeList
			NodeList node_list = element.getElementsByTagName(tag);
			//store the node[i] team to array_list_team
			for(int i= 0; i <node_list.getLength(); i++){
				// Keeps the team list aligned with fmt by adding an empty name for an empty tag.
				if(node_list.item(i).getChildNodes().item(0) != null){
					array_list_team.add(node_list.item(i).getChildNodes().item(0).getNodeValue());					
				}
				else{
					array_list_team.add("");					
				}
			}
			if(element.getElementsByTagName("fmt").getLength() !=0 ){//tag has been found
				NodeList node_list_fmt = element.getElementsByTagName("fmt");//retrieve the nodelist fmt tags
				for(int i= 0; i <node_list_fmt.getLength(); i++){
					if(node_list_fmt.item(i).getChildNodes().item(0) != null){						
						array_list_pixel.add(node_list_fmt.item(i).getChildNodes().item(0).getNodeValue());
					}
					else{
						array_list_pixel.add(" ");
					}
				}
			}
			else{//tag has not been found
				array_list_pixel.add(" ");
			}
			//********************************************************************
			if(element.getElementsByTagName("sr").getLength() !=0 ){//tag has been found
				NodeList node_list_sr = element.getElementsByTagName("sr");//retrieve the nodelist sr tags
				for(int i= 0; i <node_list_sr.getLength(); i++){
					Element node = (Element) node_list_sr.item(i);
					Attr attr 	 = (Attr) node.getAttributes().item(0);//attributeName/attributevalue
					
					// An empty sr attribute marks the version with NAY, which excludes it from the
					// joined line below.
					if(attr.getNodeValue().equals("")){//if attribute is empty
						array_list_published.add("NAY");
					}
					else{
						String attrValue = attr.getNodeValue();
						array_list_published.add(attrValue);
					}					
				}	
			}
			
			else{//tag was not found in xml doc
				array_list_published.add("Δεν έχει συγχρονιστεί ακόμα.");
			}
			//********************************************************************
			if(array_list_team.size() == array_list_pixel.size() ){//to be sure count is the same in team and fmt nodes
				for(int i=0;i<array_list_team.size();i++){
					if(i >= array_list_published.size() || array_list_published.get(i).equals("NAY") == false ){
						// For example, teams A, B with fmt 720p, 1080p and both published give "A
						// 720p, B 1080p".
						if((i+1) == array_list_team.size()){
							all_versions += array_list_team.get(i) + " "+array_list_pixel.get(i);
						}
						else{
						all_versions += array_list_team.get(i) + " "+array_list_pixel.get(i)+", ";
						}
						
					}
				}
				// an unpublished last version leaves the separator of the one before it
				if(all_versions.endsWith(", ")) all_versions = all_versions.substring(0, all_versions.length() - 2);
			}
			
		}
		else{//no tag team
					all_versions = "Δεν υπάρχει διαθέσιμος υπότιτλος.";
		}
		
		
		return all_versions;
	}
	/**
	 * Attributes are picked by position in the sgt attribute map, and the layout differs with and
	 * without a team tag, so the index changes with the branch.
	 */
	private static String getTagValueGetAttributeAirdate(String tag , Element element){
		String attr_value;
		
		if(element.getElementsByTagName("team").getLength() != 0){
			NodeList n = element.getElementsByTagName(tag);
			Element eElement = (Element) n.item(0);
			Attr attr = (Attr) eElement.getAttributes().item(2);
			
			if(attr.getNodeValue() != null){
				attr_value = attr.getNodeValue();
			}
			else{
				attr_value = "Άγνωστο";
			}
		}
		else{//element not found <team>
			NodeList n = element.getElementsByTagName(tag);
			Element eElement = (Element) n.item(0);
			Attr attr = (Attr) eElement.getAttributes().item(4);
			
			if(attr.getNodeValue() != null){
				attr_value = attr.getNodeValue();
			}
			else{
				attr_value = "ΧΧΧΧΧΧΧΧ";
			}
		}
		

		return attr_value;
	}
	private static String getTagValueGetAttributeTotalhits(String tag , Element element){
		
		String attr_value;
		
		// The result is "0" whenever there is no team tag or no sgt tag.
		if(element.getElementsByTagName("team").getLength() != 0){
		
			
			if(element.getElementsByTagName(tag).getLength() > 0){//element found
				if(element.getElementsByTagName(tag)!= null){
					NodeList n = element.getElementsByTagName(tag);
					Element eElement = (Element) n.item(0);
					
					NamedNodeMap attrList = eElement.getAttributes();
					Attr attr = (Attr) attrList.item(0);
					
					if(attr.getNodeValue() != null){
						attr_value = attr.getNodeValue();
					}
					else{
						attr_value = "0";
					}
					
				}
				else{//tag <sgt> is not found
					attr_value = "0";
				}
				
			}
			else{//tag <sgt> is not found
				attr_value = "0";
			}
		}
		else{//element <team> not found
			attr_value = "0";
		}
		return attr_value;
	}
	private static String getTagValueGetAttributeImage(String tag , Element element){
		
		String attr_value="";
		if(element.getElementsByTagName("team").getLength() != 0){
			//find nodeList
			NodeList n = element.getElementsByTagName(tag);
			Element eElement = (Element) n.item(0);
			
			NamedNodeMap attrList = eElement.getAttributes();
			// This checks for at least seven attributes and then reads the seventh. With fewer
			// the result stays empty.
			if(attrList.item(6)!= null){//attributes exist
				Attr attr = (Attr) attrList.item(6);
				
				if(attr.getNodeValue() != null){
					attr_value = attr.getNodeValue();
					// Only the value is taken from the feed and is wrapped into an image path.
					attr_value = "http://www.xsubs.tv/pix/cvr/s"+attr_value+"_";
				}
				else{//tag<sgt> exist but no bg image found
					attr_value = "http://www.xsubs.tv/pix/svr/roll.jpg";
					
				}
			}
			
		}
		else{//there is no tag team
			NodeList n = element.getElementsByTagName(tag);
			Element eElement = (Element) n.item(0);
			
			NamedNodeMap attrList = eElement.getAttributes();
			if(attrList.item(2)!= null){//attributes exist
				Attr attr = (Attr) attrList.item(2);
				
				if(attr.getNodeValue() != null){
					attr_value = attr.getNodeValue();
					attr_value = "http://www.xsubs.tv/pix/cvr/s"+attr_value+"_";
				}
				else{//tag<sgt> exist but no bg image found
					attr_value = "http://www.xsubs.tv/pix/svr/roll.jpg";
					
				}
			}
		}
		
		
		return attr_value;
	}
	private static String getTagValueGetAttributeImage2(String tag , Element element){
		String attr_value;
		
		if(element.getElementsByTagName("team").getLength() != 0){
			//find nodeList
			NodeList n = element.getElementsByTagName(tag);
			Element eElement = (Element) n.item(0);
			Attr attr = (Attr) eElement.getAttributes().item(1);
			
			if(attr.getNodeValue() != null){
				attr_value = attr.getNodeValue();
				// The extension is appended here; the feed value carries only the name.
				attr_value +=".jpg";
			}
			else{//<team> tag found, no image value
				attr_value = "";
			}
		}
		else{//there is no tag <team>
				NodeList n = element.getElementsByTagName(tag);
				Element eElement = (Element) n.item(0);
				Attr attr = (Attr) eElement.getAttributes().item(3);
				
				if(attr.getNodeValue() != null){
					attr_value = attr.getNodeValue();
					attr_value +=".jpg";
				}
				else{//<team> tag not found, no image value
					attr_value = "";
				}
		}
		return attr_value;
	}
	private static String getTagValueGetAttributeSrsidonly(String tag , Element element){
		String attr_value="";
		
		if(element.getElementsByTagName("team").getLength() != 0){//there is <team> tag
			//find nodeList
			NodeList n = element.getElementsByTagName(tag);
			Element eElement = (Element) n.item(0);
			
			NamedNodeMap attrList = eElement.getAttributes();
			// Same check as the image helper: with fewer than seven attributes the result stays
			// empty.
			if(attrList.item(6)!= null){//tag <sgt> has the attributes
				Attr attr = (Attr) attrList.item(6);
				
				if(attr.getNodeValue() != null){//attribute has a value
					attr_value = attr.getNodeValue();
				}
				else{//tag <sgt> exists but attribute has no value
					attr_value = "http://www.xsubs.tv/pix/svr/roll.jpg";
				}
			}			
		}
		else{//there is no tag<team>
				
				NodeList n = element.getElementsByTagName(tag);
				Element eElement = (Element) n.item(0);
				
				NamedNodeMap attrList = eElement.getAttributes();
				if(attrList.item(2)!= null){//tag <sgt> has the attribute
					Attr attr = (Attr) attrList.item(2);
					
					if(attr.getNodeValue() != null){//attribute has a value
						attr_value = attr.getNodeValue();
					}
					else{//tag <sgt> exists but attribute has no value
						attr_value = "http://www.xsubs.tv/pix/svr/roll.jpg";
					}
				}			
			
		}
		return attr_value;
	}
	/**
	 * Reads the fourth attribute, and only when sgt has at least six; it does not depend on the
	 * team tag.
	 */
	private static String getTagValueGetAttributeEpsidonly(String tag , Element element){
		String attr_value="";
		
		NodeList n = element.getElementsByTagName(tag);
		Element eElement = (Element) n.item(0);
		
		NamedNodeMap attrList = eElement.getAttributes();
		if(attrList.item(5)!= null){
			Attr attr = (Attr) attrList.item(3);
			
			if(attr.getNodeValue() != null){
				attr_value = attr.getNodeValue();
			}
			else{
				attr_value = "";
			}
		}
		return attr_value;
	}
}
