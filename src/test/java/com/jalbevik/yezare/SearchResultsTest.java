/*
 * Checks the search button: with nothing picked it only toasts; otherwise SearchResults sends one
 * Market_Data query built from the picks and lists the answer, with a single "No Data" or "Error
 * fetching Data" row when nothing matches or the server is down. It also checks that a recreated
 * results screen sends no second request and that a reused DataAdapter row shows its prices again.
 */
package com.jalbevik.yezare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchResultsTest extends AppTest {

    private ActivityController<MainActivity> main;

    @Before
    public void startHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the Table_Data request of the home screen's first start, so the asserts see only
        // search queries.
        server.requests.clear();
    }

    private List<View> search() {
        SearchResults results = click(main.get(), R.id.search, SearchResults.class).get();
        return rows(results.findViewById(R.id.market_data));
    }

    @Test
    public void nothingPickedShowsAToast() {
        main.get().findViewById(R.id.search).performClick();

        assertEquals("Please select a region or product", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void searchListsTheMatchingEntries() {
        // North with all markets, then Grain's first product, Maize, whose id is 101; the market
        // is left out of the query.
        pick(main, R.id.select_region, 1, 0);
        pick(main, R.id.select_product, 1, 1);

        ActivityController<SearchResults> results = click(main.get(), R.id.search, SearchResults.class);
        List<View> rows = rows(results.get().findViewById(R.id.market_data));

        assertEquals("North", results.get().getTitle());
        assertEquals(List.of("data=Market_Data&Region=1&Category=1&Product=101"), server.requests);
        assertEquals(3, rows.size());
        View row = rows.get(2);
        assertEquals("Maize", text(row, R.id.product_region));
        assertEquals("2026-12-08", text(row, R.id.date));
        assertEquals("Hill Market", text(row, R.id.market));
        assertEquals("34.00", text(row, R.id.retail));
        assertEquals("31.00", text(row, R.id.wholesale));
        assertEquals("B", text(row, R.id.grade));

        // After the activity is destroyed and rebuilt the rows are still there while the request
        // count stays 1, so the results are not fetched again.
        results.recreate();
        rows = rows(results.get().findViewById(R.id.market_data));
        assertEquals(3, rows.size());
        assertEquals("Hill Market", text(rows.get(2), R.id.market));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void marketAndLanguageFiltersAreSent() {
        // Set directly on the static field; it becomes lang=sw in the query and the server answers
        // with names under that key.
        MainActivity.selected_language = "sw";
        // North, then row 1, Central Market, id 11; with no product picked the query has no
        // Category or Product.
        pick(main, R.id.select_region, 1, 1);

        List<View> rows = search();

        assertEquals(List.of("data=Market_Data&Region=1&Market=11&lang=sw"), server.requests);
        assertEquals(3, rows.size());
        assertEquals("Mchele", text(rows.get(2), R.id.product_region));
        assertEquals("Soko Kuu", text(rows.get(2), R.id.market));
    }

    @Test
    public void noMatchShowsNoData() {
        // South with Maize has no price entries, so one placeholder row is shown.
        pick(main, R.id.select_region, 2, 0);
        pick(main, R.id.select_product, 1, 1);

        List<View> rows = search();

        assertEquals(1, rows.size());
        assertEquals("No Data", text(rows.get(0), R.id.product_region));
    }

    @Test
    public void unreachableServerShowsError() {
        pick(main, R.id.select_product, 2, 1);
        // Stopped after the pick so that only the search request fails.
        stopServerNow();

        List<View> rows = search();

        assertEquals(1, rows.size());
        assertEquals("Error fetching Data", text(rows.get(0), R.id.product_region));
    }

    @Test
    public void reusedRowShowsTheValuesItCollapsedBefore() {
        HashMap<String, String> prices = new HashMap<>(Map.of("retail", "34.00", "wholesale", "31.00", "grade", "B"));
        // The empty map has no prices; binding it and then the priced map to one holder repeats a
        // RecyclerView reusing a row, and each price view must come back with a nonzero height.
        DataAdapter adapter = new DataAdapter(main.get(), List.of(new HashMap<>(), prices));
        DataAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main.get()), 0);

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        for (View value : List.of(holder.mRetail, holder.mRetailLabel, holder.mWholesale, holder.mWholesaleLabel, holder.mGrade)) {
            assertTrue(value.getMeasuredHeight() > 0);
        }
    }
}
