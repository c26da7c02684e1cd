package com.fx678.finace.m000.utils;

import com.fx678.finace.m132.data.NewsLive;

// PLACEHOLDER
public class NewsLiveParser {
    public static NewsLive parse(String json) {
        return null;
    }
}
