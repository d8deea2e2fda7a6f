/*
 * Wraps one image Uri, set in the constructor and read by getter.
 */
package com.solriza.model;

import android.net.Uri;

public class SOLRIZA_GridViewFile {
	public Uri imgUri;

	public SOLRIZA_GridViewFile(Uri imgUri) {

		this.imgUri = imgUri;

	}

	public Uri getFile_imgUri() {
		return imgUri;
	}

}
