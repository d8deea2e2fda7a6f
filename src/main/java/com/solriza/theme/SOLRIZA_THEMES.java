package com.solriza.theme;

import com.solriza.views.SOLRIZA_FinalMaskBitmap.EFFECT;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The slideshow themes; each lists the mask effects its transitions pick from.
 */
public enum SOLRIZA_THEMES {

	Shine(EFFECT.CIRCLE_IN, EFFECT.WIPE_RIGHT, EFFECT.WIPE_DOWN);

	private final EFFECT[] effects;

	SOLRIZA_THEMES(EFFECT... effects) {
		this.effects = effects;
	}

	public ArrayList<EFFECT> getTheme() {
		return new ArrayList<EFFECT>(Arrays.asList(effects));
	}
}
