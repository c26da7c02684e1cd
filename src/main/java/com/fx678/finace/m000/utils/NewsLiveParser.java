/*
 * Turns one flash item's JSON object text into a NewsLive. newsid, newstitle and publishtime are
 * required; the other fields fall back to defaults when absent.
 */
package com.fx678.finace.m000.utils;

import com.fx678.finace.m132.data.NewsLive;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快讯 JSON 解析
 */
public class NewsLiveParser {

    /** 一条快讯的 JSON 转为 NewsLive，不是快讯时返回 null */
    public NewsLive parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // getString throws for a missing required key, which lands in the catch; optInt gives
            // 0 and optString an empty string for a missing optional key.
            return new NewsLive(o.getString("newsid"), o.getString("newstitle"), o.getString("publishtime"),
                    o.optInt("importantlevel"), o.optString("keyword"), o.optString("actiontype"));
        } catch (JSONException e) {
            return null;
        }
    }
}
