/*
 * Checks the ImageUploader functions against an in-process HTTP server on loopback that logs each
 * request's method, path and body size and answers stored followed by that size, with status 500
 * on /broken. Requests to /slow block until the test releases them, so a cancel can be issued
 * while the upload is in flight. Three latches order the server thread against the test. Uploads
 * run in the background, so results are read from events through Await.
 */
package au.dorderix.mobile.ane.net.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import au.dorderix.mobile.ane.ExtensionHarness;
import au.dorderix.mobile.ane.net.Await;

import com.adobe.fre.FREObject;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Request summaries in arrival order, for example POST /photos 20000; written from server
     * threads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counted down once a /slow request has been read.
     */
    private final CountDownLatch received = new CountDownLatch(1);
    /**
     * Lets the /slow handler go on to answer; the handler waits at most ten seconds for it.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counted down after every answer, even one whose write failed, so the cancel test knows the
     * server is done.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private ExtensionHarness host;
    private HttpServer server;
    private File image;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; upload reads the real one back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            // The body is read in full before answering, so the logged size is the whole upload,
            // 20000 for the test image.
            requests.add(exchange.getRequestMethod() + " " + path + " " + body.length);
            if (path.equals("/slow")) {
                received.countDown();
                try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            }
            byte[] answer = ("stored " + body.length).getBytes("UTF-8");
            // A cancelled client may already have hung up, so the write can fail; answered then
            // still counts.
            try (OutputStream out = exchange.getResponseBody()) {
                exchange.sendResponseHeaders(path.equals("/broken") ? 500 : 200, answer.length);
                out.write(answer);
            } finally {
                answered.countDown();
            }
        });
        server.start();
        image = folder.newFile("photo.jpg");
        // A 20000-byte file of zeros; the checks only look at its size.
        Files.write(image.toPath(), new byte[20000]);
        host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
        host.context("DorderixContext");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Sends the id, the local path, the full URL and the waitForResponse flag, in that order.
     */
    private void upload(String id, String path, String url, boolean waitForResponse) {
        host.call("ImageUploader", "uploadImageFile", FREObject.newObject(id), FREObject.newObject(path),
                FREObject.newObject("http://127.0.0.1:" + server.getAddress().getPort() + url),
                FREObject.newObject(waitForResponse));
    }

    @Test
    public void postsWithTheResponseOrPuts() throws Exception {
        // With waitForResponse true the upload is a POST and the COMPLETE event carries the
        // server's reply, stored 20000.
        upload("a", image.getPath(), "/photos", true);
        JSONObject complete = new JSONObject(Await.events(host, "IMAGE_UPLOAD_COMPLETE", 1).get(0));
        assertEquals("a", complete.getString("id"));
        assertEquals("stored 20000", complete.getString("response"));

        // With the flag false the same file goes out as a PUT, as the request log shows; its event
        // is awaited as the second COMPLETE.
        upload("b", image.getPath(), "/photos/b", false);
        assertEquals("b", new JSONObject(Await.events(host, "IMAGE_UPLOAD_COMPLETE", 2).get(1)).getString("id"));
        assertEquals("[POST /photos 20000, PUT /photos/b 20000]", requests.toString());
        // The first progress event already gives the file size as bytesTotal.
        assertTrue(host.codes("IMAGE_UPLOAD_PROGRESS").get(0).contains("\"bytesTotal\":20000"));
    }

    @Test
    public void anErrorAnswerOrAMissingFileFails() throws Exception {
        // A 500 answer fails with the code in details, and a missing local file fails with File
        // not found; each failure carries its own upload's id.
        upload("a", image.getPath(), "/broken", true);
        JSONObject failure = new JSONObject(Await.events(host, "IMAGE_UPLOAD_FAILURE", 1).get(0));
        assertEquals("a", failure.getString("id"));
        assertEquals("Error response code 500", failure.getString("details"));

        upload("b", new File(folder.getRoot(), "none.jpg").getPath(), "/photos", true);
        failure = new JSONObject(Await.events(host, "IMAGE_UPLOAD_FAILURE", 2).get(1));
        assertEquals("b", failure.getString("id"));
        assertEquals("File not found", failure.getString("details"));
    }

    @Test
    public void aCancelledUploadSendsNoEvents() throws Exception {
        upload("a", image.getPath(), "/slow", true);
        // Waits until the server holds the request, so the cancel lands mid-upload.
        assertTrue(received.await(10, TimeUnit.SECONDS));
        host.call("ImageUploader", "cancelUpload", FREObject.newObject("a"));
        // Only after the cancel is the server let go to answer.
        release.countDown();
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // The answer is in: an upload still followed would report it within moments.
        Await.events(host, "IMAGE_UPLOAD_COMPLETE", 1, 500);
        // Not even a progress event may appear: the cancelled upload sends no event at all.
        assertEquals(0, host.events.size());
    }
}
