package com.veltalio;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.utils.AppData;
import com.utils.FavoritesStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavoriteReportTest extends AppHost {

    @Test
    public void favouriteIsKeptAcrossPagesAndScreens() throws Exception {
        Intent intent = tapInLauncher(0);
        GIFsDetailsActivity viewer = openViewer(intent);
        LikeButton like = viewer.findViewById(R.id.button_wall_fav);
        like.performClick();
        swipe(viewer, -1);
        assertFalse(like.isLiked());
        swipe(viewer, 1);
        assertTrue(like.isLiked());

        GIFsDetailsActivity reopened = openViewer(intent);
        LikeButton likeAgain = reopened.findViewById(R.id.button_wall_fav);
        assertTrue(likeAgain.isLiked());
        likeAgain.performClick();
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
        swipe(viewer, -1);
        BottomSheetDialog sheet = submitReport(viewer, "Not a dog");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AppData.isOnline);
        sheet.findViewById(R.id.button_report_submit).performClick();
        waitFor(() -> !sheet.isShowing());
        assertEquals("Thanks, your report was sent", ShadowToast.getTextOfLatestToast());
        assertEquals("2 Not a dog " + AppData.sessionInfo.getSessionId(), String.join(" ", server.reports.get(0)));
    }

    @Test
    public void emptyOrSignedOutReportIsNotSent() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(0));
        submitReport(viewer, " ");
        assertEquals("Please enter a report", ShadowToast.getTextOfLatestToast());
        submitReport(viewer, "Broken");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(server.reports.isEmpty());
    }
}
