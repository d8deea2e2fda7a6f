/*
 * Builds rows for an album list from the SOLRIZA_AllListFile at each position. Each row shows a
 * cover image loaded through Universal Image Loader, the bucket name and a bracketed folder size.
 * The constructor first configures the library's shared ImageLoader, then keeps the caller's list
 * by reference. A tap waits one second, stores the tapped position as the selection and asks the
 * hosting screen to show that bucket. Rows drawn afterwards mark whichever position is stored.
 */
package com.solriza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.cytatia.photovideoeffectmakermagicvideo.R;
import com.solriza.imagepick.SOLRIZA_AlbumNew;
import com.solriza.model.SOLRIZA_AllListFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the album list. The highlighted row is whichever position is stored in the static
 * SOLRIZA_AlbumNew.Listview_Selected_Pos.
 */
public class SOLRIZA_ListViewAdapter extends BaseAdapter {

    private List<SOLRIZA_AllListFile> albumList = null;
    private ArrayList<SOLRIZA_AllListFile> arraylist;
    Context mContext;
    LayoutInflater inflater;
    ImageLoader imageLoader;

    public SOLRIZA_ListViewAdapter(Context context, List<SOLRIZA_AllListFile> albumList, ImageLoader ImageLoader) {
        mContext = context;
        // mContext must already be set here, because the configuration builder inside takes it.
        // The field is then overwritten by the passed loader, so this call's lasting effect is the
        // shared loader's configuration.
        initImageLoader();
        imageLoader = ImageLoader;
        this.albumList = albumList;
        inflater = LayoutInflater.from(mContext);
        // arraylist is a separate copy taken now. getCount and getItem read albumList,
        // the reference passed in, so they follow later changes made to that list.
        this.arraylist = new ArrayList<SOLRIZA_AllListFile>();
        this.arraylist.addAll(albumList);
    }

    public class ViewHolder {
        ImageView ivAlbumPhoto, img_rightmark;
        TextView title_list, title_list_size;
        RelativeLayout llGridCell, rev_al;
    }

    @Override
    public int getCount() {
        return albumList.size();
    }

    @Override
    public SOLRIZA_AllListFile getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ResourceAsColor", "NewApi"})
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            // With a null parent, the XML root's layout attributes are not applied against the
            // list.
            view = inflater.inflate(R.layout.solriza_row_album_listview, null);
            holder = new ViewHolder();
            holder.ivAlbumPhoto = (ImageView) view.findViewById(R.id.ivAlbumPhoto);
            holder.title_list = (TextView) view.findViewById(R.id.title_list);
            holder.llGridCell = (RelativeLayout) view.findViewById(R.id.llGridCell);

            holder.img_rightmark = (ImageView) view.findViewById(R.id.img_rightmark);
            holder.rev_al = (RelativeLayout) view.findViewById(R.id.rev_al);
            holder.title_list_size = (TextView) view.findViewById(R.id.title_list_size);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A transparent placeholder shows while loading. Images are cached in memory and on disk
        // and decoded as RGB_565, which uses two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder() .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // getFile_imgUri() must be non-null, since toString() is called on it.
        imageLoader.displayImage(albumList.get(position).getFile_imgUri().toString(), holder.ivAlbumPhoto, options);

        holder.title_list.setText(albumList.get(position).getFile_bucketName());
        // The size is shown in brackets, so a size of 12 appears as (12).
        holder.title_list_size.setText("(" + albumList.get(position).get_Folder_Size() + ")");
        // This comparison runs on every bind, and both branches set the mark image. A recycled
        // view therefore shows the mark for its current position, not its previous one.
        if (position == SOLRIZA_AlbumNew.Listview_Selected_Pos) {
            holder.img_rightmark.setImageResource(R.drawable.album_select);
            holder.title_list.setTextColor(Color.parseColor("#ffffff"));
            holder.title_list_size.setTextColor(Color.parseColor("#ffffff"));
        } else {
            // Text colour is white in both branches; only the mark image and the background
            // clearing differ.
            holder.img_rightmark.setImageResource(R.drawable.album_unselect);
            holder.rev_al.setBackground(null);
            holder.title_list.setTextColor(Color.parseColor("#ffffff"));
            holder.title_list_size.setTextColor(Color.parseColor("#ffffff"));
        }
        // Each bind sets a new listener, replacing the one from the view's earlier position, and
        // captures this call's position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The handler posts to the thread that handles the click. The selection and bucket
                // reload happen 1000 ms after the tap. The Context must be an SOLRIZA_AlbumNew
                // for the cast to succeed.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The static selection is stored before callBucketDisplay runs, so the
                        // screen sees the new position when it reloads.
                        SOLRIZA_AlbumNew.Listview_Selected_Pos = position;
                        ((SOLRIZA_AlbumNew) mContext).callBucketDisplay(position);
                    }
                }, 1000);
            }
        });
        return view;
    }

    /**
     * Sets defaults of memory and disk caching, RGB_565 decoding and a 400 ms fade-in. It pairs
     * them with a WeakMemoryCache, whose weakly held bitmaps the garbage collector can reclaim,
     * and passes this configuration to the shared loader.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mContext)
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options).build();

        // getInstance returns the library's single shared loader rather than a new object.
        imageLoader = ImageLoader.getInstance();


        imageLoader.init(config);
    }

}
