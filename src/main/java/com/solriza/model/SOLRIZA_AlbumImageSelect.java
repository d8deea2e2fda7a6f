/*
 * Mutable record of a selected image with its Uri, pixel size and position, which starts at -1
 * until set.
 */
package com.solriza.model;

import android.net.Uri;

import java.util.Comparator;

public class SOLRIZA_AlbumImageSelect {
	public Integer imgId;
	public Uri imgUri;
	public int imgPos = -1;
    public int width;
    public int height;


    /**
     * Sorts by Uri, greatest first, because o2 is compared against o1.
     */
    public static Comparator<SOLRIZA_AlbumImageSelect> UriDescendingComparator = new Comparator<SOLRIZA_AlbumImageSelect>() {

        @Override
        public int compare(SOLRIZA_AlbumImageSelect o1, SOLRIZA_AlbumImageSelect o2) {
            return o2.imgUri.compareTo(o1.imgUri);
        }

    };


}
