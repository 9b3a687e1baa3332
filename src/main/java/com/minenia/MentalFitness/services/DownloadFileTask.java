/*
 * Downloads one file off the UI thread and reports progress as a fraction from 0 to 1, at most
 * once per 256 KB crossed. doInBackground reads only the first Parameter and calls
 * DownloadUtils.download with a listener that throttles publishProgress. It returns a Result with
 * the source and destination paths, or null when DownloadUtils throws. isSuccess and
 * getErrorMessage keep the outcome for onPostExecute overrides, which run after doInBackground
 * finishes.
 */
package com.minenia.MentalFitness.services;

import android.os.AsyncTask;
import android.util.Log;

import com.minenia.MentalFitness.api.network.TEClient;
import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.utils.DownloadUtils;

public class DownloadFileTask extends AsyncTask<DownloadFileTask.Parameter, Float, DownloadFileTask.Result> {

    protected final static String TAG = DownloadFileTask.class.getSimpleName();

    /**
     * for every 256kb publish progress
     */
    protected static final int PROGRESS_STEP = 256*1024;

    /**
     * Written on the background thread and read in callbacks after completion.
     */
    private boolean isSuccess;
    private String errorMessage;

    @Override
    protected Result doInBackground(Parameter... parameters) {
        isSuccess = false;

        final String srcPath = parameters[0].srcPath;
        final String dstDownload = parameters[0].dstDownload;

        Log.v(TAG, "will download file " + srcPath + " to path " + dstDownload);
        Result downloadFileResult;
        try {

            TEClient.DownloadListener dlistener = new TEClient.DownloadListener() {

                /**
                 * bytes on which we publish progress (every PROGRESS_STEP)
                 */
                private long steps = 0;

                @Override
                public void progress(final long bytesDownloaded, final long bytesToDownload) {
                    // Integer division counts whole blocks received, so reads at 300 KB and 400 KB
                    // publish once (block 1), and a read at 600 KB publishes again (block 2).
                    if (bytesDownloaded / PROGRESS_STEP > steps) {
                        steps = bytesDownloaded / PROGRESS_STEP;
                        publishProgress(bytesDownloaded / (float) bytesToDownload);
                    }
                }
            };

            TEApplication.PerformanceTimer timer = new TEApplication.PerformanceTimer("Downloading file " + srcPath,
                    true);
            // isContinue is passed through to DownloadUtils; DownloadManager always passes false.
            DownloadUtils.download(srcPath, dstDownload, parameters[0].isContinue, dlistener);
            timer.check();

            isSuccess = true;
            downloadFileResult = new Result(srcPath, dstDownload);
        } catch (DownloadUtils.DownloadUtilsException e) {
            errorMessage = "Download failed";
            downloadFileResult = null;
            Log.d(TAG, "exception while downloading file : " + srcPath, e);
        }

        return downloadFileResult;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public static class Parameter {
        protected String srcPath;
        protected String dstDownload;
        protected boolean isContinue;

        public Parameter(String srcPath, String dstDownload, boolean isContinue) {
            this.srcPath = srcPath;
            this.dstDownload = dstDownload;
            this.isContinue = isContinue;
        }
    }

    public static class Result {
        public String srcPath;
        public String dstDownload;

        public Result(String srcPath, String dstDownload) {
            this.srcPath = srcPath;
            this.dstDownload = dstDownload;
        }
    }
}
