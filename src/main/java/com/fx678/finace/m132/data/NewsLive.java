/*
 * Immutable value holder for one news flash, built by NewsLiveParser and read by the flash list
 * and the speech broadcasts. It is Serializable so it can ride in an Intent extra, as news_live
 * does in the tts up broadcast.
 */
package com.fx678.finace.m132.data;

import java.io.Serializable;

/**
 * 一条快讯
 */
public class NewsLive implements Serializable
{
	private String newsid, newstitle, publishtime, keyword, actiontype;
	/**
	 * 0 when the JSON had no importantlevel, through optInt in the parser.
	 */
	private int importantlevel;

	public NewsLive(String newsid, String newstitle, String publishtime, int importantlevel, String keyword, String actiontype)
	{
		this.newsid = newsid;
		this.newstitle = newstitle;
		this.publishtime = publishtime;
		this.importantlevel = importantlevel;
		this.keyword = keyword;
		this.actiontype = actiontype;
	}

	public String getNewsid(){return newsid;}
	public String getNewstitle(){return newstitle;}
	public String getPublishtime(){return publishtime;}
	public int getImportantlevel(){return importantlevel;}
	public String getKeyword(){return keyword;}
	public String getActiontype(){return actiontype;}
}
