package com.fx678.finace.m131.data;

// PLACEHOLDER
public class Const131 {
    public static final String[] NEWS_KUAI_XUN_COLUMN_S = {"all", "important"};
    public static final String[] NEWS_KUAI_XUN_NAME_S = {"全部", "重要"};
    public static final String[][] NEWS_KUAI_XUN_KEYWORD_S = {};
}
