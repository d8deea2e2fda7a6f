/*
 * Groups a bucket id with its image list and a count.
 */
package com.solriza.model;

import java.util.ArrayList;

public class SOLRIZA_SelectBucketImage {


    public String bucketid;
    public ArrayList<SOLRIZA_AlbumImageSelect> imgUri;
    public int count;
}
