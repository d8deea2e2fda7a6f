// Stand-in for FFmpegAndroid 0.3.2's handler of the same name (see FFmpeg.java).
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
