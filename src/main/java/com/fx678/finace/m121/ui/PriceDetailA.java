/*
 * Shows the quote passed by Navigator.openPriceDetail: a title made of name and symbol, then one
 * "label：value" line per KEYS entry, with labels taken by index from price_detail_labels.
 */
package com.fx678.finace.m121.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fx678.finace.R;
import com.fx678.finace.m000.ui.BaseACA;

/**
 * 报价详情：显示打开时传来的值
 */
public class PriceDetailA extends BaseACA {
    // 与 price_detail_labels 一一对应
    private static final String[] KEYS = {"ltp", "ltp1", "chg_range", "openPrice", "highPrice", "lowPrice", "ltp2", "ltp3", "ltp4", "ltp5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m121price_detail_a);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.detail_title)).setText(intent.getStringExtra("name") + "  " + intent.getStringExtra("symbol"));
        // Must have at least KEYS.length entries, or the loop indexes past its end.
        String[] labels = getResources().getStringArray(R.array.price_detail_labels);
        // The last line's trailing newline is cut by trim before display.
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < KEYS.length; i++) {
            // A missing extra prints as "null", because StringBuilder appends a null String that
            // way.
            lines.append(labels[i]).append("：").append(intent.getStringExtra(KEYS[i])).append('\n');
        }
        ((TextView) findViewById(R.id.detail_lines)).setText(lines.toString().trim());
    }
}
