/*
 * Decodes an image file into a Bitmap off the UI thread, taking the path from the first
 * Parameter's Uri. On any exception, including a null decode, it returns null with the error
 * message set.
 */
package com.minenia.MentalFitness.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

public class GetBitmapTask extends AsyncTask<GetBitmapTask.Parameter, Void, Bitmap> {

    public static final String TAG = "GetBitmapTask";
    private boolean isSuccess;
    private String errorMessage;

    @Override
    protected Bitmap doInBackground(Parameter... parameters) {
        isSuccess = false;

        Bitmap bitmap = null;

        try {

            bitmap = BitmapFactory.decodeFile(parameters[0].uri.toString());
            // decodeFile returns null rather than throwing for missing or undecodable files, so
            // this sends that case down the failure path.
            if (bitmap == null) {
                throw new Exception("File is empty");
            }
            isSuccess = true;
        } catch (Exception e) {
            errorMessage = "Getting bitmap failed";
            Log.d(TAG, "Error during updating previews: " + e.getMessage());
        }

        return bitmap;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public static class Parameter {
        public final Uri uri;

        public Parameter(Uri uri) {
            this.uri = uri;
        }
    }

}
