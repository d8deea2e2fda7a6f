/*
 * Selected-image record with public fields and matching getters. The Uri is kept as a String,
 * alongside an index, a crop index, a position and two source flags.
 */
package com.solriza.model;

public class SOLRIZA_ImageSelect {
	public int indexId;
	public int imgId;
	public String imgUri;
	public int cropIndex;
	public boolean isFb;
	public boolean isDropBox;
	public int imgPos;

	public int getindexId() {
		return indexId;
	}

	public int getImgId() {
		return imgId;
	}

	public String getImgUri() {
		return imgUri;
	}

	public int getCropIndex() {
		return cropIndex;
	}

	public boolean getIsFb() {
		return isFb;
	}

	public boolean getIsDropBox() {
		return isDropBox;
	}

	public int getImgPos() {
		return imgPos;
	}

}
