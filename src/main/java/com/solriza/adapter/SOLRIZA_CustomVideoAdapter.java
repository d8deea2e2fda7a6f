/*
 * Supplies grid cells for a list of saved videos, each showing a Glide-loaded thumbnail of the
 * file at its position with a centred play button sized from the screen width. The constructor
 * copies the caller's paths and second list into two static lists, and getCount, getItem and
 * getView read those lists. Every instance therefore shows whatever the most recently constructed
 * adapter loaded.
 */
package com.solriza.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cytatia.photovideoeffectmakermagicvideo.SOLRIZA_MyCreation;
import com.cytatia.photovideoeffectmakermagicvideo.R;

import java.io.File;
import java.util.ArrayList;

public class SOLRIZA_CustomVideoAdapter extends BaseAdapter {
    private final Context mContext;
    private LayoutInflater inflater;
    int itemCount = 0;
    int w;
    int h;
    private Cursor cursor;
    LayoutInflater infalter;
    public static File f;
    /**
     * These lists are static, so all instances share them. videoList holds file paths, and
     * videoList1 must hold at least as many entries, because getView reads it at every position
     * below videoList.size().
     */
    public static ArrayList<String> videoList = new ArrayList<>();
    public static ArrayList<String> videoList1 = new ArrayList<>();
    ImageLoader imageLoader;
    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
    public static String[] mediaColumns = {MediaStore.Video.Media._ID};
    int layoutResourceId;

    public SOLRIZA_CustomVideoAdapter(Context mContext, ImageLoader ImageLoader, ArrayList<String> videoFiles, ArrayList<String> videoUris) {
        this.mContext = mContext;
        infalter = LayoutInflater.from(mContext);
        imageLoader = ImageLoader;

        // Clearing before addAll leaves the lists holding exactly the passed contents, rather than
        // appending them to an earlier adapter's data.
        if (SOLRIZA_CustomVideoAdapter.videoList.size() != 0) {
            SOLRIZA_CustomVideoAdapter.videoList.clear();
        }
        if (SOLRIZA_CustomVideoAdapter.videoList1.size() != 0) {
            SOLRIZA_CustomVideoAdapter.videoList1.clear();
        }
        videoList.addAll(videoFiles);
        videoList1.addAll(videoUris);

        // Cell width is half the screen and height is twice that less 90. On a 1080-pixel-wide
        // screen, w = 540 and h = 990, and getView trims 15 from each to give 525 by 975 cells.
        w = (mContext.getResources().getDisplayMetrics().widthPixels / 2);
        h = w * 2 - 90;
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View vi;
        // Only a freshly inflated view gets its cell size and holder set here. A recycled view
        // keeps both from its first bind.
        if (convertView == null) {
            holder = new ViewHolder();
            vi = infalter.inflate(R.layout.solriza_row_mycreate, parent, false);
            vi.setLayoutParams(new AbsListView.LayoutParams(((w) - 15), ((h) - 15)));
            holder.ivVideoThumb = (ImageView) vi.findViewById(R.id.ivVideoThumb);
            holder.play_btn = (ImageView) vi.findViewById(R.id.play_btn);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            vi = convertView;
        }
        String url = "file://" + videoList.get(position);
        Uri source = Uri.parse(url);
        String mimeType = videoList1.get(position);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.colorAccent)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100).displayer(new RoundedBitmapDisplayer(0))
                .build();
        // The play button is 123 pixels square on a 1080-pixel-wide screen and scales linearly
        // with width. With integer division, a 720-pixel screen gives 720*123/1080 = 82 pixels.
        final RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
                mContext.getResources().getDisplayMetrics().widthPixels * 123 / 1080,
                mContext.getResources().getDisplayMetrics().widthPixels * 123 / 1080);
        ps.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.play_btn.setLayoutParams(ps);
        // Glide shows solid blue until the frame is ready, then centre-crops it to fill the
        // thumbnail view.
        Glide.with(mContext).load(source.toString())
                .centerCrop()
                .placeholder(Color.BLUE)
                .crossFade()
                .into(holder.ivVideoThumb);

        // The cell and the play button both open the same item. The Context must be an
        // SOLRIZA_MyCreation, or the cast throws ClassCastException.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SOLRIZA_MyCreation) mContext).StartAct(position);
            }
        });
        holder.play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SOLRIZA_MyCreation) mContext).StartAct(position);
            }
        });
        return vi;
    }

    /**
     * Caches the two child views so a recycled cell skips findViewById.
     */
    private class ViewHolder {
        ImageView ivVideoThumb, play_btn;
    }

}
