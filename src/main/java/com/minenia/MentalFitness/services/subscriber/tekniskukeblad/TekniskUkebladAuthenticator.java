/*
 * Signs a subscriber in against a remote JSON service by overriding two Authenticator hooks.
 * sendRequest posts a JSON object holding the secret key, login and password with a JSON content
 * type. It returns the reply body as text, or null when building, sending or reading fails.
 * checkValidated parses such a reply and calls notifySuccess only when its validated field equals
 * 1, and calls notifyFail otherwise, including when the reply cannot be parsed.
 */
package com.minenia.MentalFitness.services.subscriber.tekniskukeblad;

import android.util.Log;

import com.minenia.MentalFitness.services.subscriber.Authenticator;
import com.minenia.MentalFitness.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class TekniskUkebladAuthenticator extends Authenticator {

    private static final String TAG = TekniskUkebladAuthenticator.class.getSimpleName();
    private static final String LOGIN_LABEL = "username";
    private static final String PASSWORD_LABEL = "password";
    private static final String URL = "https://auth.publisher.example/tablet_auth";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * Only this integer in the reply's validated field counts as success; e.g. {"validated":1}
     * succeeds and {"validated":0} fails.
     */
    private static final int VALIDATED = 1;

    private static final String SECRET_KEY_LABEL = "secret_key";
    private static final String VALIDATED_LABEL = "validated";

    protected String secretKey;

    public TekniskUkebladAuthenticator() {
        super();

        this.url = URL;
        this.secretKey = SECRET_KEY;
    }

    @Override
    protected String sendRequest(String url, String login, String password) {
        // Stays null when any of the caught exceptions occurs, so a failure reaches the caller as
        // a null body rather than as an exception.
        String result = null;

        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httpost = new HttpPost(url);

            JSONObject holder = createJSONRequest(login, password);
            StringEntity se = new StringEntity(holder.toString());

            httpost.setEntity(se);
            httpost.setHeader("Content-type", "application/json");

            HttpResponse response = httpclient.execute(httpost);

            // read response body
            InputStream is = response.getEntity().getContent();
            result = IOUtils.inputToString(is);
            // Runs after the body has been read fully into a string, since shutting down the
            // connection manager closes the connection the stream reads from.
            httpclient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            Log.d(TAG, e.toString());
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        return result;
    }

    protected JSONObject createJSONRequest(String login, String password) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(SECRET_KEY_LABEL, SECRET_KEY);
        jsonObject.put(LOGIN_LABEL, login);
        jsonObject.put(PASSWORD_LABEL, password);
        return jsonObject;
    }

    @Override
    protected void checkValidated(String responce) {
        try {
            JSONObject root = new JSONObject(responce);
            // A missing or non-numeric validated field throws JSONException and ends in the
            // failure branch below.
            if (root.getInt(VALIDATED_LABEL) == VALIDATED) {
                notifySuccess();
            } else {
                notifyFail();
            }
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
            notifyFail();
        }
    }
}
