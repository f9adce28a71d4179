package com.veltalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.utils.AppData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RatingTest extends AppHost {

    private static RatingBar openRating(GIFsDetailsActivity viewer, String title) throws Exception {
        viewer.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> title.equals(((TextView) dialog.findViewById(R.id.tv_rate_dialog)).getText().toString()));
        return dialog.findViewById(R.id.rating_add);
    }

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
        assertEquals(5f, server.gifs.get("1").ratings.get("device-1"), 0);
        assertEquals(5f, shownRating(viewer), 0);
        assertEquals("5.0 5.0", AppData.gifList.get(0).getRating() + " " + AppData.gifList.get(0).getUserRating());
    }

    @Test
    public void zeroAlreadyRatedAndOfflineLeaveTheRatingAlone() throws Exception {
        server.gifs.get("2").ratings.put("device-1", 2f);
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(1));
        RatingBar bar = openRating(viewer, "Thanks for rating");
        assertEquals(2f, bar.getRating(), 0);
        submit(bar, 0);
        assertEquals("Please enter a rating", ShadowToast.getTextOfLatestToast());

        submit(bar, 5);
        waitForSnackbar(viewer, "You have already rated this GIF");
        assertEquals(2f, server.gifs.get("2").ratings.get("device-1"), 0);
        assertEquals(3f, shownRating(viewer), 0);

        shadowOf((ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(openRating(viewer, "Thanks for rating"), 5);
        waitForSnackbar(viewer, "Internet not connected");
    }
}
