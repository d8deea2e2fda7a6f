/*
 * Shows a grid of thumbnails taken from the Thmbs asset folder and, on a tap, copies the matching
 * bundled music track to a fixed file in the app's external folder before opening the editor for
 * that entry. onCreate first builds frameList from the assets, then sets up the shared image
 * loader, and only then creates the adapter that receives both. Separate helpers copy bundled
 * video masks from raw resources into the same folder and keep the last written file in the file
 * field.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.solriza.model.SOLRIZA_FrameModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SOLRIZA_SelectImage extends Activity {

    GridView pipgridview;
    SOLRIZA_ImageAdapter adapter;
    RelativeLayout head;
    ImageView btnBack;
    /**
     * Holds asset paths with the "Thmbs/" prefix after getAssetPhotoArtName runs; its length
     * decides in itemClickOnGrid whether a tap counts as an asset entry.
     */
    String[] thumbAssets;
    ImageLoader imgLoader;
    ArrayList<SOLRIZA_FrameModel> frameList = new ArrayList<>();
    TextView title;
    /**
     * Folder named after the app under external storage; every copy in this class writes into it.
     */
    File default_song;
    /**
     * Set by CopyRAWtoSDCard and DownloadFile to the last copied video file.
     */
    File file;
    /**
     * Music per grid position: tapping item n copies resID[n], so tapped positions must stay below
     * its length of 8 or the lookup throws.
     */
    int resID[] = {R.raw.aaj_din, R.raw.bday, R.raw.yaad_hai, R.raw.sun_le, R.raw.eye_of_the_storm, R.raw.mp3, R.raw.burning1, R.raw.music};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solriza_select_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // copyResources writes into this folder and creates it when it is missing, as DownloadFile
        // does with mkdir.
        default_song = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        pipgridview = (GridView) findViewById(R.id.PipGrid);

        // Must run before the adapter is built, because the adapter receives the frameList filled
        // here.
        getAssetPhotoArtName();
        // Must also precede the adapter, which receives imgLoader.
        initImageLoader();

        adapter = new SOLRIZA_ImageAdapter(SOLRIZA_SelectImage.this, frameList, imgLoader);
        pipgridview.setAdapter(adapter);

        title = (TextView) findViewById(R.id.txt_frame_title);
        Typeface font = Typeface.createFromAsset(getAssets(), this.getString(R.string.font_file));
        title.setTypeface(font);

        head = (RelativeLayout) findViewById(R.id.head);
        // Header scaled from a 1080x1920 reference: on a 720x1280 screen it is 1280*160/1920 = 106
        // pixels tall, integer division dropping the .67.
        RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080
                , getResources().getDisplayMetrics().heightPixels * 160 / 1920);
        head.setLayoutParams(btnParam);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        // Square button sized from the width on both sides; a 1080-pixel-wide screen gives 90
        // pixels.
        RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080
                , getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        backParam.addRule(RelativeLayout.CENTER_VERTICAL);
        backParam.setMargins(10, 0, 0, 0);
        btnBack.setLayoutParams(backParam);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initImageLoader() {
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory; each
        // image fades in over 400 ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // ImageLoader is a process-wide singleton, so this configures the same instance any other
        // screen obtains.
        ImageLoader.getInstance().init(configuration);
        imgLoader = ImageLoader.getInstance();
    }

    void getAssetPhotoArtName() {
        try {
            // get all photo art file names from the Thmbs Assets folder
            thumbAssets = this.getAssets().list("Thmbs");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < thumbAssets.length; i++) {
            thumbAssets[i] = "Thmbs/" + thumbAssets[i];
            frameList.add(new SOLRIZA_FrameModel(("assets://" + thumbAssets[i]), true));
        }
    }

    public void copyResources(int id) {

        InputStream fis = getResources().openRawResource(id);
        File mfile = new File(default_song, "myMusicFile.mp3");
        // Any earlier copy is deleted so the new track replaces it under the same name.
        if (mfile.exists()) {
            mfile.delete();
        }
        if (!mfile.exists()) {
            try {
                // Creates the whole folder chain when missing and quietly returns false when it
                // already exists.
                default_song.mkdirs();
                OutputStream fos = new FileOutputStream(new File(default_song, "myMusicFile.mp3"));
                byte[] buffer = new byte[1024];
                int length = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte
                // track takes reads of 1024, 1024 and 452 bytes.
                while ((length = fis.read(buffer, 0, buffer.length)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fis.close();
                fos.close();
                // scan file so the music appears in the media library
                mfile = new File(default_song, "myMusicFile.mp3");
                // Asks the media scanner to index the new file so media apps can list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mfile)));
            } catch (FileNotFoundException e) {
                // Failures are only logged, so itemClickOnGrid still opens the editor afterwards.
                Log.e("Test", "Setup::copyResources - " + e.getMessage());
            } catch (IOException e) {
                Log.e("Test", "Setup::copyResources - " + e.getMessage());
            }
        }
    }

    public void itemClickOnGrid(int pos) {
        // The static position is set before the copy and the editor start, so it is in place when
        // the editor opens.
        SOLRIZA_Utils.vid_pos = pos;
        SOLRIZA_FrameModel mf = frameList.get(pos);
        File file = new File(mf.FramePath);
        copyResources(resID[pos]);
        Intent intent = new Intent(SOLRIZA_SelectImage.this, SOLRIZA_EditMain.class);
        // Asset entries pass their index so the editor can locate the thumbnail; any other entry
        // passes the folder holding its file.
        if (pos < thumbAssets.length) {
            intent.putExtra("fromAsset", true);
            intent.putExtra("position", pos);
        } else {
            intent.putExtra("dirPath", file.getParentFile().getAbsolutePath());
        }
        startActivity(intent);
    }

    /**
     * Copies raw resource SOLRIZA_Utils.id into the app folder under a name chosen by position
     * and keeps it in file. Branches 0 to 2 test the argument, while 3 to 6 test
     * SOLRIZA_Utils.pos, which must be set before the call.
     */
    public void DownloadFile(int pos) {
        String path = Environment.getExternalStorageDirectory()
                + "/" + getResources().getString(R.string.app_name);
        File dir = new File(path);
        // mkdir creates only the last folder, which is enough here because the parent is the
        // external storage root itself.
        if (!dir.exists())
            dir.mkdir();

        try {

            if (pos == 0) {
                CopyRAWtoSDCard(SOLRIZA_Utils.id, path + File.separator + "vid_love1s_mask.mp4");
                file = new File(path + File.separator + "vid_love1s_mask.mp4");
            }

            if (pos == 1) {
                CopyRAWtoSDCard(SOLRIZA_Utils.id, path + File.separator + "final_mask.mp4");
                file = new File(path + File.separator + "final_mask.mp4");
            } else if (pos == 2) {
                CopyRAWtoSDCard(SOLRIZA_Utils.id, path + File.separator + "vid3_mask.mp4");
                file = new File(path + File.separator + "vid3_mask.mp4");

            } else if (SOLRIZA_Utils.pos == 3) {
                CopyRAWtoSDCard(SOLRIZA_Utils.id, path + File.separator + "vid2_mask_comp.mp4");
                file = new File(path + File.separator + "vid2_mask_comp.mp4");
            } else if (SOLRIZA_Utils.pos == 4) {
                CopyRAWtoSDCard(SOLRIZA_Utils.id, path + File.separator + "finle.mp4");
                file = new File(path + File.separator + "finle.mp4");
            } else if (SOLRIZA_Utils.pos == 5) {
                CopyRAWtoSDCard(SOLRIZA_Utils.id, path + File.separator + "mask_m_11.mp4");
                file = new File(path + File.separator + "mask_m_11.mp4");
            } else if (SOLRIZA_Utils.pos == 6) {
                CopyRAWtoSDCard(SOLRIZA_Utils.id, path + File.separator + "video_mask.mp4");
                file = new File(path + File.separator + "video_mask.mp4");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes raw resource id to path, replacing any existing file because FileOutputStream
     * truncates it, and records the result in file.
     */
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        InputStream in = getResources().openRawResource(id);
        file = new File(path);
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            // Stops when read returns -1 at end of stream; finally closes both streams even when a
            // read or write throws.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
