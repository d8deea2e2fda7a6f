package com.solriza.theme;

import java.util.Random;

/**
 * Shared state of the transition masks: how many frames a transition animates, and the point
 * (as fractions of the frame) that the circle mask grows from.
 */
public class SOLRIZA_FinalMaskBitmap3D {

	public static final int ANIMATED_FRAME = 22;
	public static float centerX = 0.5f;
	public static float centerY = 0.5f;

	/** Called once per transition: picks a new random centre in the middle half of the frame. */
	public static void reintRect() {
		Random random = new Random();
		centerX = 0.25f + random.nextFloat() * 0.5f;
		centerY = 0.25f + random.nextFloat() * 0.5f;
	}
}
