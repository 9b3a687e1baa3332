/*
 * Wraps a SharedPreferences file whose name joins the package name and TEApplication.APP_ID, so
 * APP_ID must be set before construction. The splash paths are copied into public fields when the
 * object is built and are written back only by commit(). Purchase state is stored as one int per
 * issue id.
 */
package com.minenia.MentalFitness.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.TitlePage;

public class TEPreferences {
	public static final String TAG = "TEPreferences";	
	private static final String SPLASH_PORTRAIT = "splashPortrait";
	private static final String SPLASH_LANDSCAPE = "splashLandscape";
	private static final String  BOUGHT_INFORMATION = "boughtInformation";
	
	private SharedPreferences preferences;
	
	public String splashPortraitPath;
	public String splashLandscapePath;
	
	public TEPreferences(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName() + ":" + TEApplication.APP_ID, Context.MODE_PRIVATE); 

		// Keys that are missing fall back to TitlePage.NO_COVER.
		splashPortraitPath = preferences.getString(SPLASH_PORTRAIT, TitlePage.NO_COVER);
		splashLandscapePath = preferences.getString(SPLASH_LANDSCAPE, TitlePage.NO_COVER);
	}
	
	public void commit() {
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putString(SPLASH_PORTRAIT, splashPortraitPath);
		editor.putString(SPLASH_LANDSCAPE, splashLandscapePath);
		editor.commit();
	}
	
	public void commitBoughtInformation(int issueId, int character) {
		SharedPreferences.Editor editor = preferences.edit();
		// The key for issue 42 is "boughtInformation:42".
		editor.putInt(BOUGHT_INFORMATION + ":" + issueId, character);
		editor.commit();
	}
	
	public Issue.Character getIssueCharacter(int issueId) {
		// An issue with nothing stored reads 0, which maps to FREE; an unknown stored int also
		// yields FREE.
		return Issue.Character.fromInt(preferences.getInt(BOUGHT_INFORMATION + ":" + issueId, 0));
	}
	
}
