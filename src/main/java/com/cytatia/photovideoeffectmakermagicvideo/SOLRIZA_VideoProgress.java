/*
 * Runs as a started service that builds a video with ffmpeg, using settings saved in the "pref1"
 * preferences and static fields of SOLRIZA_Utils. onCreate loads the ffmpeg binary, reads the
 * inputs, picks a key color from position and schedules ProcessVideo 200 ms later. The success
 * callback of the first pass starts ProcessVideo2, and the success callback of the second pass
 * runs notifyVideoCreated. First-pass progress goes through durationToProgress and is shown on
 * SOLRIZA_ProgressStatus.perc only while SOLRIZA_ProgressStatus.check is true. A failed or
 * rejected ffmpeg command in either pass stops the service.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.solriza.imagepick.SOLRIZA_AlbumNew;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders a clip in two ffmpeg passes. The first pass writes tmp_video/vid_myvideo.mp4. The second
 * trims it to vid_time seconds, adds SOLRIZA_Utils.audio_path, and writes a new file under Video.
 * The temporary file is deleted once the second pass succeeds.
 */
public class SOLRIZA_VideoProgress extends Service {
    Context cntx;
    public static FFmpeg ffmpeg;
    /**
     * outputPath is written by the first pass and read by the second, and outPath is the final
     * file. str is the colorkey color set from position in onCreate. vid_time keeps "9" when
     * SOLRIZA_Utils.vid_pos is outside 0 to 7. w and h are the scale size used only by the
     * superzoom command.
     */
    String outputPath, str, outPath, cmd_type,
            vid_time = "9", file_song, duration_orig, h, w,
            path1, cmd;
    /**
     * Set to true only in the success callback of the second pass.
     */
    boolean succ = false;
    File file_img;
    long timeInMillisec;
    /**
     * Holds the latest value from durationToProgress without clamping, so it can be 0 or above
     * 100.
     */
    public static int incr;
    /**
     * Value returned for log lines that have no "time=" text, so the shown progress keeps its
     * previous value between those lines.
     */
    int last = 0;
    /**
     * Only the last match in a log line is used by durationToProgress.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Copied from SOLRIZA_Utils.pos in onCreate and used only to choose str.
     */
    int position;
    Handler handler = new Handler();
    private NotificationChannel mChannel;

