package com.solriza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Decoding and scaling of the slideshow photos to the video's frame.
 */
public class SOLRIZA_Urchin_Soft_ScalingUtilities {

	/**
	 * Decodes the file with the largest power-of-two inSampleSize that keeps both sides at least
	 * the video's size (when the photo is that big). Returns null when the file cannot be decoded.
	 */
	public static Bitmap checkBitmap(String path, SOLRIZA_MyApplication application) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= SOLRIZA_MyApplication.VIDEO_WIDTH
				&& options.outHeight / (sample * 2) >= SOLRIZA_MyApplication.VIDEO_HEIGHT) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Scales the bitmap to cover w x h and returns the centred w x h part. */
	public static Bitmap scaleCenterCrop(Bitmap source, int w, int h) {
		float scale = Math.max((float) w / source.getWidth(), (float) h / source.getHeight());
		float sw = scale * source.getWidth();
		float sh = scale * source.getHeight();
		float left = (w - sw) / 2, top = (h - sh) / 2;
		Bitmap dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + sw, top + sh),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return dest;
	}

	/**
	 * A w x h frame: the crop, blurred (shrunk to 1/20 and stretched back), darkened by dim (0 =
	 * as is, 1 = black), with the whole photo on top, centred and fitted inside the frame times
	 * scale (1 = touching the frame's sides).
	 */
	public static Bitmap ConvertSameSize(Bitmap photo, Bitmap crop, int w, int h, float scale,
			float dim) {
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		Bitmap small = Bitmap.createScaledBitmap(crop, Math.max(1, w / 20), Math.max(1, h / 20), true);
		canvas.drawBitmap(small, null, new RectF(0, 0, w, h), paint);
		small.recycle();
		canvas.drawColor(Color.argb((int) (255 * Math.max(0, Math.min(1, dim))), 0, 0, 0));

		float fit = Math.min((float) w / photo.getWidth(), (float) h / photo.getHeight()) * scale;
		float pw = photo.getWidth() * fit, ph = photo.getHeight() * fit;
		float left = (w - pw) / 2, top = (h - ph) / 2;
		canvas.drawBitmap(photo, null, new RectF(left, top, left + pw, top + ph), paint);
		return result;
	}
}
