package com.veltalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RatingBar;

import com.utils.AppData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RatingTest extends AppHost {

    private static Dialog openRating(GIFsDetailsActivity viewer, String expectedTitle) throws Exception {
        viewer.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> expectedTitle.equals(((android.widget.TextView) dialog.findViewById(R.id.tv_rate_dialog)).getText().toString()));
        return dialog;
    }

    @Test
    public void ratingIsStoredAndShown() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(0));
        Dialog dialog = openRating(viewer, "Rate this GIF");
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(5);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitForSnackbar(viewer, "Thanks for your rating");
        assertEquals(5f, server.gifs.get("1").ratings.get("device-1"), 0);
        assertEquals(5f, ((RatingBar) viewer.findViewById(R.id.rating_wall_details)).getRating(), 0);
        assertEquals("5.0 5.0", AppData.gifList.get(0).getRating() + " " + AppData.gifList.get(0).getUserRating());
    }

    @Test
    public void zeroAlreadyRatedAndOfflineLeaveTheRatingAlone() throws Exception {
        server.gifs.get("2").ratings.put("device-1", 2f);
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(1));
        Dialog dialog = openRating(viewer, "Thanks for rating");
        RatingBar bar = dialog.findViewById(R.id.rating_add);
        assertEquals(2f, bar.getRating(), 0);

        bar.setRating(0);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        assertEquals("Please enter a rating", ShadowToast.getTextOfLatestToast());

        bar.setRating(5);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitForSnackbar(viewer, "You have already rated this GIF");
        assertEquals(2f, server.gifs.get("2").ratings.get("device-1"), 0);
        assertEquals(3f, ((RatingBar) viewer.findViewById(R.id.rating_wall_details)).getRating(), 0);

        dialog = openRating(viewer, "Thanks for rating");
        shadowOf((ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitForSnackbar(viewer, "Internet not connected");
    }
}
