/*
 * Robolectric tests for the "my creation" list and the video player, reached from home as a user
 * reaches them. video writes zero-filled files of a given size in KB into the app's external Video
 * folder. creation opens the list through ScreensTest and waits until its loading dialog closes.
 * The tests check several things: the list keeps only files over 10 KB, in reverse directory
 * order, and tapping a cell opens the player with the path. The player clears the work folders,
 * plays, pauses, seeks and shares. Delete and back each go through a dialog.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** My creation's list and the player, reached from home as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class CreationTest {

    /**
     * Content is all zero bytes; kb = 9 writes 9216 bytes.
     */
    static File video(String name, int kb) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Magic Video Maker/Video");
        File f = new File(dir, name);
        // Files.write needs the folder to exist already.
        dir.mkdirs();
        Files.write(f.toPath(), new byte[kb * 1024]);
        return f;
    }

    /** Home's my creation, with its list loaded. */
    static SOLRIZA_MyCreation creation() throws Exception {
        SOLRIZA_MyCreation list = ScreensTest.open(ScreensTest.home(), R.id.creation, SOLRIZA_MyCreation.class);
        // Polls up to 50 times, 50 ms apart, while the loading dialog shows, running queued
        // main-thread tasks each time.
        for (int i = 0; i < 50 && list.pd.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    static Intent tap(SOLRIZA_MyCreation list, int cell, boolean playButton) {
        View view = ((GridView) list.findViewById(R.id.lvImageList)).getChildAt(cell);
        (playButton ? view.findViewById(R.id.play_btn) : view).performClick();
        // Every tap also finishes the list screen.
        assertTrue(list.isFinishing());
        // Returns the intent the tap started.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void myCreationListsVideosOver10KbReversedAndOpensThePlayer() throws Exception {
        // 9216 bytes is below 10 KB (10240), so this file must never be listed.
        File small = video("small.mp4", 9);
        SOLRIZA_MyCreation empty = creation();
        // With only the small file present, the grid gets no adapter at all.
        assertNull(((GridView) empty.findViewById(R.id.lvImageList)).getAdapter());

        video("a.mp4", 12);
        // 11 KB is 11264 bytes, which is still over 10240 and so counts.
        video("b.mp4", 11);
        video("c.mp4", 20);
        SOLRIZA_MyCreation list = creation();
        List<String> expected = new ArrayList<>();
        // The expected order comes from the folder's own listing, minus the small file, then
        // reversed, so it does not depend on the file system's order.
        for (File f : small.getParentFile().listFiles()) {
            if (!f.equals(small)) expected.add(f.getAbsolutePath());
        }
        Collections.reverse(expected);
        // arrFiles is static, so it is read from the class, not from the screen.
        assertEquals(expected, SOLRIZA_MyCreation.arrFiles);
        assertEquals(3, ((GridView) list.findViewById(R.id.lvImageList)).getAdapter().getCount());

        Intent cell = tap(list, 0, false);
        assertEquals(SOLRIZA_PlayVideo.class.getName(), cell.getComponent().getClassName());
        assertEquals(expected.get(0), cell.getStringExtra("path"));
        // A fresh list is needed because the previous one finished; the play button on cell 2
        // carries that cell's path.
        assertEquals(expected.get(2), tap(creation(), 2, true).getStringExtra("path"));

        SOLRIZA_MyCreation back = creation();
        // Back returns to the home activity.
        back.findViewById(R.id.back).performClick();
        assertTrue(back.isFinishing());
        assertEquals(SOLRIZA_MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
    }

    static SOLRIZA_PlayVideo player(File video) {
        // fromEdit false opens the player as it is opened from the list.
        Intent open = new Intent().putExtra("fromEdit", false).putExtra("path", video.getAbsolutePath());
        return Robolectric.buildActivity(SOLRIZA_PlayVideo.class, open).setup().get();
    }

    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Each dialog button used here must close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void playerClearsWorkFoldersPlaysSeeksAndShares() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "Magic Video Maker");
        File[] work = {new File(root, "img_temp12/myPic00.jpg"), new File(root, "tempImages/t.jpg"), new File(root, "CropImages/photo_1.jpg")};
        for (File f : work) {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        File video = video("vid_1.mp4", 12);
        SOLRIZA_PlayVideo player = player(video);
        // Opening the player removes the whole folders, not only the files in them.
        for (File f : work) assertFalse(f.getParentFile().exists());

        VideoView view = player.findViewById(R.id.grid);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals(video.getAbsolutePath(), shadow.getVideoURIString());
        player.findViewById(R.id.play).performClick();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        player.findViewById(R.id.play).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        SeekBar seek = player.findViewById(R.id.seekBar);
        // The maximum is set by hand, because no real video supplies a duration.
        seek.setMax(5000);
        seek.setProgress(3000);
        // The listener is called directly, since no touch happens; the seek is applied on stop
        // tracking.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(3000, view.getCurrentPosition());
        // Seeking resumes playback even though the video was paused.
        assertTrue(view.isPlaying());

        IntentFilter sendVideo = new IntentFilter(Intent.ACTION_SEND);
        sendVideo.addDataType("video/*");
        sendVideo.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName sharer = new ComponentName("com.example.share", "Share");
        shadowOf(player.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(player.getPackageManager()).addIntentFilterForActivity(sharer, sendVideo);
        player.findViewById(R.id.share).performClick();
        Intent send = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiver needs a read grant to open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // The video is shared as a content URI under the app's provider authority, not as a file
        // URI.
        assertEquals("com.cytatia.photovideoeffectmakermagicvideo.provider", shared.getAuthority());
    }

    /** Stands for the media store: records the rows the app deletes. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Gathers one "uri where args" string per delete call.
         */
        static final List<String> deleted = new ArrayList<>();
        @Override public int delete(Uri uri, String where, String[] args) {
            deleted.add(uri + " " + where + " " + Arrays.toString(args));
            // Reports one row removed.
            return 1;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void deleteAsksCancelKeepsOkRemovesFileAndMediaRow() throws Exception {
        File video = video("vid_2.mp4", 12);
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        SOLRIZA_PlayVideo player = player(video);
        player.findViewById(R.id.delete).performClick();
        // Cancel keeps both the file and the screen.
        clickInDialog(R.id.cancel);
        assertTrue(video.exists());
        assertFalse(player.isFinishing());

        player.findViewById(R.id.delete).performClick();
        clickInDialog(R.id.ok);
        assertFalse(video.exists());
        // Exactly one delete, selected by _data with the file's canonical path.
        assertEquals(Arrays.asList("content://media/external/file _data=? [" + video.getCanonicalPath() + "]"), MediaStoreRows.deleted);
        assertTrue(player.isFinishing());
        assertEquals(SOLRIZA_MyCreation.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsRateDialogOkOpensMarketCancelOpensMyCreation() throws Exception {
        SOLRIZA_PlayVideo player = player(video("vid_3.mp4", 12));
        player.onBackPressed();
        clickInDialog(R.id.ok);
        assertEquals("market://details?id=" + player.getPackageName(), shadowOf(player).getNextStartedActivity().getDataString());
        // OK opens the store page but leaves the player open.
        assertFalse(player.isFinishing());

        player.onBackPressed();
        clickInDialog(R.id.cancel);
        assertTrue(player.isFinishing());
        assertEquals(SOLRIZA_MyCreation.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
