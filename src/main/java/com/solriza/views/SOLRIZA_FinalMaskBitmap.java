package com.solriza.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solriza.theme.SOLRIZA_FinalMaskBitmap3D;

/**
 * Transition masks. A mask is opaque where the incoming image shows: nothing at frame 0, the whole
 * frame at ANIMATED_FRAME - 1.
 */
public class SOLRIZA_FinalMaskBitmap {

	public enum EFFECT {
		/** A circle growing from SOLRIZA_FinalMaskBitmap3D's centre until it covers every corner. */
		CIRCLE_IN,
		/** A band growing from the left edge to the right. */
		WIPE_RIGHT,
		/** A band growing from the top edge down. */
		WIPE_DOWN;

		public Bitmap getMask(int w, int h, int frame) {
			float p = frame / (float) (SOLRIZA_FinalMaskBitmap3D.ANIMATED_FRAME - 1);
			Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mask);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			switch (this) {
			case CIRCLE_IN:
				float cx = SOLRIZA_FinalMaskBitmap3D.centerX * w;
				float cy = SOLRIZA_FinalMaskBitmap3D.centerY * h;
				// One pixel past the farthest corner, so the last frame covers it fully.
				float r = (float) Math.hypot(Math.max(cx, w - cx), Math.max(cy, h - cy)) + 1;
				canvas.drawCircle(cx, cy, r * p, paint);
				break;
			case WIPE_RIGHT:
				canvas.drawRect(0, 0, w * p, h, paint);
				break;
			case WIPE_DOWN:
				canvas.drawRect(0, 0, w, h * p, paint);
				break;
			}
			return mask;
		}
	}
}
