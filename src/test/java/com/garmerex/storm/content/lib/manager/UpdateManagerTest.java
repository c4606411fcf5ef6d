/*
 * Serves a local HttpServer on a free port with an update endpoint and a bundle path, and points
 * ContentSettings at it. The test then drives the update manager through its updates() stream. The
 * endpoint offers a newer bundle only while upToDate is false and the query carries the shipped
 * timestamp; otherwise it answers 204. Each test sets the bundle field before a check. Progress is
 * collected blocking, and then the main looper is idled so listener callbacks posted there have
 * run before the assertions.
 */
package com.garmerex.storm.content.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.content.lib.listener.UpdateListener;
import com.garmerex.storm.content.model.UpdateContentProgress;
import com.garmerex.storm.content.model.UpdateContentRequest;
import com.garmerex.storm.util.lib.manager.FileManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * The content update check against a local server: a newer bundle is downloaded, deployed into
 * storage and reported; current content and a broken bundle leave storage as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest {
    private HttpServer server;
    /**
     * Bytes served for any path under /bundles/; each test sets them before it triggers a check.
     */
    private byte[] bundle;
    private boolean upToDate;
    /**
     * Counts onUpdateDownloaded callbacks, so a test can tell whether an update was reported once,
     * twice or not at all.
     */
    private final AtomicInteger reported = new AtomicInteger();
    private ContentSettings settings;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the content base URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/apps/ARC-HAZARD-US/update", exchange -> {
            // Only a request that carries the shipped bundle's timestamp gets an offer. After a
            // deploy the next check sends the new timestamp and gets 204, which the second check
            // in newerBundleIsDeployedAndReported relies on.
            boolean asksForShippedBundle = exchange.getRequestURI().getQuery().contains("timestamp=1700000000");
            if (upToDate || !asksForShippedBundle) {
                // A length of -1 sends the 204 with no response body.
                exchange.sendResponseHeaders(204, -1);
            } else {
                // The offered file path is relative and is resolved against the contentBaseUrl, so
                // it reaches the /bundles/ context below.
                reply(exchange, "{\"timestamp\": 1800000000, \"file\": \"/bundles/1800000000.tar.gz\"}".getBytes(StandardCharsets.UTF_8));
            }
            exchange.close();
        });
        server.createContext("/bundles/", exchange -> {
            reply(exchange, bundle);
            exchange.close();
        });
        server.start();
        // The settings are built only after server.start(), because the base URL needs the bound
        // port.
        settings = new ContentSettings.Builder(RuntimeEnvironment.getApplication())
                .appId("ARC-HAZARD-US")
                .contentBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .contentVersion("v1")
                .updateListener(new UpdateListener() {
                    @Override
                    public void onUpdateDownloaded() {
                        reported.incrementAndGet();
                    }
                })
                .build();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void newerBundleIsDeployedAndReported() throws Exception {
        // Entries alternate name and text; the manifest's timestamp matches the one the update
        // endpoint offered.
        bundle = tarGz("manifest.json", "{\"timestamp\": 1800000000, \"languages\": [{\"src\": \"usa_en.json\"}]}",
                "languages/usa_en.json", "{\"_MAPS_LAYER_NONE\": \"No layer\"}");

        List<UpdateContentProgress> progress = runCheck();

        assertEquals(1800000000L, settings.getBundleBuilder().buildManifest(Uri.parse("cache://manifest.json")).getTimestamp());
        assertEquals("{\"_MAPS_LAYER_NONE\": \"No layer\"}", FileManager.getInstance().readFile(settings.getStoragePath() + "/languages/usa_en.json"));
        // data/disasters.json is not in the downloaded bundle, so its presence shows that files
        // the bundle lacks stay in storage.
        assertTrue(new File(settings.getStoragePath(), "data/disasters.json").exists());
        assertEquals(UpdateContentProgress.Phase.DEPLOYING, progress.get(progress.size() - 1).getPhase());
        assertEquals(1, reported.get());

        // Asked again with the new timestamp, the server has nothing newer.
        runCheck();
        assertEquals(1, reported.get());
    }

    @Test
    public void currentContentAndBrokenBundlesLeaveStorageAsItWas() throws Exception {
        // Read before any check, so the content can be compared after the failed deploy.
        String shippedLanguage = FileManager.getInstance().readFile(settings.getStoragePath() + "/languages/usa_en.json");

        upToDate = true;
        List<UpdateContentProgress> progress = runCheck();
        // With nothing to download, the last reported phase is CHECKING and never reaches
        // DEPLOYING.
        assertEquals(UpdateContentProgress.Phase.CHECKING, progress.get(progress.size() - 1).getPhase());

        upToDate = false;
        bundle = "not an archive".getBytes(StandardCharsets.UTF_8);
        UpdateContentRequest request = startCheck();
        // Completable.blockingGet with a timeout returns the terminating error or null, so a
        // non-null value means the progress stream failed on the bad archive.
        assertNotNull(request.getProgress().ignoreElements().blockingGet(20, TimeUnit.SECONDS));

        // Idling first lets any listener callback posted to the main looper run, so a zero count
        // is meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reported.get());
        assertEquals(1700000000L, settings.getBundleBuilder().buildManifest(Uri.parse("cache://manifest.json")).getTimestamp());
        assertEquals(shippedLanguage, FileManager.getInstance().readFile(settings.getStoragePath() + "/languages/usa_en.json"));
    }

    /**
     * Subscribing before the check starts captures the emitted request; reading index 0 right away
     * relies on the emission happening during checkForUpdatesToLocalContent.
     */
    private UpdateContentRequest startCheck() {
        List<UpdateContentRequest> requests = new ArrayList<>();
        settings.getUpdateManager().updates().subscribe(requests::add);
        settings.getUpdateManager().checkForUpdatesToLocalContent();
        return requests.get(0);
    }

    private List<UpdateContentProgress> runCheck() {
        // toList waits for the stream to complete, and timeout turns a hang into a failure after
        // 20 seconds instead of blocking the run.
        List<UpdateContentProgress> progress = startCheck().getProgress().toList().timeout(20, TimeUnit.SECONDS).blockingGet();
        shadowOf(Looper.getMainLooper()).idle();
        return progress;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        // The exact body length is declared, so the client reads a fixed-length response.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A .tar.gz of name/text pairs, in the plain ustar layout. */
    private static byte[] tarGz(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = entries[i + 1].getBytes(StandardCharsets.UTF_8);
                // Each ustar header is one 512-byte block of fixed-offset fields; unwritten bytes
                // stay zero and act as terminators.
                byte[] header = new byte[512];
                put(header, 0, entries[i]);
                put(header, 100, "0000644");
                // The size is written as 11 octal digits; for example, 20 bytes becomes
                // 00000000024.
                put(header, 124, String.format("%011o", data.length));
                // Type flag '0' marks a regular file.
                header[156] = '0';
                put(header, 257, "ustar");
                put(header, 263, "00");
                // The checksum is computed with its own 8-byte field counted as spaces. After the
                // six octal digits are written, the last two bytes stay spaces.
                Arrays.fill(header, 148, 156, (byte) ' ');
                int sum = 0;
                // Masking with 0xff adds each byte as unsigned.
                for (byte b : header) sum += b & 0xff;
                put(header, 148, String.format("%06o", sum));
                out.write(header);
                out.write(data);
                // Pads the data to a whole block: 20 bytes gets 492 zero bytes, and 512 bytes gets
                // (512 - 0) % 512 = 0.
                out.write(new byte[(512 - data.length % 512) % 512]);
            }
            // Two zero blocks mark the end of the archive.
            out.write(new byte[1024]);
        }
        return bytes.toByteArray();
    }

    private static void put(byte[] header, int offset, String value) {
        // Copies the ASCII bytes with no terminator of its own, relying on the zero-filled header
        // for one.
        byte[] text = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, header, offset, text.length);
    }
}
