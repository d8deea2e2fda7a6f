package com.cytatia.photovideoeffectmakermagicvideo;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Static holder shared by the screens and services for the length of the process.
 */
public class SOLRIZA_Utils {
    public static ArrayList<String> arrayList = new ArrayList<String>();
    public static int vid_pos;
    public static int id;
    public static int pos;
    public static int crop_pos;
    public static String video_path;
    public static String duration_orig;
    public static String audio_path;
    public static Uri selectedImageUri;
    public static Bitmap imageHolder;
}
