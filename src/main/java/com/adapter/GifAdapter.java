/*
 * Shows each GifItem of the list it is given as a row_gif row, where the Fresco view loads the
 * thumbnail URL and a text view shows the tags. The adapter keeps the caller's list itself rather
 * than a copy. Changes to that list therefore appear after a notify call, which is how
 * SearchGIFActivity shows its results once they arrive.
 */
package com.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.utils.GifItem;
import com.veltalio.R;

import java.util.ArrayList;

/**
 * One row per GIF: its thumbnail and its tags.
 */
public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifHolder> {

    /**
     * Held, not copied: getItemCount and each bind read the caller's list at the moment they run.
     */
    private final ArrayList<GifItem> gifs;

    public GifAdapter(ArrayList<GifItem> gifs) {
        this.gifs = gifs;
    }

    @Override
    public GifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GifHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gif, parent, false));
    }

    @Override
    public void onBindViewHolder(GifHolder holder, int position) {
        holder.thumb.setImageURI(gifs.get(position).getThumbUrl());
        holder.tagsText.setText(gifs.get(position).getTags());
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

    static class GifHolder extends RecyclerView.ViewHolder {

        final SimpleDraweeView thumb;
        final TextView tagsText;

        GifHolder(View row) {
            super(row);
            thumb = row.findViewById(R.id.iv_gif_thumb);
            tagsText = row.findViewById(R.id.tv_gif_tags);
        }
    }
}
