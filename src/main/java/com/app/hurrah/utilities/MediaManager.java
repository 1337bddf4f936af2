package com.app.hurrah.utilities;

import android.content.Context;
import android.graphics.Bitmap;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Stores images in the app's own files directory. */
public class MediaManager {

    /** Saves bitmap as a JPEG with a unique name; returns its absolute path, or null if it could not be saved. */
    public static String storeImage(Context ctx, Bitmap bitmap) {
        File dir = new File(ctx.getFilesDir(), "images");
        // The result is ignored; if the directory is missing, opening the file throws and null is
        // returned.
        dir.mkdirs();
        // The random part keeps two saves made in the same millisecond from sharing a name.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + UIUtils.getRandomNumbers() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            Logger.debug("storeImage: " + e);
            return null;
        }
    }
}
