/*
 * Checks the quote screens against a local MarketServer: each list shows only the expected quotes,
 * a row shows name, price and change in the right colour, a tap starts PriceDetailA with that
 * quote's fields, and refresh threads stop when UDPThreadManage is destroyed. Lists are awaited by
 * polling, idling the main looper and sleeping in real time, since fetches run on real background
 * threads.
 */
package com.fx678.finace.m121;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fx678.finace.R;
import com.fx678.finace.m121.threads.UDPThreadManage;
import com.fx678.finace.m121.ui.MainPriceListA;
import com.fx678.finace.m121.ui.MainPriceList_Custom;
import com.fx678.finace.m121.ui.MainPriceList_Oil;
import com.fx678.finace.m121.ui.PriceDetailA;
import com.fx678.finace.m123.data.CustomListStore;

import market.MarketServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class QuoteScreensTest {
    // the extras the detail gets, in the callback's order (without id)
    private static final String[] FIELDS = {"priceId", "symbol", "web_symbol", "symbol_type", "klineType", "ltp", "chg_type",
            "chg_range", "openPrice", "highPrice", "lowPrice", "decimal", "ltp1", "ltp2", "ltp3", "ltp4", "ltp5"};
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        server = MarketServer.start(18678, 18679, Paths.get("stubs/server"));
        // flag is static, so a value left by another test is cleared before any screen is built.
        MainPriceListA.flag = null;
    }

    @After
    public void tearDown() {
        // The manager is destroyed before the server stops, so no refresh thread keeps polling
        // into the next test.
        UDPThreadManage.getInstance().destroy();
        server.stop();
    }

    /** The first quote page's list, once rows arrived (up to 5 s). */
    private static ListView quotes(Activity activity) throws InterruptedException {
        ListView list = null;
        // Stops at the first non-empty list; after 250 rounds it may still return null or an empty
        // list.
        for (int i = 0; i < 250 && (list == null || list.getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) activity.findViewById(R.id.price_list);
            Thread.sleep(20);
        }
        return list;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /** The first page once loaded: the screen's title, and only quotes of exchange ex. */
    private static ListView exchangeQuotes(Activity activity, String title, String ex) throws Exception {
        ListView list = quotes(activity);
        assertEquals(title, title(activity));
        assertTrue(list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row must belong to exchange ex, read from symbol_type.
            assertEquals(ex, row(list, i).getString("symbol_type"));
        }
        return list;
    }

    private static JSONObject row(ListView list, int i) {
        // The adapter's getItem returns the quote's JSONObject, so the cast holds.
        return (JSONObject) list.getItemAtPosition(i);
    }

    /** Taps row i; returns the detail intent after checking it carries that quote's fields. */
    private static Intent tap(Activity activity, ListView list, int i) throws Exception {
        // A null view is enough, as the click handler reads only the position.
        list.performItemClick(null, i, i);
        // Takes the next intent the activity started, recorded by its shadow instead of launched.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PriceDetailA.class.getName(), intent.getComponent().getClassName());
        for (String field : FIELDS) {
            // The field name is the failure message; id is not in FIELDS and goes unchecked.
            assertEquals(field, row(list, i).getString(field), intent.getStringExtra(field));
        }
        return intent;
    }

    private static long refreshThreads() {
        // Counts live threads named UDPThreadManage in the whole JVM, the refresh threads the
        // quote lists start.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("UDPThreadManage")).count();
    }

    @Test
    public void marketScreenListsFirstTabAndOpensDetail() throws Exception {
        MainPriceListA activity = Robolectric.buildActivity(MainPriceListA.class).setup().get();
        ListView list = exchangeQuotes(activity, "自选", "CUSTOM");
        // Progress is hidden once the first reply arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
        // the row shows name, last price and change, coloured by chg_type
        View view = list.getAdapter().getView(0, null, list);
        TextView ltp = (TextView) view.findViewById(R.id.quote_ltp);
        assertEquals(row(list, 0).getString("name"), ((TextView) view.findViewById(R.id.quote_name)).getText().toString());
        assertEquals(row(list, 0).getString("ltp"), ltp.getText().toString());
        // Expected colour worked out as the adapter does: "1" up, "-1" down, anything else flat.
        int color = "1".equals(row(list, 0).getString("chg_type")) ? R.color.price_up
                : "-1".equals(row(list, 0).getString("chg_type")) ? R.color.price_down : R.color.price_flat;
        assertEquals(activity.getResources().getColor(color), ltp.getCurrentTextColor());

        JSONObject q = row(list, 0);
        Intent intent = tap(activity, list, 0);
        assertEquals("CUSTOM", intent.getStringExtra("name"));
        PriceDetailA detail = Robolectric.buildActivity(PriceDetailA.class, intent).setup().get();
        // Market name, two spaces, then the symbol, e.g. "CUSTOM  " followed by the first quote's
        // symbol.
        assertEquals("CUSTOM  " + q.getString("symbol"),
                ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        String lines = ((TextView) detail.findViewById(R.id.detail_lines)).getText().toString();
        assertTrue(lines, lines.contains("最新：" + q.getString("ltp")));
        assertTrue(lines, lines.contains("时间：" + q.getString("ltp5")));
    }

    @Test
    public void customScreenListsStoredSymbolsAndNamesTheirMarket() throws Exception {
        CustomListStore store = new CustomListStore(RuntimeEnvironment.getApplication(), "custom");
        // Stores the custom list as a JSON array, which fixes the order SPFO then CL.
        store.getWritableDatabase().execSQL("INSERT INTO custom_list VALUES (?, ?)", new Object[]{"custom", "[\"SPFO\",\"CL\"]"});
        store.close();
        // a saved column renames NYMEX; SPECOIL's name comes from the default columns
        RuntimeEnvironment.getApplication().getSharedPreferences("htsetting", 0).edit()
                .putInt("market_abroadLength", 1).putString("abroad_key_0", "NYMEX").putString("abroad_name_0", "纽约商品").commit();
        MainPriceList_Custom activity = Robolectric.buildActivity(MainPriceList_Custom.class).setup().get();
        ListView list = quotes(activity);
        assertEquals("自选", title(activity));
        // Exactly the two stored symbols, in stored order.
        assertEquals(2, list.getCount());
        assertEquals("SPFO", row(list, 0).getString("symbol"));
        assertEquals("CL", row(list, 1).getString("symbol"));
        assertEquals("上海石化", tap(activity, list, 0).getStringExtra("name"));
        assertEquals("纽约商品", tap(activity, list, 1).getStringExtra("name"));
    }

    @Test
    public void oilScreenListsNymexAndDestroyStopsRefresh() throws Exception {
        MainPriceList_Oil activity = Robolectric.buildActivity(MainPriceList_Oil.class).setup().get();
        ListView list = exchangeQuotes(activity, "NYMEX", "NYMEX");
        // The oil list has started at least one refresh thread.
        assertTrue(refreshThreads() > 0);
        UDPThreadManage.getInstance().destroy();
        // Threads end asynchronously, so this waits up to 5 s for them to finish.
        for (int i = 0; i < 250 && refreshThreads() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, refreshThreads());
    }
}
