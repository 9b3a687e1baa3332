/*
 * Base for a credential check that runs a request off the main thread and turns the reply into a
 * success or failure callback. A subclass sets url, implements sendRequest to fetch a response and
 * checkValidated to judge it and call notifySuccess or notifyFail.
 */
package com.minenia.MentalFitness.services.subscriber;

import android.os.AsyncTask;

public abstract class Authenticator {

    public interface OnAuthenticationResultListener {
        void onAuthenticationSuccess();
        void onAuthenticationFail();
    }

    protected OnAuthenticationResultListener mListener;

    protected String url;

    public void setOnAuthenticationResultListener(OnAuthenticationResultListener listener) {
        mListener = listener;
    }

    /**
     * A new task per call, since an AsyncTask instance runs only once; url is read now, so it must
     * be set first.
     */
    public final void authenticate(String login, String password) {
        new RequestTask().execute(url, login, password);
    }

    protected void notifyFail() {
        if (mListener != null) {
            mListener.onAuthenticationFail();
        }
    }

    protected void notifySuccess() {
        if (mListener != null) {
            mListener.onAuthenticationSuccess();
        }
    }

    protected abstract String sendRequest (String url, String login, String password);
    protected abstract void checkValidated(String text);

    protected class RequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... param) {
            return sendRequest(param[0], param[1], param[2]);
        }

        @Override
        protected void onPostExecute(String text) {
            // A null response always fails; any other text is judged by the subclass.
            if (text == null) {
                notifyFail();
            } else {
                checkValidated(text);
            }
        }
    }

}
