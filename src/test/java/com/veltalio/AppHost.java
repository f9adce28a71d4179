package com.veltalio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.utils.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
            shadowOf(Looper.getMainLooper()).idle();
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

    public static GIFsDetailsActivity openViewer(Intent intent) throws InterruptedException {
        GIFsDetailsActivity viewer = Robolectric.buildActivity(GIFsDetailsActivity.class, intent).setup().get();
        waitFor(() -> !((android.widget.TextView) viewer.findViewById(R.id.tv_details_size)).getText().toString().isEmpty());
        return viewer;
    }
}
