/*
 * Static helpers that decode bitmaps from assets or resources, or draw into new ARGB_8888 bitmaps.
 * Nothing is cached, so each call decodes or allocates afresh.
 */
package com.zalrevio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps of the weather animations (assets), of drawables, of views, and clock hands.
 */
public class BitmapLoader {

	/** the image dir + name from the assets, e.g. ("static_bg_fog.jpg", "bg_res/"); null if missing */
	public static Bitmap loadBitmap(String name, String dir, Context context) {
		// Paths are joined as given, so dir must end in "/"; try-with-resources closes the stream,
		// and an undecodable file also gives null.
		try (InputStream in = context.getAssets().open(dir + name)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			LogUtil.w("BitmapLoader", "asset " + dir + name + ": " + e);
			return null;
		}
	}

	/** the drawable of that name */
	public static Bitmap loadBitmap(String name, Context context) {
		// The name is looked up among this app's drawables and decoded by id.
		return loadBitmap(context.getResources().getIdentifier(name, "drawable", context.getPackageName()), context);
	}

	public static Bitmap loadBitmap(int resId, Context context) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** what the view shows now */
	public static Bitmap getViewBitmap(View view) {
		// Each side is at least 1, since createBitmap rejects a zero size; a view not yet laid out
		// gives a blank 1×1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** a clock hand scaled to size × size and turned degrees clockwise about its centre */
	public static Bitmap rotateBitmap(Bitmap hand, int degrees, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Rotating the canvas first turns the drawn hand about the centre: a size of 100 pivots at
		// (50, 50).
		canvas.rotate(degrees, size / 2f, size / 2f);
		// The hand is stretched over the whole square, and filtering smooths the scaling.
		canvas.drawBitmap(hand, null, new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
		return bitmap;
	}
}
