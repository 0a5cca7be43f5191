/*
 * Asserts nothing: it launches the app's launcher activity against a local MarketServer and prints
 * the title, the three button labels, and either the number of regions and categories loaded or
 * the latest toast.
 */
package com.jalbevik.yezare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import market.MarketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app against the stubs/ market server: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MarketServer server = MarketServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalbevik.yezare");
        // asSubclass fails at once if the launcher activity is not a MainActivity.
        MainActivity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch)
                .setup().get();
        // Without AppTest's executor override the download runs in the background, so this waits
        // up to 200 times 50 ms, 10 seconds, idling the main looper each time so a finished
        // download's result can run, and stops once the tables load or a toast appears.
        for (int i = 0; i < 200 && MainActivity.regions == null && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        System.out.println("Buttons: " + ((Button) main.findViewById(R.id.select_region)).getText()
                + " | " + ((Button) main.findViewById(R.id.select_product)).getText()
                + " | " + ((Button) main.findViewById(R.id.search)).getText());
        if (MainActivity.regions == null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        else System.out.println("Loaded " + MainActivity.regions.size() + " regions and "
                + MainActivity.categories.size() + " categories");
        server.stop();
    }
}
