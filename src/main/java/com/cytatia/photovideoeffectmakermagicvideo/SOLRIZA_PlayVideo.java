/*
 * Plays one video, whose location comes from the "path" extra, in a full-screen VideoView with its
 * own play/pause button, seek bar, and elapsed and total time labels, and offers share, delete and
 * a leave-or-rate dialog on back. A Handler posts seekrunnable every 100 ms while the video plays
 * to keep the bar and labels in step; pausing, dragging or reaching the end stops that chain, and
 * each restart posts it again. Most view sizes are scaled from a 1080×1920 reference screen.
 * Creation also empties three temporary folders under the app's external storage folder. Deleting
 * removes the file and its MediaStore row, then opens SOLRIZA_MyCreation.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SOLRIZA_PlayVideo extends Activity {
    RelativeLayout header;
    ImageView back;
    TextView title;
    ImageLoader imgLoader;
    ArrayList<String> arrFiles = new ArrayList<>();
    TextView total;
    VideoView videoView;
    SeekBar seekBar;
    ImageView play;
    Handler mHandler;
    int seekPointWidth;
    Bitmap seek_point;
    int seekPointHeight;
    LinearLayout vidbtm;
    TextView progressText;
    public static int displayPosition = 0;
    Typeface typeface;
    boolean fromEdit;
    String path;
    /**
     * Reposts itself only while the video is playing, so the chain ends by itself once playback
     * pauses or completes, and play, onPrepared and onStopTrackingTouch must each post it again to
     * resume. The max is set from the duration on every tick because the duration is only known
     * after the video is prepared. Progress and max are both in milliseconds.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    seekBar.setMax(videoView.getDuration());
                    int mCurrentPosition = videoView.getCurrentPosition();
                    seekBar.setProgress(mCurrentPosition);
                    total.setText(formatTimeUnit(videoView.getDuration()));
                    // formatTimeUnit declares android.net.ParseException, so the elapsed label is
                    // set inside this catch, which only logs.
                    try {
                        progressText.setText(formatTimeUnit(mCurrentPosition));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    mHandler.postDelayed(seekrunnable, 100);
                }
            }
        }
    };
    ImageView deleteButton, share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solriza_play_videoo);
        // Keeps the display awake for as long as this screen is shown, even while playback is
        // paused.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        title = (TextView) findViewById(R.id.title);
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(typeface);
        // fromEdit only decides the title text below; every other behaviour is the same for both
        // callers.
        fromEdit = getIntent().getBooleanExtra("fromEdit", false);
        initImageLoader();
        path = getIntent().getStringExtra("path");
        if (fromEdit) {
            title.setText("Preview Video");
        } else {
            title.setText("Share Video");
        }
        videoView = (VideoView) findViewById(R.id.grid);
        deleteButton = (ImageView) findViewById(R.id.delete);
        share = (ImageView) findViewById(R.id.share);
        back = (ImageView) findViewById(R.id.back);
        vidbtm = (LinearLayout) findViewById(R.id.vidbtm);
        // The width works out to the full screen width, and the height is 180/1920 of the screen
        // height. For example, a 2400 px tall screen gives a bar 2400*180/1920 = 225 px tall.
        RelativeLayout.LayoutParams paramp = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 1080) / 1080, (getResources().getDisplayMetrics().heightPixels * 180) / 1920);
        paramp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vidbtm.setLayoutParams(paramp);
        vidbtm.bringToFront();
        vidbtm.requestFocus();
        total = (TextView) findViewById(R.id.total);
        progressText = (TextView) findViewById(R.id.prog);
        seekBar = (SeekBar) findViewById(R.id.seekBar);

        total.setTypeface(typeface);
        progressText.setTypeface(typeface);

        seek_point = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);
        // The thumb is sized in proportion to the screen. For example, a 720×1280 screen gives
        // 720*42/1080 = 28 px wide and 1280*50/1920 = 33 px tall, and the bitmap is scaled without
        // filtering.
        seekPointWidth = (getResources().getDisplayMetrics().widthPixels * 42) / 1080;
        seekPointHeight = (getResources().getDisplayMetrics().heightPixels * 50) / 1920;
        Drawable seekIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(seek_point, seekPointWidth, seekPointHeight, false));
        seekBar.setThumb(seekIcon);

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button goes straight to SOLRIZA_MainActivity, unlike the system
                // back key, which opens the rate dialog.
                Intent intent = new Intent(getApplicationContext(), SOLRIZA_MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the periodic updates while the thumb is dragged, so the runnable does not
                // pull the thumb back to the playing position.
                mHandler.removeCallbacks(seekrunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb resumes playback if it was paused, then seeks to the dropped
                // position in milliseconds. The old pending tick is removed before the new one is
                // posted, so only one chain runs.
                if (!videoView.isPlaying()) {
                    videoView.start();
                }
                mHandler.removeCallbacks(seekrunnable);
                videoView.seekTo(seekBar.getProgress());
                mHandler.postDelayed(seekrunnable, 100);
            }
        });
        play = (ImageView) findViewById(R.id.play);
        RelativeLayout.LayoutParams parama = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 123) / 1080, (getResources().getDisplayMetrics().widthPixels * 123) / 1080);
        parama.addRule(RelativeLayout.CENTER_IN_PARENT);
        play.setLayoutParams(parama);
        // The listeners above only use mHandler when they fire, but the posts at the end of
        // onCreate need it now, so it must be created before setVideoURI and the early post.
        mHandler = new Handler();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the controls reset to the start. seekrunnable has already stopped
                // by this point, because isPlaying is false.
                play.setBackgroundResource(R.drawable.play);
                progressText.setText("00:00");
                seekBar.setProgress(0);
            }
        });
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback and swaps the icon. Pausing also cancels the pending tick, so
                // the labels freeze at the paused position.
                if (videoView.isPlaying()) {
                    play.setBackgroundResource(R.drawable.play);
                    videoView.pause();
                    mHandler.removeCallbacks(seekrunnable);
                } else {
                    play.setBackgroundResource(R.drawable.pause);
                    videoView.start();
                    mHandler.postDelayed(seekrunnable, 100);
                }
            }
        });

        videoView.setVisibility(View.VISIBLE);
        // The same path string is parsed as a URI here and opened as a File for share and delete.
        videoView.setVideoURI(Uri.parse(path));
        // Playback starts on its own once the video is prepared, and this is where the tick chain
        // actually begins.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                mHandler.postDelayed(seekrunnable, 100);
            }
        });
        // This post usually runs before preparation finishes. Since nothing is playing yet, the
        // runnable does nothing and does not repost.
        mHandler.postDelayed(seekrunnable, 100);

        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // Shares the file through a content URI from the FileProvider whose authority
                    // is the package name plus ".provider". The read-grant flag lets the receiving
                    // app open that URI. If no installed app accepts ACTION_SEND for video, the
                    // click does nothing.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File media = new File(path);
                    Uri uri = FileProvider.getUriForFile(SOLRIZA_PlayVideo.this.getApplicationContext(), SOLRIZA_PlayVideo.this.getPackageName() + ".provider", media);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    if (intent.resolveActivity(SOLRIZA_PlayVideo.this.getApplicationContext()
                            .getPackageManager()) != null) {
                        SOLRIZA_PlayVideo.this.startActivity(intent);
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                onDeleteDialog();

            }
        });
        // The header takes the full width and 160/1920 of the screen height, and is brought above
        // the video so touches reach its buttons.
        header = (RelativeLayout) findViewById(R.id.rll);
        RelativeLayout.LayoutParams paramct = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 1080) / 1080, (getResources().getDisplayMetrics().heightPixels * 160) / 1920);
        header.setLayoutParams(paramct);
        header.requestFocus();
        header.bringToFront();

        RelativeLayout.LayoutParams paramcn = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 90) / 1080, (getResources().getDisplayMetrics().widthPixels * 90) / 1080);
        paramcn.addRule(RelativeLayout.CENTER_VERTICAL);
        // This left margin of 10 is in raw pixels and is not scaled like the other sizes.
        paramcn.setMargins(10, 0, 0, 0);
        back.setLayoutParams(paramcn);

        RelativeLayout.LayoutParams paraddc = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 90) / 1080, (getResources().getDisplayMetrics().widthPixels * 90) / 1080);
        // Share sits just left of delete, and delete is pinned to the right edge. Each has a right
        // margin of 20/1080 of the screen width, which is 20 px on a 1080 px wide screen.
        paraddc.addRule(RelativeLayout.LEFT_OF, R.id.delete);
        paraddc.addRule(RelativeLayout.CENTER_VERTICAL);
        paraddc.setMargins(10, 0, (getResources().getDisplayMetrics().widthPixels * 20) / 1080, 0);
        share.setLayoutParams(paraddc);

        RelativeLayout.LayoutParams paramnew = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 89) / 1080, (getResources().getDisplayMetrics().widthPixels * 89) / 1080);
        paramnew.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramnew.addRule(RelativeLayout.CENTER_VERTICAL);
        paramnew.setMargins(0, 0, (getResources().getDisplayMetrics().widthPixels * 20) / 1080, 0);
        deleteButton.setLayoutParams(paramnew);

        // Each touch on the video shows or hides the header, bottom bar and play button together.
        // Only the header's state is checked, so the three must stay in step. Returning false
        // leaves the event unconsumed.
        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                {
                    if (header.getVisibility() == View.GONE) {
                        header.setVisibility(View.VISIBLE);
                        vidbtm.setVisibility(View.VISIBLE);
                        play.setVisibility(View.VISIBLE);
                    } else {
                        header.setVisibility(View.GONE);
                        vidbtm.setVisibility(View.GONE);
                        play.setVisibility(View.GONE);
                    }
                    return false;
                }
            }
        });

        // These temporary folders are cleared every time this screen is created. A folder that
        // does not exist is skipped without error, because isDirectory and delete both just return
        // false.
        deleteRecursive(new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/img_temp12"));

        deleteRecursive(new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/tempImages"));

        deleteRecursive(new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.crop_folder)));
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete removes a directory
     * only when it is empty. Failures are not reported; the boolean result of delete is ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Opens a full-window confirmation dialog whose content box is 790×1006 on the reference
     * screen, centred. Cancel only dismisses it, and ok deletes the video through deleteTmpFile.
     * Because the dialog is cancelable, back or an outside tap also closes it without deleting.
     */
    public void onDeleteDialog() {
            View view = getLayoutInflater().inflate(R.layout.solriza_delete_dialog, null);
            final Dialog mBottomSheetDialog = new Dialog(SOLRIZA_PlayVideo.this, R.style.MaterialDialogSheet);
            mBottomSheetDialog.setContentView(view);
            mBottomSheetDialog.setCancelable(true);
            mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
            mBottomSheetDialog.show();

            RelativeLayout main_layout = (RelativeLayout) view.findViewById(R.id.main_lay);
            RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 790) / 1080, (getResources().getDisplayMetrics().heightPixels * 1006) / 1920);
            mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            main_layout.setLayoutParams(mainParams);

            ImageView ic_delete = (ImageView) view.findViewById(R.id.ic_delete);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 156) / 1080, (getResources().getDisplayMetrics().heightPixels * 172) / 1920);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconParams.setMargins(0, (getResources().getDisplayMetrics().heightPixels * 120) / 1920, 0, 0);
            ic_delete.setLayoutParams(iconParams);

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView msg = (TextView) view.findViewById(R.id.msg);
            title.setTypeface(typeface);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The top margin is a quarter of 125/1920 of the height. For example, a 1920 px tall
            // screen gives 125/4 = 31 px.
            titleParams.setMargins(0, (getResources().getDisplayMetrics().heightPixels * 125 / 1920) / 4, 0, 0);
            title.setLayoutParams(titleParams);


            ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });
            ImageView ok = (ImageView) view.findViewById(R.id.ok);
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the shown video and then leaves for SOLRIZA_MyCreation. The dialog
                    // is dismissed afterwards.
                    deleteTmpFile();
                    mBottomSheetDialog.dismiss();

                }
            });

            // Cancel is stacked 30/1920 of the height above ok, and ok sits 60/1920 above the
            // bottom of the dialog box. This is the same arrangement show_dialog uses.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 281) / 1080, (getResources().getDisplayMetrics().heightPixels * 120) / 1920);
            param.setMargins(0, 0, 0, (getResources().getDisplayMetrics().heightPixels * 30) / 1920);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            param.addRule(RelativeLayout.ABOVE, R.id.ok);
            cancel.setLayoutParams(param);

            RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 451) / 1080, (getResources().getDisplayMetrics().heightPixels * 120) / 1920);
            param1.setMargins(0, 0, 0, (getResources().getDisplayMetrics().heightPixels * 60) / 1920);
            param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ok.setLayoutParams(param1);

    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds, and drops the rest. For
     * example, 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, so "02:05". Minutes are not
     * wrapped into hours, so 3725000 ms gives "62:05".
     */
    @SuppressLint("NewApi")
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(millis)));

    }

    //handler to change seekBarTime
    private Runnable updateTimeTask = new Runnable() {
        // Unlike seekrunnable, this reposts itself every 100 ms whatever the playback state, and
        // it updates only the seek bar, not the time labels. updateProgressBar posts it.
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            mHandler.postDelayed(this, 100);
        }
    };

    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Does the same as the seek bar listener's start-tracking step: it cancels the pending tick.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(seekrunnable);
    }

    /**
     * Unlike the listener's version, this does not start a paused video, and it seeks using the
     * seekBar field rather than the parameter.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(seekrunnable);
        videoView.seekTo(this.seekBar.getProgress());
        mHandler.postDelayed(seekrunnable, 100);
    }

    public void deleteTmpFile() {
        // path is treated as a filesystem path here, so deletion acts on whatever file that string
        // names.
        File file = new File(path);
        // The row in the media index is removed only when the file was deleted, and the toast shows
        // only when the file is gone. The move to SOLRIZA_MyCreation happens either way.
        if (file.exists()) {
            if (file.delete())
                deleteFileFromMediaStore(getContentResolver(), file);
        }
        if (!file.exists())
            Toast.makeText(getApplicationContext(), "Delete Successfully..", Toast.LENGTH_SHORT).show();
        // finish only schedules this screen to close, so the following startActivity still runs
        // and SOLRIZA_MyCreation opens on top.
        this.finish();
        startActivity(new Intent(this, SOLRIZA_MyCreation.class));
    }


    /**
     * Removes the media-index row whose DATA column matches the file. It tries the canonical path
     * first, and if no row matched and the absolute path differs (for example through a symlinked
     * storage root), it tries again with the absolute path. If getCanonicalPath fails, the first
     * try already uses the absolute path and the retry is skipped because the two are equal.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The "external" Files table covers every media type on external storage, so video rows
        // are found here too.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Configures the ImageLoader singleton so images are cached in memory and on disk, and views
     * are reset before each load.
     */
    private void initImageLoader() {
        imgLoader = ImageLoader.getInstance();
        DisplayImageOptions displayImageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayImageOption).build();
        imgLoader.init(config);

    }

    /**
     * The back key does not leave directly; it opens the rate dialog, and only that dialog's
     * cancel button moves on.
     */
    @Override
    public void onBackPressed() {
        show_dialog();
    }


    /**
     * Full-window dialog built like onDeleteDialog, with a 362×116 banner image. Cancel leaves for
     * SOLRIZA_MyCreation, ok opens the store page, and dismissing it any other way keeps the user
     * on this screen.
     */
    public void show_dialog() {
        View view = getLayoutInflater().inflate(R.layout.solriza_rate_activity, null);
        final Dialog mBottomSheetDialog = new Dialog(SOLRIZA_PlayVideo.this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
        mBottomSheetDialog.show();

        RelativeLayout main_layout = (RelativeLayout) view.findViewById(R.id.main_lay);

        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 790) / 1080, (getResources().getDisplayMetrics().heightPixels * 1006) / 1920);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        main_layout.setLayoutParams(mainParams);

        ImageView ic_delete = (ImageView) view.findViewById(R.id.ic_delete);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 362) / 1080, (getResources().getDisplayMetrics().heightPixels * 116) / 1920);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.setMargins(0, (getResources().getDisplayMetrics().heightPixels * 120) / 1920, 0, 0);
        ic_delete.setLayoutParams(iconParams);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView msg = (TextView) view.findViewById(R.id.msg);
        TextView msg1 = (TextView) view.findViewById(R.id.msg1);

        RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        msgParams.addRule(RelativeLayout.BELOW, R.id.ic_delete);
        // The message sits below the image, with a top margin of a quarter of 130/1920 of the
        // height, which is 32 px on a 1920 px tall screen.
        msgParams.setMargins(0, (getResources().getDisplayMetrics().heightPixels * 130 / 1920) / 4, 0, 0);
        msg.setLayoutParams(msgParams);


        title.setTypeface(typeface);
        msg.setTypeface(typeface);
        msg1.setTypeface(typeface);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.setMargins(0, (getResources().getDisplayMetrics().heightPixels * 125 / 1920) / 4, 0, 0);
        title.setLayoutParams(titleParams);


        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through cancel opens SOLRIZA_MyCreation and finishes this screen.
                Intent intent = new Intent(SOLRIZA_PlayVideo.this, SOLRIZA_MyCreation.class);
                // CLEAR_TOP means that if SOLRIZA_MyCreation is already in the task, the
                // activities above it are closed instead of a second copy being stacked. dismiss
                // still runs after finish, because finish only schedules teardown.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                mBottomSheetDialog.dismiss();
            }
        });
        ImageView ok = (ImageView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own listing through the market: scheme. If nothing handles that
                // scheme, the exception is only logged and the dialog still closes.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                mBottomSheetDialog.dismiss();
            }
        });

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 281) / 1080, (getResources().getDisplayMetrics().heightPixels * 120) / 1920);
        param.setMargins(0, 0, 0, (getResources().getDisplayMetrics().heightPixels * 30) / 1920);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.ABOVE, R.id.ok);
        cancel.setLayoutParams(param);

        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 451) / 1080, (getResources().getDisplayMetrics().heightPixels * 120) / 1920);
        param1.setMargins(0, 0, 0, (getResources().getDisplayMetrics().heightPixels * 60) / 1920);
        param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ok.setLayoutParams(param1);
    }

    /**
     * Empty; the time labels are refreshed by seekrunnable, not on each progress change.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
