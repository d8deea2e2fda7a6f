/*
 * Shows the user's saved videos in a grid. A background task scans the app's Video folder into two
 * static parallel lists, file paths and file names, which share indexes. After the scan the task
 * reverses both lists and hands them to SOLRIZA_CustomVideoAdapter. StartAct later uses a grid
 * position to look up a path in arrFiles and open SOLRIZA_PlayVideo. The image loader is
 * initialised in onCreate before the task can build the adapter, and back navigation starts a new
 * main activity.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solriza.adapter.SOLRIZA_CustomVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SOLRIZA_MyCreation extends Activity {

    /**
     * Static handle to the current instance, set on each onCreate.
     */
    public static SOLRIZA_MyCreation activity;
    Context c;
    GridView gd;
    /**
     * Absolute paths; arrFiles1 holds the matching file names at the same indexes.
     */
    public static ArrayList<String> arrFiles=new ArrayList<>();
    public static ArrayList<String> arrFiles1=new ArrayList<>();
    ProgressDialog pd;
    TextView title;
    ImageLoader imgLoader;
    RelativeLayout header;
    ImageView back;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solriza_my_creation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        c=this;
        activity=this;
        // The loader must be initialised before onPostExecute passes imgLoader to the adapter.
        initImageLoader();
        header=(RelativeLayout)findViewById(R.id.header);

        gd=(GridView)findViewById(R.id.lvImageList);
        pd=new ProgressDialog(SOLRIZA_MyCreation.this);

        // Started before the rest of setup; its onPostExecute runs later on the main thread, after
        // onCreate returns.
        new loadCursordata().execute();

        title=(TextView)findViewById(R.id.title);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(custom_font);

        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RelativeLayout.LayoutParams rl1=new RelativeLayout.LayoutParams(((getResources().getDisplayMetrics().widthPixels)*1080)/1080,
                ((getResources().getDisplayMetrics().heightPixels)*160)/1920);
        header.setLayoutParams(rl1);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width and height are both derived from screen width, so the back icon stays square, for
        // example 720*90/1080 = 60 px.
        layoutParams1.width=(getResources().getDisplayMetrics().widthPixels)*90/1080;
        layoutParams1.height=(getResources().getDisplayMetrics().widthPixels)*90/1080;
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.setMargins(10,0,0,0);
        back.setLayoutParams(layoutParams1);

    }

    /**
     * pos indexes the reversed arrFiles, so it matches the adapter's order; an out-of-range pos
     * throws IndexOutOfBoundsException.
     */
    public void StartAct(int pos)
    {

        String link=arrFiles.get(pos);
        File file=new File(link);
        Intent intent2=new Intent(SOLRIZA_MyCreation.this,SOLRIZA_PlayVideo.class);
        intent2.putExtra("fromEdit",false);
        intent2.putExtra("path",file.getAbsolutePath());
        startActivity(intent2);
        finish();
    }

    public void getVideo()
    {
        // Both lists are cleared first, so a missing folder or a null listFiles result leaves them
        // empty.
        arrFiles.clear();
        arrFiles1.clear();
        File f=new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/Video");
        if(f.exists())
        {
            File[] files=f.listFiles();

            if(files!=null)
            {
                for(File file:files)
                {
                    // only mp4 files larger than 10 KB
                    if(file.getName().endsWith("mp4") && file.length()/1024>10)
                    {
                        // Integer division means a file needs at least 11264 bytes: 11263/1024 =
                        // 10 is skipped, 11264/1024 = 11 is kept. endsWith checks "mp4" without a
                        // dot.
                        arrFiles.add(file.getAbsolutePath());
                        arrFiles1.add(file.getName());
                    }
                }
            }
        }
    }

    class loadCursordata extends AsyncTask<Void, Void, Boolean>
    {
        boolean isSuccesfull=true;
        protected void onPreExecute() {
            super.onPreExecute();

            // Replaces the dialog made in onCreate; back cannot cancel it, but a touch outside it
            // can.
            pd = new ProgressDialog(SOLRIZA_MyCreation.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(true);
            pd.show();

        }
        @Override
        protected Boolean doInBackground(Void... params) {

            getVideo();
            // Always true; the result is not read in onPostExecute.
            return isSuccesfull;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();

            }
            // Both lists are reversed together to keep paths and names paired; this gives the
            // reverse of listFiles order, which the platform does not define.
            Collections.reverse(arrFiles);
            Collections.reverse(arrFiles1);
            // With no videos, no adapter is set and the grid stays empty.
            if(arrFiles.size()!=0)
            {
                SOLRIZA_CustomVideoAdapter adapter=new SOLRIZA_CustomVideoAdapter(c,imgLoader, arrFiles,arrFiles1);
                gd.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then starts a new main activity, since the main screen finished itself
        // when it opened this one.
        finish();
        Intent i=new Intent(SOLRIZA_MyCreation.this,SOLRIZA_MainActivity.class);
        startActivity(i);

    }

    private void initImageLoader()
    {

        imgLoader=ImageLoader.getInstance();
        // Enables memory and disk caching and clears each view before a new image loads into it.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                SOLRIZA_MyCreation.this)
                .defaultDisplayImageOptions(defaultOptions)
                .build();


        imgLoader.init(config);

    }
}
