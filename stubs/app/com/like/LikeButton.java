/*
 * Stand-in for the LikeButton library, which no registry here serves: a text button that toggles
 * liked on a tap and tells its OnLikeListener. Liked shows pink, not liked grey. A click listener
 * set from outside replaces the toggle.
 */
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class LikeButton extends TextView implements View.OnClickListener {

    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setOnClickListener(this);
        setLiked(false);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        // Here the liked state shows only as a background colour; the LikeButton library instead
        // draws a heart icon and animates it on a tap.
        setBackgroundColor(liked ? 0xFFE91E63 : 0xFF616161);
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    @Override
    public void onClick(View view) {
        setLiked(!liked);
        if (onLikeListener != null)
        {
            if (liked)
            {
                onLikeListener.liked(this);
            }
            else
            {
                onLikeListener.unLiked(this);
            }
        }
    }
}
