/*
 * Starts the price detail screen and puts each quote field into a string extra whose key matches
 * the parameter name. PriceDetailA reads the same literal keys back, so a key renamed on one side
 * must be renamed on the other.
 */
package com.fx678.finace.m000.c;

import android.app.Activity;
import android.content.Intent;

import com.fx678.finace.m121.ui.PriceDetailA;

/**
 * 界面跳转
 */
public class Navigator {
    /**
     * 打开报价详情，所给的值作为同名 extra 传过去
     */
    public static void openPriceDetail(Activity activity, String priceId, String symbol, String web_symbol, String symbol_type, String klineType, String name, String ltp, String chg_type, String chg_range, String openPrice, String highPrice, String lowPrice, String decimal, String ltp1, String ltp2, String ltp3, String ltp4, String ltp5) {
        // PriceDetailA shows name, symbol, ltp, ltp1 to ltp5, chg_range and the open, high and low
        // values. priceId, web_symbol, symbol_type, klineType, chg_type and decimal are also
        // carried, but that screen does not read them.
        Intent intent = new Intent(activity, PriceDetailA.class)
                .putExtra("priceId", priceId)
                .putExtra("symbol", symbol)
                .putExtra("web_symbol", web_symbol)
                .putExtra("symbol_type", symbol_type)
                .putExtra("klineType", klineType)
                .putExtra("name", name)
                .putExtra("ltp", ltp)
                .putExtra("chg_type", chg_type)
                .putExtra("chg_range", chg_range)
                .putExtra("openPrice", openPrice)
                .putExtra("highPrice", highPrice)
                .putExtra("lowPrice", lowPrice)
                .putExtra("decimal", decimal)
                .putExtra("ltp1", ltp1)
                .putExtra("ltp2", ltp2)
                .putExtra("ltp3", ltp3)
                .putExtra("ltp4", ltp4)
                .putExtra("ltp5", ltp5);
        activity.startActivity(intent);
    }
}
