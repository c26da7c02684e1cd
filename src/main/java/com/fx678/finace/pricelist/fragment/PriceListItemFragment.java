/*
 * Shows a refreshing quote list: onViewCreated works out the request path from the arguments and
 * hands a fetch task to UDPThreadManage with REFRESH_PERIOD in milliseconds; each fetch posts its
 * JSONArray, or null on failure, to the handler, which swaps it into QuoteAdapter on the main
 * thread. onDestroyView stops that thread and clears adapter, and the handler then drops late
 * messages. The host activity is asked to show progress before the first fetch and hide it after
 * the first reply, and must implement PriceListCallback to receive taps.
 */
package com.fx678.finace.pricelist.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fx678.finace.R;
import com.fx678.finace.m000.b.PriceEventListener;
import com.fx678.finace.m000.utils.AppUtil;
import com.fx678.finace.m121.threads.UDPThreadManage;
import com.fx678.finace.m152.c.SettingsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报价列表页：某交易所("list")或自选品种("custom")的报价，显示期间定时刷新
 */
public class PriceListItemFragment extends Fragment {
    private static final long REFRESH_PERIOD = 3000;

    public interface PriceListCallback {
        void onpriceitemListsSelected(String priceId, String symbol, String web_symbol, String symbol_type, String klineType, String ltp, String chg_type, String chg_range, String openPrice, String highPrice, String lowPrice, String decimal, String ltp1, String ltp2, String ltp3, String ltp4, String ltp5, String id);
    }

    private QuoteAdapter adapter;
    private Thread refreshThread;
    /**
     * Progress is hidden on the first reply only, whether it carried quotes or not.
     */
    private boolean firstLoad = true;

    // 刷新线程取到的报价(失败时为 null)在主线程显示
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Null once the view is gone; a fetch finishing after onDestroyView lands here and is
            // ignored.
            if (adapter == null) {
                return;
            }
            if (msg.obj != null) {
                adapter.quotes = (JSONArray) msg.obj;
                adapter.notifyDataSetChanged();
            }
            if (firstLoad) {
                firstLoad = false;
                if (getActivity() instanceof PriceEventListener) {
                    ((PriceEventListener) getActivity()).progressGone();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.m121price_list_item_f, container, false);
        adapter = new QuoteAdapter();
        // 列表自带底色，名称在日间、夜间底色上都可读
        boolean isNight = SettingsUtil.isNightMode(getActivity());
        listView.setBackgroundColor(getResources().getColor(isNight ? R.color.activity_module_bg_night : R.color.activity_module_bg));
        adapter.nameColor = getResources().getColor(isNight ? R.color.title_color_night : R.color.drawer_text_color02);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same quotes array the row was drawn from, and optString
                // turns a missing key into an empty string; the activity is cast unchecked, so it
                // must implement PriceListCallback.
                JSONObject q = adapter.quotes.optJSONObject(position);
                ((PriceListCallback) getActivity()).onpriceitemListsSelected(q.optString("priceId"), q.optString("symbol"), q.optString("web_symbol"), q.optString("symbol_type"), q.optString("klineType"), q.optString("ltp"), q.optString("chg_type"), q.optString("chg_range"), q.optString("openPrice"), q.optString("highPrice"), q.optString("lowPrice"), q.optString("decimal"), q.optString("ltp1"), q.optString("ltp2"), q.optString("ltp3"), q.optString("ltp4"), q.optString("ltp5"), q.optString("id"));
            }
        });
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final String path = quotesPath();
        // Nothing to ask for: no fetch thread starts and no progress is shown.
        if (path == null) {
            return;
        }
        if (getActivity() instanceof PriceEventListener) {
            ((PriceEventListener) getActivity()).progressVisible();
        }
        // Captured here so the background task never calls getActivity, which returns null once
        // the fragment is detached.
        final Context context = getActivity().getApplicationContext();
        // The returned thread is kept so onDestroyView can stop exactly this task.
        refreshThread = UDPThreadManage.getInstance().start(new Runnable() {
            @Override
            public void run() {
                JSONArray quotes = null;
                try {
                    quotes = new JSONArray(AppUtil.httpGet(context, path));
                } catch (Exception e) {
                    // 服务器不可用或应答有误：保留当前列表
                }
                // A message is posted on every run, even a failed one, so the first reply always
                // ends the progress.
                handler.obtainMessage(0, quotes).sendToTarget();
            }
        }, REFRESH_PERIOD);
    }

    /**
     * "list" 按交易所取，"custom" 按 selected 中的品种取；自选为空时返回 null，不请求
     */
    private String quotesPath() {
        Bundle args = getArguments();
        if ("list".equals(args.getString("controller"))) {
            return "/quotes?ex=" + Uri.encode(args.getString("ex"));
        }
        StringBuilder symbols = new StringBuilder();
        try {
            JSONArray selected = new JSONArray(args.getString("selected", "[]"));
            for (int i = 0; i < selected.length(); i++) {
                // Joins the symbols with commas; a missing selection counts as an empty array.
                symbols.append(i > 0 ? "," : "").append(selected.getString(i));
            }
        } catch (Exception e) {
            // A selection that is not a JSON array of strings gives no request.
            return null;
        }
        // Commas stay unencoded so the list survives as one value, e.g. ["SPFO","CL"] gives
        // "/quotes?symbols=SPFO,CL"; an empty selection gives null.
        return symbols.length() == 0 ? null : "/quotes?symbols=" + Uri.encode(symbols.toString(), ",");
    }

    @Override
    public void onDestroyView() {
        if (refreshThread != null) {
            UDPThreadManage.getInstance().stop(refreshThread);
            refreshThread = null;
        }
        // With the thread stopped and adapter null, any message already queued is dropped by the
        // handler.
        adapter = null;
        super.onDestroyView();
    }

    class QuoteAdapter extends BaseAdapter {
        /**
         * Starts empty so the list has no rows, rather than failing, until the first reply.
         */
        JSONArray quotes = new JSONArray();
        /**
         * Set in onCreateView, day or night, before any row is drawn.
         */
        int nameColor;

        @Override
        public int getCount() {
            return quotes.length();
        }

        @Override
        public Object getItem(int position) {
            return quotes.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and reused; every view is refilled below, so no old text
                // or colour survives reuse.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.m121price_list_item_row, parent, false);
            }
            JSONObject q = quotes.optJSONObject(position);
            // 涨红、跌绿、平灰
            String chgType = q.optString("chg_type");
            // chg_type "1" picks price_up, "-1" price_down, anything else, a missing key included,
            // price_flat; last price and change share this colour.
            int color = getResources().getColor("1".equals(chgType) ? R.color.price_up : "-1".equals(chgType) ? R.color.price_down : R.color.price_flat);
            TextView name = (TextView) convertView.findViewById(R.id.quote_name);
            name.setText(q.optString("name"));
            name.setTextColor(nameColor);
            TextView ltp = (TextView) convertView.findViewById(R.id.quote_ltp);
            ltp.setText(q.optString("ltp"));
            ltp.setTextColor(color);
            TextView chg = (TextView) convertView.findViewById(R.id.quote_chg);
            chg.setText(q.optString("chg_range"));
            chg.setTextColor(color);
            return convertView;
        }
    }
}
