/*
 * Base class for the app's Robolectric tests. Each test gets a new Backend loaded from
 * stubs/catalogue.txt on a port the system picks, and config's URLs are rewritten to point at it
 * before any activity starts. The static helpers talk to the backend directly, read views, follow
 * started activities and run the main looper. The looper is where Volley delivers its answers and
 * where the app's postDelayed tasks run.
 */
package com.zalvora.opengrocery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;

/** Starts a fresh stand-in backend on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend("stubs/catalogue.txt");
        // start(0) lets the system choose a free port and gives back the port used. BASE_IMAGE_URL
        // is rebuilt because config computes it only once.
        config.BASE_URL = "http://localhost:" + backend.start(0) + "/api/";
        config.BASE_IMAGE_URL = config.BASE_URL + "images/";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Asks the stand-in directly, to set up or check its state. */
    static String backendSays(String path) throws Exception {
        // Bypasses Volley and blocks the test thread until the whole body is read. The
        // try-with-resources block closes the stream.
        try (InputStream in = new URL(config.BASE_URL + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a category's product list as the home screen does, then the product in the given row. */
    static ProductDeailsActivity openProduct(int catId, String catName, int row) throws Exception {
        // Passes cat_id and cat_name, the two extras SearchActivity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("cat_id", catId).putExtra("cat_name", catName);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.productRV);
        // A child count above row means that row has been laid out: row 0 needs at least one
        // child.
        waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        ProductDeailsActivity details = follow(search, ProductDeailsActivity.class);
        // The product screen is ready once qtyText has text and no loading dialog is still open.
        waitFor(() -> !text(details, R.id.qtyText).isEmpty() && loaded());
        return details;
    }

    /** True when no loading dialog is showing: every answer has arrived. */
    static boolean loaded() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    /** Runs the main looper until the condition holds (Volley answers arrive through it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds with a 20 ms sleep each give about five seconds before the final check fails
        // the test.
        for (int i = 0; i < 250; i++) {
            // Idling runs the main-looper tasks already queued, Volley's delivered answers among
            // them. The sleep gives Volley's worker threads time to finish the network call.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // A last check after the loop, so a timeout fails through assertTrue with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lets Handler.postDelayed calls of the app run. */
    static void advance(long millis) {
        // idleFor moves the looper clock forward and runs every task posted with a delay up to
        // that time, such as a 500 ms reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the activity that the given one started last. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        // The new activity is created, started and resumed with the captured intent, so it
        // receives the extras the app set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
