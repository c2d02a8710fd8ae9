/*
 * Runs Downloader against a loopback HttpServer with three endpoints. One honours a Range header
 * and answers 206 with the requested slice, one always sends the whole file with 200, and one
 * sends a chunked body with no length. Downloads report through the log after the call returns, so
 * messages() polls until a complete or failed line appears. Each test gets a fresh server and an
 * empty range list.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads from a server on loopback that honours Range, as a CDN does.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] source = new byte[300_000];
    private final List<String> ranges = new ArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // A fixed seed gives the same 300 000 bytes every run, so byte comparisons repeat exactly.
        new Random(7).nextBytes(source);
        // Port 0 picks a free port, and base is built from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/res.zip", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = source.length - 1;
            // Matches "bytes=from-" and "bytes=from-to"; any other form is served from byte 0.
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
            if (m != null && m.find()) {
                ranges.add(range);
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) {
                    // The end is clamped to the last byte, so bytes=1000-300000 returns bytes 1000
                    // to 299999, which is 299 000 bytes.
                    to = Math.min(to, Integer.parseInt(m.group(2)));
                }
            }
            // The response length is the slice size, and status 206 is used whenever a Range
            // header came.
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(source, from, to - from + 1);
            }
        });
        server.createContext("/whole.zip", exchange -> {
            exchange.sendResponseHeaders(200, source.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(source);
            }
        });
        server.createContext("/chunked", exchange -> {
            // A length of 0 makes HttpServer send a chunked body with no Content-Length, which
            // GetURLFileSize must report as -1.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * The messages Unity gets, once the download has ended.
     */
    private static List<String> messages() throws InterruptedException {
        List<String> messages = new ArrayList<>();
        // Polls up to 200 times at 50 ms, about ten seconds, rebuilding the list each time until
        // the last line ends the download.
        for (int i = 0; i < 200; i++) {
            messages.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                messages.add(item.msg);
            }
            String last = messages.isEmpty() ? "" : messages.get(messages.size() - 1);
            if (last.contains("complete:") || last.contains("failed:")) {
                return messages;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no end: " + messages);
    }

    /**
     * Downloads name over a local file that holds its first 1000 bytes.
     */
    private File resume(String name) throws Exception {
        File file = folder.newFile(name);
        // The file starts with the true first 1000 bytes, so a correct resume only needs the rest.
        Files.write(file.toPath(), Arrays.copyOf(source, 1000));
        Downloader.Download(null, base + "/" + name, file.getPath(), "Loader", "OnDownload");
        return file;
    }

    @Test
    public void resumesAPartialFile() throws Exception {
        File file = resume("res.zip");
        List<String> messages = messages();
        // The first progress line reports 1000 of 300000, because the bytes already on disk count
        // as done.
        assertEquals("Loader OnDownload progress:1000+300000", messages.get(0));
        assertTrue(messages.get(1).startsWith("Loader OnDownload progress:"));
        assertEquals("Loader OnDownload complete:300000+300000", messages.get(messages.size() - 1));
        // Exactly one ranged request is made, starting at the local length.
        assertEquals(Arrays.asList("bytes=1000-300000"), ranges);
        assertArrayEquals(source, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void startsOverWhenTheServerIgnoresRange() throws Exception {
        // The server answers 200 with everything, so the 1000 local bytes must be replaced, not
        // appended; the array check would catch a doubled prefix.
        File file = resume("whole.zip");
        List<String> messages = messages();
        assertEquals("Loader OnDownload complete:300000+300000", messages.get(messages.size() - 1));
        assertArrayEquals(source, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failureIsReported() throws Exception {
        // An unregistered path gets a 404 from HttpServer, and the failed message carries the URL.
        String url = base + "/missing.zip";
        Downloader.Download(null, url, folder.newFile().getPath(), "Loader", "OnDownload");
        List<String> messages = messages();
        assertEquals("Loader OnDownload failed:" + url, messages.get(messages.size() - 1));
    }

    @Test
    public void fileSizeIsTheContentLengthOrMinusOne() {
        assertEquals(300_000, Downloader.GetURLFileSize(base + "/res.zip"));
        assertEquals(-1, Downloader.GetURLFileSize(base + "/chunked"));
        // A malformed URL also gives -1 rather than throwing.
        assertEquals(-1, Downloader.GetURLFileSize("not a url"));
    }
}
