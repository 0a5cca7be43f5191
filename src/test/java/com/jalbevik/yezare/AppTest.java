/*
 * Prepares each Robolectric test: MainActivity's static tables and picks are cleared, AsyncTask
 * work runs inline and a new MarketServer starts, and the server is stopped afterwards unless a
 * test already stopped it. The helpers press buttons, pick rows on ShowOptions and lay out lists
 * so that their row views can be read or clicked.
 */
package com.jalbevik.yezare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import market.MarketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app in Robolectric against the stubs/ market server; downloads finish synchronously. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    MarketServer server;

    @Before
    public void startServer() throws Exception {
        // MainActivity keeps these in static fields that outlive one activity, so without this
        // reset a test would inherit the last test's tables and picks; -1 means nothing is picked.
        MainActivity.regions = null;
        MainActivity.categories = null;
        MainActivity.selected_region = MainActivity.selected_market = -1;
        MainActivity.selected_category = MainActivity.selected_product = -1;
        // Each AsyncTask's background work runs at once on the calling thread rather than on a
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = MarketServer.start();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    void stopServerNow() {
        server.stop();
        server = null;
    }

    /** Clicks a home-screen button and returns the activity that it starts, set up. */
    <T extends Activity> ActivityController<T> click(Activity from, int button, Class<T> started) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(started, intent).setup();
    }

    /** Picks the given rows in turn on ShowOptions, opened from the home screen's button. */
    ShowOptions pick(ActivityController<MainActivity> main, int button, int... rows) {
        ShowOptions options = click(main.get(), button, ShowOptions.class).get();
        // The row list is read again for each pick because a pick can replace it, as a region row
        // swaps in that region's markets.
        for (int row : rows) rows(options.findViewById(R.id.market_data)).get(row).performClick();
        // Pausing and resuming the home activity mimics returning to it; the tests read its labels
        // only after this.
        main.pause().resume();
        return options;
    }

    /** The rows that a RecyclerView shows, once laid out. */
    static List<View> rows(View view) {
        RecyclerView list = (RecyclerView) view;
        // A RecyclerView has no row children until it is measured and laid out; the 5000-pixel
        // height lets every row of these short lists be placed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
