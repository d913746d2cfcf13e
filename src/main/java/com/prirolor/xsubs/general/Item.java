/*
 * Holds the text values of one parsed row as a mutable bean, with each value written and read
 * through a getter and setter pair. Nothing is checked or converted, so any value not yet set
 * reads back as null.
 */
package com.prirolor.xsubs.general;

/**
 * Holds one parsed row. Field names differ from the accessors: getDesc returns summary, getSummary
 * returns thesummary, getLink returns icon.
 */
public class Item {
	
    private String title;
    private String id;
    private String stitle;
    private String sname;
    private String epsid;
    private String version;
    private String banner;
    /**
     * Backs getPubdate and setPubdate, so the publication date is stored under this name.
     */
    private String updated;
    private String summary;
    private String icon;
    private String thesummary;

    public String getSummary() {
        return thesummary;
    }
    /**
     * Writes thesummary only; a later setDesc changes the other field, so the two summary texts
     * are stored independently.
     */
    public void setSummary(String summary) {
        this.thesummary = summary;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    } 
    
    public String getDesc() {
        return summary;
    }
    public void setDesc(String summary) {
        this.summary = summary;
    }  

    public String getPubdate() {
        return updated;
    }
    public void setPubdate(String updated) {
        this.updated = updated;
    }

    public String getLink() {
        return icon;
    }
    /**
     * Whatever string is passed here comes back unchanged from getLink, with no URL check.
     */
    public void setLink(String icon) {
        this.icon = icon;
    }

    public String getSname() {
        return sname;
    }
    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getStitle() {
        return stitle;
    }
    public void setStitle(String stitle) {
        this.stitle = stitle;
    }

    public String getEpsid() {
        return epsid;
    }
    public void setEpsid(String epsid) {
        this.epsid = epsid;
    }

    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }

    public String getBanner() {
        return banner;
    }
    public void setBanner(String banner) {
        this.banner = banner;
    }

}
