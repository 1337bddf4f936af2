/*
 * Downloads one image on a background thread from the URL given to the constructor and decodes it
 * into a Bitmap. Back on the main thread, a non-null result goes to MediaManager.storeImage, and
 * the string it returns is kept in the static photoResource.
 */
package com.app.hurrah.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloader extends AsyncTask<Bitmap, Bitmap, Bitmap> {

	String downloadPath = "";
	int pos;
	Context ctx;
	/**
	 * Shared by every instance, so each successful download overwrites the value left by the one
	 * before it.
	 */
	public static String photoResource;

	public ImageDownloader(Context ctx, String downPath) {
		downloadPath = downPath;
		this.ctx = ctx;
		Log.e("downloadPath", "downloadPath: " + downPath);
	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		Bitmap bmp = null;
		try {
			URL url = new URL(downloadPath);
			URLConnection connection = url.openConnection();
			try (InputStream in = connection.getInputStream()) {
				bmp = BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result != null) {
			addImage(result);
		}
	}

	private void addImage(Bitmap bmp) {

		photoResource = MediaManager.storeImage(ctx, bmp);
		Logger.debug(" photo" + photoResource);

	}

}
