/*
 * Fetches the magazine XML through the first TEClient argument off the UI thread. On an
 * IOException it returns an empty string with isSuccess false, so callers must check isSuccess
 * rather than the text.
 */
package com.minenia.MentalFitness.services;

import android.os.AsyncTask;

import com.minenia.MentalFitness.api.network.TEClient;

import java.io.IOException;

public class TEGetMagazineTask extends AsyncTask<TEClient, Void, String> {

    private boolean isSuccess;
    private String errorMessage;

    @Override
    protected String doInBackground(TEClient... params) {
        isSuccess = false;
        String result;

        try {
            result = params[0].getMagazine();
            isSuccess = true;
        } catch (IOException e) {
            result = "";
            errorMessage = "network error";
        }

        return result;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
