/*
 * Stand-in for the ad service behind AdLoader: no ad is fetched. It puts a plain placeholder
 * into the container that names the ad slot it was asked for.
 */
package com.fx678.finace.m001.b;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdLoader {

    public static void loadAd(Context context, RelativeLayout container, String slot) {
        if (container == null) {
            return;
        }
        TextView placeholder = new TextView(context);
        placeholder.setText("广告 " + slot);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setPadding(8, 8, 8, 8);
        container.removeAllViews();
        container.addView(placeholder, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }
}
