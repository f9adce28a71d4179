/*
 * Each engine decodes the downloaded GIF once with ImageDecoder and repaints it from a main-thread
 * Handler. Becoming visible starts the animation and the draw loop. Each draw locks the surface
 * canvas, paints the current frame scaled to it and schedules the next draw. Becoming hidden stops
 * the animation and the loop, and onDestroy removes any pending draw.
 */
package com.veltalio;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.utils.AppData;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A live wallpaper that plays the GIF at AppData.downloadedDirectory/AppData.downloadedFileName,
 * scaled to the surface, while it is visible.
 */
public class SetGIFAsWallpaperService extends WallpaperService {

    /**
     * Milliseconds between draws: 40 ms gives at most 25 repaints a second, whatever the GIF's own
     * frame timing.
     */
    private static final int FRAME_DELAY = 40;

    /**
     * Opens the system's live-wallpaper preview for this service.
     */
    public static void start(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // Names this service so that the preview opens on it rather than on the list of all live
        // wallpapers.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, SetGIFAsWallpaperService.class));
        context.startActivity(intent);
    }

    @Override
    public Engine onCreateEngine() {
        return new GifEngine();
    }

    class GifEngine extends Engine {

        // A GIF of one frame decodes to a still drawable, an animated one to an Animatable.
        private final Drawable gif = decode();
        /**
         * Bound to the main looper, so every draw runs on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        private Drawable decode() {
            try
            {
                // The file is read when the engine is built, so the AppData path must already
                // point at the GIF, as the set-as flow and the engine test both arrange.
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(AppData.downloadedDirectory, AppData.downloadedFileName)));
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Cleared first, so a repeated visible=true does not leave two draw loops running.
            handler.removeCallbacks(drawRunnable);
            if (visible)
            {
                if (gif instanceof Animatable)
                {
                    ((Animatable) gif).start();
                }
                draw();
            }
            else if (gif instanceof Animatable)
            {
                ((Animatable) gif).stop();
            }
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(drawRunnable);
            super.onDestroy();
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            // lockCanvas gives null when the surface is not ready; that frame is then skipped, but
            // the next draw is still scheduled.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null)
            {
                drawFrame(canvas);
                holder.unlockCanvasAndPost(canvas);
            }
            // Rescheduled even after a skipped frame; only onVisibilityChanged(false) and
            // onDestroy remove it.
            handler.postDelayed(drawRunnable, FRAME_DELAY);
        }

        /**
         * Draws the frame due now, scaled to the canvas.
         */
        void drawFrame(Canvas canvas) {
            // The bounds follow the canvas on every draw, so the GIF stretches to any surface size
            // without keeping its aspect ratio.
            gif.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            gif.draw(canvas);
        }
    }
}
