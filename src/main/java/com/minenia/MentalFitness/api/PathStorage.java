/*
 * Maps a URL or an issue id to a stored path, keeping the pairs in a private SharedPreferences
 * file named from the package name, ":paths_" and the app id. Keys are the URL itself, the decimal
 * issue id, or the current user name joined directly to the decimal issue id. Lookups return an
 * empty string when a key is absent, and every write commits at once.
 */
package com.minenia.MentalFitness.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.services.subscriber.SignInManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PathStorage {
	private SharedPreferences preferences;
	public static final String TAG = "PathStorage";
	// extra key for preferences
	public static final String ISSUE_PREFIX = "issue_xml_";
	private Context mContext;
	
	public PathStorage(Context context){
    	this.mContext = context;
		preferences = context.getSharedPreferences(context.getPackageName() + ":paths_" + TEApplication.APP_ID, Context.MODE_PRIVATE);
    }
	
	public String getCashedPath(String url){
		// getAll reads the whole preference map on each lookup, and the cast treats every stored
		// value as a String.
		Map<String, String> map = (Map<String, String>)preferences.getAll();
		// A missing key yields "" rather than null, so callers test for emptiness.
		return map.get(url) == null ? "" : map.get(url);
	}
	
	public String getCashedPath(int issueId){
		Map<String, String> map = (Map<String, String>)preferences.getAll();
		// Issue 42 is looked up under the key "42", which sits in the same map as the URL keys.
		return map.get(Integer.toString(issueId)) == null ? "" : map.get(Integer.toString(issueId));
	}
	
	public void addPair(String url, String path){
		SharedPreferences.Editor preferenceEditor = preferences.edit();
		preferenceEditor.putString(url, path);
		// commit writes synchronously and returns only after the change is stored.
		preferenceEditor.commit();
	}
	
	public void removePair(String url){
		SharedPreferences.Editor preferenceEditor = preferences.edit();
		preferenceEditor.remove(url);
		preferenceEditor.commit();
	}
	
	public void addPair(int issueId, String path){
		SharedPreferences.Editor preferenceEditor = preferences.edit();
		preferenceEditor.putString(Integer.toString(issueId) , path);
		preferenceEditor.commit();
	}
	
	/**
	 * The key has no separator: user "u" with issue 7 is stored as "u7".
	 */
	public void addPairForUser(int issueId, String path){
		SignInManager signInManager = new SignInManager(mContext);
    	String userName = signInManager.getCurrentUser();
		SharedPreferences.Editor preferenceEditor = preferences.edit();
		preferenceEditor.putString(userName + Integer.toString(issueId) , path);
		preferenceEditor.commit();
	}
	
	public String getCashedPathForUser(int issueId){
		SignInManager signInManager = new SignInManager(mContext);
    	String userName = signInManager.getCurrentUser();
		Map<String, String> map = (Map<String, String>)preferences.getAll();
		// Reads with the same joined key that addPairForUser writes, so it only finds paths saved
		// under the current user.
		return map.get(userName + Integer.toString(issueId)) == null ? "" : map.get(userName + Integer.toString(issueId));
	}
	
	public void printPaths(){
		Map<String, String> map = (Map<String, String>)preferences.getAll();
		Set<String> paths = map.keySet();
		Log.d(TAG, "map with " + map.size() + " paths : ");
		for(Iterator<String> i = paths.iterator(); i.hasNext();){
			String key = i.next();
			// Keys are logged at debug level and their paths at verbose level.
			Log.d(TAG, "PATH = " + key + " -> ");
			Log.v(TAG, "CASHED PATH = " + map.get(key) + "\n");
		}
	}
}
