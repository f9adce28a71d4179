/*
 * Initialises Fresco once per process in Application.onCreate, which runs before any activity
 * inflates a SimpleDraweeView such as the thumbnail in GifAdapter.
 */
package com.veltalio;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class GifApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
