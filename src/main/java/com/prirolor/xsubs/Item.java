package com.prirolor.xsubs;

/**
 * Holds one parsed row. Field names differ from the accessors: getDesc returns summary, getSummary
 * returns thesummary, getLink returns icon.
 */
class Item {
	
    private String title;
    private String id;
    private String stitle;
    private String updated;
    private String summary;
    private String icon;
    private String thesummary;

    String getSummary() {
        return thesummary;
    }
    void setSummary(String summary) {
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
    
    String getDesc() {
        return summary;
    }
    void setDesc(String summary) {
        this.summary = summary;
    }  

    String getPubdate() {
        return updated;
    }
    void setPubdate(String updated) {
        this.updated = updated;
    }

    public String getLink() {
        return icon;
    }
    public void setLink(String icon) {
        this.icon = icon;
    }

}
