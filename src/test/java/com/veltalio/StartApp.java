/*
 * Opens whatever activity the manifest marks as launcher against the local ApiServer and prints
 * the tags it lists; it asserts only that a row appears.
 */
package com.veltalio;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the server stand-in, points AppData.baseUrl at it (AppHost),
 * opens the manifest's launcher activity under Robolectric and prints what the screen lists.
 */
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.veltalio");
        // The class name comes from the launch intent, so the manifest alone decides which
        // activity is built and set up.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        RecyclerView list = launcher.findViewById(R.id.rv_search);
        waitFor(() -> list.getChildCount() > 0);
        // The adapter count covers every GIF, while the loop below prints only the rows the list
        // has views for.
        System.out.println(launcher.getClass().getSimpleName() + " lists " + list.getAdapter().getItemCount() + " GIFs:");
        for (int i = 0; i < list.getChildCount(); i++)
        {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_gif_tags)).getText());
        }
    }
}
