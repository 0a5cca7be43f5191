/*
 * Checks the home screen: it parses a table stored in its preferences without a request, or else
 * downloads, stores and parses one, reads names in the preferred language, shows a toast when the
 * server can't be reached, and turns region, market, category and product picks into button
 * labels. Row 0 of each list shown here is "all", so row n picks entry n-1 of the table.
 */
package com.jalbevik.yezare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import market.MarketServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /**
     * The tests write TABLE_DATA and LANGUAGE into this preferences file, the one the home
     * activity reads.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    private static String label(MainActivity main, int button) {
        return ((Button) main.findViewById(button)).getText().toString();
    }

    @Test
    public void storedTableIsParsedWithoutDownload() {
        // Names are keyed by language code; region 7 with market 70 lets the asserts tell this
        // table from the downloaded one, whose first region is North.
        prefs().edit().putString("TABLE_DATA", "{\"Table_Data\": {"
                + "\"Regions\": [{\"id\": 7, \"en\": \"East\", \"markets\": [{\"id\": 70, \"en\": \"Port\"}]}],"
                + "\"Categories\": [{\"id\": 3, \"en\": \"Fruit\", \"products\": []}]}}").commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Market Prices", main.getSupportActionBar().getTitle());
        assertEquals("East", MainActivity.regions.get(0).getName());
        assertEquals(70, (int) MainActivity.regions.get(0).getMarket_ids().get(0));
        assertEquals("Fruit", MainActivity.categories.get(0).getName());
        assertEquals("Region", label(main, R.id.select_region));
        assertEquals("Product", label(main, R.id.select_product));
        // No request at all shows that the stored table was used as it is.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void firstStartDownloadsAndStoresTheTable() {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("data=Table_Data", server.requests.get(0));
        // The raw response is saved under TABLE_DATA, so a later start can skip the download.
        assertTrue(prefs().getString("TABLE_DATA", "none").contains("Central Market"));
        assertEquals(2, MainActivity.regions.size());
        assertEquals(List.of("Central Market", "Hill Market"), MainActivity.regions.get(0).getMarkets());
        assertEquals(List.of(11, 12), MainActivity.regions.get(0).getMarket_ids());
        assertEquals("Vegetables", MainActivity.categories.get(1).getName());
        assertEquals(List.of(101, 102), MainActivity.categories.get(0).getProduct_ids());
    }

    @Test
    public void namesComeInTheLanguagePreference() {
        // With "sw" the names are read under that key instead of "en".
        prefs().edit().putString("LANGUAGE", "sw").commit();

        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("Kaskazini", MainActivity.regions.get(0).getName());
        assertEquals("Soko Kuu", MainActivity.regions.get(0).getMarkets().get(0));
        assertEquals("Mahindi", MainActivity.categories.get(0).getProducts().get(0));
    }

    @Test
    public void unreachableServerShowsAToast() throws Exception {
        stopServerNow();

        Robolectric.buildActivity(MainActivity.class).setup();

        // The message argument shows the latest toast text if the count check fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.shownToastCount() > 0);
        assertNull(MainActivity.regions);

        // The next start, with a server running again, downloads the table.
        server = MarketServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, MainActivity.regions.size());
    }

    @Test
    public void pickRegionThenMarket() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShowOptions options = click(main.get(), R.id.select_region, ShowOptions.class).get();
        assertEquals("Select Region", options.getTitle());
        assertEquals(List.of("all", "North", "South"), texts(options));

        // Row 1 is North; the same ShowOptions then lists its markets instead of finishing.
        rows(options.findViewById(R.id.market_data)).get(1).performClick();
        assertEquals("Select Market", options.getTitle());
        assertEquals(List.of("all", "Central Market", "Hill Market"), texts(options));
        // Row 2 is Hill Market, which ends the pick.
        rows(options.findViewById(R.id.market_data)).get(2).performClick();
        assertTrue(options.isFinishing());
        main.pause().resume();
        assertEquals("North (Hill Market)", label(main.get(), R.id.select_region));

        // Going back after choosing South keeps the region with no market.
        pick(main, R.id.select_region, 2).onBackPressed();
        assertEquals("South", label(main.get(), R.id.select_region));

        // Row 0, "all", resets both region and market to -1 and the label to its default.
        pick(main, R.id.select_region, 0);
        assertEquals(-1, MainActivity.selected_region);
        assertEquals(-1, MainActivity.selected_market);
        assertEquals("Region", label(main.get(), R.id.select_region));
    }

    @Test
    public void pickCategoryThenProduct() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Row 1 is the first category, Grain, and row 2 its second product, Rice;
        // categories.get(1) is Vegetables, which row 2 reaches.
        ShowOptions options = pick(main, R.id.select_product, 1, 2);

        assertTrue(options.isFinishing());
        assertEquals("Grain (Rice)", label(main.get(), R.id.select_product));
        // A product pick leaves the region unpicked.
        assertEquals("Region", label(main.get(), R.id.select_region));

        pick(main, R.id.select_product, 2).onBackPressed();
        assertEquals("Vegetables", label(main.get(), R.id.select_product));

        // Choosing "all" products keeps just the category.
        pick(main, R.id.select_product, 1, 0);
        assertEquals("Grain", label(main.get(), R.id.select_product));
    }

    private static List<String> texts(ShowOptions options) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(options.findViewById(R.id.market_data))) {
            texts.add(text(row, R.id.select_option));
        }
        return texts;
    }
}
