/*
 * Fetches the content length of the file at the given source path off the UI thread, using only
 * the first string argument. On a DownloadUtilsException it returns null, leaves isSuccess false
 * and names the path in the error message.
 */
package com.minenia.MentalFitness.services;

import android.os.AsyncTask;
import android.util.Log;

import com.minenia.MentalFitness.utils.DownloadUtils;

public class GetLengthFileTask extends AsyncTask<String, Void, Float> {

    protected final static String TAG = GetLengthFileTask.class.getSimpleName();

    private boolean isSuccess;
    private String errorMessage;

    @Override
    protected Float doInBackground(String... parameters) {

        isSuccess = false;

        final String srcPath = parameters[0];
        Log.v(TAG, "will get file length " + srcPath);
        Float fileLength;
        try {

            // The cast to float keeps only about seven significant digits of the length.
            fileLength = (float) DownloadUtils.getContentLength(srcPath);

            isSuccess = true;
        } catch (DownloadUtils.DownloadUtilsException e) {
            fileLength = null;
            errorMessage = "exception during getting file length " + srcPath;
            Log.d(TAG, "exception during getting file length : " + srcPath, e);
        }

        return fileLength;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
