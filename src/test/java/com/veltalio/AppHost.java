/*
 * Each test gets a fresh local ApiServer, with AppData's static fields reset to point at it, plus
 * helpers that use screens through real touch events and pager drags. Network replies arrive off
 * the main thread, so every helper goes through waitFor before it touches a view or returns. Tests
 * usually chain tapInLauncher into openViewer.
 */
package com.veltalio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;
import com.utils.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

/**
 * The server stand-in with AppData pointed at it, and the screens used as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /**
     * Made new for each test in startHost; subclasses change its gifs map to alter what later
     * replies hold.
     */
    protected ApiServer server;

    @Before
    public void startHost() throws Exception {
        server = new ApiServer();
        // The server binds port 0, so the real port is known only once it runs and must be read
        // through url.
        AppData.baseUrl = server.url("api.php");
        // AppData's fields are static and outlive a test, so each test starts from an empty list
        // and an empty query.
        AppData.gifList = new ArrayList<>();
        AppData.searchQuery = "";
        AppData.isOnline = false;
        // A fixed ANDROID_ID, so any id the app reads from it is the same in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Creates PicassoProvider and runs its onCreate before any screen loads an image through
        // Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.veltalio.com.squareup.picasso");
    }

    @After
    public void stopHost() {
        server.stop();
    }

    // Runs the main looper while background tasks finish, until the condition holds.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds, about 10 s of looper time and 10 s of real time, before the
        // assertion below fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
        {
            // idleFor moves the paused looper's clock and runs tasks that fall due, while the
            // sleep lets worker threads receive their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void tap(RecyclerView list, int row) throws InterruptedException {
        // A row has no view until the list has laid it out, which can wait on the adapter's data.
        waitFor(() -> list.getLayoutManager().findViewByPosition(row) != null);
        View child = list.getLayoutManager().findViewByPosition(row);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
        {
            // DOWN and UP share one time and one point, 1 px inside the row's corner in the list's
            // coordinates, so the list reads a tap rather than a drag or long press.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, child.getX() + 1, child.getY() + 1, 0));
        }
    }

    // Taps the launcher's GIF in the given row; returns the intent that this starts.
    static Intent tapInLauncher(int row) throws InterruptedException {
        SearchGIFActivity launcher = Robolectric.setupActivity(SearchGIFActivity.class);
        tap(launcher.findViewById(R.id.rv_search), row);
        return shadowOf(launcher).getNextStartedActivity();
    }

    // Opens the viewer and waits for the page's info from the server.
    static GIFsDetailsActivity openViewer(Intent intent) throws InterruptedException {
        GIFsDetailsActivity viewer = Robolectric.buildActivity(GIFsDetailsActivity.class, intent).setup().get();
        waitFor(() -> !text(viewer, R.id.tv_details_size).isEmpty());
        return viewer;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForSnackbar(Activity activity, String message) throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null && message.equals(text(activity, R.id.snackbar_text)));
    }

    // Drags the pager to the next page (direction -1) or back (1).
    static void swipe(GIFsDetailsActivity viewer, int direction) throws InterruptedException {
        ViewPager pager = viewer.findViewById(R.id.vp_wall_details);
        int page = pager.getCurrentItem();
        // Gives the pager a 480×800 size so fakeDragBy has a page width to scroll against.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        pager.beginFakeDrag();
        // Ten steps of 40 px drag 400 px, most of a 480 px page; with direction -1 from page 1,
        // the wait below expects page 2.
        for (int i = 0; i < 10; i++)
        {
            pager.fakeDragBy(40 * direction);
        }
        pager.endFakeDrag();
        waitFor(() -> pager.getCurrentItem() == page - direction);
    }
}
