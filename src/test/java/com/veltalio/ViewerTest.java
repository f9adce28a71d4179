package com.veltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ads.AdBannerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.utils.AppData;
import com.utils.FavoritesStore;
import com.utils.UiHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ViewerTest extends AppHost {

    @Test
    public void pagesAreSizedByResolutionOrMeasuredWithPicasso() throws Exception {
        Intent intent = tapInLauncher(1);
        AppData.gifList.get(0).setResolution("");
        GIFsDetailsActivity viewer = openViewer(intent);
        ViewPager pager = viewer.findViewById(R.id.vp_wall_details);
        List<Float> ratios = new ArrayList<>();
        waitFor(() -> {
            ratios.clear();
            for (int i = 0; i < pager.getChildCount(); i++)
            {
                SimpleDraweeView image = pager.getChildAt(i).findViewById(R.id.imagegif);
                if (image.getController() != null)
                {
                    ratios.add(image.getAspectRatio());
                    boolean wide = image.getAspectRatio() > 1;
                    assertEquals(wide ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT, image.getLayoutParams().width);
                }
            }
            return ratios.size() == 3;
        });
        ratios.sort(null);
        assertEquals(List.of(200f / 300, 320f / 240, 480f / 270), ratios);

        Toolbar toolbar = viewer.findViewById(R.id.toolbar_wall_details);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_setwall).isVisible());
        assertTrue(((android.view.ViewGroup) viewer.findViewById(R.id.ll_adView)).getChildAt(0) instanceof AdBannerView);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void swipingFillsEachPagesInfo() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(0));
        assertEquals("41", text(viewer, R.id.tv_wall_details_downloads));
        assertEquals("480X270", text(viewer, R.id.tv_details_resolution));
        FavoritesStore favorites = new FavoritesStore(viewer);
        favorites.addFavorite(AppData.gifList.get(1));
        favorites.updateFavorite("2", "0", "", "", "");
        server.gifs.get("2").downloads = 1300;
        RecyclerView tags = viewer.findViewById(R.id.rv_tags);
        RecyclerView.Adapter<?> tagAdapter = tags.getAdapter();

        swipe(viewer, -1);
        waitFor(() -> text(viewer, R.id.tv_wall_details_downloads).equals("1.3K"));
        assertEquals("1.2K", text(viewer, R.id.tv_wall_details_views));
        assertEquals("200X300", text(viewer, R.id.tv_details_resolution));
        assertEquals("1.6 KB", text(viewer, R.id.tv_details_size));
        assertEquals("1300", AppData.gifList.get(1).getTotalDownloads());
        assertEquals(4f, ((android.widget.RatingBar) viewer.findViewById(R.id.rating_wall_details)).getRating(), 0);
        assertEquals(2, tagAdapter.getItemCount());
        assertTrue(tags.getAdapter() == tagAdapter);
        try (android.database.Cursor row = favorites.getReadableDatabase().rawQuery("SELECT total_downloads, resolution, size FROM favorites WHERE id = ?", new String[]{"2"}))
        {
            assertTrue(row.moveToFirst());
            assertEquals("1300 200X300 1.6 KB", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
        }
        assertFalse(favorites.isFavorite("1"));
    }

    @Test
    public void countsAreShortened() {
        UiHelper uiHelper = new UiHelper(Robolectric.setupActivity(SearchGIFActivity.class), null);
        assertEquals("999", uiHelper.formatCount(999));
        assertEquals("1.2K", uiHelper.formatCount(1234));
        assertEquals("2.5M", uiHelper.formatCount(2500000));
    }

    @Test
    public void tappingATagListsTheGifsWithIt() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(1));
        tap(viewer.findViewById(R.id.rv_tags), 1);
        assertEquals("Funny", AppData.searchQuery);
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SearchGIFActivity.class.getName(), started.getComponent().getClassName());
        SearchGIFActivity search = Robolectric.buildActivity(SearchGIFActivity.class, started).setup().get();
        RecyclerView results = search.findViewById(R.id.rv_search);
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        tap(results, 0);
        assertEquals("1 2", AppData.gifList.get(0).getId() + " " + AppData.gifList.get(1).getId());

        AppData.searchQuery = "zebra";
        SearchGIFActivity none = Robolectric.setupActivity(SearchGIFActivity.class);
        waitFor(() -> none.findViewById(R.id.tv_no_gifs).getVisibility() == View.VISIBLE);
    }
}
