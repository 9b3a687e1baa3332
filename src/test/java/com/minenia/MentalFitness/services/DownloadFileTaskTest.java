package com.minenia.MentalFitness.services;

import java.io.File;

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
        final boolean[] done = new boolean[2];
        new DownloadFileTask() {
            @Override
            protected void onPostExecute(Result result) {
                done[0] = true;
                done[1] = isSuccess();
            }
        }.execute(new DownloadFileTask.Parameter(url, dst.getPath(), false));
        assertTrue(StartApp.waitFor(() -> done[0], 5000));
        return done[1];
    }

    @Test
    public void failedDownloadsLeaveTheConnectionsForLaterOnes() throws Exception {
        StartApp.startHost();
        File dst = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
        for (int i = 0; i < 3; i++) {
            assertEquals(false, download("http://publisher.example/img/missing.png", dst));
        }
        assertTrue(download("http://publisher.example/issues/101/cover.png", dst));
        assertEquals(new File("stubs/content/issues/101/cover.png").length(), dst.length());
    }
}
