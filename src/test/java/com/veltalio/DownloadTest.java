package com.veltalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;

import com.utils.AppData;
import com.utils.GifItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

public class DownloadTest extends AppHost {

    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Taps the option row on the first GIF, with storage granted, and returns the intent it starts.
     */
    private static Intent startedByOption(int option) throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(0));
        shadowOf(viewer.getApplication()).grantPermissions(STORAGE);
        viewer.findViewById(option).performClick();
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        return shadowOf(viewer).getNextStartedActivity();
    }

    @Test
    public void saveDownloadsOnceAndReportsIt() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(0));
        File saved = new File(Environment.getExternalStorageDirectory(), "GIF Viewer/GIFs/cat.gif");
        viewer.findViewById(R.id.ll_download).performClick();
        assertEquals(STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(saved.exists());

        shadowOf(viewer.getApplication()).grantPermissions(STORAGE);
        viewer.findViewById(R.id.ll_download).performClick();
        waitForSnackbar(viewer, "GIF saved");
        assertArrayEquals(Files.readAllBytes(new File("stubs/gifs/cat.gif").toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        waitFor(() -> server.gifs.get("1").downloads == 42);

        viewer.findViewById(R.id.ll_download).performClick();
        waitForSnackbar(viewer, "GIF already saved");
        assertEquals(42, server.gifs.get("1").downloads);

        AppData.gifList.set(0, new GifItem("9", server.url("gifs/none.gif"), "", "", "0", "0", "1X1", ""));
        viewer.findViewById(R.id.ll_download).performClick();
        waitForSnackbar(viewer, "Please try again");
    }

    @Test
    public void shareOffersTheDownloadedFile() throws Exception {
        Intent send = startedByOption(R.id.ll_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/GIF Viewer/GIFs/cat.gif"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("GIF Viewer"));
    }

    @Test
    public void setAsOpensTheLiveWallpaperPreview() throws Exception {
        Intent preview = startedByOption(R.id.ll_setas);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(SetGIFAsWallpaperService.class.getName(), ((ComponentName) preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        assertTrue(new File(AppData.downloadedDirectory, AppData.downloadedFileName).getPath().endsWith("/GIF Viewer/GIFs/cat.gif"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperEngineDrawsTheGifScaled() {
        AppData.downloadedDirectory = new File("stubs/gifs").getAbsolutePath();
        AppData.downloadedFileName = "sky.gif";
        Bitmap surface = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        ((SetGIFAsWallpaperService.GifEngine) Robolectric.setupService(SetGIFAsWallpaperService.class).onCreateEngine()).drawFrame(new Canvas(surface));
        assertEquals(0xFF3F51B5, surface.getPixel(32, 90));
    }
}
