/*
 * Tests how home fills the static effect list from the HTTP endpoint named by the system property
 * videostatus.url. launchHome points that property at a server, builds the activity, waits for its
 * AsyncTasks through the serial executor and then drains the main looper so their results land in
 * the list. The list is static and shared with other test classes, so it is cleared before each
 * test. The property is put back afterwards. The servers are either the stub that serves the files
 * under stubs.dir or a small in-process HttpServer that writes a fixed JSON body.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.solriza.model.SOLRIZA_Model_online;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.VideoStatusServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineListTest {
    /**
     * Read once when the test object is built, before any test changes the property. The third
     * launch in noPostsAServerErrorOrNoServerLeaveTheListAsItWas uses it as the address where
     * nothing answers.
     */
    final String closedPort = System.getProperty("videostatus.url");
    HttpServer server;

    @Before
    public void clearList() {
        // The list is static, so entries left over from an earlier test would change the sizes
        // asserted here.
        SOLRIZA_MainActivity.selectedItemmvideo_online.clear();
    }

    @After
    public void stop() {
        System.setProperty("videostatus.url", closedPort);
        // The server is null when a test fails before starting one. stop(0) closes it without
        // waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    /** Waits until the AsyncTasks started so far have handed their results to the main thread. */
    static void tasksDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in submission order. By the time this countdown
        // runs, every task queued before it has finished its background work and posted its
        // result. The 20-second limit turns a hung task into a failed assertion.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Launches home against url and waits until its LoadVideoTask has handed its answer to the main thread. */
    static void launchHome(String url) throws Exception {
        System.setProperty("videostatus.url", url);
        Robolectric.buildActivity(SOLRIZA_MainActivity.class).setup();
        tasksDone();
        // The posted results, with the onPostExecute work that edits the list, run only when the
        // main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String url(HttpServer s) {
        // The port is read from the bound server, so a server started on port 0 gets a free port
        // and the URL still matches it.
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/getvideostatusfortest.php";
    }

    @Test
    public void homeFillsTheListWithThePreviewOfEachEffect() throws Exception {
        server = VideoStatusServer.start(new File(System.getProperty("stubs.dir"), "server/files"), 0);
        launchHome(url(server));
        assertEquals(8, SOLRIZA_MainActivity.selectedItemmvideo_online.size());
        for (int n = 0; n < 8; n++) {
            // Each entry n must be the server's own origin followed by effect n's preview file, so
            // the list keeps the server's order and builds absolute URLs from the address it was
            // given.
            assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/effect" + n + "_preview.mp4",
                    SOLRIZA_MainActivity.selectedItemmvideo_online.get(n).getStrpath());
        }
    }

    @Test
    public void noPostsAServerErrorOrNoServerLeaveTheListAsItWas() throws Exception {
        // A one-element array lets the handler lambda record the request for the assertion after
        // launch.
        final String[] asked = new String[1];
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            asked[0] = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"data\":{\"posts\":[]}}".getBytes(StandardCharsets.UTF_8);
            // The path /fail answers 500 and every other path answers 200. Both send the same body
            // with an empty posts array, so the first launch tests an empty list and the second
            // tests a server error.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // This entry is present before all three launches. The list still holding only this entry
        // shows that none of the launches cleared it or added to it.
        SOLRIZA_Model_online kept = new SOLRIZA_Model_online("http://earlier/effect0_preview.mp4", true);
        SOLRIZA_MainActivity.selectedItemmvideo_online.add(kept);

        launchHome(url(server));
        // The request must be a POST whose form body starts with the package value from
        // R.string.name and then a password field. The message shows what was actually sent.
        assertTrue(asked[0], asked[0].startsWith("POST package=" + RuntimeEnvironment.getApplication().getString(R.string.name) + "&password="));
        launchHome("http://127.0.0.1:" + server.getAddress().getPort() + "/fail");
        launchHome(closedPort);

        assertEquals(1, SOLRIZA_MainActivity.selectedItemmvideo_online.size());
        assertEquals(kept, SOLRIZA_MainActivity.selectedItemmvideo_online.get(0));
    }

    @Test
    public void aPostThatIsOnlyDotMp4IsSkippedAndThoseAfterItKept() throws Exception {
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            // The first file name is just ".mp4" and the second ends in _transparent.mp4. The
            // expected list has only the second, turned into a_preview name, so a bad post is
            // skipped without ending the loop.
            byte[] body = "{\"data\":{\"posts\":[{\"file_name\":\".mp4\"},{\"file_name\":\"a/x_transparent.mp4\"}]}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        launchHome(url(server));
        assertEquals(1, SOLRIZA_MainActivity.selectedItemmvideo_online.size());
        assertEquals("a/x_preview.mp4", SOLRIZA_MainActivity.selectedItemmvideo_online.get(0).getStrpath());
    }
}
