/*
 * Bound Android service that fetches an issue's XML through TEClient and downloads each page file
 * of an issue into a directory under external storage. getIssue reports once to a per-call
 * GetXMLListener. Every page download reports start, progress and result to one shared
 * DownloadFileListener, which setDownloadFileListener can swap at any time. Clients reach the
 * instance through LocalBinder after binding. Page destinations are checked by canonical path so
 * that a page name cannot place a file outside the issue's pages directory.
 */
package com.minenia.MentalFitness.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.minenia.MentalFitness.api.network.TEClient;
import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.utils.IOUtils;

import java.io.File;
import java.io.IOException;

public class TEService extends Service {
    private static final String TAG                        = TEService.class.getSimpleName();
    /**
     * Do-nothing listener used in place of null, so the download tasks can call
     * mDownloadFileListener without null checks.
     */
    private static final DownloadFileListener EMPTY_DOWNLOAD_FILE_LISTENER = new DownloadFileListener() {
        @Override
        public void start() {
        }

        @Override
        public void progress(int issueId, float progress) {
        }

        @Override
        public void fail(int issueId, String message) {
        }

        @Override
        public void success(int issueId, String src, String dst) {
        }
    };

    /**
     * Each DownloadPdfFileTask reads this at callback time, so a listener set while downloads run
     * receives their later events.
     */
    private DownloadFileListener mDownloadFileListener;
    public TEService(){
        mDownloadFileListener = EMPTY_DOWNLOAD_FILE_LISTENER;
    }

    public interface GetXMLListener {
        void fail(String message);

        void success(String xml);
    }

    public interface DownloadFileListener {
        void start();
        void progress(int issueId, float progress);
        void fail(int issueId, String message);
        void success(int issueId, String src, String dst);
    }

    /**
     * Creates a fresh client and task for each call; listener may be null, in which case the
     * result is only logged.
     */
    public void getIssue(final String pathIssue, final GetXMLListener listener) {

        final TEClient client = new TEClient();
        TEGetIssueTask getIssueTask = new TEGetIssueTask() {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (isSuccess()) {
                    if (listener != null) {
                        Log.v(TAG, "get issue.xml success");
                        listener.success(s);
                    }
                } else {
                    Log.d(TAG, "get issue.xml failed, message = " + getErrorMessage());
                    if (listener != null)
                        listener.fail(getErrorMessage());
                }
            }
        };

        getIssueTask.execute(new TEGetIssueTask.Parameter(client, pathIssue));
    }

    /**
     * Passing null restores the empty listener rather than storing null.
     */
    public void setDownloadFileListener(DownloadFileListener listenter) {
        if (listenter == null){
            mDownloadFileListener = EMPTY_DOWNLOAD_FILE_LISTENER;
        } else {
            mDownloadFileListener = listenter;
        }
    }

    /**
     * One task per page, all constructed with the same issue id, so start, progress and fail
     * events for different pages of one issue carry the same id; only success adds the source and
     * destination paths.
     */
    protected class DownloadPdfFileTask extends DownloadFileTask{

        public int issueId;

        public DownloadPdfFileTask(int id){
            this.issueId = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDownloadFileListener.start();
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            // Only the first value of each update is forwarded.
            mDownloadFileListener.progress(this.issueId, values[0]);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (isSuccess()) {
                mDownloadFileListener.success(this.issueId, result.srcPath, result.dstDownload);
            } else {
                mDownloadFileListener.fail(this.issueId, getErrorMessage());
            }
        }

    }

    /**
     * Returns the running service itself, so a bound client in the same process calls its methods
     * directly.
     */
    public class LocalBinder extends Binder{
        public TEService getService(){
            return TEService.this;
        }
    }


    public static class DBServiceException extends Exception{

        private static final long serialVersionUID = -4353216902950715749L;


        public DBServiceException(Throwable ex){
            super(ex);
        }

        public DBServiceException(){
            super();
        }

        public DBServiceException(String msg, Throwable ex){
            super(msg,ex);
        }

        public DBServiceException(String msg){
            super(msg);
        }
    }

    public void downloadIssue(Issue issue) {
        // The pages directory depends only on issuedDate, so every page of one issue lands in the
        // same folder under the last path segment of its source URI.
        for (int i=0; i < issue.pages.size(); i++) {
            Uri uri = Uri.parse(issue.pages.get(i).srcPath);
            String issueName = issue.issuedDate;

            String pagesDirectory = IOUtils.join(TEApplication.getRootExternalDirectory(),
                    TEApplication.getApplicationIssuePagesDirectory(issueName));
            IOUtils.makeDirs(pagesDirectory);

            String dstDownload = IOUtils.join(TEApplication.getRootExternalDirectory(),
                    TEApplication.getApplicationIssuePagesDirectory(issueName),
                    uri.getLastPathSegment());

            // Skipping here lets the remaining pages still download; a rejected page produces no
            // listener callback.
            if (!isInsideDirectory(pagesDirectory, dstDownload)) {
                Log.w(TAG, "skipping page with invalid file name: " + issue.pages.get(i).srcPath);
                continue;
            }

            DownloadPdfFileTask downloadPdfFileTask = new DownloadPdfFileTask(issue.id);
            downloadPdfFileTask.execute(new DownloadFileTask.Parameter(issue.pages.get(i).srcPath, dstDownload, true));
        }
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links. Example: directory /d/a and
     * path /d/a/../b.pdf give /d/a and /d/b.pdf, which does not start with /d/a/, so false.
     * Appending the separator stops /d/ab/x from matching /d/a, and the directory itself counts as
     * outside. An IOException while resolving also yields false.
     */
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            String base = new File(directory).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "launched");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Created with the instance, so every bind returns the same binder.
     */
    private final IBinder mBinder = new LocalBinder();


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "destroyed");
    }

}
