/*
 * Fetches the magazine XML and an issue's XML asynchronously and hands the text to a
 * GetXMLListener on the main thread. Each call makes a new TEClient and a one-off task subclass
 * whose onPostExecute picks success or fail from the task's isSuccess flag. A null listener is
 * allowed; the failure case is then only logged.
 */
package com.minenia.MentalFitness.services;

import android.util.Log;

import com.minenia.MentalFitness.api.network.TEClient;

public class IPService {

    public static String TAG = "IPService";

    public IPService(){

    }

    public static interface GetXMLListener {
        public void success(String  xml);
        public void fail(String message);
    }

    public void getMagazine(final GetXMLListener listener) {
        final TEClient client = new TEClient();
        TEGetMagazineTask getMagazineTask = new TEGetMagazineTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (isSuccess()) {
                    // With a null listener the XML is dropped, and even the success log line is
                    // skipped.
                    if (listener != null) {
                        Log.v(TAG, "get Magazine.xml success");
                        listener.success(result);
                    }
                } else {
                    Log.d(TAG, "get Magazine.xml failed, message = " + getErrorMessage());
                    if (listener != null)
                        listener.fail(getErrorMessage());
                }
            }
        };
        // A new task is built for each call because an AsyncTask can be executed only once.
        getMagazineTask.execute(client);
    }

    public void getIssue(String pathIssue, final GetXMLListener listener) {

        final TEClient client = new TEClient();
        TEGetIssueTask getIssueTask = new TEGetIssueTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (isSuccess()) {
                    if (listener != null) {
                        Log.v(TAG, "get issue.xml success");
                        listener.success(result);
                    }
                } else {
                    Log.d(TAG, "get issue.xml failed, message = " + getErrorMessage());
                    if (listener != null)
                        listener.fail(getErrorMessage());
                }
            }
        };
        // The client and the issue path travel together in one Parameter, since the task takes a
        // single argument type.
        getIssueTask.execute(new TEGetIssueTask.Parameter(client, pathIssue));
    }
}
