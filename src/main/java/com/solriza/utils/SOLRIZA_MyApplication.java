package com.solriza.utils;

import com.solriza.model.SOLRIZA_Extend;
import com.solriza.theme.SOLRIZA_THEMES;

import java.util.ArrayList;

/**
 * The manifest's Application. Holds the slideshow settings and the frame paths the slideshow
 * service queues (videoImages).
 */
public class SOLRIZA_MyApplication extends SOLRIZA_Extend {

	public static final int VIDEO_WIDTH = 720;
	public static final int VIDEO_HEIGHT = 1280;
	// The slideshow makes IMG_VIDEO - 1 transitions.
	public static final int IMG_VIDEO = 11;
	public static boolean isBreak;

	private static SOLRIZA_MyApplication instance;

	public SOLRIZA_THEMES selectedTheme = SOLRIZA_THEMES.Shine;
	public boolean isEditModeEnable = false;
	public int min_pos = Integer.MAX_VALUE;
	public ArrayList<String> videoImages = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static SOLRIZA_MyApplication getInstance() {
		return instance;
	}

	public String getCurrentTheme() {
		return selectedTheme.toString();
	}

	public void initArray() {
		videoImages = new ArrayList<String>();
	}
}
