/*
 * Stand-in for FFmpeg of com.writingminds:FFmpegAndroid 0.3.2, with only what SOLRIZA_VideoProgress
 * calls. The real one cannot run here: under Robolectric it loads an ARM JNI library and throws
 * UnsatisfiedLinkError, and the ffmpeg it installs at <filesDir>/ffmpeg is an Android build (see
 * BUILD-NOTES.md). This one runs the machine's ffmpeg (`ffmpeg` on PATH) with the app's arguments,
 * one command at a time, and delivers every callback on the main thread as the real one does.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private boolean running;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        new Thread(new Runnable() {
            public void run() {
                final boolean ok = exec(new String[]{"-version"}, new StringBuilder(), null);
                post(new Runnable() {
                    public void run() {
                        handler.onStart();
                        if (ok) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            running = true;
        }
        new Thread(new Runnable() {
            public void run() {
                post(new Runnable() {
                    public void run() {
                        handler.onStart();
                    }
                });
                final StringBuilder out = new StringBuilder();
                final boolean ok = exec(cmd, out, handler);
                synchronized (FFmpeg.this) {
                    running = false;
                }
                post(new Runnable() {
                    public void run() {
                        if (ok) {
                            handler.onSuccess(out.toString());
                        } else {
                            handler.onFailure(out.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    // Runs ffmpeg with args, stderr merged into stdout; each line goes to out and, when a handler
    // is given, to its onProgress. True when ffmpeg exits with 0.
    private boolean exec(String[] args, StringBuilder out, final ExecuteBinaryResponseHandler handler) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
                if (handler != null) {
                    final String message = line;
                    post(new Runnable() {
                        public void run() {
                            handler.onProgress(message);
                        }
                    });
                }
            }
            return process.waitFor() == 0;
        } catch (Exception e) {
            out.append(e).append('\n');
            return false;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
