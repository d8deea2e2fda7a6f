/*
 * Starts the main activity under Robolectric against a local HTTP server that serves the stubs.dir
 * folder. It then waits for the activity's static online list to fill and draws the window into a
 * PNG. The server is started and its address put in a system property before the activity is
 * built.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.VideoStatusServer;

/**
 * Starts the app as a user would: the video-status stand-in on this machine, then the launcher
 * screen, the storage permission granted, the online list fetched; writes target/home.png.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port; the next line reads the chosen port back into the
        // URL.
        HttpServer server = VideoStatusServer.start(new File(System.getProperty("stubs.dir"), "server/files"), 0);
        System.setProperty("videostatus.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/getvideostatusfortest.php");
        SOLRIZA_MainActivity home = Robolectric.buildActivity(SOLRIZA_MainActivity.class).setup().get();
        HomeTest.grantStorage(home);
        // Polls at most 100 times at 100 ms, about ten seconds; if the list stays empty the test
        // still goes on, and the count printed below is 0.
        for (int i = 0; i < 100 && SOLRIZA_MainActivity.selectedItemmvideo_online.isEmpty(); i++) {
            Thread.sleep(100);
            // Idling the main looper runs callbacks that background threads posted to it, so
            // posted results can reach the list between polls.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
        View root = home.getWindow().getDecorView();
        // At xhdpi (2 px per dp) the 360x640 dp screen from the qualifier is 720x1280 px.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path is resolved against the working directory.
        File out = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("effects online: " + SOLRIZA_MainActivity.selectedItemmvideo_online.size());
        System.out.println("home screen: " + out);
    }
}
