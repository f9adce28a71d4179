/*
 * Robolectric tests that drive the GIF viewer, opened from the launcher's first or second result,
 * against a test server. Each action is checked from the button click through to the server's
 * state, the files written, the intents started, SQLite and the messages shown. Small helpers open
 * the rating dialog, submit a rating, read the rating on screen and submit a report. waitFor polls
 * until background ApiTasks have finished.
 */
package com.veltalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.utils.AppData;
import com.utils.FavoritesStore;
import com.utils.GifItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The page's actions: save, share, set as wallpaper, rate, favourite and report.
 */
public class ActionsTest extends AppHost {

    /**
     * The save action asks for this permission before writing anything, and granting it through
     * the application shadow lets an action continue.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Taps the option row on the first GIF, with storage granted, and returns the intent it starts.
     */
    private static Intent startedByOption(int option) throws Exception {
        // The first result is the GIF saved as cat.gif, and the share and set-as checks expect
        // that file name.
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(0));
        shadowOf(viewer.getApplication()).grantPermissions(STORAGE);
        viewer.findViewById(option).performClick();
        // Peeks first, so waitFor can poll without taking the intent, which the next line then
        // takes.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        return shadowOf(viewer).getNextStartedActivity();
    }

    @Test
    public void saveDownloadsOnceAndReportsIt() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(0));
        // Where the save action is expected to write under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "GIF Viewer/GIFs/cat.gif");
        viewer.findViewById(R.id.ll_download).performClick();
        // Without the grant, the first click only asks for storage and writes no file.
        assertEquals(STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(saved.exists());

        shadowOf(viewer.getApplication()).grantPermissions(STORAGE);
        viewer.findViewById(R.id.ll_download).performClick();
        waitForSnackbar(viewer, "GIF saved");
        // The saved copy must match, byte for byte, the file the server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/gifs/cat.gif").toPath()), Files.readAllBytes(saved.toPath()));
        // The saved path must also have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        // The server must record the download, bringing gif 1's count to 42.
        waitFor(() -> server.gifs.get("1").downloads == 42);

        // A second save of the same file is refused as already saved, and the count stays at 42.
        viewer.findViewById(R.id.ll_download).performClick();
        waitForSnackbar(viewer, "GIF already saved");
        assertEquals(42, server.gifs.get("1").downloads);

        // Swaps position 0 of the shared list for a GIF whose download must fail, which must give
        // a retry message and leave no dog.gif behind.
        AppData.gifList.set(0, new GifItem("9", server.url("gifs/dog.gif?cut"), "", "", "0", "0", "1X1", ""));
        viewer.findViewById(R.id.ll_download).performClick();
        waitForSnackbar(viewer, "Please try again");
        assertFalse(new File(saved.getParentFile(), "dog.gif").exists());
    }

    @Test
    public void shareOffersTheDownloadedFile() throws Exception {
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = startedByOption(R.id.ll_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The GIF is shared as a content URI that points at the saved copy, not as a file URI.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("/GIF Viewer/GIFs/cat.gif"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("GIF Viewer"));
    }

    @Test
    public void setAsOpensTheLiveWallpaperPreview() throws Exception {
        Intent preview = startedByOption(R.id.ll_setas);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        // The preview must name this app's wallpaper service.
        assertEquals(SetGIFAsWallpaperService.class.getName(), ((ComponentName) preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        // Set-as must also point AppData at the saved GIF that the engine will decode.
        assertTrue(new File(AppData.downloadedDirectory, AppData.downloadedFileName).getPath().endsWith("/GIF Viewer/GIFs/cat.gif"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperEngineDrawsTheGifScaled() {
        // The engine reads the path when it is built, so the path is set before setupService and
        // onCreateEngine run.
        AppData.downloadedDirectory = new File("stubs/gifs").getAbsolutePath();
        AppData.downloadedFileName = "sky.gif";
        // A 64 by 96 bitmap serves as the surface, and drawFrame is called directly, with no
        // visibility change and no Handler loop.
        Bitmap surface = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        ((SetGIFAsWallpaperService.GifEngine) Robolectric.setupService(SetGIFAsWallpaperService.class).onCreateEngine()).drawFrame(new Canvas(surface));
        // Checks a point near the bottom edge, inside the area that the scaled GIF must cover.
        assertEquals(0xFF3F51B5, surface.getPixel(32, 90));
    }

    /**
     * Waits for the dialog's title, because the title depends on the rating lookup that runs when
     * the dialog opens.
     */
    private static RatingBar openRating(GIFsDetailsActivity viewer, String title) throws Exception {
        viewer.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> title.equals(((TextView) dialog.findViewById(R.id.tv_rate_dialog)).getText().toString()));
        return dialog.findViewById(R.id.rating_add);
    }

    /**
     * Submits through the dialog's own button, which is found from the bar's root view.
     */
    private static void submit(RatingBar bar, float rating) {
        bar.setRating(rating);
        bar.getRootView().findViewById(R.id.button_submit_rating).performClick();
    }

    private static float shownRating(GIFsDetailsActivity viewer) {
        return ((RatingBar) viewer.findViewById(R.id.rating_wall_details)).getRating();
    }

    @Test
    public void ratingIsStoredAndShown() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(0));
        submit(openRating(viewer, "Rate this GIF"), 5);
        waitForSnackbar(viewer, "Thanks for your rating");
        // The server keys ratings by device id, here device-1.
        assertEquals(5f, server.gifs.get("1").ratings.get("device-1"), 0);
        assertEquals(5f, shownRating(viewer), 0);
        // Both the GIF's average and this device's rating are stored as "5.0" strings in the
        // shared list.
        assertEquals("5.0 5.0", AppData.gifList.get(0).getRating() + " " + AppData.gifList.get(0).getUserRating());
    }

    @Test
    public void zeroAlreadyRatedAndOfflineLeaveTheRatingAlone() throws Exception {
        // Stores an earlier rating of 2 from this device for gif 2, the second result.
        server.gifs.get("2").ratings.put("device-1", 2f);
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(1));
        RatingBar bar = openRating(viewer, "Thanks for rating");
        assertEquals(2f, bar.getRating(), 0);
        // A rating of 0 is refused on the device with a toast.
        submit(bar, 0);
        assertEquals("Please enter a rating", ShadowToast.getTextOfLatestToast());

        submit(bar, 5);
        waitForSnackbar(viewer, "You have already rated this GIF");
        // The server keeps the earlier rating of 2, and the page shows 3 rather than the 5 just
        // submitted.
        assertEquals(2f, server.gifs.get("2").ratings.get("device-1"), 0);
        assertEquals(3f, shownRating(viewer), 0);

        // Clearing the active network makes UiHelper.isNetworkAvailable false for the next submit.
        shadowOf((ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(openRating(viewer, "Thanks for rating"), 5);
        waitForSnackbar(viewer, "Internet not connected");
    }

    @Test
    public void favouriteIsKeptAcrossPagesAndScreens() throws Exception {
        Intent intent = tapInLauncher(0);
        GIFsDetailsActivity viewer = openViewer(intent);
        LikeButton like = viewer.findViewById(R.id.button_wall_fav);
        like.performClick();
        // Swiping away and back shows that the like belongs to each GIF: the other page is not
        // liked, and this one still is.
        swipe(viewer, -1);
        assertFalse(like.isLiked());
        swipe(viewer, 1);
        assertTrue(like.isLiked());

        // A new viewer built from the same intent reads the like from FavoritesStore, so the like
        // outlives the screen.
        GIFsDetailsActivity reopened = openViewer(intent);
        LikeButton likeAgain = reopened.findViewById(R.id.button_wall_fav);
        assertTrue(likeAgain.isLiked());
        likeAgain.performClick();
        // Unliking must remove the row from SQLite.
        assertFalse(new FavoritesStore(reopened).isFavorite("1"));
    }

    private static BottomSheetDialog submitReport(GIFsDetailsActivity viewer, String text) {
        viewer.findViewById(R.id.fav_report).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_report)).setText(text);
        sheet.findViewById(R.id.button_report_submit).performClick();
        return sheet;
    }

    @Test
    public void reportOfThePageInViewIsSentOnceSignedIn() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(0));
        // Swipes first, so the report is sent for the page in view, gif 2, rather than the one
        // that was opened.
        swipe(viewer, -1);
        BottomSheetDialog sheet = submitReport(viewer, "Not a dog");
        // A report sent while signed out brings up the login prompt, and its positive button signs
        // in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AppData.isOnline);
        // Submits again through the same sheet now that a session exists.
        sheet.findViewById(R.id.button_report_submit).performClick();
        waitFor(() -> !sheet.isShowing());
        assertEquals("Thanks, your report was sent", ShadowToast.getTextOfLatestToast());
        // The server records the GIF id, the report text and the session id, in that order.
        assertEquals("2 Not a dog " + AppData.sessionInfo.getSessionId(), String.join(" ", server.reports.get(0)));
    }

    @Test
    public void emptyOrSignedOutReportIsNotSent() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(0));
        // Whitespace alone counts as an empty report.
        submitReport(viewer, " ");
        assertEquals("Please enter a report", ShadowToast.getTextOfLatestToast());
        submitReport(viewer, "Broken");
        // Signed out, the login prompt is showing and nothing has reached the server.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(server.reports.isEmpty());
    }
}
