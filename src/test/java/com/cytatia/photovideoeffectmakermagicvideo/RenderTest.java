/*
 * Follows a video from the editor's done button to the finished file. Editor done copies the
 * effect's mask and song and writes pref1. The music screen plays the song and opens the album.
 * The SOLRIZA_VideoProgress service runs ffmpeg over the frames, the mask and the song and leaves
 * one video in the Video folder. editorPrefs writes pref1 the way the editor does, so the service
 * can be tested on its own. render resets the static flags the service reads, starts it, and polls
 * until it stops itself. The output is checked with the ffprobe program found on the PATH.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solriza.imagepick.SOLRIZA_AlbumNew;
import com.solriza.model.SOLRIZA_Model_online;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final File root = new File(Environment.getExternalStorageDirectory(), ctx.getString(R.string.app_name));

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 600 rounds, about a minute. Each round sleeps for real and advances the
        // main looper clock by 100 ms, so delayed posts run as well.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    void copy(int raw, File to) throws Exception {
        try (InputStream in = ctx.getResources().openRawResource(raw); OutputStream out = new FileOutputStream(to)) {
            in.transferTo(out);
        }
    }

    /** pref1 as the editor writes it for effect 0, with mask as its path. */
    void editorPrefs(File mask) {
        // commit writes synchronously, so the service sees every key when it starts. duration_orig
        // of 15 seconds is the length the rendered video must have.
        ctx.getSharedPreferences("pref1", Context.MODE_PRIVATE).edit().putString("duration_orig", "15")
                .putString("path", mask.getAbsolutePath()).putString("file_img", new File(root, "img_temp12").getAbsolutePath())
                .putString("cmd", "start").commit();
    }

    SOLRIZA_VideoProgress render() throws InterruptedException {
        // The progress screen's flag is cleared as if that screen had been closed, and effect and
        // position 0 pick the first effect.
        SOLRIZA_ProgressStatus.check = false;
        SOLRIZA_Utils.vid_pos = 0;
        SOLRIZA_Utils.pos = 0;
        SOLRIZA_VideoProgress s = Robolectric.buildService(SOLRIZA_VideoProgress.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> shadowOf(s).isStoppedBySelf());
        return s;
    }

    @Test
    public void editorDoneOpensMusicWhichPlaysAndOpensAlbum() throws Exception {
        root.mkdirs();
        // The list is static and may already hold entries from another test. An entry is added
        // only when it is empty, because the effects screen needs one to show.
        if (SOLRIZA_MainActivity.selectedItemmvideo_online.isEmpty()) {
            SOLRIZA_MainActivity.selectedItemmvideo_online.add(new SOLRIZA_Model_online("http://127.0.0.1:9/effect0_preview.mp4", true));
        }
        SOLRIZA_SelectImage effects = Robolectric.buildActivity(SOLRIZA_SelectImage.class).setup().get();
        effects.pipgridview.getChildAt(0).performClick();
        SOLRIZA_EditMain editor = Robolectric.buildActivity(SOLRIZA_EditMain.class, shadowOf(effects).getNextStartedActivity()).setup().get();

        editor.findViewById(R.id.btn_done).performClick();
        // The editor copies its files before starting the music screen, so the test polls until an
        // activity start is recorded.
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);

        File mask = new File(root, "vid_love1s_mask.mp4");
        // The copied mask must match the raw resource in the source tree by length. The path is
        // relative to the test's working directory.
        assertEquals(new File("src/main/res/raw/vid_love1s_mask.mp4").length(), mask.length());
        SharedPreferences pref1 = editor.getSharedPreferences("pref1", Context.MODE_PRIVATE);
        assertEquals(mask.getAbsolutePath(), pref1.getString("path", null));
        assertEquals("start", pref1.getString("cmd", null));
        assertEquals(new File(root, "img_temp12").getAbsolutePath(), pref1.getString("file_img", null));
        Intent music = shadowOf(editor).getNextStartedActivity();
        assertEquals(SOLRIZA_AudioPlayer.class.getName(), music.getComponent().getClassName());
        String song = music.getStringExtra("path");
        assertEquals(new File(root, "myMusicFile.mp3").getPath(), song);
        assertEquals(new File("src/main/res/raw/aaj_din.mp3").length(), new File(song).length());

        // ShadowMediaPlayer needs media info for a data source before it can prepare it. Here the
        // song is registered as 17 seconds long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(17000, 0));
        SOLRIZA_AudioPlayer player = Robolectric.buildActivity(SOLRIZA_AudioPlayer.class, music).setup().get();
        assertTrue(player.mediaPlayer.isPlaying());
        // Play toggles playback, first pausing and then resuming.
        player.findViewById(R.id.play).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        player.findViewById(R.id.play).performClick();
        assertTrue(player.mediaPlayer.isPlaying());

        player.findViewById(R.id.btn_done).performClick();
        // Done stores the song path for the render and opens the album.
        assertEquals(song, SOLRIZA_Utils.audio_path);
        assertEquals(SOLRIZA_AlbumNew.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceRendersFramesMaskAndSongIntoAVideoOfTheEffectsLength() throws Exception {
        File frames = new File(root, "img_temp12");
        frames.mkdirs();
        for (int i = 0; i < 5; i++) {
            Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            // Each frame gets a different flat color so that the encoder has content to change.
            b.eraseColor(0xff2040a0 + i * 0x200000);
            try (OutputStream out = new FileOutputStream(new File(frames, String.format("myPic%02d.jpg", i)))) {
                b.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        File mask = new File(root, "vid_love1s_mask.mp4");
        copy(R.raw.vid_love1s_mask, mask);
        editorPrefs(mask);
        File song = new File(root, "myMusicFile.mp3");
        copy(R.raw.aaj_din, song);
        SOLRIZA_Utils.audio_path = song.getPath();
        File tmp = new File(root, "tmp_video/vid_myvideo.mp4");
        // The service reads the temporary video's length through MediaMetadataRetriever, whose
        // shadow returns only registered values, here 3000 ms.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(ctx, Uri.fromFile(tmp)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");

        render();

        File[] videos = new File(root, "Video").listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().matches("vid_\\d+\\.mp4"));
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type",
                "-of", "default=nw=1", videos[0].getPath()).redirectErrorStream(true).start();
        String probe = new String(p.getInputStream().readAllBytes());
        assertEquals(probe, 0, p.waitFor());
        assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
        // The greedy .* keeps the last duration= value. With format=duration requested, that is
        // the container's length in seconds.
        double seconds = Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        // The result must be 15 seconds, the effect's duration_orig, within half a second,
        // whatever the temporary video's length.
        assertEquals(15.0, seconds, 0.5);
        // The temporary render must be gone once the final file is written.
        assertFalse(tmp.exists());
    }

    @Test
    public void percentComesFromTheTimeInALineAndOtherLinesKeepTheLast() throws Exception {
        SOLRIZA_VideoProgress s = Robolectric.buildService(SOLRIZA_VideoProgress.class).get();
        s.duration_orig = "15";
        // durationToProgress is private, so it is called through reflection.
        Method percent = SOLRIZA_VideoProgress.class.getDeclaredMethod("durationToProgress", String.class);
        percent.setAccessible(true);
        // time=00:00:07.50 is 7.5 s of a 15 s effect, which gives 50 percent.
        assertEquals(50, percent.invoke(s, "frame=   75 fps=25 q=28.0 size=  256kB time=00:00:07.50 bitrate= 279.6kbits/s"));
        // Lines without a time value return the last percent, 50, instead of resetting it.
        assertEquals(50, percent.invoke(s, "Stream mapping:"));
        assertEquals(50, percent.invoke(s, ""));
    }

    @Test
    public void failingFfmpegStopsTheServiceWithoutAVideo() throws Exception {
        root.mkdirs();
        // The mask path names no file, so ffmpeg must fail and the service must stop itself with
        // no video written.
        editorPrefs(new File(root, "missing_mask.mp4"));
        SOLRIZA_VideoProgress s = render();
        assertTrue(shadowOf(s).isStoppedBySelf());
        File[] videos = new File(root, "Video").listFiles();
        // listFiles returns null when the Video folder was never created.
        assertTrue(videos == null || videos.length == 0);
    }

    @Test
    public void progressScreenFlagFollowsItsLifecycle() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        ActivityController<SOLRIZA_ProgressStatus> c = Robolectric.buildActivity(SOLRIZA_ProgressStatus.class).create();
        assertTrue(SOLRIZA_ProgressStatus.check);
        assertEquals("true", prefs.getString("MYLABEL", null));
        c.start().resume().pause().stop();
        assertFalse(SOLRIZA_ProgressStatus.check);
        assertEquals("false", prefs.getString("MYLABEL", null));
        c.restart().resume();
        assertTrue(SOLRIZA_ProgressStatus.check);
        assertEquals("true", prefs.getString("MYLABEL", null));
        c.pause().destroy();
        assertFalse(SOLRIZA_ProgressStatus.check);
        assertEquals("false", prefs.getString("MYLABEL", null));
    }
}
