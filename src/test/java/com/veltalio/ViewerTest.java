/*
 * Drives the GIF viewer through the launcher list, the pager, the tags list and the search screen,
 * with the local ApiServer's three GIFs as data. Expected text is traced from the server's state:
 * gif 1 has 41 downloads, and gif 2 has 1234 downloads and one rating of 4. Some tests change
 * server state in the middle of a run and check that the screen follows it, or keeps its values
 * once the server stops.
 */
package com.veltalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ads.AdBannerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.utils.AppData;
import com.utils.FavoritesStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ViewerTest extends AppHost {

    @Test
    public void launcherOpensTheViewerAtTheTappedGif() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(1));
        ViewPager pager = viewer.findViewById(R.id.vp_wall_details);
        // All three GIFs are pages, and the tapped row 1 is the page shown.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Gif 2's only server rating is 4, from device-0, so its average is 4.0.
        assertEquals(4f, ((RatingBar) viewer.findViewById(R.id.rating_wall_details)).getRating(), 0);
        // Gif 2's 1234 shows as "1.2K", and its tags dog,Funny,cute give three tag rows.
        assertEquals("1.2K", text(viewer, R.id.tv_wall_details_views));
        assertEquals(3, ((RecyclerView) viewer.findViewById(R.id.rv_tags)).getAdapter().getItemCount());
    }

    @Test
    public void pagesAreSizedByResolutionOrMeasuredWithPicasso() throws Exception {
        Intent intent = tapInLauncher(1);
        // With gif 1's resolution cleared before the viewer opens, its page has only the image
        // itself to size from.
        AppData.gifList.get(0).setResolution("");
        GIFsDetailsActivity viewer = openViewer(intent);
        ViewPager pager = viewer.findViewById(R.id.vp_wall_details);
        // Each page's aspect ratio, negative where the image wraps its width.
        List<Float> ratios = new ArrayList<>();
        waitFor(() -> {
            ratios.clear();
            for (int i = 0; i < pager.getChildCount(); i++)
            {
                SimpleDraweeView image = pager.getChildAt(i).findViewById(R.id.imagegif);
                // Pages whose image has no controller yet are skipped until all three are set.
                if (image.getController() != null)
                {
                    ratios.add(image.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT ? image.getAspectRatio() : -image.getAspectRatio());
                }
            }
            return ratios.size() == 3;
        });
        // Pager children need not be in page order, so the ratios are sorted. This gives -200/300
        // for gif 2, the only page that wraps its width, then 320/240 for gif 3, then 480/270 for
        // gif 1 despite its cleared resolution.
        ratios.sort(null);
        assertEquals(List.of(-200f / 300, 320f / 240, 480f / 270), ratios);

        assertFalse(((Toolbar) viewer.findViewById(R.id.toolbar_wall_details)).getMenu().findItem(R.id.menu_setwall).isVisible());
        assertTrue(((ViewGroup) viewer.findViewById(R.id.ll_adView)).getChildAt(0) instanceof AdBannerView);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void swipingFillsEachPagesInfo() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(0));
        assertEquals("41 480X270 2.3 KB", text(viewer, R.id.tv_wall_details_downloads) + " " + text(viewer, R.id.tv_details_resolution) + " " + text(viewer, R.id.tv_details_size));
        FavoritesStore favorites = new FavoritesStore(viewer);
        // Only gif 2 becomes a favourite, so its saved row is the one checked for the new count,
        // and gif 1 is not a favourite.
        favorites.addFavorite(AppData.gifList.get(1));
        // Changed on the server only; the swipe to gif 2's page must bring it on screen as "1.3K".
        server.gifs.get("2").downloads = 1300;

        swipe(viewer, -1);
        waitFor(() -> text(viewer, R.id.tv_wall_details_downloads).equals("1.3K"));
        // Views still show the listed 1234 as "1.2K", while downloads show the server's new 1300.
        assertEquals("1.2K 200X300 1.6 KB", text(viewer, R.id.tv_wall_details_views) + " " + text(viewer, R.id.tv_details_resolution) + " " + text(viewer, R.id.tv_details_size));
        assertEquals(4f, ((RatingBar) viewer.findViewById(R.id.rating_wall_details)).getRating(), 0);
        assertEquals(3, ((RecyclerView) viewer.findViewById(R.id.rv_tags)).getAdapter().getItemCount());
        assertEquals("1300", AppData.gifList.get(1).getTotalDownloads());
        try (android.database.Cursor row = favorites.getReadableDatabase().rawQuery("SELECT total_downloads FROM favorites WHERE id = '2'", null))
        {
            assertTrue(row.moveToFirst());
            assertEquals("1300", row.getString(0));
        }
        assertFalse(favorites.isFavorite("1"));

        // With the server stopped, no reply can come after swiping back, so after a second of
        // sleep and idling, gif 1's entry must still read "41".
        server.stop();
        swipe(viewer, 1);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41", AppData.gifList.get(0).getTotalDownloads());
    }

    @Test
    public void tappingATagListsTheGifsWithIt() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(1));
        tap(viewer.findViewById(R.id.rv_tags), 1);
        // Tag row 1 of gif 2 is "Funny", with its case kept.
        assertEquals("Funny", AppData.searchQuery);
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SearchGIFActivity.class.getName(), started.getComponent().getClassName());
        SearchGIFActivity search = Robolectric.buildActivity(SearchGIFActivity.class, started).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_search);
        // The server matches the lowercased query against lowercased tags, so "funny" hits gif 1
        // (cat,funny) and then gif 2 (dog,Funny,cute), in the server's insertion order.
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        tap(results, 1);
        assertEquals("2", AppData.gifList.get(1).getId());

        // "zebra" matches no tag, so the search screen must show its no-GIFs view.
        AppData.searchQuery = "zebra";
        SearchGIFActivity none = Robolectric.setupActivity(SearchGIFActivity.class);
        waitFor(() -> none.findViewById(R.id.tv_no_gifs).getVisibility() == View.VISIBLE);
    }
}
