/*
 * Parses the app configuration JSON and writes its values into static fields on TEApplication,
 * then derives the request token and the magazine URL from them.
 */
package com.minenia.MentalFitness.utils;

import android.util.Log;

import com.minenia.MentalFitness.application.TEApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static final String TAG = "JsonUtils";

    public static void initAppConfigParams(String jsonString) {
        JSONObject jObject;
        try {
            jObject = new JSONObject(jsonString);
            // getString throws on a missing key. Fields assigned before the failing key keep their
            // new values, while later ones, including TOKEN and MAGAZINE_URL, stay as they were;
            // the exception is only logged.
            TEApplication.ADDITION_FOR_MD5 = jObject.getString("AdditionForMD5");
            TEApplication.APP_ID = jObject.getString("AppID");
            TEApplication.WEBSERVICE_BASE_URL = jObject.getString("WebServiceURL");
            // TOKEN is the MD5 of APP_ID followed by AdditionForMD5, and it must be set before
            // MAGAZINE_URL uses it.
            TEApplication.TOKEN = HashUtils.md5(TEApplication.APP_ID + TEApplication.ADDITION_FOR_MD5);

            // WebServiceURL is joined directly to APP_ID, so it needs its own trailing slash: a
            // base of "svc/" and an AppID of "42" give "svc/42?token=" followed by the hash.
            TEApplication.MAGAZINE_URL = TEApplication.WEBSERVICE_BASE_URL + TEApplication.APP_ID + "?token=" + TEApplication.TOKEN;

        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
    }
}
