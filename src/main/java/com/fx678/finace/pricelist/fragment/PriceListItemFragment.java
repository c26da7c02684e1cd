package com.fx678.finace.pricelist.fragment;

import android.support.v4.app.Fragment;

// PLACEHOLDER
public class PriceListItemFragment extends Fragment {

    public interface PriceListCallback {
        void onpriceitemListsSelected(String priceId, String symbol, String web_symbol, String symbol_type, String klineType, String ltp, String chg_type, String chg_range, String openPrice, String highPrice, String lowPrice, String decimal, String ltp1, String ltp2, String ltp3, String ltp4, String ltp5, String id);
    }
}
