/*
 * Opens screens from home through their real views and checks the intents each tap starts. home
 * launches the main activity and grants storage so the app folders exist. open taps a view, checks
 * which activity the tap started, and builds that activity from the same intent so that its extras
 * arrive. The tests cover choosing an effect, the privacy page, the exit screen, and home's share,
 * more apps, rate and creation links.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Choose effect, privacy, exit and home's links, each opened from home with its real views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static SOLRIZA_MainActivity home() {
        SOLRIZA_MainActivity home = Robolectric.buildActivity(SOLRIZA_MainActivity.class).setup().get();
        // Granting runs the folder setup that the effect screen's song copy writes into.
        HomeTest.grantStorage(home);
        return home;
    }

    /** Taps the view with this id on the activity and opens the screen it started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Building with the started intent passes on its extras, as a real launch would.
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        // Runs the work the new screen posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void chooseEffectStoresPositionCopiesItsSongAndOpensTheEditor() throws Exception {
        SOLRIZA_SelectImage select = open(home(), R.id.start, SOLRIZA_SelectImage.class);
        GridView grid = select.findViewById(R.id.PipGrid);
        // The effect grid must list eight effects.
        assertEquals(8, grid.getAdapter().getCount());

        // Tapping the fourth cell must record position 3, copy that effect's song from
        // R.raw.sun_le to myMusicFile.mp3, and start the editor with fromAsset and position 3.
        grid.getChildAt(3).performClick();

        assertEquals(3, SOLRIZA_Utils.vid_pos);
        File song = new File(Environment.getExternalStorageDirectory(), select.getString(R.string.app_name) + "/myMusicFile.mp3");
        try (InputStream raw = select.getResources().openRawResource(R.raw.sun_le)) {
            // The copy must match the raw resource byte for byte, not just by length.
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(song.toPath()));
        }
        Intent editor = shadowOf(select).getNextStartedActivity();
        assertEquals(SOLRIZA_EditMain.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("fromAsset", false));
        assertEquals(3, editor.getIntExtra("position", -1));
    }

    @Test
    public void privacyLoadsThePolicyAndBackCloses() {
        SOLRIZA_Privacy_policy privacy = open(home(), R.id.privacyapp, SOLRIZA_Privacy_policy.class);
        WebView web = privacy.findViewById(R.id.web);
        // The page loads the address held in R.string.privacy.
        assertEquals(privacy.getString(R.string.privacy), shadowOf(web).getLastLoadedUrl());
        privacy.findViewById(R.id.back).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void exitsNoAndBackReopenHome() {
        SOLRIZA_MainActivity home = home();
        // Back on home must finish it and start the exit screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(SOLRIZA_EffectExit.class.getName(), exit.getComponent().getClassName());

        SOLRIZA_EffectExit no = Robolectric.buildActivity(SOLRIZA_EffectExit.class, exit).setup().get();
        no.findViewById(R.id.no).performClick();
        // A second instance is built from the same exit intent so the back button can be tested
        // apart from the no button. Both must finish and reopen home.
        SOLRIZA_EffectExit back = Robolectric.buildActivity(SOLRIZA_EffectExit.class, exit).setup().get();
        back.onBackPressed();
        for (Activity screen : new Activity[]{no, back}) {
            assertTrue(screen.isFinishing());
            assertEquals(SOLRIZA_MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homesShareMoreAppsRateAndMyCreationStartTheirIntents() {
        SOLRIZA_MainActivity home = home();
        String pkg = home.getPackageName();

        home.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT. The shared text must hold the store
        // link for this package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + pkg));
        assertEquals(home.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));

        home.findViewById(R.id.moreapp).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(home.getString(R.string.more_app), more.getDataString());

        home.findViewById(R.id.rateapp).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the market: URI for the package.
        assertEquals("market://details?id=" + pkg, rate.getDataString());

        home.findViewById(R.id.creation).performClick();
        assertEquals(SOLRIZA_MyCreation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // My creation starts its screen and also finishes home.
        assertTrue(home.isFinishing());
    }
}
