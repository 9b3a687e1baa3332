/*
 * Sets up process-wide state when the app starts. onCreate stores the application context, passes
 * the text of the AppConfig.json asset to JsonUtils.initAppConfigParams, then loads the
 * DefaultsStyles.json asset into the shared MagazineStyle instance. The static path helpers build
 * nested relative directories under Android/data/com.minenia.MentalFitness, keyed first by APP_ID
 * and then by an issue's xmlPath. PerformanceTimer logs the milliseconds elapsed since its last
 * go() call.
 */
package com.minenia.MentalFitness.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.minenia.MentalFitness.styles.MagazineStyle;
import com.minenia.MentalFitness.utils.IOUtils;
import com.minenia.MentalFitness.utils.JsonUtils;

public class TEApplication extends Application {
	public static final String TAG = TEApplication.class.getSimpleName();
	
	/**
	 * These config values start as empty strings and are not assigned anywhere in this class, so
	 * anything read before configuration loads sees "".
	 */
	public static String WEBSERVICE_BASE_URL = "";
	public static String APP_ID = "";
	public static String ADDITION_FOR_MD5 = "";
	public static String TOKEN = "";
	public static String MAGAZINE_URL = "";
	
	public static String getApplicationDirectory() {
		return IOUtils.join("Android", "data", "com.minenia.MentalFitness");
	}
	
	/**
	 * Every per-app directory sits under this one, so each APP_ID gets its own subtree.
	 */
	public static String getApplicationAppIdDirectory() {
		return IOUtils.join(getApplicationDirectory(), APP_ID);
	}
	
	public static String getApplicationIssuesDirectory() {
		return IOUtils.join(getApplicationAppIdDirectory(), "issues");
	}
	
	public static String getApplicationSplashDirectory() {
		return IOUtils.join(getApplicationAppIdDirectory(), "splash");
	}
	
	/**
	 * For example, an xmlPath of "123" resolves to
	 * Android/data/com.minenia.MentalFitness/<APP_ID>/issues/123, with preview and pages folders
	 * beneath it.
	 */
	public static String getApplicationIssueDirectory(String xmlPath) {
		return IOUtils.join(getApplicationIssuesDirectory(), xmlPath);
	}
	
	public static String getApplicationIssuePreviewDirectory(String xmlPath) {
		return IOUtils.join(getApplicationIssueDirectory(xmlPath), "preview");
	}
	
	public static String getApplicationIssuePagesDirectory(String xmlPath) {
		return IOUtils.join(getApplicationIssueDirectory(xmlPath), "pages" );
	}
	
	/**
	 * Absolute external storage root; the directory helpers above return relative paths that never
	 * include it.
	 */
	public static String getRootExternalDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Assigned first, so getContext() already returns this instance while config and styles
		// are loading.
		mContext = this;
		initializeAppConfigParams();
		initializeDefaultsStyles();
	}
	
	protected void initializeAppConfigParams() {
		String jAppConfig = IOUtils.assetsToString(this, "AppConfig.json");
		Log.v(TAG, "AppConfig json : " + jAppConfig);
		
		JsonUtils.initAppConfigParams(jAppConfig);
	}
	
	protected void initializeDefaultsStyles() {
		String jDefaultsStyles = IOUtils.assetsToString(this, "DefaultsStyles.json");
		Log.v(TAG, "Defaults styles json : " + jDefaultsStyles);
		
		MagazineStyle magazineStyle = MagazineStyle.newInstance();
		magazineStyle.initializeDefaultsParams(jDefaultsStyles);
	}
	
	private static Context mContext;
	
	public static Context getContext() {
		return mContext;
	}
	
	public static class PerformanceTimer {
		private long startTime;
		private String message;
		
		/**
		 * With run false, go() must be called before check(), because startTime otherwise stays 0.
		 */
		public PerformanceTimer(String msg, boolean run) {
			message = msg;
			if (run) {
				go();
			}
		}
		
		public void go() {
			startTime = System.currentTimeMillis();
		}
		
		public void check() {
			check("");
		}
		
		public void check(String msg) {
			// For example, go() at 1000 ms and check("x") at 1250 ms logs "250 ms - <message> x".
			long dt = System.currentTimeMillis() - startTime;
			Log.v("PerformanceTimer ", dt + " ms - " + message + " " + msg);
		}
		
	}
}
