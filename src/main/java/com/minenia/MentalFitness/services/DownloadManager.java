/*
 * Downloads a queue of items one at a time, each through its own DownloadFileTask, and tells a
 * listener about every finished or failed item and the end of the run. addItemToQueue also adds
 * each item's byte size to a running total. startDownloading then takes the last queued item, and
 * each task's onPostExecute removes that item and starts the next, so only one task runs at a
 * time. mDownloadableItem is the item in flight, shared by the progress and completion callbacks.
 * A failed item is reported and skipped, and the run goes on with the rest.
 */
package com.minenia.MentalFitness.services;

import android.content.Context;
import android.util.Log;

import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.beans.DownloadableItem;

import java.util.ArrayList;

public class DownloadManager {

    protected DownloadManagerListener mDownloadManagerListener;

    protected DownloadableItem mDownloadableItem;
    protected ArrayList<DownloadableItem> mDownloadingQueue = new ArrayList<DownloadableItem>();
    /**
     * Sum of the sizes of every item ever added; clearQueue and finished items leave it as it was.
     */
    protected float mTotalBytes = 0;
    protected Context mContext;

    public static final String TAG = DownloadManager.class.getSimpleName();
    protected TEApplication.PerformanceTimer mPerformanceTimer;

    public interface DownloadManagerListener {
        public void downloadFile(String from, String to);

        public void failed(String downloadSrs);

        public void finished();
    }

    public interface DownloadableItemInterface {
        public int getBytesToDownload();

        public String getDownloadSrs();

        public String getDownloadDst();
    }

    public DownloadManager(DownloadManagerListener listener, Context context) {
        mDownloadManagerListener = listener;
        mContext = context;
    }

    public void addItemToQueue(DownloadableItem file) {
        mDownloadingQueue.add(file);
        Log.v(TAG, "downloading queue size : " + mDownloadingQueue.size() + " after adding");
        mTotalBytes += file.getBytesToDownload();
    }

    /**
     * Empties the queue without touching mTotalBytes.
     */
    public void clearQueue() {
        mDownloadingQueue.clear();
    }

    public int getQueueLength() {
        return mDownloadingQueue.size();
    }

    public void startDownloading() {
        mPerformanceTimer = new TEApplication.PerformanceTimer("Start downloading items for the magazine", true);
        // With an empty queue, finished fires at once and downloadItem then does nothing.
        if (mDownloadingQueue.size() == 0)
            mDownloadManagerListener.finished();
        downloadItem();
    }

    protected void downloadItem() {
        if (mDownloadingQueue.size() > 0) {
            // Takes the last item, so items download in reverse order of adding.
            int pos = mDownloadingQueue.size();
            mDownloadableItem = mDownloadingQueue.get(pos - 1);
            // The overridden callbacks run on the main thread, one task after another, so reads of
            // mDownloadableItem see the item this task was started with.
            DownloadFileTask downloadFileTask = new DownloadFileTask() {

                @Override
                protected void onProgressUpdate(Float... progress) {
                    super.onProgressUpdate(progress);
                    float total = measureProgress(progress[0]);
                    Log.v(TAG, "file " + mDownloadableItem.getDownloadSrs() + " progress " + total);
                }

                @Override
                protected void onPostExecute(Result downloadFileResult) {
                    super.onPostExecute(downloadFileResult);
                    if (isSuccess()) {
                        mDownloadManagerListener.downloadFile(mDownloadableItem.getDownloadSrs(),
                                mDownloadableItem.getDownloadDst());
                    } else {
                        mDownloadManagerListener.failed(mDownloadableItem.getDownloadSrs());
                        Log.v(TAG, "Error during downloading file " + mDownloadableItem.getDownloadSrs());
                    }
                    Log.v(TAG, "downloading queue size : " + mDownloadingQueue.size() + " before removing");
                    // Removes by equals, so the first equal item is dropped even if duplicates
                    // were queued.
                    mDownloadingQueue.remove(mDownloadableItem);
                    // Starting the next item only from here keeps downloads strictly sequential.
                    if (mDownloadingQueue.size() > 0)
                        downloadItem();
                    else {
                        mDownloadManagerListener.finished();
                        mPerformanceTimer.check();
                        Log.v(TAG, "Downloading finished !");
                    }
                }
            };
            downloadFileTask.execute(new DownloadFileTask.Parameter(mDownloadableItem.getDownloadSrs(), mDownloadableItem
                    .getDownloadDst(), false));
        }
    }

    /**
     * Scales the item's own progress by its share of all bytes: for a total of 1000, an item of
     * 250 and progress 0.5, the ratio is 4 and the result is 0.125. It is the item's contribution
     * to the total, not the overall progress.
     */
    protected float measureProgress(float progress) {
        float totalToItemRatio = mTotalBytes / mDownloadableItem.getBytesToDownload();
        return progress / totalToItemRatio;
    }

}
