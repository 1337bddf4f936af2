/*
 * Opens the system image chooser as soon as the screen is built, then turns the chosen image into
 * a stored JPEG and finishes. setViews launches the picker during ParentActivity's onCreate.
 * onActivityResult decodes the returned URI, rotates the bitmap from EXIF data when it can, fits
 * it to an aspect ratio, stores it through MediaManager and returns the stored path as the
 * "destination" extra with RESULT_OK. Every branch ends in finish(), so a cancelled pick, an
 * undecodable image or a read error closes the screen without setting a result.
 */
package com.app.hurrah;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.app.hurrah.utilities.BitmapUtils;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.MediaManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * lets the user choose a photo with the system picker and returns the stored copy's path in "destination"
 */
public class ImagePickerActivity extends ParentActivity {

    /**
     * Request code that ties the chooser launched in setViews to the result checked in
     * onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_image_picker;
    }

    @Override
    protected void setViews() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // This runs from ParentActivity.onCreate, so the chooser covers the screen right away and
        // the layout only shows behind it.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_photo)), PICK_IMAGE);
    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setActions() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancel, or an answer without a URI skips straight to finish() with
        // no result set.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Decoding consumes this stream, so a second stream is opened below to read the EXIF
            // orientation; try-with-resources closes both.
            try (InputStream stream = getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // decodeStream returns null for data it cannot decode, and then no result is set.
                if (bitmap != null) {
                    if ("file".equals(uri.getScheme())) {
                        // A file URI has a real path, so the orientation is read from the file
                        // itself.
                        bitmap = BitmapUtils.getRotatedBitmap(bitmap, uri.getPath());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // a content URI has no path: its orientation is read from the stream
                        try (InputStream exif = getContentResolver().openInputStream(uri)) {
                            bitmap = BitmapUtils.rotate(bitmap, BitmapUtils.getImageOrientationNew(exif));
                        }
                    }
                    // This runs on every decoded bitmap, rotated or not; below Android N a content
                    // URI reaches this line unrotated.
                    bitmap = BitmapUtils.keepAspectRatio(bitmap, BitmapUtils.IDEABOOK_ASPECT_RATIO);
                    // storeImage returns null when the JPEG cannot be written, and that null is
                    // still sent as the extra with RESULT_OK.
                    setResult(RESULT_OK, new Intent().putExtra("destination", MediaManager.storeImage(this, bitmap)));
                }
            } catch (IOException e) {
                // A read failure is only logged; the screen still finishes below without a result.
                Logger.debug("image not read " + e);
            }
        }
        finish();
    }
}
