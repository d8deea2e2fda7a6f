/*
 * Feeds a grid of frame thumbnails built from SOLRIZA_FrameModel entries. Each cell gets a fixed
 * size from the screen width, and its image is loaded from FramePath by the shared image loader. A
 * download badge shows on frames that are not available, clicks go by position to the hosting
 * SOLRIZA_SelectImage, and notifyData swaps in a new list.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solriza.model.SOLRIZA_FrameModel;

import java.util.ArrayList;

public class SOLRIZA_ImageAdapter extends BaseAdapter {

    /**
     * The adapter's own list. The constructor and notifyData copy entries into it, so changes to
     * the caller's list reach the grid only through notifyData.
     */
    ArrayList<SOLRIZA_FrameModel> photoartList = new ArrayList<SOLRIZA_FrameModel>();
    private Context mContext;
    private LayoutInflater mInflater;
    int width, height;


    ImageLoader imgLoader;

    class ViewHolder {
        TextView title;
        ImageView icon, iv_download;
        LinearLayout mylin;
    }

    public SOLRIZA_ImageAdapter(Context context, ArrayList<SOLRIZA_FrameModel> list, ImageLoader imgLoader) {
        mInflater = LayoutInflater.from(context);
        photoartList.addAll(list);
        mContext = context;
        // Cells are half the screen wide and twice that minus 90 tall; on a 1080-wide screen that
        // gives 540 by 990.
        width = (mContext.getResources().getDisplayMetrics().widthPixels / 2);
        height = (width * 2) - 90;
        this.imgLoader = imgLoader;

    }

    public int getCount() {
        return photoartList.size();
    }

    public Object getItem(int position) {
        return photoartList.get(position);
    }

    /**
     * Ids are plain positions, so they shift whenever notifyData replaces the list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle. Its holder caches the child
        // views in the tag so later binds skip findViewById.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.solriza_img_grid_raw, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivpip_tiny);
            holder.mylin = (LinearLayout) convertView.findViewById(R.id.mylin);
            holder.iv_download = (ImageView) convertView.findViewById(R.id.iv_download);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setAdjustViewBounds(true);
        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // The options turn on disk caching and clear the cell before loading, so a recycled cell
        // does not show its previous frame. They also use power-of-two downsampling, RGB_565 for
        // two bytes per pixel, and a 100 ms delay before loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).displayer(new SimpleBitmapDisplayer())
                .build();

        imgLoader.displayImage(photoartList.get(position).FramePath, holder.icon, options);

        // Both branches are needed because a recycled cell keeps the badge visibility from its
        // last bind.
        if (photoartList.get(position).IsAvailable){
            holder.iv_download.setVisibility(View.GONE);
        } else {
            holder.iv_download.setVisibility(View.VISIBLE);
        }

        // The listener is set on every bind so that recycled views report the current position.
        // The context must be an SOLRIZA_SelectImage, or the cast fails on click.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((SOLRIZA_SelectImage) mContext).itemClickOnGrid(position);

            }
        });

        return convertView;
    }

    /**
     * Clears and refills the list from myList; notifyDataSetChanged then rebinds every visible
     * cell.
     */
    public void notifyData(ArrayList<SOLRIZA_FrameModel> myList) {
        photoartList.clear();
        this.photoartList.addAll(myList);
        notifyDataSetChanged();
    }

}
