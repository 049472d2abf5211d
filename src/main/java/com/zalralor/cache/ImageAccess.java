package com.zalralor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalralor.helpers.Logger;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images from their URLs and keeps them.
 */
public class ImageAccess {

	public static final String TAG = ImageAccess.class.getName();
	private static final ImageAccess instance = new ImageAccess();
	private final HashMap<String, Bitmap> kept = new HashMap<String, Bitmap>();

	public static ImageAccess getInstance() {
		return instance;
	}

	/** The image at url, or null (logged) when it can't be had. */
	public Bitmap getImage(String url, Context context) {
		Bitmap image = kept.get(url);
		if (image == null) {
			try (InputStream in = new URL(url).openStream()) {
				image = BitmapFactory.decodeStream(in);
				if (image != null) {
					kept.put(url, image);
				}
			} catch (Exception e) {
				Logger.loge(TAG, e.toString());
			}
		}
		return image;
	}
}
