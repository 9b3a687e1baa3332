/*
 * Runs DownloadFileTask, GetLengthFileTask and DownloadManager against the stub host that
 * StartApp.startHost serves. download() starts one task and blocks until its overridden
 * onPostExecute records that it finished and whether it succeeded. The tests check that failed
 * downloads and length queries don't stop later ones, and that DownloadManager reports each queued
 * item once even when the queue changes mid-download.
 */
package com.minenia.MentalFitness.services;

import com.minenia.MentalFitness.beans.DownloadableItem;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTaskTest {

    private boolean download(String url, File dst) throws Exception {
        // done[0] means finished and done[1] means success; an array is used because the anonymous
        // task can only write to an effectively final local.
        final boolean[] done = new boolean[2];
        new DownloadFileTask() {
            @Override
            protected void onPostExecute(Result result) {
                done[0] = true;
                done[1] = isSuccess();
            }
        }.execute(new DownloadFileTask.Parameter(url, dst.getPath(), false));
        // The wait polls for up to 5000 ms; if onPostExecute never runs, the test fails here
        // instead of reading done[1] as false.
        assertTrue(StartApp.waitFor(() -> done[0], 5000));
        return done[1];
    }

    @Test
    public void failedDownloadsAndLengthQueriesLeaveTheConnectionsForLaterOnes() throws Exception {
        StartApp.startHost();
        File dst = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
        // Three rounds of a failed download and a length query come before the real download,
        // which must still complete after them.
        for (int i = 0; i < 3; i++) {
            assertEquals(false, download("http://publisher.example/img/missing.png", dst));
            // The length is compared as a float with zero tolerance against the stub file's size;
            // get() blocks for up to 5 seconds on the task's result.
            assertEquals(new File("stubs/content/img/logo.png").length(),
                    new GetLengthFileTask().execute("http://publisher.example/img/logo.png").get(5, TimeUnit.SECONDS), 0f);
        }
        assertTrue(download("http://publisher.example/issues/101/cover.png", dst));
        // An equal byte count shows the whole cover was written, not only part of it.
        assertEquals(new File("stubs/content/issues/101/cover.png").length(), dst.length());
    }

    @Test
    public void queueChangedWhileDownloadingDownloadsEachItemOnce() throws Exception {
        StartApp.startHost();
        final StringBuilder heard = new StringBuilder();
        DownloadManager manager = new DownloadManager(new DownloadManager.DownloadManagerListener() {
            @Override
            public void downloadFile(String from, String to) {
                // Only the part after "/issues/" (8 characters) is recorded, for example
                // 101/cover.png.
                heard.append(from.substring(from.indexOf("/issues/") + 8)).append(' ');
            }

            @Override
            public void failed(String from) {
                heard.append("failed ");
            }

            @Override
            public void finished() {
                heard.append("finished ");
            }
        }, RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        manager.addItemToQueue(new DownloadableItem("http://publisher.example/issues/101/cover.png", new File(dir, "a.png").getPath()));
        manager.startDownloading();
        // This item is added after downloading has started, so the running queue must pick it up
        // without downloading 101 a second time.
        manager.addItemToQueue(new DownloadableItem("http://publisher.example/issues/102/cover.png", new File(dir, "b.png").getPath()));
        assertTrue(StartApp.waitFor(() -> heard.toString().endsWith("finished "), 5000));
        assertEquals("101/cover.png 102/cover.png finished ", heard.toString());

        // cleared while an item downloads
        heard.setLength(0);
        manager.addItemToQueue(new DownloadableItem("http://publisher.example/issues/103/cover.png", new File(dir, "c.png").getPath()));
        manager.startDownloading();
        // The queue is cleared while 103 downloads: that item still completes and reports, then
        // finished follows, with no failed entry.
        manager.clearQueue();
        assertTrue(StartApp.waitFor(() -> heard.toString().endsWith("finished "), 5000));
        assertEquals("103/cover.png finished ", heard.toString());
    }
}
