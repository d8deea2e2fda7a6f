/*
 * Robolectric tests for SOLRIZA_EditMain. The first checks the preview of an effect chosen by
 * position from the static online list, with the duration label, the play and pause icons, and
 * seeking by keys. The second checks the done button. If copying the mask video fails, the editor
 * stays and starts nothing. If it succeeds, it opens the audio player, even when the editor was
 * paused and stopped while the copy ran.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Runs before each test: eight entries whose preview URLs end in effect0 to effect7, so
     * position n maps to effectn.
     */
    @Before
    public void fillList() {
        SOLRIZA_MainActivity.selectedItemmvideo_online.clear();
        for (int n = 0; n < 8; n++) {
            SOLRIZA_MainActivity.selectedItemmvideo_online.add(new SOLRIZA_Model_online("http://host/effect" + n + "_preview.mp4", true));
        }
    }

    static int icon(ImageView view) {
        // Returns the resource the icon's drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void editorPlaysTheEffectsPreviewWithPlayPauseAndSeek() {
        // fromAsset and position 3 select the online entry at index 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SOLRIZA_EditMain.class)
                .putExtra("fromAsset", true).putExtra("position", 3);
        SOLRIZA_EditMain editor = Robolectric.buildActivity(SOLRIZA_EditMain.class, intent).setup().get();
        VideoView video = editor.findViewById(R.id.videoView3);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("http://host/effect3_preview.mp4", shadow.getVideoURIString());

        // 130000 ms is 2 min 10 s, shown as "02:10".
        shadow.setDuration(130000);
        // Fired by hand, since no real video prepares; the end label is filled in here.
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
        // With the bar's maximum at 130000, SeekBar's default key step of max/20 is 6500, so ten
        // presses give 65000, i.e. "01:05".
        for (int i = 0; i < 10; i++) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(65000, bar.getProgress());
        assertEquals("01:05", ((TextView) editor.findViewById(R.id.tvStartVideo2)).getText().toString());
        // Moving the bar also seeks the video.
        assertEquals(65000, video.getCurrentPosition());
    }

    @Test
    public void saveStaysOnAFailedCopyAndLeavingWhileItRunsDoesNotCrash() throws Exception {
        // The mask file's path under the app-name folder in external storage.
        File mask = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/vid_love1s_mask.mp4");
        // A directory at that path makes writing the file there fail.
        assertTrue(mask.mkdirs());
        ActivityController<SOLRIZA_EditMain> c = Robolectric.buildActivity(SOLRIZA_EditMain.class).setup();
        SOLRIZA_EditMain editor = c.get();
        editor.findViewById(R.id.btn_done).performClick();
        // Waits for the background tasks and then runs the main-thread work they posted.
        OnlineListTest.tasksDone();
        shadowOf(Looper.getMainLooper()).idle();
        // After the failed copy, no screen starts and the editor stays open.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());

        // With the directory gone, the copy can create the file.
        assertTrue(mask.delete());
        editor.findViewById(R.id.btn_done).performClick();
        // The editor is paused and stopped while the save is still running.
        c.pause().stop();
        OnlineListTest.tasksDone();
        // Advances the main looper by 5 s so delayed posts run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(SOLRIZA_AudioPlayer.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The copy has now left a regular file at the mask path.
        assertTrue(mask.isFile());
    }
}
