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
 * The host's part under Robolectric: the server stand-in, AppData pointed at it, the device's id,
 * Picasso's provider, and the screens opened and tapped as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected ApiServer server;

    @Before
    public void startHost() throws Exception {
        server = new ApiServer();
        AppData.baseUrl = server.url("api.php");
        AppData.gifList = new ArrayList<>();
        AppData.searchQuery = "";
        AppData.isOnline = false;
        AppData.sessionInfo = null;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.veltalio.com.squareup.picasso");
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /**
     * Runs the main looper while background tasks finish, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void tap(RecyclerView list, int row) throws InterruptedException {
        waitFor(() -> list.getLayoutManager().findViewByPosition(row) != null);
        View child = list.getLayoutManager().findViewByPosition(row);
        float x = child.getX() + child.getWidth() / 2f;
        float y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens the launcher, taps the GIF in the given row and returns the intent that this starts.
     */
    public static Intent tapInLauncher(int row) throws InterruptedException {
        SearchGIFActivity launcher = Robolectric.buildActivity(SearchGIFActivity.class).setup().get();
        tap(launcher.findViewById(R.id.rv_search), row);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * Opens the viewer with the intent and waits for the page's info from the server.
     */
    public static GIFsDetailsActivity openViewer(Intent intent) throws InterruptedException {
        GIFsDetailsActivity viewer = Robolectric.buildActivity(GIFsDetailsActivity.class, intent).setup().get();
        waitFor(() -> !text(viewer, R.id.tv_details_size).isEmpty());
        return viewer;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void waitForSnackbar(Activity activity, String message) throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null && message.equals(text(activity, R.id.snackbar_text)));
    }

    /**
     * Drags the pager by a page: to the next one for a negative direction, back for a positive one.
     */
    public static void swipe(GIFsDetailsActivity viewer, int direction) throws InterruptedException {
        ViewPager pager = viewer.findViewById(R.id.vp_wall_details);
        int page = pager.getCurrentItem();
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++)
        {
            pager.fakeDragBy(40 * direction);
        }
        pager.endFakeDrag();
        waitFor(() -> pager.getCurrentItem() == page - direction);
    }
}
