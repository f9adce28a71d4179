/*
 * onCreate sets up the result list, its tap handler and one search request. The reply to the
 * request fills the results list on the main thread. The adapter is then notified and the
 * empty-state text is shown or hidden.
 */
package com.veltalio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.GifAdapter;
import com.asynctask.ApiTask;
import com.utils.AppData;
import com.utils.GifItem;
import com.utils.RecyclerItemClickListener;
import com.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The launcher: lists the GIFs whose tags match AppData.searchQuery (an empty query matches all).
 * A tap puts the results into AppData.gifList and opens the viewer at that GIF.
 */
public class SearchGIFActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list, so adding to it and then notifying is how results appear
     * on screen.
     */
    private final ArrayList<GifItem> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_gif);

        final TextView noGifsText = findViewById(R.id.tv_no_gifs);
        final GifAdapter adapter = new GifAdapter(results);
        RecyclerView resultsRecycler = findViewById(R.id.rv_search);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultsRecycler.setAdapter(adapter);

        resultsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // A copy, so the viewer's list is not changed if this screen's results change
                // later.
                AppData.gifList = new ArrayList<>(results);
                Intent i = new Intent(SearchGIFActivity.this, GIFsDetailsActivity.class);
                // The adapter position from RecyclerItemClickListener, which is also the index
                // into the copied list.
                i.putExtra("pos", position);
                startActivity(i);
            }
        }));

        UiHelper uiHelper = new UiHelper(this, null);
        // Asks for page 1 only, with the query as search_text and the type "gif", and every other
        // field as "". An anonymous ApiTask is used so the reply arrives in onPostExecute on the
        // main thread.
        new ApiTask(uiHelper.buildRequest("get_search_gif", 1, "", "", AppData.searchQuery, "", "", "", "", "", "", "", "", "gif")) {
            @Override
            protected void onPostExecute(JSONArray gifs) {
                for (int i = 0; i < gifs.length(); i++)
                {
                    // Each field is read with optString, so a missing field becomes "" rather than
                    // throwing.
                    JSONObject gif = gifs.optJSONObject(i);
                    results.add(new GifItem(gif.optString("id"), gif.optString("gif_image"), gif.optString("gif_thumb"), gif.optString("gif_tags"),
                            gif.optString("total_download"), gif.optString("rate_avg"), gif.optString("resolution"), gif.optString("size")));
                }
                adapter.notifyDataSetChanged();
                // Shown whenever no results arrived, which also covers an unreachable server or a
                // reply that did not parse, since both give an empty array.
                noGifsText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }
}
