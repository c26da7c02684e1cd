/*
 * Resolves a market code to a display name. It tries the columns saved in "htsetting", abroad
 * first and then home, then the default column resources, and finally falls back to the code
 * itself.
 */
package com.fx678.finace.m121.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.fx678.finace.R;

/**
 * 由市场代码(symbol_type)查市场名称
 */
public class QuoteNameTool {
    public static String getName(Context context, String symbolType) {
        // 先查保存的栏目(国际、国内)
        SharedPreferences settings = context.getSharedPreferences("htsetting", Context.MODE_PRIVATE);
        for (String side : new String[]{"abroad", "home"}) {
            int count = settings.getInt("market_" + side + "Length", 0);
            for (int i = 0; i < count; i++) {
                // Called on symbolType, so a null code throws here instead of matching nothing.
                if (symbolType.equals(settings.getString(side + "_key_" + i, ""))) {
                    // If the matching name entry is missing, the code itself is returned.
                    return settings.getString(side + "_name_" + i, symbolType);
                }
            }
        }
        // 再查默认栏目，条目为 "代码|名称"
        for (int res : new int[]{R.array.market_abroad_default, R.array.market_home_default}) {
            for (String item : context.getResources().getStringArray(res)) {
                // Each default entry needs a bar, or keyName[1] is out of range when its key
                // matches.
                String[] keyName = item.split("\\|");
                if (keyName[0].equals(symbolType)) {
                    return keyName[1];
                }
            }
        }
        // An unknown code comes back unchanged, so it shows as its raw value.
        return symbolType;
    }
}
