/*
 * Checks the asset cache against a local TestServer: downloads land in files reached through
 * getFileUrl, capacity falls as URLs are queued and rises when they are marked played, and a new
 * ADAssetManager built after its singleton is cleared rereads what was saved. Readiness is polled,
 * since downloads finish on other threads. A raw socket that accepts a connection but never
 * answers checks that FileDownloadRequest reports failure.
 */
package com.htc.ad.adcontroller;

import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ADAssetManagerTest extends AdTestBase {

    @Test
    public void assetsAreDownloadedCachedAndMarkedPlayed() throws Exception {
        server.reply("/a.mp4", 200, "video bytes");
        ADAssetManager assets = ADAssetManager.getInstance(context);
        ArrayList<String> urls = list(server.url() + "/a.mp4");

        // Enqueuing an ftp URL and an empty string must not throw, and an empty list counts as all
        // ready.
        assets.enqueueDownloads(list("ftp://host/x.mp4", ""));
        assertTrue(assets.isAllReady(new ArrayList<>()));
        assets.enqueueDownloads(urls);
        waitReady(assets, urls);
        assertEquals("video bytes", new String(Files.readAllBytes(file(assets, urls.get(0)).toPath()), "UTF-8"));
        // After a, a again and b there is still room; c takes the last of it.
        assets.enqueueDownloads(urls);
        assets.enqueueDownloads(list(server.url() + "/b.mp4"));
        assertTrue(assets.hasCapacity());
        assets.enqueueDownloads(list(server.url() + "/c.mp4"));
        assertFalse(assets.hasCapacity());

        // Marking a URL that was never queued frees nothing; marking a as played frees room again.
        assets.markPlayed(list(server.url() + "/never.mp4"));
        assertFalse(assets.hasCapacity());
        assets.markPlayed(urls);
        assertTrue(assets.hasCapacity());
    }

    @Test
    public void aRestartRemovesPlayedFilesDropsMissingOnesAndResumesWaitingDownloads() throws Exception {
        String played = server.url() + "/played.mp4";
        String missing = server.url() + "/missing.mp4";
        String waiting = server.url() + "/waiting.mp4";
        server.reply("/played.mp4", 200, "p");
        server.reply("/missing.mp4", 200, "m");
        server.reply("/waiting.mp4", 500, "not yet");
        ADAssetManager assets = ADAssetManager.getInstance(context);
        assets.enqueueDownloads(list(played, missing));
        assets.enqueueDownloads(list(waiting));
        waitReady(assets, list(played, missing));
        // Waits for the first, failing request for waiting.mp4, so it is known to have been tried
        // before the restart.
        server.take("GET /waiting.mp4");
        assets.markPlayed(list(played));
        assertTrue(file(assets, missing).delete());
        // an interrupted download left part of the file; the server ignores Range and sends it whole
        Files.write(file(assets, waiting).toPath(), "partial".getBytes("UTF-8"));

        server.reply("/waiting.mp4", 200, "w");
        // Dropping the singleton makes getInstance rebuild the manager from what it saved, as
        // after a process restart.
        resetStatic(ADAssetManager.class, "instance", null);
        assets = ADAssetManager.getInstance(context);
        assertFalse(assets.isAllReady(list(played)));
        assertFalse(file(assets, played).exists());
        assertFalse(assets.isAllReady(list(missing)));
        // The restart leaves remainedCapacity at 3 in the htcADAsset preferences.
        assertEquals(3, context.getSharedPreferences("htcADAsset", 0).getInt("remainedCapacity", -1));
        waitReady(assets, list(waiting));
        // The content is the server's whole reply, not the partial bytes with the reply appended.
        assertEquals("w", new String(Files.readAllBytes(file(assets, waiting).toPath()), "UTF-8"));
    }

    @Test
    public void aDownloadFromAServerThatNeverAnswersEndsAsFailed() throws Exception {
        // Backlog 1 and no accept call: the OS queues the connection, but no byte is ever sent
        // back.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Boolean[] success = new Boolean[1];
            FileDownloadRequest request = new FileDownloadRequest("http://127.0.0.1:" + silent.getLocalPort() + "/a.mp4",
                    new File(context.getCacheDir(), "silent").getPath(), (url, ok) -> success[0] = ok);
            Thread download = new Thread(request::download);
            download.start();
            // If the download has not called back within 15 seconds, success stays null and the
            // assert fails.
            download.join(15000);
            assertEquals(Boolean.FALSE, success[0]);
        }
    }

    private static ArrayList<String> list(String... urls) {
        return new ArrayList<>(Arrays.asList(urls));
    }

    private static File file(ADAssetManager assets, String url) {
        return new File(assets.getFileUrl(url).substring("file://".length()));
    }

    private static void waitReady(ADAssetManager assets, ArrayList<String> urls) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 seconds), before the final assert.
        for (int i = 0; i < 500 && !assets.isAllReady(urls); i++) {
            Thread.sleep(10);
        }
        assertTrue(assets.isAllReady(urls));
    }
}
