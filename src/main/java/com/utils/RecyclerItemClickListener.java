/*
 * Turns taps on a RecyclerView into row callbacks. Every intercepted touch event passes through a
 * GestureDetector. When the detector reports a single tap over a child view, the row and its
 * adapter position go to the ItemClickCallback and the event is consumed.
 */
package com.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView's row with the row's view and adapter position; scrolls
 * are left to the RecyclerView.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {

        void onItemClick(View view, int position);
    }

    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        // Only onSingleTapUp returns true, so the detector reports true when a tap lifts and false
        // for drags, flings and long presses.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Found before the detector runs; a tap in the space between rows gives null and is not
        // reported.
        View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e) && row != null)
        {
            // The position can be RecyclerView.NO_POSITION (-1) while the adapter's data is
            // changing.
            callback.onItemClick(row, recyclerView.getChildAdapterPosition(row));
            // Returning true takes the event away from the RecyclerView; returning false on the
            // other path lets it scroll as usual.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
