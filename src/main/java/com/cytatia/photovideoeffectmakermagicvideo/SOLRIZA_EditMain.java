/*
 * Plays a preview of one of eight effect clips, chosen by the "position" intent extra, with a
 * custom seek bar, time labels and a play/pause button in place of a media controller. It also
 * lets the user pick a gallery photo, which goes to a crop screen and is resized when it comes
 * back. The done button runs save_img_vid, which copies the raw effect video matching pos to the
 * app folder on external storage, saves its path and related values to the "pref1" preferences,
 * then opens SOLRIZA_AudioPlayer. Fields carry state between steps: onCreate sets pos and id for
 * DownloadFile, and the copy sets file, which SaveImage reads when grabbing a video frame. Helper
 * methods mask bitmaps to 720x1280 and write them as numbered JPEG frames, and a background task
 * fetches a video list over HTTP, parses it and switches the preview to the entry at position.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solriza.model.SOLRIZA_Model_online;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SOLRIZA_EditMain extends Activity {
    /**
     * Preview player; its source is the list entry at position, not the raw resource URI built in
     * onCreate.
     */
    VideoView vv;
    ImageView start, btnPlayVideo, btn_bck, btn_done;
    Button btn_choose_pic;
    RelativeLayout head, ln_bottom;
    TextView title, tvStartVideo, tvEndVideo;
    private ProgressDialog dialog11;
    File myDir;
    ImageView img1, img2;
    SeekBar seekVideo;
    /**
     * Clip length in milliseconds, set when the video is prepared; it is both the seek bar maximum
     * and the end marker that the polling runnable compares against.
     */
    int duration_seek = 0;
    ProgressDialog dialog;
    /**
     * duration_orig holds the clip length in whole seconds as text, e.g. 15500 ms gives "15";
     * path_vid records the remote URL that LoadVideoTask loads.
     */
    String duration_orig, path_vid;
    /**
     * Play/pause state read by onclickplayvideo; true means the button last started playback.
     */
    boolean isPlay = false;
    /**
     * Copied effect video on external storage; CopyRAWtoSDCard and DownloadFile assign it and
     * SaveImage reads it for the thumbnail frame, so the copy must happen before frames are
     * extracted.
     */
    File file;
    Bitmap bmp1, bmp2;
    /**
     * pos is the effect index from the intent, with 0–7 selecting a clip; position mirrors it for
     * list lookups; id is the raw resource id looked up by name, or 0 when getIdentifier finds no
     * match.
     */
    int id, pos, position;
    /**
     * First picked gallery image; once it is set, onActivityResult ignores later picks.
     */
    Uri selectedImageUri;
    Handler handler;
    String path = null;
    /**
     * Request codes that onActivityResult switches on to tell the gallery pick, the crop return
     * and the song return apart.
     */
    final int RESULT_FROM_GALLERY = 98;
    final int BACK_FROM_ACTIVITY = 111;
    final int FROM_SONG_ACTIVITY = 101;
    /**
     * Static, so entries that LoadVideoTask appends outlive this activity and are shared by every
     * instance of it.
     */
    public static ArrayList<SOLRIZA_Model_online> selectedItemmvideo_online = new ArrayList<>();
    /**
     * Sent as the "password" form field by LoadVideoTask.
     */
    private String pass = "YOUR_SERVER_PASSWORD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solriza_edit_main);
        // Keeps the display awake while the preview plays and while the save task runs.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = new Handler();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        // Stays up until the delayed start five seconds later, unless onStop dismisses it first.
        dialog.show();

        ln_bottom = (RelativeLayout) findViewById(R.id.ln_bottom);
        // Sizes are given for a 1080x1920 reference screen and scaled to the real one: on a
        // 720x1280 display this bar is 720 wide and 180*1280/1920 = 120 pixels tall.
        RelativeLayout.LayoutParams btnParamln_bottom = new RelativeLayout.LayoutParams(1080 * getResources().getDisplayMetrics().widthPixels / 1080, 180 * getResources().getDisplayMetrics().heightPixels / 1920);
        btnParamln_bottom.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnParamln_bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ln_bottom.setLayoutParams(btnParamln_bottom);

        title = (TextView) findViewById(R.id.title);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(typeface);

        vv = (VideoView) findViewById(R.id.videoView3);

        start = (ImageView) findViewById(R.id.btn_done);
        // Square button whose side is 90/1080 of the screen width, e.g. 60 pixels on a 720-wide
        // screen; deriving the height from the width too keeps it square on any aspect ratio.
        RelativeLayout.LayoutParams btnParam1 = new RelativeLayout.LayoutParams(90 * getResources().getDisplayMetrics().widthPixels / 1080, 90 * getResources().getDisplayMetrics().widthPixels / 1080);
        btnParam1.addRule(RelativeLayout.CENTER_VERTICAL);
        btnParam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        btnParam1.setMargins(0, 0, 10, 0);
        start.setLayoutParams(btnParam1);

        head = (RelativeLayout) findViewById(R.id.head);
        RelativeLayout.LayoutParams btnParam2 = new RelativeLayout.LayoutParams(1080 * getResources().getDisplayMetrics().widthPixels / 1080, 160 * getResources().getDisplayMetrics().heightPixels / 1920);
        head.setLayoutParams(btnParam2);
        // Folder named after the app at the root of external storage; SaveImage writes frames into
        // img_temp12 under it, and DownloadFile stores that path. mkdirs also creates any missing
        // parent.
        String s = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name) + "/";
        myDir = new File(s + "img_temp12");
        myDir.mkdirs();
        btn_bck = (ImageView) findViewById(R.id.btn_bck);
        RelativeLayout.LayoutParams btnParam3 = new RelativeLayout.LayoutParams(90 * getResources().getDisplayMetrics().widthPixels / 1080, 90 * getResources().getDisplayMetrics().widthPixels / 1080);
        btnParam3.addRule(RelativeLayout.CENTER_VERTICAL);
        btnParam3.setMargins(10, 0, 0, 0);
        btn_bck.setLayoutParams(btnParam3);
        btn_bck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_done = (ImageView) findViewById(R.id.btn_done);

        btn_choose_pic = (Button) findViewById(R.id.btn_choose_pic);
        btn_choose_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_FROM_GALLERY);
            }
        });

        tvStartVideo = (TextView) findViewById(R.id.tvStartVideo2);
        tvEndVideo = (TextView) findViewById(R.id.tvEndVideo2);
        vv = (VideoView) findViewById(R.id.videoView3);
        seekVideo = (SeekBar) findViewById(R.id.sbVideo2);
        btnPlayVideo = (ImageView) findViewById(R.id.btnPlayVideo2);
        RelativeLayout.LayoutParams btnParam4 = new RelativeLayout.LayoutParams(88 * getResources().getDisplayMetrics().widthPixels / 1080, 88 * getResources().getDisplayMetrics().widthPixels / 1080);
        btnParam4.addRule(RelativeLayout.CENTER_VERTICAL);
        btnParam4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnParam4.setMargins(15, 0, 0, 0);
        btnPlayVideo.setLayoutParams(btnParam4);

        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);

        // A missing extra defaults to 0, the first effect.
        pos = getIntent().getIntExtra("position", 0);
        position = pos;
        // Each index picks an android.resource URI for the clip and looks up the matching raw
        // resource by name for the later copy; an index outside 0–7 leaves path null and id 0.
        if (pos == 0) {
            path = "android.resource://" + getPackageName() + "/" + R.raw.vid_love1s_maskm;
            id = getResources().getIdentifier("vid_love1s_mask", "raw", getPackageName());
        } else if (pos == 1) {
            path = "android.resource://" + getPackageName() + "/" + R.raw.finalm;
            id = getResources().getIdentifier("final_mask", "raw", getPackageName());
        } else if (pos == 2) {
            path = "android.resource://" + getPackageName() + "/" + R.raw.vid3m;
            id = getResources().getIdentifier("vid3_mask", "raw", getPackageName());
        } else if (pos == 3) {
            path = "android.resource://" + getPackageName() + "/" + R.raw.vid2m;
            id = getResources().getIdentifier("vid2_mask_comp", "raw", getPackageName());
        } else if (pos == 4) {
            path = "android.resource://" + getPackageName() + "/" + R.raw.finlem;
            id = getResources().getIdentifier("finle", "raw", getPackageName());
        } else if (pos == 5) {
            path = "android.resource://" + getPackageName() + "/" + R.raw.mask_m_11m;
            id = getResources().getIdentifier("mask_m_11", "raw", getPackageName());
        } else if (pos == 6) {
            path = "android.resource://" + getPackageName() + "/" + R.raw.video_maskm;
            id = getResources().getIdentifier("video_mask", "raw", getPackageName());
        } else if (pos == 7) {
            path = "android.resource://" + getPackageName() + "/" + R.raw.maskm;
            id = getResources().getIdentifier("mask", "raw", getPackageName());
        }

        // Publishes the choice through SOLRIZA_Utils static fields for other screens to read.
        SOLRIZA_Utils.video_path = path;
        SOLRIZA_Utils.id = id;
        SOLRIZA_Utils.pos = pos;

        MediaController mc = new MediaController(this);
        // SOLRIZA_MainActivity's list must hold an entry at index position before this screen
        // opens.
        vv.setVideoURI(Uri.parse(SOLRIZA_MainActivity.selectedItemmvideo_online.get(position).getStrpath()));
        mc.setMediaPlayer(vv);
        vv.setMediaController(mc);
        vv.requestFocus();
        // Clearing the controller right after attaching it leaves no on-screen controls; the
        // custom seek bar and play button drive playback instead.
        vv.setMediaController(null);
        // The preview starts at the two-second mark.
        vv.seekTo(2000);
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                tvStartVideo.setText("00:00");
                // Integer division truncates, so a 15500 ms clip gives "15".
                duration_orig = "" + vv.getDuration() / 1000;

                SOLRIZA_Utils.duration_orig = duration_orig;

                // The seek bar works in milliseconds, so its progress maps straight onto seekTo
                // and getCurrentPosition.
                duration_seek = vv.getDuration();
                seekVideo.setMax(duration_seek);

                tvStartVideo.setText("00:00");
                try {
                    tvEndVideo.setText(formatTimeUnit(duration_seek));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });


        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btnPlayVideo.setImageResource(R.drawable.play);
                btnPlayVideo.setVisibility(View.VISIBLE);
                vv.seekTo(2000);
                seekVideo.setProgress(0);
                tvStartVideo.setText("00:00");
                handler.removeCallbacks(seekrunnable);

                isPlay = !isPlay;
            }
        });
        // Playback starts only after five seconds, giving the clip time to prepare; the null check
        // covers onStop having already dismissed and cleared the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vv.start();
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
        }, 5000);


        btnPlayVideo.setOnClickListener(onclickplayvideo);
        // Calling start after the clip completes plays it again, so the preview loops.
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                vv.start();
            }
        });
        seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the video; progress set by seekrunnable reports fromUser as
                // false, so it does not seek back into the clip.
                if (fromUser) {
                    vv.seekTo(progress);
                    try {
                        tvStartVideo.setText(formatTimeUnit(progress));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // start refers to the btn_done view, so this is the done button's action.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new save_img_vid().execute();
            }
        });


    }

    /**
     * True when an active network exists and is connected or connecting; when there is no active
     * network, the info is null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Runs on handler, which onCreate created on the main thread, so it may touch views directly.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {

            if (vv.isPlaying()) {
                int currentPosition = vv.getCurrentPosition();

                seekVideo.setProgress(currentPosition);
                try {
                    tvStartVideo.setText(formatTimeUnit(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only an exact match with the duration resets the bar; otherwise the runnable
                // reschedules itself, updating progress about every 200 ms while the video plays.
                if (currentPosition == duration_seek) {
                    seekVideo.setProgress(0);
                    tvStartVideo.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {

                    handler.postDelayed(seekrunnable, 200);
                }

            } else {
                // When a tick finds the video not playing, the bar and the start label are pinned
                // to the full length and polling stops.
                seekVideo.setProgress(duration_seek);
                try {
                    tvStartVideo.setText(formatTimeUnit(duration_seek));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);

            }
        }
    };
    /**
     * Toggles on isPlay: when not playing, it resumes at the seek bar's position and starts
     * polling; otherwise it pauses and stops polling. The flag flips in both cases.
     */
    View.OnClickListener onclickplayvideo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPlay) {

                // Resuming from the bar's position means a drag made while paused is honoured.
                vv.seekTo(seekVideo.getProgress());
                vv.start();
                handler.postDelayed(seekrunnable, 200);

                vv.setVisibility(View.VISIBLE);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btnPlayVideo.setImageResource(R.drawable.pause);
            } else {
                vv.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlayVideo.setVisibility(View.VISIBLE);
                btnPlayVideo.setImageResource(R.drawable.play);
            }
            isPlay = !isPlay;
        }
    };

    /**
     * Splits milliseconds into whole minutes and leftover seconds: 125000 ms gives 2 minutes and
     * 125 - 120 = 5 seconds, shown as "02:05"; 100 minutes or more print with three digits.
     */
    public static String formatTimeUnit(long timeInMilliseconds) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds), TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)));
    }

    /**
     * Runs on the save task's worker thread. Copies the raw clip for pos into the app folder under
     * a name fixed per index, then saves duration_orig, that file's path, the frame folder path
     * and a "start" command to the private "pref1" preferences for the next screens.
     */
    public boolean DownloadFile() {
        String uploaddirPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        File file = new File(uploaddirPath);
        // mkdir creates only this last folder, so the external storage root must already exist.
        if (!file.exists()) file.mkdir();

        try {
            // The pos 0 test stands apart from the else-if chain that follows, but none of the
            // chain's tests match 0, so exactly one branch runs for each index 0–7.
            if (pos == 0) {
                CopyRAWtoSDCard(id, uploaddirPath + File.separator + "vid_love1s_mask.mp4");
                this.file = new File(uploaddirPath + File.separator + "vid_love1s_mask.mp4");
            }
            if (pos == 1) {
                CopyRAWtoSDCard(id, uploaddirPath + File.separator + "final_mask.mp4");
                this.file = new File(uploaddirPath + File.separator + "final_mask.mp4");
            } else if (pos == 2) {
                CopyRAWtoSDCard(id, uploaddirPath + File.separator + "vid3_mask.mp4");
                this.file = new File(uploaddirPath + File.separator + "vid3_mask.mp4");
            } else if (pos == 3) {
                CopyRAWtoSDCard(id, uploaddirPath + File.separator + "vid2_mask_comp.mp4");
                this.file = new File(uploaddirPath + File.separator + "vid2_mask_comp.mp4");
            } else if (pos == 4) {
                CopyRAWtoSDCard(id, uploaddirPath + File.separator + "finle.mp4");
                this.file = new File(uploaddirPath + File.separator + "finle.mp4");
            } else if (pos == 5) {
                CopyRAWtoSDCard(id, uploaddirPath + File.separator + "mask_m_11.mp4");
                this.file = new File(uploaddirPath + File.separator + "mask_m_11.mp4");
            } else if (pos == 6) {
                CopyRAWtoSDCard(id, uploaddirPath + File.separator + "video_mask.mp4");
                this.file = new File(uploaddirPath + File.separator + "video_mask.mp4");
            } else if (pos == 7) {
                CopyRAWtoSDCard(id, uploaddirPath + File.separator + "mask.mp4");
                this.file = new File(uploaddirPath + File.separator + "mask.mp4");
            }

            // Reached only after the copy finished without an IOException; apply makes the values
            // visible in memory at once and writes them to disk in the background.
            SharedPreferences.Editor editor4 = getSharedPreferences("pref1", MODE_PRIVATE).edit();
            editor4.putString("duration_orig", duration_orig);
            editor4.putString("path", this.file.getAbsolutePath());
            editor4.putString("file_img", myDir.getAbsolutePath());
            editor4.putString("cmd", "start");
            editor4.apply();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when an IOException was caught while opening or copying the streams.
        return false;
    }

    /**
     * Streams the raw resource to path in 1 KB chunks, overwriting any existing file, and points
     * the file field at the destination.
     */
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        InputStream in = getResources().openRawResource(id);
        file = new File(path);
        byte[] buff = new byte[1024];
        int read;
        try {
            // read returns -1 at the end of the stream, and the > 0 test ends the loop there.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            // Both streams are closed whether the copy ends normally or throws; an exception then
            // reaches DownloadFile.
            in.close();
            out.close();
        }
    }

    // Writes 70 masked JPEG frames (myPicNN.jpg) into img_temp12
    private void SaveImage(Bitmap finalBitmap, Bitmap finalBitmap1) {
        // Rebuilds the same img_temp12 path as onCreate; mkdirs recreates the folder if it is
        // missing.
        String s = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name) + "/";
        myDir = new File(s + "img_temp12");
        myDir.mkdirs();
        // With a second bitmap, the frames switch from finalBitmap to finalBitmap1 at loop index
        // 41; without one, they come from finalBitmap and, for some effects, from the video.
        if (finalBitmap1 != null) {
            int k = 0;
            for (int i = 0; i < 70; i++) {
                // For pos other than 1, 4, 5 and 6, indices 0–10 write nothing: 30 frames of
                // finalBitmap (i 11–40) then 29 of finalBitmap1 (i 41–69), so k ends at 59 and
                // files myPic00 to myPic58 are written.
                if (pos != 1 && pos != 4 && pos != 5 && pos != 6) {
                    if (i >= 11 && i <= 40) {
                        // k counts only the frames actually written, so file numbers stay
                        // contiguous even where loop indices are skipped.
                        File file = new File(myDir, String.format("myPic%02d.jpg", k));
                        k++;
                        try {
                            if (file.exists()) file.delete();
                            FileOutputStream out = new FileOutputStream(file);
                            change_mask(finalBitmap).compress(Bitmap.CompressFormat.JPEG, 100, out);

                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (i >= 41 && i < 70) {
                        File file = new File(myDir, String.format("myPic%02d.jpg", k));
                        k++;
                        try {
                            if (file.exists()) file.delete();
                            FileOutputStream out = new FileOutputStream(file);
                            change_mask(finalBitmap1).compress(Bitmap.CompressFormat.JPEG, 100, out);

                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // For pos 1, 4, 5 and 6: 41 frames of finalBitmap (i 0–40) then 29 of
                    // finalBitmap1, 70 files from myPic00 to myPic69.
                    if (i >= 0 && i <= 40) {
                        File file = new File(myDir, String.format("myPic%02d.jpg", k));
                        k++;
                        try {
                            if (file.exists()) file.delete();
                            FileOutputStream out = new FileOutputStream(file);
                            change_mask(finalBitmap).compress(Bitmap.CompressFormat.JPEG, 100, out);

                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (i >= 41 && i < 70) {
                        File file = new File(myDir, String.format("myPic%02d.jpg", k));
                        k++;
                        try {
                            if (file.exists()) file.delete();
                            FileOutputStream out = new FileOutputStream(file);
                            change_mask(finalBitmap1).compress(Bitmap.CompressFormat.JPEG, 100, out);

                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        } else {
            int k = 0;
            for (int i = 0; i < 70; i++) {
                // Effects 1, 4, 5 and 6 get all 70 frames from finalBitmap.
                if (pos == 1 || pos == 4 || pos == 5 || pos == 6) {
                    File file = new File(myDir, String.format("myPic%02d.jpg", k));
                    k++;
                    try {
                        if (file.exists()) file.delete();
                        FileOutputStream out = new FileOutputStream(file);

                        change_mask(finalBitmap).compress(Bitmap.CompressFormat.JPEG, 100, out);

                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other effects open with 11 copies of one still from the copied effect video,
                    // followed by 59 frames of finalBitmap.
                    if (i >= 0 && i <= 10) {
                        Bitmap videoThumbnail = null;
                        try {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            // The local file declared below is not yet in scope, so this reads the
                            // field set by the copy; the video must already be on disk.
                            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
                            // The time argument is in microseconds, so 1000 asks for the sync
                            // frame nearest 1 ms; any failure is caught silently and leaves
                            // videoThumbnail null.
                            videoThumbnail = mediaMetadataRetriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            mediaMetadataRetriever.release();
                        } catch (Exception e) {

                        }
                        File file = new File(myDir, String.format("myPic%02d.jpg", k));
                        k++;
                        try {
                            if (file.exists()) file.delete();
                            FileOutputStream out = new FileOutputStream(file);

                            change_mask(videoThumbnail).compress(Bitmap.CompressFormat.JPEG, 100, out);

                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (i >= 11 && i < 70) {
                        File file = new File(myDir, String.format("myPic%02d.jpg", k));
                        k++;
                        try {
                            if (file.exists()) file.delete();
                            FileOutputStream out = new FileOutputStream(file);
                            change_mask(finalBitmap).compress(Bitmap.CompressFormat.JPEG, 100, out);

                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        }
    }

    /**
     * Clips b to the alpha of the img_mask_1 drawable: b is drawn at the origin of a transparent
     * 720x1280 canvas, then the mask is drawn with DST_IN, which keeps each pixel of b with its
     * alpha multiplied by the mask's alpha. Parts of b beyond 720x1280 are cut off, and areas b
     * does not cover stay transparent.
     */
    public Bitmap change_mask(Bitmap b) {
        // The mask is decoded and scaled anew on every call, once per frame in SaveImage.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_mask_1);
        // Scaling ignores the drawable's own aspect ratio, and filtering is off.
        Bitmap s1 = Bitmap.createScaledBitmap(bitmap, 720, 1280, false);
        Bitmap result = Bitmap.createBitmap(s1.getWidth(), s1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(b, 0, 0, null);
        mCanvas.drawBitmap(s1, 0, 0, paint);
        paint.setXfermode(null);
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing the dialog and nulling the field lets the delayed start and the save task's
        // null checks skip a dialog whose window has gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialog11 != null && dialog11.isShowing()) {
            dialog11.dismiss();
            dialog11 = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats the onStop cleanup; the null checks skip any field that onStop already cleared.
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialog11 != null && dialog11.isShowing()) {
            dialog11.dismiss();
            dialog11 = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results leave everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_FROM_GALLERY:
                    // Only the first pick is taken: its URI is shared through SOLRIZA_Utils, and
                    // the crop screen opens with isFromMain set and returns under
                    // BACK_FROM_ACTIVITY.
                    if (selectedImageUri == null) {
                        selectedImageUri = data.getData();
                        SOLRIZA_Utils.selectedImageUri = selectedImageUri;
                        Intent in = new Intent(getApplicationContext(), SOLRIZA_CropImageActivity.class);
                        in.putExtra("isFromMain", true);
                        startActivityForResult(in, BACK_FROM_ACTIVITY);
                    }
                    break;
                case FROM_SONG_ACTIVITY:
                    break;
                case BACK_FROM_ACTIVITY:
                    // Both bitmaps start as the cropped image left in SOLRIZA_Utils.imageHolder,
                    // which must be non-null here, and are then replaced by their scaled copies.
                    bmp1 = SOLRIZA_Utils.imageHolder;
                    bmp2 = SOLRIZA_Utils.imageHolder;
                    bmp1 = bitmapResize();
                    bmp2 = bitmapResize1();
                    break;
            }
        }
    }

    /**
     * Fits bmp1 inside 720x1280 while keeping its aspect ratio, using integer arithmetic that
     * truncates. Example: a 1000x800 image gives a height of 800*720/1000 = 576, so the result is
     * 720x576.
     */
    public Bitmap bitmapResize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = bmp1.getWidth();
        int h = bmp1.getHeight();
        int finalWidth = 720;
        int finalHeight = 1280;
        // Wide or square input is pinned to a width of 720, and the height follows the ratio.
        if (w >= h) {
            finalWidth = 720;
            int tempHeight = (h * finalWidth) / w;
            if (tempHeight > finalHeight) {
                finalWidth = (720 * 1280) / tempHeight;
                tempHeight = finalHeight;
            }
            finalHeight = tempHeight;
        } else {
            // Tall input is pinned to a height of 1280 first; if the width then exceeds 720, the
            // width is pinned to 720 and the height shrinks. Example: 1000x1100 gives a width of
            // 1000*1280/1100 = 1163, which is too wide, so the height becomes 921600/1163 = 792
            // and the result is 720x792.
            finalHeight = 1280;
            finalWidth = (w * finalHeight) / h;
            if (finalWidth > 720) {
                finalHeight = (720 * 1280) / finalWidth;
                finalWidth = 720;
            }
        }
        // Filtering is on here, giving a smoother scale than the unfiltered mask scaling.
        return Bitmap.createScaledBitmap(bmp1, finalWidth, finalHeight, true);
    }

    /**
     * Applies the same fit-inside-720x1280 rule as bitmapResize to bmp2; since both start from the
     * same image, the two results have equal sizes.
     */
    public Bitmap bitmapResize1() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int w = bmp2.getWidth();

        int h = bmp2.getHeight();
        int finalWidth = 720;
        int finalHeight = 1280;

        if (w >= h) {
            finalWidth = 720;
            int tempHeight = (h * finalWidth) / w;
            if (tempHeight > finalHeight) {
                finalWidth = (720 * 1280) / tempHeight;
                tempHeight = finalHeight;
            }
            finalHeight = tempHeight;
        } else {
            finalHeight = 1280;
            finalWidth = (w * finalHeight) / h;
            if (finalWidth > 720) {
                finalHeight = (720 * 1280) / finalWidth;
                finalWidth = 720;
            }
        }
        return Bitmap.createScaledBitmap(bmp2, finalWidth, finalHeight, true);
    }


    /**
     * Loads the full bitmap for a content URI through the MediaStore helper; an IOException is
     * logged and null is returned.
     */
    Bitmap useImage(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runs DownloadFile off the main thread behind a non-cancelable progress dialog, then on
     * success moves to the audio player and closes this screen.
     */
    class save_img_vid extends AsyncTask<String, Long, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the dialog field, so onStop and onDestroy dismiss this dialog if the screen
            // goes away mid-save.
            dialog = new ProgressDialog(SOLRIZA_EditMain.this);
            dialog.setMessage("Progress......");
            dialog.setCancelable(false);
            dialog.show();
        }


        @Override
        protected Boolean doInBackground(String... strings) {
            return DownloadFile();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (dialog != null) dialog.dismiss();
            // A failed copy keeps the editor open instead of moving on without the effect's file.
            if (!aBoolean)
                return;

            // The audio player receives the path of myMusicFile.mp3 in the same app folder the
            // effect video was copied to.
            SOLRIZA_EditMain.this.startActivity(new Intent(SOLRIZA_EditMain.this.getApplicationContext(), SOLRIZA_AudioPlayer.class).putExtra("path",
                    Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/myMusicFile.mp3"));
            // finish removes this screen from the back stack, so going back from the audio player
            // does not return here.
            finish();

        }
    }

    private void error(String s) {
    }

    /**
     * Parses a response shaped as {"data": {"posts": [{"file_name": ...}, ...]}} into model
     * entries whose paths point at preview clips. A JSONException at any entry stops parsing but
     * keeps the entries already added.
     */
    private ArrayList<SOLRIZA_Model_online> getVideoList(String data){
        ArrayList<SOLRIZA_Model_online> videoList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);

            JSONObject jsonObjectvid = jsonObject.getJSONObject("data");
            if(jsonObjectvid != null){
                videoList.clear();
                JSONArray postsarr = jsonObjectvid.getJSONArray("posts");
                for(int i=0;i<postsarr.length(); i++){
                    JSONObject jsonObjectpost = postsarr.getJSONObject(i);

                    // A missing file_name throws a JSONException and ends the loop.
                    String name = jsonObjectpost.getString("file_name");
                    String strname = name.substring(name.lastIndexOf("/") + 1);

                    // strpath is name minus its last segment, keeping the trailing slash. Example:
                    // "v/a_transparent.mp4" splits into "v/" and "a_transparent.mp4", the segment
                    // becomes "a_preview.mp4", and the result is "v/a_preview.mp4". replace
                    // removes every occurrence of the segment, so a folder containing that same
                    // text loses it too.
                    String strpath = name.replace(strname, "");
                    String previewurl = strname.replace("transparent", "preview");
                    String final_str = strpath + previewurl;
                    // Skips an entry whose rebuilt path is just ".mp4" in any letter case, as when
                    // file_name is ".mp4" with no folder.
                    if(!final_str.equalsIgnoreCase(".mp4")) {
                        videoList.add(new SOLRIZA_Model_online(final_str, true));
                        Log.e("final_str", videoList.get(videoList.size() - 1).getStrpath());
                    }
                    Log.d("helloq", name);
                }
            }else {
                error( "Network Error");
            }

        } catch (JSONException e) {
            error( "Network Error");
        }

        // The list is empty when the JSON fails before any post is read.
        return videoList;
    }

    /**
     * Posts the package name and password as a form to the video list endpoint, adds the parsed
     * entries to selectedItemmvideo_online and, after two seconds, points the preview at the entry
     * for position.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {

        String on_name;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The string resource is read here on the main thread, and doInBackground reuses it.
            on_name = getString(R.string.name);
        }

        @Override
        protected String doInBackground(Object... strings) {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder().add("package", on_name).add("password", pass).build();
            Request request = new Request.Builder().url("http://api.example/getvideostatusfortest.php").post(formBody).build();
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx status is turned into an IOException, so it shares the catch below and
                // yields null.
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                // Reads the whole body as one string on the worker thread.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Log.d("RESPONE_RESPONE",s);
                // Entries are appended, not replaced, so each run adds to what earlier runs left
                // in the static list; a null response adds nothing, but the code below still runs.
                selectedItemmvideo_online.addAll(getVideoList(s));
            }

            // For positions 0–7, the preview is switched after a two-second delay; other positions
            // leave it unchanged. Each branch needs the list to hold an entry at index position
            // when the delay ends.
            if(position == 0){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MediaController mc = new MediaController(SOLRIZA_EditMain.this);
                        // Same setup as in onCreate, but this reads this class's own static list
                        // rather than SOLRIZA_MainActivity's.
                        vv.setVideoURI(Uri.parse(selectedItemmvideo_online.get(position).getStrpath()));
                        mc.setMediaPlayer(vv);
                        vv.setMediaController(mc);
                        vv.requestFocus();
                        vv.setMediaController(null);
                        vv.seekTo(2000);
                        vv.start();
                        // Stores the URL now playing in path_vid.
                        path_vid = selectedItemmvideo_online.get(position).getStrpath();
                    }
                },2000);
            }if(position == 1){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("pathh", ""+selectedItemmvideo_online.get(position).getStrpath());
                        MediaController mc = new MediaController(SOLRIZA_EditMain.this);
                        vv.setVideoURI(Uri.parse(selectedItemmvideo_online.get(position).getStrpath()));
                        mc.setMediaPlayer(vv);
                        vv.setMediaController(mc);
                        vv.requestFocus();
                        vv.setMediaController(null);
                        vv.seekTo(2000);
                        vv.start();
                        path_vid = selectedItemmvideo_online.get(position).getStrpath();
                    }
                },2000);
            }else if(position == 2){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MediaController mc = new MediaController(SOLRIZA_EditMain.this);
                        vv.setVideoURI(Uri.parse(selectedItemmvideo_online.get(position).getStrpath()));
                        mc.setMediaPlayer(vv);
                        vv.setMediaController(mc);
                        vv.requestFocus();
                        vv.setMediaController(null);
                        vv.seekTo(2000);
                        vv.start();
                        path_vid = selectedItemmvideo_online.get(position).getStrpath();
                    }
                },2000);

            }else if(position == 3){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MediaController mc = new MediaController(SOLRIZA_EditMain.this);
                        vv.setVideoURI(Uri.parse(selectedItemmvideo_online.get(position).getStrpath()));
                        mc.setMediaPlayer(vv);
                        vv.setMediaController(mc);
                        vv.requestFocus();
                        vv.setMediaController(null);
                        vv.seekTo(2000);
                        vv.start();
                        path_vid = selectedItemmvideo_online.get(position).getStrpath();
                    }
                },2000);

            }else if(position == 4){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MediaController mc = new MediaController(SOLRIZA_EditMain.this);
                        vv.setVideoURI(Uri.parse(selectedItemmvideo_online.get(position).getStrpath()));
                        mc.setMediaPlayer(vv);
                        vv.setMediaController(mc);
                        vv.requestFocus();
                        vv.setMediaController(null);
                        vv.seekTo(2000);
                        vv.start();
                        path_vid = selectedItemmvideo_online.get(position).getStrpath();
                    }
                },2000);

            }else if(position == 5){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MediaController mc = new MediaController(SOLRIZA_EditMain.this);
                        vv.setVideoURI(Uri.parse(selectedItemmvideo_online.get(position).getStrpath()));
                        mc.setMediaPlayer(vv);
                        vv.setMediaController(mc);
                        vv.requestFocus();
                        vv.setMediaController(null);
                        vv.seekTo(2000);
                        vv.start();
                        path_vid = selectedItemmvideo_online.get(position).getStrpath();
                    }
                },2000);

            }else if(position == 6){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MediaController mc = new MediaController(SOLRIZA_EditMain.this);
                        vv.setVideoURI(Uri.parse(selectedItemmvideo_online.get(position).getStrpath()));
                        mc.setMediaPlayer(vv);
                        vv.setMediaController(mc);
                        vv.requestFocus();
                        vv.setMediaController(null);
                        vv.seekTo(2000);
                        vv.start();
                        path_vid = selectedItemmvideo_online.get(position).getStrpath();
                    }
                },2000);

            }else if(position == 7){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        MediaController mc = new MediaController(SOLRIZA_EditMain.this);
                        vv.setVideoURI(Uri.parse(selectedItemmvideo_online.get(position).getStrpath()));
                        mc.setMediaPlayer(vv);
                        vv.setMediaController(mc);
                        vv.requestFocus();
                        vv.setMediaController(null);
                        vv.seekTo(2000);
                        vv.start();
                        path_vid = selectedItemmvideo_online.get(position).getStrpath();
                    }
                },2000);

            }



        }
    }
}
