package com.cytatia.photovideoeffectmakermagicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solriza.model.SOLRIZA_Model_online;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Before
    public void fillList() {
        SOLRIZA_MainActivity.selectedItemmvideo_online.clear();
        for (int n = 0; n < 8; n++) {
            SOLRIZA_MainActivity.selectedItemmvideo_online.add(new SOLRIZA_Model_online("http://host/effect" + n + "_preview.mp4", true));
        }
    }

    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void editorPlaysTheEffectsPreviewWithPlayPauseAndSeek() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SOLRIZA_EditMain.class)
                .putExtra("fromAsset", true).putExtra("position", 3);
        SOLRIZA_EditMain editor = Robolectric.buildActivity(SOLRIZA_EditMain.class, intent).setup().get();
        VideoView video = editor.findViewById(R.id.videoView3);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("http://host/effect3_preview.mp4", shadow.getVideoURIString());

        shadow.setDuration(130000);
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals("02:10", ((TextView) editor.findViewById(R.id.tvEndVideo2)).getText().toString());

        ImageView play = editor.findViewById(R.id.btnPlayVideo2);
        assertEquals(R.drawable.play, icon(play));
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.pause, icon(play));
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        assertEquals(R.drawable.play, icon(play));

        SeekBar bar = editor.findViewById(R.id.sbVideo2);
        for (int i = 0; i < 10; i++) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(65000, bar.getProgress());
        assertEquals("01:05", ((TextView) editor.findViewById(R.id.tvStartVideo2)).getText().toString());
        assertEquals(65000, video.getCurrentPosition());
    }
}