    Runnable runnable = new Runnable() {
        public void run() {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // loadBinary must finish before any execute call; its success or failure is only logged.
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFFMpegBinary();
        // Inputs are read once here, so later changes to pref1 do not affect a render that is
        // already running.
        SharedPreferences mpref = getSharedPreferences("pref1", Context.MODE_PRIVATE);
        duration_orig = mpref.getString("duration_orig", "");
        path1 = mpref.getString("path", "");
        file_song = mpref.getString("file_song", "");
        String file_img1 = mpref.getString("file_img", "");
        // Defaults to "start" when no command type has been saved.
        cmd_type = mpref.getString("cmd", "start");
        h = "1280";
        w = "720";
        position = SOLRIZA_Utils.pos;
        file_img = new File(file_img1);
        // The work is posted 200 ms later on the main thread, so it cannot run before onCreate
        // returns, and the branches below set str before the command is built.
        startProcessVideo();

        // Picks the color that colorkey makes transparent in the start command. Positions outside
        // 0 to 7 leave str unset.
        if (position == 0) {
            str = "000000";
        } else if (position == 1) {
            str = "ffffff";
        } else if (position == 2) {
            str = "000000";
        } else if (position == 3) {
            str = "000000";
        } else if (position == 4) {
            str = "000000";
        } else if (position == 5) {
            str = "00ff90";
        } else if (position == 6) {
            str = "00df8b";
        } else if (position == 7) {
            str = "06ff25";
        }
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        return super.startForegroundService(service);
    }

    /**
     * Failures are only logged. ffmpeg.execute is still attempted later.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Log.e("Sucess to Load Libarary", "sdsf");
                }

                @Override
                public void onFailure() {
                    Log.e("Fail to Load Libarary", "sdsf");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Log.e("Fail to Load Libarary", "" + e);
        }
    }

    void startProcessVideo() {
        // The Handler is bound to the looper of the calling thread. The message carries no data,
        // and only the delay matters.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                new ProcessVideo().execute();
            }
        }.sendMessageDelayed(new Message(), 200);
        Log.d("tok", "add mview");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // notifyVideoCreated builds its intents with cntx, so onStartCommand must have run before
        // the render finishes. START_STICKY asks the system to recreate the service if it is killed.
        cntx = this;
        return START_STICKY;
    }

    /**
     * Performs the first pass. onPreExecute runs on the main thread and doInBackground runs on a
     * worker thread.
     */
    public class ProcessVideo extends AsyncTask<Integer, Integer, List<String>> {
        @Override
        protected void onPreExecute() {
            // Shows 1% before the first progress line arrives.
            if (SOLRIZA_ProgressStatus.check) {
                SOLRIZA_ProgressStatus.perc.setText("1%");
            }
            // Creates the tmp_video folder so that ffmpeg can write outputPath into it.
            File mFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/" + "tmp_video");
            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }
        }

        @SuppressLint({"SdCardPath", "NewApi"})
        @Override
        protected List<String> doInBackground(Integer... page) {
            // The file name is fixed, so each first pass overwrites the previous one through -y.
            outputPath = Environment.getExternalStorageDirectory().getPath() + "/" +
                    getResources().getString(R.string.app_name) + "/" + "tmp_video/" + "vid_myvideo.mp4";
            Log.e("file_img", file_img + "");

            // The start command reads a 10 fps image sequence myPic00.jpg, myPic01.jpg and so on
            // from img_temp12 as input 0. Pixels of path1 close to str (similarity 0.5, blend 0.5)
            // become transparent, and the result is overlaid on the sequence. The audio of path1
            // (1:a) is kept and the video is encoded with libx264 at crf 25.
            if (cmd_type.equalsIgnoreCase("start")) {
                cmd = "-y&-framerate&10&-i&" + Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name) + "/" + "img_temp12/myPic%02d.jpg&-i&" + path1
                        + "&-filter_complex&[1:v]colorkey=" + str + ":0.5:0.5[colorOverlay];[0:v][colorOverlay]overlay[output]&-map&[output]&-map&1:a&-c:v&libx264&-crf&25&-preset&superfast&" + outputPath;

            } else if (cmd_type.equalsIgnoreCase("superzoom")) {
                // The superzoom command scales path1 to w by h (720 by 1280) and overlays it on
                // file_img. Both the input and the output are limited to duration_orig seconds,
                // with 30 fps output and AAC audio.
                cmd = "-y&-ss&00:00:00&-t&" + duration_orig + "&-i&" + file_img + "&-i&" + path1 +
                        "&-filter_complex&[1]scale=" + w + ":" + h + ":-1[b];" +
                        "[0:v][b]overlay&-vcodec&libx264&-acodec&aac&-r&30&-t&" + duration_orig +
                        "&-strict&experimental&-preset&ultrafast&" + outputPath;
            }

            // Arguments are joined with '&' and split here, so no path or value may contain '&'.
            // Only "start" and "superzoom" set cmd.
            String[] command = cmd.split("&");
            if (command.length != 0) {
                execFFmpegBinary(command);
            } else {
                Toast.makeText(getApplicationContext(), "Command Emty", Toast.LENGTH_LONG).show();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {
        }
    }

    /**
     * Runs the first pass. Its success callback starts the second pass, and its progress callback
     * updates the shown percentage.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    try {
                        // Stores the first-pass duration in milliseconds in timeInMillisec. If the
                        // file cannot be read or has no duration, the throwable is passed to
                        // rethrow and ProcessVideo2 never starts.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        File file = new File(outputPath);
                        retriever.setDataSource(getApplicationContext(), Uri.fromFile(file));
                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        timeInMillisec = Long.parseLong(time);
                        retriever.release();
                        new ProcessVideo2().execute();
                    } catch (Throwable th) {
                        throw rethrow(th);
                    }
                }

                // Rethrows the given throwable unchanged, checked or not.
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }

                public void onStart() {
                    Log.e(" FFMPEG onStart :", "data");
                }

                @Override
                public void onProgress(String message) {
                    Log.e(" FFMPEG onProgress :", message);
                    // For example, "time=00:00:04.50" with duration_orig "9" gives 4.5 * 100 / 9 =
                    // 50.
                    incr = durationToProgress(message);
                    // Only values from 1 to 99 are shown. 100% is set by notifyVideoCreated after the
                    // second pass succeeds.
                    if (incr > 0 && incr < 100) {
                        if (SOLRIZA_ProgressStatus.check) {
                            SOLRIZA_ProgressStatus.perc.setText(incr + "%");
                        }
                    }
                    Log.e("DDD", incr + "");
                }

                @Override
                public void onFailure(String message) {
                    Log.e(" FFMPEG Failed :", message);
                    // Neither the second pass nor the notification runs after this.
                    stopSelf();
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown when the shared ffmpeg instance is already running a command. This render is
            // then dropped.
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Performs the second pass, which reads outputPath from the first pass and writes outPath.
     */
    public class ProcessVideo2 extends AsyncTask<Integer, Integer, List<String>> {
        @Override
        protected void onPreExecute() {
            // Creates the Video folder so that outPath can be written into it.
            File mFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/" + "Video");
            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }
            // Clip length in seconds by SOLRIZA_Utils.vid_pos: 0, 4, 5 and 7 give 15, while 1, 2,
            // 3 and 6 give 10.
            if (SOLRIZA_Utils.vid_pos == 0) {
                vid_time = "15";
            } else if (SOLRIZA_Utils.vid_pos == 1) {
                vid_time = "10";
            } else if (SOLRIZA_Utils.vid_pos == 2) {
                vid_time = "10";
            } else if (SOLRIZA_Utils.vid_pos == 3) {
                vid_time = "10";
            } else if (SOLRIZA_Utils.vid_pos == 4) {
                vid_time = "15";
            } else if (SOLRIZA_Utils.vid_pos == 5) {
                vid_time = "15";
            } else if (SOLRIZA_Utils.vid_pos == 6) {
                vid_time = "10";
            } else if (SOLRIZA_Utils.vid_pos == 7) {
                vid_time = "15";
            }
        }

        @SuppressLint({"SdCardPath", "NewApi"})
        @Override
        protected List<String> doInBackground(Integer... page) {

            // The millisecond timestamp gives each render a file of its own instead of overwriting
            // an earlier video.
            outPath = Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + getResources().getString(R.string.app_name)
                    + "/"
                    + "Video/" + "vid_" + System.currentTimeMillis() + ".mp4";

            // Maps the first stream of the first-pass file (0:0) and the first stream of
            // SOLRIZA_Utils.audio_path (1:0), so the first-pass audio is replaced. The audio is
            // encoded as 256k MP3, and the -t before the first input and the -t before outPath
            // both limit the clip to vid_time seconds.
            String[] command = new String[]{"-y",
                    "-ss",
                    "0.0",
                    "-t",
                    vid_time,
                    "-i",
                    outputPath,
                    "-ss",
                    "0",
                    "-i",
                    SOLRIZA_Utils.audio_path,
                    "-map",
                    "0:0",
                    "-map",
                    "1:0",
                    "-c:a",
                    "mp3",
                    "-b:a",
                    "256k",
                    "-preset",
                    "ultrafast",
                    "-ss",
                    "0",
                    "-t",
                    vid_time,
                    outPath};

            if (command.length != 0) {
                execFFmpegBinary1(command);
            } else {
                Toast.makeText(getApplicationContext(), "Command Empty",
                        Toast.LENGTH_LONG).show();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {
        }
    }

    /**
     * Runs the second pass. On success it records succ, closes the album screen, notifies, and
     * then removes the first-pass file.
     */
    private void execFFmpegBinary1(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // notifyVideoCreated does nothing but stopSelf unless succ is true.
                    succ = true;
                    // Closes the SOLRIZA_AlbumNew activity only if a reference to it is still
                    // held.
                    if (SOLRIZA_AlbumNew.activity != null) {
                        SOLRIZA_AlbumNew.activity.finish();
                    }
                    // notifyVideoCreated only uses outPath, so deleting outputPath right after the
                    // call does not affect it.
                    notifyVideoCreated();
                    // The first-pass file is deleted only after this success. After a failure it
                    // stays in tmp_video until the next first pass overwrites it.
                    File file = new File(outputPath);
                    if (file.exists()) {
                        if (file.delete()) {
                            System.out.println("file Deleted :" + outputPath);
                        } else {
                            System.out.println("file not Deleted :" + outputPath);
                        }
                    }
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onFailure(String message) {
                    Log.e(" FFMPEG Failed :", message);
                    // The first-pass file is kept and no notification is posted.
                    stopSelf();
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onStart() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            stopSelf();
        }
    }

    /**
     * Shows 100% and schedules the notification when succ is true. Otherwise it only stops the
     * service.
     */
    public void notifyVideoCreated() {
        if (succ) {
            if (SOLRIZA_ProgressStatus.check) {
                SOLRIZA_ProgressStatus.perc.setText("100%");
            }
            // After 1500 ms, posts a notification that opens SOLRIZA_PlayVideo with outPath. When
            // SOLRIZA_ProgressStatus.check is true, it also launches that activity directly.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.e("eight", "eight");
                        NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        // The channel with id "100" is created at most once per service instance,
                        // because mChannel is cached.
                        if (mChannel == null) {
                            mChannel = new NotificationChannel("100", "Your Magic Video hase been Created", NotificationManager.IMPORTANCE_HIGH);
                            mChannel.setDescription("Your Magic Video hase been Created");
                            mChannel.enableVibration(true);
                            mNotificationManager.createNotificationChannel(mChannel);
                        }
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "100");
                        mBuilder.setOngoing(true)
                                .setSmallIcon(R.drawable.ic_launcher_background)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText("Your Magic Video hase been Created")
                                .setAutoCancel(true);
                        mBuilder.build();
                        Intent resultIntent = new Intent(cntx, SOLRIZA_PlayVideo.class);
                        resultIntent.putExtra("path", outPath);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code
                        // 0, so the notification opens the newest outPath.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(cntx, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        mBuilder.setContentIntent(resultPendingIntent);
                        // Id 100 is used on Android O and later, and id 0 below it. A later render
                        // replaces the earlier notification that has the same id.
                        mNotificationManager.notify(100, mBuilder.build());
                    } else {
                        Log.e("eight", "seven");
                        // Below Android O no channel is needed, so the builder is created without
                        // a channel id.
                        NotificationCompat.Builder nc = new NotificationCompat.Builder(cntx)
                                .setSmallIcon(R.drawable.ic_launcher_background)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText("Your Magic Video hase been Created").setAutoCancel(true);

                        Intent resultIntent = new Intent(cntx, SOLRIZA_PlayVideo.class);
                        resultIntent.putExtra("path", outPath);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(cntx, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        nc.setContentIntent(resultPendingIntent);
                        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nManager.notify(0, nc.build());
                    }
                    // When the progress screen is active, the player opens right away with
                    // outPath, and System.exit(0) then ends the whole app process.
                    if (SOLRIZA_ProgressStatus.check) {
                        SOLRIZA_ProgressStatus.perc.setText("100%");
                        Intent in = new Intent(cntx, SOLRIZA_PlayVideo.class);
                        in.putExtra("path", outPath);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        System.exit(0);
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
            }, 1500);

        } else {
            stopSelf();
        }
    }

