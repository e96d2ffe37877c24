/*
 * Tests FileDownloader against the server's files with a full download, a resume from a partial
 * file, a 404 and a refused connection. download() attaches a Heard listener and waits until the
 * listener has recorded a complete or failed event. Heard keeps start, complete and failed events
 * in one ordered list and progress percents in another. Both are copy-on-write lists, so the test
 * thread can read them while callbacks add to them.
 */
package com.weldeno.moduel.download;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.SdkTestBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FileDownloaderTest extends SdkTestBase {

    /** What a download told its listener, in order. */
    private static class Heard implements DownloadListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<Long> percents = new CopyOnWriteArrayList<>();

        @Override
        public void start(long total) {
            events.add("start " + total);
        }

        @Override
        public void loading(long percent) {
            percents.add(percent);
        }

        @Override
        public void complete(String path) {
            events.add("complete " + path);
        }

        @Override
        public void failed(String msg) {
            events.add("failed " + msg);
        }

        /**
         * Returns true once either end event is recorded; download() waits on this, so a download
         * that never ends fails the wait.
         */
        boolean ended() {
            for (String event : events) {
                if (event.startsWith("complete") || event.startsWith("failed")) {
                    return true;
                }
            }
            return false;
        }
    }

    private Heard download(File file, String url) {
        Heard heard = new Heard();
        // The downloader is bound to one target path, and the url is given for each download.
        FileDownloader downloader = new FileDownloader(file.getPath());
        downloader.setListener(heard);
        downloader.download(url);
        await("download end", heard::ended);
        return heard;
    }

    private String gameApkUrl() {
        // Setting version_code makes the served game.apk carry version 2, which fileDownload reads
        // back from the saved file.
        server.settings.put("version_code", 2);
        return server.baseUrl() + "files/game.apk";
    }

    @Test
    public void fileDownload() {
        File file = new File(app.getFilesDir(), "update/game.apk");
        file.getParentFile().mkdirs();
        Heard heard = download(file, gameApkUrl());

        // start reports the total size, which equals the final file length, and complete reports
        // the absolute path; no failed event may appear.
        assertEquals(Arrays.asList("start " + file.length(), "complete " + file.getAbsolutePath()), heard.events);
        // There must be more than ten progress calls, ending at 100 and never going down.
        assertTrue(heard.percents.size() > 10);
        assertEquals(100L, (long) heard.percents.get(heard.percents.size() - 1));
        for (int i = 1; i < heard.percents.size(); i++) {
            assertTrue(heard.percents.get(i) >= heard.percents.get(i - 1));
        }
        assertEquals(2f, com.weldeno.utils.ApkUtil.getSourceInfoVersion(file.getPath()), 0f);
    }

    @Test
    public void resumesFromTheBytesOnDisk() throws Exception {
        String url = gameApkUrl();
        File whole = new File(app.getFilesDir(), "whole.apk");
        // A full download first gives the bytes that the resumed file must end up matching.
        download(whole, url);
        byte[] expected = Files.readAllBytes(whole.toPath());

        // a broken-off download: the first 40000 bytes are on disk (marked, so a new download would show)
        File part = new File(app.getFilesDir(), "part.apk");
        byte[] onDisk = new byte[40000];
        // The 40000 bytes of 7 differ from the apk, so bytes kept on disk can be told apart from
        // bytes fetched again.
        Arrays.fill(onDisk, (byte) 7);
        try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            out.write(onDisk);
        }
        Heard heard = download(part, url);

        byte[] got = Files.readAllBytes(part.toPath());
        assertEquals(expected.length, got.length);
        assertEquals("start " + expected.length, heard.events.get(0));
        // The first percent already counts the bytes on disk. For a 100000-byte file it must be at
        // least 40000 * 100 / 100000 = 40.
        assertTrue("progress counts what was on disk", heard.percents.get(0) >= 40000L * 100 / expected.length);
        // the last byte on disk is fetched again; the ones before it are kept, the rest comes from the server
        assertArrayEquals(Arrays.copyOf(onDisk, 39999), Arrays.copyOf(got, 39999));
        assertArrayEquals(Arrays.copyOfRange(expected, 39999, expected.length),
                Arrays.copyOfRange(got, 39999, got.length));
    }

    @Test
    public void missingFileReportsFailed() {
        // the plug-in link without its version: the server has no such file (404)
        File file = new File(app.getFilesDir(), "missing.apk");
        Heard heard = download(file, server.baseUrl() + "files/weldeno.apk");

        // Only the downloader's own failure text is recorded, and no progress is reported.
        assertEquals(Arrays.asList("failed 下载出错"), heard.events);
        assertTrue(heard.percents.isEmpty());
    }

    @Test
    public void unreachableUrlReportsFailed() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port. Closing the socket leaves nothing listening there, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        File file = new File(app.getFilesDir(), "unreachable.apk");
        Heard heard = download(file, "http://127.0.0.1:" + closedPort + "/files/game.apk");

        assertEquals(1, heard.events.size());
        // Only the failed prefix is checked, since the test does not fix the message for a refused
        // connection.
        assertTrue(heard.events.get(0), heard.events.get(0).startsWith("failed"));
        assertTrue(heard.percents.isEmpty());
    }
}
