/*
 * Lists the device's photos grouped by media store bucket and shows the chosen bucket's photos in
 * a grid of square cells. A tapped photo's URI goes into SOLRIZA_Utils.selectedImageUri before the
 * crop screen opens. Done starts the slideshow service, passing the current theme's name.
 * getAlbums fills albumList once in onCreate, before the adapters are attached. callBucketDisplay
 * then copies one album's photos into photoList and refreshes both adapters. Progress reaches the
 * screen through showPD, updateProcess and destroyPD. destroyPD starts the render service and the
 * progress screen only when SOLRIZA_Image_animation_Service.isImageComplete is set.
 */
package com.solriza.imagepick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytatia.photovideoeffectmakermagicvideo.R;
import com.cytatia.photovideoeffectmakermagicvideo.SOLRIZA_CropImageActivity;
import com.cytatia.photovideoeffectmakermagicvideo.SOLRIZA_ProgressStatus;
import com.cytatia.photovideoeffectmakermagicvideo.SOLRIZA_Utils;
import com.cytatia.photovideoeffectmakermagicvideo.SOLRIZA_VideoProgress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solriza.adapter.SOLRIZA_ListViewAdapter;
import com.solriza.model.SOLRIZA_AlbumImageSelect;
import com.solriza.model.SOLRIZA_AllListFile;
import com.solriza.service.SOLRIZA_Image_animation_Service;
import com.solriza.utils.SOLRIZA_MyApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Album screen: the device's photo folders in a list and the chosen folder's photos in a grid. A
 * tapped photo is cropped into the crop folder; done makes the slideshow frames, then the render.
 */
public class SOLRIZA_AlbumNew extends Activity {

    /**
     * Both are set to the most recently created screen in onCreate, so code outside this activity
     * can call its methods.
     */
    public static SOLRIZA_AlbumNew instance, activity;
    /**
     * Clamped in onCreate to the last album, e.g. 5 with three albums opens album 2.
     */
    public static int Listview_Selected_Pos = 0;
    ArrayList<SOLRIZA_AllListFile> albumList = new ArrayList<SOLRIZA_AllListFile>();
    ArrayList<SOLRIZA_AlbumImageSelect> photoList = new ArrayList<SOLRIZA_AlbumImageSelect>();
    ListView lvAlbum;
    GridView gvPhotos;
    SOLRIZA_ListViewAdapter adapter;
    ImageLoader imageLoader;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solriza_album_new);
        instance = activity = this;
        imageLoader = ImageLoader.getInstance();
        lvAlbum = (ListView) findViewById(R.id.lvAlbum);
        gvPhotos = (GridView) findViewById(R.id.gvPhotos);
        // Must run before the list adapter is built, since that adapter is handed albumList.
        getAlbums();
        adapter = new SOLRIZA_ListViewAdapter(this, albumList, imageLoader);
        lvAlbum.setAdapter(adapter);
        gvPhotos.setAdapter(photoAdapter);
        // With no photos there is no album to open, and the grid stays empty.
        if (albumList.size() != 0) {
            callBucketDisplay(Math.min(Listview_Selected_Pos, albumList.size() - 1));
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme travels as its enum name string.
                startService(new Intent(SOLRIZA_AlbumNew.this, SOLRIZA_Image_animation_Service.class)
                        .putExtra(SOLRIZA_Image_animation_Service.EXTRA_SELECTED_THEME,
                                SOLRIZA_MyApplication.getInstance().getCurrentTheme()));
            }
        });
    }

    /**
     * Groups the media store's images by bucket, keeping each folder's photos in imgUriarray.
     */
    void getAlbums() {
        String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Sorting by _ID descending puts each bucket's highest-id image first. It also puts
        // buckets in the order their first row appears.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
                null, null, MediaStore.Images.Media._ID + " DESC");
        // A null cursor leaves albumList empty.
        if (cursor == null) return;
        LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
        LinkedHashMap<String, ArrayList<SOLRIZA_AlbumImageSelect>> buckets = new LinkedHashMap<String, ArrayList<SOLRIZA_AlbumImageSelect>>();
        while (cursor.moveToNext()) {
            String bucketId = cursor.getString(1);
            // A bucket's name is taken from its first row.
            if (!buckets.containsKey(bucketId)) {
                buckets.put(bucketId, new ArrayList<SOLRIZA_AlbumImageSelect>());
                names.put(bucketId, cursor.getString(2));
            }
            SOLRIZA_AlbumImageSelect img = new SOLRIZA_AlbumImageSelect();
            img.imgId = cursor.getInt(0);
            // Builds the image's content URI by appending its id, e.g. id 42 becomes
            // …/images/media/42.
            img.imgUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, img.imgId);
            buckets.get(bucketId).add(img);
        }
        cursor.close();
        for (String bucketId : buckets.keySet()) {
            ArrayList<SOLRIZA_AlbumImageSelect> imgs = buckets.get(bucketId);
            // imgs.get(0) always exists, because a bucket is created only along with its first
            // image; that image serves as the album's cover.
            albumList.add(new SOLRIZA_AllListFile(bucketId, names.get(bucketId), imgs.size(),
                    imgs.get(0).imgId, imgs.get(0).imgUri, imgs.size(), imgs));
        }
    }

    public void callBucketDisplay(int pos) {
        // Refilled in place rather than replaced, so photoAdapter keeps reading the same list
        // object.
        photoList.clear();
        photoList.addAll(albumList.get(pos).imgUriarray);
        photoAdapter.notifyDataSetChanged();
        // The album list is redrawn as well.
        adapter.notifyDataSetChanged();
    }

    BaseAdapter photoAdapter = new BaseAdapter() {
        public int getCount() {
            return photoList.size();
        }

        public Object getItem(int position) {
            return photoList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells are always ImageViews made just below.
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                iv = new ImageView(SOLRIZA_AlbumNew.this);
                // Square cells a third of the screen width, e.g. 1080 px gives 360.
                int w = getResources().getDisplayMetrics().widthPixels / 3;
                iv.setLayoutParams(new AbsListView.LayoutParams(w, w));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            imageLoader.displayImage(photoList.get(position).imgUri.toString(), iv);
            // Set on every bind, because a recycled view may have shown another position; the
            // captured position is the one bound here.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SOLRIZA_Utils.selectedImageUri = photoList.get(position).imgUri;
                    // Incremented on every tap, before the crop screen opens.
                    SOLRIZA_Utils.crop_pos++;
                    startActivity(new Intent(SOLRIZA_AlbumNew.this, SOLRIZA_CropImageActivity.class));
                }
            });
            return iv;
        }
    };

    public void showPD() {
        pd = new ProgressDialog(this);
        pd.setMessage("Preparing Video...");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so it stays up until destroyPD dismisses it.
        pd.setCancelable(false);
        pd.show();
    }

    /** Called from the service's worker thread. */
    public void updateProcess(final int progress) {
        // Dialog changes must run on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // pd is null until showPD has run.
                if (pd != null) pd.setProgress(progress);
            }
        });
    }

    /** Called from the service's worker thread when it ends; starts the render if every frame was written. */
    public void destroyPD() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (pd != null && pd.isShowing()) pd.dismiss();
                // When the frames are incomplete, only the dialog closes and the user stays on
                // this screen.
                if (!SOLRIZA_Image_animation_Service.isImageComplete) return;
                startService(new Intent(SOLRIZA_AlbumNew.this, SOLRIZA_VideoProgress.class));
                startActivity(new Intent(SOLRIZA_AlbumNew.this, SOLRIZA_ProgressStatus.class));
            }
        });
    }
}
