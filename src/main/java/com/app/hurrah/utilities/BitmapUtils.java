package com.app.hurrah.utilities;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    // Keep one side in certain pixels
    public static final int PROFILE_ASPECT_RATIO = 200;
    public static final int IDEABOOK_ASPECT_RATIO = 850;

    public static Bitmap getRotatedBitmap(Bitmap bm, String path) {
        Matrix matrix = new Matrix();
        matrix.postRotate(getImageOrientation(path));

        // For 90 and 270 the returned bitmap has width and height swapped. The filter flag smooths
        // pixels during the transform.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Returns 0 when the file cannot be read, and for every orientation value other than the three
     * plain rotations. Mirrored or transposed EXIF values therefore get no rotation.
     */
    private static int getImageOrientation(String path) {
        try {
            File imageFile = new File(path);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
                default:
                    break;
            }

            return rotationInDegrees;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * Reading EXIF from an InputStream needs the API 24 constructor, so callers on older devices
     * must use the path-based variant. Unknown values map to 0 as above.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int getImageOrientationNew(InputStream inputStream) {
        try {
            ExifInterface exif = new ExifInterface(inputStream);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
                default:
                    break;
            }

            return rotationInDegrees;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Keep the aspect ratio of the new profile picture, the height or width will keep in 200px (PROFILE_ASPECT_RATIO)
     *
     * @param realImage Original bitmap without any modified
     * @return Modified bitmap
     */
    public static Bitmap keepProfileAspectRatio1(Bitmap realImage) {
        // If the height or width is smaller or the same as 200px, no change
        if(realImage.getWidth() <= PROFILE_ASPECT_RATIO && realImage.getHeight() <= PROFILE_ASPECT_RATIO) {
            return realImage;
        }

        // Calculate the ratio
        int width=realImage.getWidth();
        float height = realImage.getHeight();
        float ratioHeight = height/PROFILE_ASPECT_RATIO;
        float ratioWidth = (float) width/PROFILE_ASPECT_RATIO;
        // Dividing both sides by the larger ratio puts the longer side exactly at the limit and
        // keeps the proportions. For example, 1000x500 gives ratios 5 and 2.5, so the result is
        // 200x100. The int casts truncate, so the shorter side can come out one pixel under.
        float ratio = ratioWidth < ratioHeight ? ratioHeight:ratioWidth;

        // Create bitmap with new size
        return Bitmap.createScaledBitmap(realImage, (int)(width/ratio), (int)(height/ratio), true);
    }

    /**
     * Generic function to resize images
     * @param realImage Original bitmap
     * @param aspectRatio Maximum size in pixels for the longer side
     * @return Scaled bitmap, or the original if it already fits
     */
    public static Bitmap keepAspectRatio(Bitmap realImage, int aspectRatio) {
        Log.e("keepAspectRatio", "width: "+ realImage.getWidth() + ", height: "+ realImage.getHeight());
        // If the height and width are smaller or the same as aspectRatio, no change
        if(realImage.getWidth() <= aspectRatio && realImage.getHeight() <= aspectRatio) {
            return realImage;
        }

        // Calculate the ratio
        int width=realImage.getWidth();
        float height = realImage.getHeight();
        float ratioHeight = height/aspectRatio;
        float ratioWidth = (float) width/aspectRatio;
        // The larger ratio wins, so the longer side ends up at aspectRatio. For example, 1700x1000
        // with 850 gives ratios 2 and about 1.18, so the result is 850x500. The int casts truncate
        // fractional pixels.
        float ratio = ratioWidth < ratioHeight ? ratioHeight:ratioWidth;

        // Create bitmap with new size
        return Bitmap.createScaledBitmap(realImage, (int)(width/ratio), (int)(height/ratio), true);
    }

    /**
     * Any angle is accepted. Angles that are not multiples of 90 produce a larger bitmap, sized to
     * the rotated bounding box.
     */
    public static Bitmap rotate(Bitmap in, float angle) {
        int srcWidth = in.getWidth();
        int srcHeight = in.getHeight();
        Matrix matx = new Matrix();
        matx.postRotate(angle);
        return Bitmap.createBitmap(in, 0, 0, srcWidth, srcHeight, matx, true);
    }

    private void rotateBitmap(InputStream inputStream) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    new ExifInterface(inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
    }
}
