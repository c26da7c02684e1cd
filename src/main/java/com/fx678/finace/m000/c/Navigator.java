package com.fx678.finace.m000.c;

import android.app.Activity;

// PLACEHOLDER
public class Navigator {
    public static void openPriceDetail(Activity activity, String priceId, String symbol, String web_symbol, String symbol_type, String klineType, String name, String ltp, String chg_type, String chg_range, String openPrice, String highPrice, String lowPrice, String decimal, String ltp1, String ltp2, String ltp3, String ltp4, String ltp5) {
    }
}
