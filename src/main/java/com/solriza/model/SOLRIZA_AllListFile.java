/*
 * Summary of one media bucket: its id and name, an item count, a cover image id and Uri, a size
 * value and the list of its selected images. Every field except imgUriarray is private and read
 * only through getters. FolderSizeComparator orders these summaries by size.
 */
package com.solriza.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Comparator;

public class SOLRIZA_AllListFile {

	private String bucketId;
	private String bucketName;
	private int count;
	private int imgId;
	private int Folder_Size;
	private Uri imgUri;

	public ArrayList<SOLRIZA_AlbumImageSelect> imgUriarray;


    /**
     * The list reference itself is stored, so later changes the caller makes to that list show
     * through imgUriarray.
     */
    public SOLRIZA_AllListFile(String  bucketId, String bucketName,
                                int count, int imgId, Uri imgUri, int Folder_Size,
                                ArrayList<SOLRIZA_AlbumImageSelect> imgUriarray) {

        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.count = count;
        this.imgId = imgId;
        this.imgUri = imgUri;
        this.Folder_Size = Folder_Size;
        this.imgUriarray = imgUriarray;

    }

    public int get_Folder_Size() {
        return Folder_Size;
    }

    public String getFile_bucketName() {
		return bucketName;
	}

	public String getbucketId() {
		return bucketId;
	}

	public int getFile_count() {
		return count;
	}

	public int getFile_imgId() {
		return imgId;
	}

	public Uri getFile_imgUri() {
		return imgUri;
	}

    /**
     * Sorts ascending by Folder_Size and returns the difference directly; e.g. sizes 3 and 10 give
     * -7, so 3 comes first.
     */
    public static Comparator<SOLRIZA_AllListFile> FolderSizeComparator = new Comparator<SOLRIZA_AllListFile>() {

        @Override
        public int compare(SOLRIZA_AllListFile o1, SOLRIZA_AllListFile o2) {

            return o1.get_Folder_Size() - o2.get_Folder_Size();
        }

    };

}
