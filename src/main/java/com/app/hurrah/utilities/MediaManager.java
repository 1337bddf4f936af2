package com.app.hurrah.utilities;

import android.content.Context;
import android.graphics.Bitmap;

import com.app.hurrah.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Stores images in the app's own files directory. */
public class MediaManager {

    private static final String IMAGE_DIR = "images";
    private static final int JPEG_QUALITY = 90;

    /** Saves bitmap as a JPEG with a unique name; returns its absolute path, or null if it could not be saved. */
    public static String storeImage(Context ctx, Bitmap bitmap) {
        if (bitmap == null) {
            Logger.debug("storeImage: no bitmap");
            return null;
        }
        Context context = ctx != null ? ctx : MyApplication.getAppContext();
        File dir = new File(context.getFilesDir(), IMAGE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.debug("storeImage: cannot create " + dir);
            return null;
        }
        File file = uniqueFile(dir);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("JPEG compression failed");
            }
            out.flush();
        } catch (IOException e) {
            Logger.debug("storeImage: " + e);
            closeQuietly(out);
            out = null;
            file.delete();
            return null;
        } finally {
            closeQuietly(out);
        }
        Logger.debug("storeImage: " + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    private static File uniqueFile(File dir) {
        File file;
        do {
            file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + UIUtils.getRandomNumbers() + ".jpg");
        } while (file.exists());
        return file;
    }

    private static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignore) {
            }
        }
    }
}