    // Converts the last "time=hh:mm:ss.xx" in an ffmpeg log line into a percentage of duration_orig.
    private int durationToProgress(String s) {
        int value = 0;
        // The pattern is compiled again on each call. The "." in timeRe matches any character
        // between seconds and hundredths.
        Pattern compiledPattern = Pattern.compile(timeRe);
        Matcher matcher = compiledPattern.matcher(s);
        if (!TextUtils.isEmpty(s)) {
            if (s.contains("time=")) {
                // duration_orig must be a whole number of seconds, because Integer.parseInt throws
                // NumberFormatException on "" or on a decimal value such as "9.5".
                int totalTime = Integer.parseInt(duration_orig);
                // Each match overwrites value, so only the last timestamp in the line counts. If
                // "time=" appears but the pattern does not match, 0 is returned and stored in
                // last.
                while (matcher.find()) {
                    String outTime = matcher.group();
                    outTime = outTime.substring(outTime.lastIndexOf('=') + 1);
                    String[] timeSplit = outTime.split(":");
                    float totalSecond = 0;
                    totalSecond += Float.valueOf(timeSplit[0]) * 60 * 60;
                    totalSecond += Float.valueOf(timeSplit[1]) * 60;
                    totalSecond += Float.valueOf(timeSplit[2]);
                    Log.e("time", "totalSecond:" + totalSecond);
                    // For example, "time=00:01:02.50" gives 0 + 60 + 2.5 = 62.5 seconds, and with
                    // duration_orig "125" the result is 62.5 * 100 / 125 = 50.
                    value = (int) (totalSecond * 100 / totalTime);
                }
                // Stored so that later lines without a timestamp return this same value.
                last = value;
                return value;
            } else {
                Log.e("time", "not contain time " + s);
                return last;
            }
        } else {
            Log.e("time", "not contain time " + s);
            return last;
        }
    }
}
