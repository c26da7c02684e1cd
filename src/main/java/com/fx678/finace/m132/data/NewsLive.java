package com.fx678.finace.m132.data;

import java.io.Serializable;

// PLACEHOLDER
public class NewsLive implements Serializable {
    private String newsid, newstitle, publishtime, keyword, actiontype;
    private int importantlevel;

    public String getNewsid() { return newsid; }
    public String getNewstitle() { return newstitle; }
    public String getPublishtime() { return publishtime; }
    public int getImportantlevel() { return importantlevel; }
    public String getKeyword() { return keyword; }
    public String getActiontype() { return actiontype; }
}
