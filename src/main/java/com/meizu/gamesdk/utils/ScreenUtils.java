/*
 * Reads the display's current rotation, and renders the window's decor view into an ARGB_8888
 * bitmap saved as a PNG. Each save overwrites the same file name in the external cache dir.
 */
package com.meizu.gamesdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenUtils {

    public static final String SNAPSHOT_FILE_NAME = "game_snapshot.png";

    /**
     * Surface.ROTATION_0 to ROTATION_270, that is 0 to 3.
     */
    public static int getRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Draws the window's decor view into the external cache dir as game_snapshot.png, where the
     * game service reads it.
     */
    public static void saveScreenSnapShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // A view that has not been laid out yet reports 0, and createBitmap rejects a zero size,
        // so each side is at least 1 pixel.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(activity.getExternalCacheDir(), SNAPSHOT_FILE_NAME);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.w("ScreenUtils", e);
        } finally {
            // Recycling in finally frees the pixels whether or not the write succeeded; the bitmap
            // is not used after this.
            bitmap.recycle();
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                Log.w("ScreenUtils", e);
            }
        }
    }
}
