package com.veltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.utils.AppData;

import org.junit.Test;

public class LaunchTest extends AppHost {

    @Test
    public void launcherOpensTheViewerAtTheTappedGif() throws Exception {
        GIFsDetailsActivity viewer = openViewer(tapInLauncher(1));

        ViewPager pager = viewer.findViewById(R.id.vp_wall_details);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", AppData.gifList.get(1).getId());
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(4f, ((RatingBar) viewer.findViewById(R.id.rating_wall_details)).getRating(), 0);
        assertEquals("1.2K", ((TextView) viewer.findViewById(R.id.tv_wall_details_views)).getText().toString());
        RecyclerView tags = viewer.findViewById(R.id.rv_tags);
        assertEquals(2, tags.getAdapter().getItemCount());
        assertNotNull(tags.getLayoutManager().findViewByPosition(0));
        assertEquals("dog", ((TextView) tags.getLayoutManager().findViewByPosition(0)).getText().toString());
    }
}
