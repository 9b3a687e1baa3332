/*
 * Reads the store's colours, app icon and background image from the StoreStyle object of a JSON
 * string into eight public string fields, one for each key constant.
 */
package com.minenia.MentalFitness.styles;

import android.util.Log;
import android.widget.Toast;

import com.minenia.MentalFitness.application.TEApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreStyle {

    /** Log tag. */
    public static final String TAG = StoreStyle.class.getSimpleName();

    /** Constants fot keys of JSON. */
    public static String KEY_TEXT_COLOR = "textColor";
    public static String KEY_BACKGROUND_COLOR = "backgroundColor";
    public static String KEY_BUTTON_FONT_COLOR = "buttonFontColor";
    public static String KEY_BUTTON_BACKGROUND_COLOR = "buttonBackgroundColor";
    public static String KEY_NAVIGATION_TEXT_COLOR = "navigationTextColor";
    public static String KEY_NAVIGATION_BACKGROUND_COLOR = "navigationBackgroundColor";
    public static String KEY_APP_ICON = "appIcon";
    public static String KEY_BACKGROUND_IMAGE = "backgroundImage";

    public String textColor;
    public String backgroundColor;

    public String buttonFontColor;
    public String buttonBackgroundColor;

    public String navigationTextColor;
    public String navigationBackgroundColor;

    public String appIcon;
    public String backgroundImage;

    /**
     * Fields are assigned in declaration order and getString throws on a missing key, so a failure
     * partway keeps the values already read and leaves the rest unchanged. For example, a missing
     * appIcon leaves both appIcon and backgroundImage as they were, which is null on a fresh
     * object. Malformed JSON, or no StoreStyle object, changes nothing. In every case the error is
     * shown as a short toast and logged rather than thrown.
     */
    public void initializeDefaulsParams(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject style = object.getJSONObject("StoreStyle");

            textColor = style.getString(KEY_TEXT_COLOR);
            backgroundColor = style.getString(KEY_BACKGROUND_COLOR);

            buttonFontColor = style.getString(KEY_BUTTON_FONT_COLOR);
            buttonBackgroundColor = style.getString(KEY_BUTTON_BACKGROUND_COLOR);

            navigationTextColor = style.getString(KEY_NAVIGATION_TEXT_COLOR);
            navigationBackgroundColor = style.getString(KEY_NAVIGATION_BACKGROUND_COLOR);

            appIcon = style.getString(KEY_APP_ICON);
            backgroundImage = style.getString(KEY_BACKGROUND_IMAGE);

        } catch (JSONException ex) {
            // Uses the application context, so the toast needs no activity.
            Toast.makeText(TEApplication.getContext(), "Error of defaults styles", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Error of defaults styles : " + ex.getMessage());
        }
    }
}
