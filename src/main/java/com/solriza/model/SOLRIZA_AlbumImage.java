/*
 * Plain holder for one image's id, index, position and Uri.
 */
package com.solriza.model;

import android.net.Uri;

public class SOLRIZA_AlbumImage {
    public int imgId;
    public int index;
    public int imgPos;
    public Uri imgUri;
}
