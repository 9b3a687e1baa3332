/*
 * Downloads one issue's XML through the given TEClient off the UI thread, reading the client and
 * the path from the first Parameter. An IOException leaves isSuccess false, sets "network error"
 * and returns an empty string, not null.
 */
package com.minenia.MentalFitness.services;

import android.os.AsyncTask;

import com.minenia.MentalFitness.api.network.TEClient;

import java.io.IOException;

public class TEGetIssueTask extends AsyncTask<TEGetIssueTask.Parameter, Void, String> {

    private boolean isSuccess;
    private String errorMessage;

    @Override
    protected String doInBackground(Parameter... params) {
        isSuccess = false;
        String issueXml;
        try {
            issueXml = params[0].client.getIssueXml(params[0].pathIssue);
            isSuccess = true;
        } catch (IOException e) {
            errorMessage = "network error";
            issueXml = "";
        }

        return issueXml;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Bundles the client and the path, since AsyncTask takes a single parameter type.
     */
    public static class Parameter {
        public final TEClient client;
        public final String pathIssue;

        public Parameter(TEClient client, String pathIssue) {
            this.client = client;
            this.pathIssue = pathIssue;
        }
    }

}
