/*
 * Public fields for one album bucket: id, name, count, cover image.
 */
package com.solriza.model;

import android.net.Uri;

public class SOLRIZA_GallaryAlbum {
    public String bucketId;
    public String bucketName;
    public int count;
    public int imgId;
    public Uri imgUri;

}
