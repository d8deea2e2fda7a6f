/*
 * Covers picking photos from the album, cropping them, and the service that blends the crops into
 * animation frames, with native graphics on a 360x640dp xhdpi screen (720x1280 px). Media serves
 * the media authority: each query returns every row in its static list, and each file is opened as
 * the JPEG in the cache dir named by the URI's id. photo writes a JPEG and its row together. setUp
 * makes the crop and frame folders and resets the static SOLRIZA_Utils positions that the screens
 * share. crop drives a crop screen to its done button and waits for its file. render presses the
 * album's done, runs the service it started, and waits for its progress dialog to close.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solriza.imagepick.SOLRIZA_AlbumNew;
import com.solriza.model.SOLRIZA_AlbumImageSelect;
import com.solriza.model.SOLRIZA_Model_online;
import com.solriza.service.SOLRIZA_Image_animation_Service;
import com.solriza.utils.SOLRIZA_MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotosTest {

    /** The media store: the album's columns, and each photo's JPEG from the cache dir. */
    public static class Media extends ContentProvider {
        /**
         * Each row holds id, bucket id and bucket name. MatrixCursor.addRow throws when a row's
         * length differs from the projection, so the album's query must ask for exactly three
         * columns in that order.
         */
        static final List<Object[]> rows = new ArrayList<>();
        public boolean onCreate() { return true; }
        /**
         * Selection, arguments and sort order are ignored, so every query returns all rows in
         * insertion order.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            for (Object[] r : rows) c.addRow(r);
            return c;
        }
        public ParcelFileDescriptor openFile(Uri u, String mode) throws java.io.FileNotFoundException {
            // ContentUris.parseId takes the URI's last segment, so photo 3's URI opens
            // cacheDir/3.jpg read-only.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), ContentUris.parseId(u) + ".jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    File crops, frames;

    @Before
    public void setUp() {
        String name = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        crops = new File(Environment.getExternalStorageDirectory(), name + "/" + RuntimeEnvironment.getApplication().getString(R.string.crop_folder));
        frames = new File(crops.getParentFile(), "img_temp12");
        crops.mkdirs();
        frames.mkdirs();
        Media.rows.clear();
        // The authority is "media", the one MediaStore URIs use, so EXTERNAL_CONTENT_URI queries
        // and file opens reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // The chained assignment sets all three counters to 0. They are static and shared between
        // screens, so without this reset a crop from an earlier test would shift the photo_N names
        // expected here.
        SOLRIZA_Utils.crop_pos = SOLRIZA_Utils.vid_pos = SOLRIZA_AlbumNew.Listview_Selected_Pos = 0;
        SOLRIZA_Utils.selectedImageUri = null;
    }

    static File jpeg(File f, int color, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // Quality 100 keeps the flat color close enough to pass near() after decoding.
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 100, o); }
        return f;
    }

    static Uri photo(long id, String bucket, int color, int w, int h) throws Exception {
        jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".jpg"), color, w, h);
        // The bucket id is the name's hashCode, so photos with the same bucket name group into one
        // folder.
        Media.rows.add(new Object[]{id, bucket.hashCode(), bucket});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Bitmap decode(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A sample size of 8 decodes each side at one eighth, so a 720x1280 frame comes back as
        // 90x160, the size the blend test checks.
        o.inSampleSize = 8;
        return BitmapFactory.decodeFile(path, o);
    }

    static boolean near(int p, int c) {
        // The sum of the three channel differences must be under 60, a tolerance for JPEG
        // rounding. For example, red 250, green 5, blue 3 against pure red scores 13.
        return Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c)) < 60;
    }

    SOLRIZA_AlbumNew album() {
        SOLRIZA_AlbumNew album = Robolectric.buildActivity(SOLRIZA_AlbumNew.class).setup().get();
        // Idling with no delay runs the work the album posted while loading its folders.
        idle(0);
        return album;
    }

    /** Runs the crop screen the intent starts to its done; returns the file it wrote. */
    File crop(Intent i) throws Exception {
        SOLRIZA_CropImageActivity crop = Robolectric.buildActivity(SOLRIZA_CropImageActivity.class, i).setup().get();
        idle(1000);
        crop.findViewById(R.id.btnDone).performClick();
        // crop_pos was already raised by the tap that opened the crop, so the first crop writes
        // photo_1.jpg and the next writes photo_2.jpg.
        File f = new File(crops, "photo_" + SOLRIZA_Utils.crop_pos + ".jpg");
        // The file may be written off the main thread, so the screen must either have the file and
        // be finishing, or have neither yet.
        assertEquals(f.exists(), crop.isFinishing());
        // Polls for up to 100 × 50 ms, about five seconds, idling the main looper each round so a
        // result posted back can run.
        for (int n = 0; n < 100 && !f.exists(); n++) { Thread.sleep(50); idle(0); }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        return f;
    }

    /**
     * Two Camera photos and one Shots photo should give two folders, with the grid first showing
     * the two Camera photos.
     */
    @Test
    public void albumListsFoldersAndAFolderTapShowsItsPhotos() throws Exception {
        photo(1, "Camera", Color.RED, 60, 90);
        photo(2, "Camera", Color.RED, 60, 90);
        Uri shot = photo(3, "Shots", Color.BLUE, 60, 90);
        SOLRIZA_AlbumNew album = album();
        ListView folders = album.findViewById(R.id.lvAlbum);
        GridView grid = album.findViewById(R.id.gvPhotos);
        assertEquals(2, folders.getChildCount());
        assertEquals("Shots", ((TextView) folders.getChildAt(1).findViewById(R.id.title_list)).getText().toString());
        assertEquals("(1)", ((TextView) folders.getChildAt(1).findViewById(R.id.title_list_size)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping the second folder must move the selected position to 1 and reload the grid with
        // only the Shots photo.
        folders.getChildAt(1).performClick();
        idle(1000);
        assertEquals(1, SOLRIZA_AlbumNew.Listview_Selected_Pos);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(shot, ((SOLRIZA_AlbumImageSelect) grid.getAdapter().getItem(0)).imgUri);
    }

    @Test
    public void aPhotoTapEndsAsATwoByThreeCropAndVidPos4FramesIt() throws Exception {
        Uri red = photo(1, "Camera", Color.RED, 300, 200);
        SOLRIZA_AlbumNew album = album();
        // The crop folder is empty here, and delete returns true only for an existing empty
        // folder. The crop below must therefore create the folder again.
        assertTrue(crops.delete());
        GridView grid = album.findViewById(R.id.gvPhotos);
        grid.getChildAt(0).performClick();
        assertEquals(red, SOLRIZA_Utils.selectedImageUri);
        assertEquals(1, SOLRIZA_Utils.crop_pos);
        Bitmap b = BitmapFactory.decodeFile(crop(shadowOf(album).getNextStartedActivity()).getPath());
        // The source is 300x200, so a 2:3 crop that uses the full height is about 133 wide by 200
        // high. The tolerance of 2 allows for rounding.
        assertEquals(b.getWidth() * 1.5, b.getHeight(), 2);
        assertEquals(200, b.getHeight(), 2);
        assertTrue(near(b.getPixel(b.getWidth() / 2, 100), Color.RED));

        // With effect 4 the expected output is a 720x1280 frame, red at the centre sample and
        // black at the corner and edge points listed below. Cropping now depends on the effect
        // position.
        SOLRIZA_Utils.vid_pos = 4;
        grid.getChildAt(0).performClick();
        File framed = crop(shadowOf(album).getNextStartedActivity());
        assertEquals("photo_2.jpg", framed.getName());
        b = BitmapFactory.decodeFile(framed.getPath());
        assertEquals(720, b.getWidth());
        assertEquals(1280, b.getHeight());
        assertTrue(near(b.getPixel(360, 435), Color.RED));
        for (int[] xy : new int[][]{{5, 5}, {46, 180}, {679, 690}, {360, 1000}, {715, 435}}) {
            assertTrue(near(b.getPixel(xy[0], xy[1]), Color.BLACK));
        }
    }

    @Test
    public void aPhotoThatCannotBeDecodedEndsTheCropWithoutAResult() throws Exception {
        SOLRIZA_Utils.selectedImageUri = photo(9, "Camera", Color.RED, 60, 90);
        // The row and URI stay valid, but the file is replaced with text, so decoding it fails.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "9.jpg").toPath(), "not a photo".getBytes());
        // No intent is passed, so the screen reads the photo from SOLRIZA_Utils.selectedImageUri.
        // It must finish with RESULT_CANCELED instead of writing a file.
        SOLRIZA_CropImageActivity crop = Robolectric.buildActivity(SOLRIZA_CropImageActivity.class).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void editorPickGoesThroughTheCropAndBack() throws Exception {
        Uri blue = photo(7, "Camera", Color.BLUE, 200, 300);
        SOLRIZA_Model_online effect = new SOLRIZA_Model_online("http://127.0.0.1:9/e.mp4", true);
        // The editor reads the effect list, so one entry is put at the front and removed at the
        // end, because the list is static.
        SOLRIZA_MainActivity.selectedItemmvideo_online.add(0, effect);
        SOLRIZA_EditMain editor = Robolectric.buildActivity(SOLRIZA_EditMain.class).setup().get();
        editor.findViewById(R.id.btn_choose_pic).performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(98, pick.requestCode);

        // Returning the picked URI must make the editor store it in selectedImageUri and start the
        // crop screen.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(blue));
        Intent cropIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(blue, SOLRIZA_Utils.selectedImageUri);
        assertTrue(near(BitmapFactory.decodeFile(crop(cropIntent).getPath()).getPixel(50, 50), Color.BLUE));
        // A finished crop clears selectedImageUri, so a later crop cannot reuse the previous
        // photo.
        assertNull(SOLRIZA_Utils.selectedImageUri);

        shadowOf(editor).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());
        // Handing the crop result back must load the crop into bmp1 at the 720-pixel frame width.
        assertEquals(720, editor.bmp1.getWidth());
        SOLRIZA_MainActivity.selectedItemmvideo_online.remove(effect);
    }

    /** The album's done, its service run as Android runs it; waits until the service's progress ends. */
    void render(SOLRIZA_AlbumNew album) throws Exception {
        album.findViewById(R.id.btn_done).performClick();
        Intent s = shadowOf(album).getNextStartedService();
        // Reset so the flag reports only this run of the service.
        SOLRIZA_Image_animation_Service.isImageComplete = false;
        // Flags 0 and start id 1, as the system would pass for a first start.
        Robolectric.buildService(SOLRIZA_Image_animation_Service.class, s).create().startCommand(0, 1);
        Dialog pd = ShadowDialog.getLatestDialog();
        // Waits up to 1800 × 100 ms, three minutes, while the progress dialog shows, idling the
        // main looper so the service's posted updates run.
        for (int n = 0; n < 1800 && pd.isShowing(); n++) { Thread.sleep(100); idle(0); }
        // Waits for AsyncTasks the service queued, then runs what they posted.
        OnlineListTest.tasksDone();
        idle(0);
    }

    /**
     * With a single crop the service must neither complete nor start rendering nor write frames.
     * After a second crop it must complete and start SOLRIZA_VideoProgress.
     */
    @Test
    public void theServiceBlendsTheCropsIntoFramesAndNeedsTwo() throws Exception {
        jpeg(new File(crops, "photo_1.jpg"), Color.RED, 200, 300);
        SOLRIZA_AlbumNew album = album();
        render(album);
        assertFalse(SOLRIZA_Image_animation_Service.isImageComplete);
        assertNull(shadowOf(album).getNextStartedService());
        assertTrue(SOLRIZA_MyApplication.getInstance().videoImages.isEmpty());
        assertEquals(0, frames.list().length);

        jpeg(new File(crops, "photo_2.jpg"), Color.BLUE, 200, 300);
        render(album);
        assertTrue(SOLRIZA_Image_animation_Service.isImageComplete);
        assertEquals(SOLRIZA_VideoProgress.class.getName(), shadowOf(album).getNextStartedService().getComponent().getClassName());
        ArrayList<String> v = SOLRIZA_MyApplication.getInstance().videoImages;
        // Each of the IMG_VIDEO - 1 transitions contributes 30 list entries.
        assertEquals((SOLRIZA_MyApplication.IMG_VIDEO - 1) * 30, v.size());
        for (int k = 0; k < v.size(); k++) {
            // Each transition writes 22 files, and its 30 entries repeat the last file to fill the
            // rest. For example, k = 25 maps to myPic21 and k = 31 maps to 22 + 1, myPic23.
            assertEquals(new File(frames, String.format("myPic%02d.jpg", k / 30 * 22 + Math.min(k % 30, 21))).getPath(), v.get(k));
        }
        // The first two inputs of the service must differ in color so that the blend can be
        // measured.
        Bitmap out = decode(SOLRIZA_Image_animation_Service.arrayList.get(0)), in = decode(SOLRIZA_Image_animation_Service.arrayList.get(1));
        int outC = out.getPixel(10, 10), inC = in.getPixel(10, 10);
        assertFalse(near(outC, inC));
        int last = -1;
        for (int j = 0; j < 22; j++) {
            Bitmap f = decode(v.get(j));
            assertEquals(90, f.getWidth());
            assertEquals(160, f.getHeight());
            int shown = 0;
            // The sampling grid is 11 columns by 20 rows, 220 points. At a count of 220, frame 21
            // must show the incoming photo at every point.
            for (int x = 2; x < 90; x += 8) for (int y = 2; y < 160; y += 8) {
                int p = f.getPixel(x, y);
                // Only frames 0 and 21 must be purely one photo. The frames between may hold
                // blended pixels.
                assertTrue(near(p, outC) || near(p, inC) || j > 0 && j < 21);
                if (near(p, inC)) shown++;
            }
            // The number of incoming pixels never falls from one frame to the next. It starts at
            // none and the middle frame 11 is partly through.
            assertTrue(shown >= last);
            assertTrue(j == 0 ? shown == 0 : j == 21 ? shown == 220 : j != 11 || shown > 0 && shown < 220);
            last = shown;
        }
    }
}
