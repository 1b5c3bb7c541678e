/*
 * Tests MainActivity and its downloads end to end. A loopback HttpServer gives each route one case
 * to exercise: a complete file, a body of unknown length, a body cut short, a body that pauses,
 * and video-info answers that succeed, fail or return a server error. The system property points
 * the YouTube extractor at that server before the activity is launched from its launcher intent.
 * Each test types a link, clicks Download, then polls while idling the main looper until a toast
 * or dialog appears. It then checks the files in MainActivity.PATH and the static fields of
 * MainActivity and Download.
 */
package com.example.apprun.megafiledownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.norvatro.megafiledownloader.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The start, and downloads by link and by YouTube link, against an HTTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Byte i is i*seed wrapped to a byte, so the 12,000-byte FILE and the 9,000-byte STREAM_720P
     * differ, and assertArrayEquals shows which body was saved.
     */
    private static final byte[] FILE = bytes(12_000, 1);
    private static final byte[] STREAM_720P = bytes(9_000, 2);

    /**
     * Holds /slow.bin after its first 6,000 bytes until countDown is called; it is also released
     * in stopServer so the handler never stays blocked.
     */
    private final CountDownLatch slowRest = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private MainActivity activity;

    private static byte[] bytes(int size, int seed) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // The cast wraps: with seed 2 and i = 200, 400 becomes the byte -112.
            bytes[i] = (byte) (i * seed);
        }
        return bytes;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A body length above zero sends a Content-Length header matching the bytes written.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Before
    public void startServerAndApp() throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back into base after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // String.valueOf turns a missing query into "null", so the equals checks below never
            // see null.
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            if (path.equals("/movie.bin")) {
                send(exchange, 200, FILE);
            } else if (path.equals("/stream.bin")) {
                // With HttpServer, a length of 0 means chunked transfer, so the client gets no
                // Content-Length and must treat the size as unknown.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(FILE);
                exchange.close();
            } else if (path.equals("/cut.bin")) {
                // Promises 12,000 bytes but writes 3,000 and closes, so the client reads a short
                // body.
                exchange.sendResponseHeaders(200, FILE.length);
                exchange.getResponseBody().write(FILE, 0, 3_000);
                exchange.close();
            } else if (path.equals("/slow.bin")) {
                // Promises 100,000 bytes; the flush makes the first 6,000 reach the client before
                // the latch blocks this handler.
                exchange.sendResponseHeaders(200, 100_000);
                OutputStream out = exchange.getResponseBody();
                try {
                    out.write(bytes(6_000, 3));
                    out.flush();
                    slowRest.await();
                    out.write(bytes(94_000, 3));
                    exchange.close();
                } catch (IOException | InterruptedException stoppedReading) {
                    exchange.close();
                }
            } else if (path.equals("/get_video_info") && query.equals("video_id=clip1")) {
                // Offers itags 18, 22 and 5. The extractor stub prefers 22 over 18, so "/v22" is
                // fetched; "/v18" and "/v5" would get the 404 below.
                String streams = "itag=18&url=" + enc(base + "/v18") + ",itag=22&url=" + enc(base + "/v22")
                        + ",itag=5&url=" + enc(base + "/v5");
                // Each stream entry is URL-encoded again inside the outer form, because the parser
                // decodes the outer form before splitting the map on commas.
                send(exchange, 200, ("status=ok&url_encoded_fmt_stream_map=" + enc(streams)).getBytes());
            } else if (path.equals("/get_video_info") && query.equals("video_id=clip3")) {
                send(exchange, 500, "Server error".getBytes());
            } else if (path.equals("/get_video_info")) {
                send(exchange, 200, "status=fail&reason=blocked".getBytes());
            } else if (path.equals("/v22")) {
                send(exchange, 200, STREAM_720P);
            } else {
                send(exchange, 404, "File not found on this server".getBytes());
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The trailing "/" is needed because Retrofit requires its base URL to end in a slash. The
        // property must be set before anything creates the extractor.
        System.setProperty("youtubeextractor.baseUrl", base + "/");

        // Launching through the package manager's launcher intent starts the activity as the home
        // screen would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.norvatro.megafiledownloader");
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @After
    public void stopServer() {
        // Releases a /slow.bin handler that may still be waiting, before the server is stopped.
        slowRest.countDown();
        server.stop(0);
        // Cleared so that a later test does not reuse this server's address.
        System.clearProperty("youtubeextractor.baseUrl");
    }

    private static String enc(String text) {
        return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Types the link and clicks, so the link takes the same trim and match path as a user's input.
     */
    private void download(String link) {
        ((EditText) activity.findViewById(R.id.link)).setText(link);
        activity.findViewById(R.id.download).performClick();
    }

    /**
     * Makes up to 1000 rounds of 10 ms, about 10 s. Each round idles the main looper so callbacks
     * posted there, such as the extractor's results, toasts and dialogs, actually run. The final
     * assert fails the test on timeout.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * True only when the latest dialog is a support AlertDialog that is showing and whose message
     * starts with the given text.
     */
    private static boolean showing(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()
                && dialog.findViewById(android.R.id.message) != null
                && ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith(message);
    }

    private File[] downloads() {
        // Counts regular files only, so folders in PATH never count as downloads.
        return new File(MainActivity.PATH).listFiles(File::isFile);
    }

    @Test
    public void startShowsLinkFieldDownloadButtonFolderAndAd() {
        assertTrue(activity.findViewById(R.id.link) instanceof EditText);
        assertEquals("Download", ((Button) activity.findViewById(R.id.download)).getText().toString());
        assertTrue(MainActivity.PATH.endsWith("/"));
        assertTrue(new File(MainActivity.PATH).isDirectory());
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
        activity.findViewById(R.id.downloads).performClick();
        assertEquals(ViewDownloadsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkIsDownloadedWithProgressToastNotificationThenTheListOpens() throws Exception {
        download(base + "/movie.bin");
        waitUntil(() -> "File downloaded".equals(ShadowToast.getTextOfLatestToast()));

        // The progress dialog must have been shown and must have reached 100.
        assertTrue(ShadowDialog.getShownDialogs().contains(Download.mProgressDialog));
        assertEquals(100, Download.mProgressDialog.getProgress());
        assertArrayEquals(FILE, Files.readAllBytes(new File(MainActivity.PATH + "movie.bin").toPath()));

        // Reads the notification posted under id 0.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Download: Completed", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ViewDownloadsActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The interstitial shown on the first progress has closed, so the list opens.
        assertEquals(ViewDownloadsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingFileUnknownLengthOrParentReferenceIsRefused() throws Exception {
        // Three links that must each be refused: a 404, a chunked body with no length, and a path
        // that resolves to the parent. None may leave a file behind.
        for (String link : new String[] {base + "/missing.bin", base + "/stream.bin", base + "/.."}) {
            // Resetting drops the previous link's dialog, so showing cannot pass on a stale
            // message.
            ShadowDialog.reset();
            download(link);
            waitUntil(() -> showing("Invalid link!"));
            assertEquals(0, downloads().length);
        }
    }

    @Test
    public void transferCutShortIsNotReportedAsDownloaded() throws Exception {
        download(base + "/cut.bin");
        waitUntil(() -> showing("Invalid link!"));
        // The truncated body must not produce the success toast.
        assertFalse("File downloaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cancelStopsTheLoopAfterTheCurrentChunk() throws Exception {
        download(base + "/slow.bin");
        // The progress dialog appears only once the first bytes arrive, so cancel is pressed
        // mid-transfer.
        waitUntil(() -> Download.mProgressDialog.isShowing());
        Download.mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The cancel click's handler runs on the main looper, so it is idled before running is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Download.running);
        // Lets the server send the rest, so only the cancel can stop the loop.
        slowRest.countDown();
        waitUntil(() -> "File downloaded".equals(ShadowToast.getTextOfLatestToast()));
        long written = new File(MainActivity.PATH + "slow.bin").length();
        // Allows at most 5,120 bytes beyond the 6,000 already sent, so between 6,000 and 11,120
        // bytes. The success toast is still expected after a cancel.
        assertTrue(written >= 6_000 && written <= 6_000 + 5 * 1024);
    }

    @Test
    public void youTubeLinkSavesTheBestStream() throws Exception {
        download("https://www.youtube.com/watch?v=clip1");
        waitUntil(() -> "File downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // clip1 resolves to itag 22, so the saved clip1.mp4 holds STREAM_720P.
        assertArrayEquals(STREAM_720P, Files.readAllBytes(new File(MainActivity.PATH + "clip1.mp4").toPath()));
    }

    @Test
    public void youTubeVideoWithoutStreamOrWithAServerErrorGivesTheCopyrightWarning() throws Exception {
        // clip2 gets status=fail and clip3 gets a 500, and both must show the warning dialog.
        for (String link : new String[] {"https://youtu.be/clip2", "https://youtu.be/clip3"}) {
            download(link);
            waitUntil(() -> Download.alertDialogWarning.isShowing());
        }
        assertEquals(0, downloads().length);
    }

    @Test
    public void failedExtractionFallsBackToTheDirectLinkOrWarns() throws Exception {
        // With the info server stopped, extracting clip1 cannot connect, which must also produce
        // the warning.
        server.stop(0);
        HttpServer direct = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        direct.createContext("/", exchange -> send(exchange, 200, FILE));
        direct.start();
        try {
            download("https://youtu.be/clip1");
            waitUntil(() -> Download.alertDialogWarning.isShowing());

            // Calls Download directly with a plain URL plus the video id and .mp4 name, and
            // expects that file to be saved under the .mp4 name.
            new Download("http://127.0.0.1:" + direct.getAddress().getPort() + "/movie.bin", "clip1.mp4", "clip1", activity);
            waitUntil(() -> "File downloaded".equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals(FILE, Files.readAllBytes(new File(MainActivity.PATH + "clip1.mp4").toPath()));
        } finally {
            // Stopped in finally, so a failing assert still frees the port.
            direct.stop(0);
        }
    }
}
