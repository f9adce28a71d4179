/*
 * Turns each string of a list into one row_tag text row, and the holder keeps the inflated view
 * itself as its TextView.
 */
package com.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltalio.R;

import java.util.ArrayList;

/**
 * One text row per tag, over the very list it is given, so that refilling that list and calling
 * notifyDataSetChanged shows the new tags.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagHolder> {

    private final ArrayList<String> tags;

    public TagAdapter(ArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds only while the root of row_tag is a TextView; any other root fails here
        // with a ClassCastException.
        return new TagHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        holder.tagText.setText(tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {

        final TextView tagText;

        /**
         * The same TextView serves as both the holder's item view and its bound field, so no
         * findViewById is needed for a row.
         */
        TagHolder(TextView tagText) {
            super(tagText);
            this.tagText = tagText;
        }
    }
}
