/*
 * Signs a subscriber in with an Authenticator subclass chosen at run time from an asset JSON keyed
 * by the app id, and records the outcome in private SharedPreferences named after the package and
 * app id. authenticate holds the credentials until the authenticator calls back. Success stores
 * the flag and credentials, then signIn marks every issue bought, while failure or signOut resets
 * to the default user. After sign-in or sign-out, issue download states are refreshed from
 * PathStorage and OnAuthenticateListener hears the result.
 */
package com.minenia.MentalFitness.services.subscriber;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.minenia.MentalFitness.api.PathStorage;
import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.application.TEPreferences;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInManager implements Authenticator.OnAuthenticationResultListener {
    private static final String TAG = SignInManager.class.getSimpleName();
    /**
     * Package prefix joined with the asset value to form a class name, e.g. value Foo becomes
     * com.minenia.MentalFitness.services.subscriber.Foo.
     */
    private static final String AUTHENTICATOR_LOCATION = "com.minenia.MentalFitness.services.subscriber";

    private static final String EXISTING_SUBSCRIBER_FILE = "ExistingSubscriber.json";
    private static final String IS_AUTHENTICATED = "authenticated";
    private static final String CURRENT_USER = "current_user";
    private static final String PASSWORD_FOR_CURRENT_USER = "password";
    /**
     * Stored as the current user whenever authentication is cleared, and returned when no user is
     * saved.
     */
    private static final String DEFAULT_USER = "default";


    private OnAuthenticateListener mListener;
    private Context mContext;
    /**
     * Credentials of the last authenticate call, held until onAuthenticationSuccess saves them; a
     * second call before the first replies overwrites them.
     */
    private String requestUser;
    private String requestPassword;
    private SharedPreferences preferences;


    public SignInManager(Context appContext) {
        mContext = appContext;
        preferences = appContext.getSharedPreferences(
                appContext.getPackageName() + ":" + TEApplication.APP_ID, Context.MODE_PRIVATE);
    }

    public void setOnAuthenticateListener(OnAuthenticateListener listener) {
        mListener = listener;
    }

    /**
     * True only when the asset file opens, parses and has an entry for the app id; the named class
     * is not loaded here.
     */
    public boolean hasAuthentication() {
        JSONObject authenticatorsJSON = getAuthenticatorsFromAssets();
        if (authenticatorsJSON == null) {
            return false;
        }
        return authenticatorsJSON.has(TEApplication.APP_ID);
    }

    public String getCurrentUser() {
        return preferences.getString(CURRENT_USER, DEFAULT_USER);
    }

    public boolean isAuthenticated() {
        return preferences.getBoolean(IS_AUTHENTICATED, false);
    }

    /**
     * getAuthenticator returns null on any lookup or instantiation failure, which is reported as a
     * failed sign-in.
     */
    public void authenticate(String login, String password) {
        Authenticator authenticator = getAuthenticator();
        if (authenticator == null) {
            onAuthenticationFail();
        } else {
            requestUser = login;
            requestPassword = password;
            authenticator.setOnAuthenticationResultListener(this);
            authenticator.authenticate(login, password);
        }
    }

    /**
     * The password is null when none was saved, such as after a failure or sign-out, and is passed
     * on as is.
     */
    public void authenticateForSavedUser() {
        String login = getCurrentUser();
        String password = preferences.getString(PASSWORD_FOR_CURRENT_USER, null);
        this.authenticate(login, password);
    }

    @Override
    public void onAuthenticationSuccess() {
        // here add to shared prefs
        Log.d(TAG, "Authenticated!");
        // Flag and credentials are committed before signIn notifies the listener, so
        // isAuthenticated already reads true there.
        setAuthenticated();
        signIn();
    }

    @Override
    public void onAuthenticationFail() {
        Log.d(TAG, "Not authenticated!");
        setNotAuthenticated();
        if (mListener != null) {
            mListener.onAuthenticate(false);
        }
    }

    /**
     * Grants every issue regardless of purchases; it is public but does not set the authenticated
     * flag itself.
     */
    public void signIn() {
        Magazine magazine = Magazine.newInstance();

        List<Issue> issueList = magazine.issues;
        for (Issue issue : issueList) {
                issue.character = Issue.Character.BOUGHT;

        } //all issue bought

        setStateForIssues();

        if (mListener != null) {
            mListener.onAuthenticate(true);
        }
    }


    public void signOut() {
        setNotAuthenticated();

        TEPreferences tePrefs = new TEPreferences(mContext);

        Magazine magazine = Magazine.newInstance();
        List<Issue> issueList = magazine.issues;

        // Issues with a non-empty in-app id become NOT_BOUGHT and others FREE, then any issue
        // recorded as BOUGHT in TEPreferences keeps that state.
        for (Issue issue : issueList) {
            if (issue.inAppId!=null && issue.inAppId.intern() != "") {
                issue.character = Issue.Character.NOT_BOUGHT;
            } else {
                issue.character = Issue.Character.FREE;
            }

            if (tePrefs.getIssueCharacter(issue.id) == Issue.Character.BOUGHT) {
                issue.character = Issue.Character.BOUGHT;
            }

        }

        setStateForIssues();

        if (mListener != null) {
            mListener.onAuthenticate(false);
        }
    }

    private Authenticator getAuthenticator() {
        Authenticator authenticator = null;

        JSONObject authenticatorsJSON = getAuthenticatorsFromAssets();
        if (authenticatorsJSON != null) {
            String authenticatorName;
            try {
                authenticatorName = authenticatorsJSON.getString(TEApplication.APP_ID);
                // The named class must extend Authenticator and have an accessible no-argument
                // constructor for newInstance and this cast to succeed.
                authenticator = (Authenticator) Class.forName(AUTHENTICATOR_LOCATION + "." + authenticatorName).newInstance();
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            } catch (InstantiationException e) {
                Log.d(TAG, e.toString());
            } catch (IllegalAccessException e) {
                onAuthenticationFail();
                Log.d(TAG, e.toString());
            } catch (ClassNotFoundException e) {
                onAuthenticationFail();
                Log.d(TAG, e.toString());
            }
        }
        return authenticator;
    }

    /**
     * Reads and parses the asset on every call; a missing file or invalid JSON is logged and
     * yields null.
     */
    private JSONObject getAuthenticatorsFromAssets() {
        AssetManager manager = mContext.getAssets();
        JSONObject authenticatorsJSON =  null;
        try {
            InputStream inputStream = manager.open(EXISTING_SUBSCRIBER_FILE);
            String authenticatorsString = IOUtils.inputToString(inputStream);
            authenticatorsJSON = new JSONObject(authenticatorsString);
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        return authenticatorsJSON;
    }

    private void saveCurrentUser(String user, String password) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CURRENT_USER, user);
        // Removing the key rather than storing a value makes a later saved-user sign-in pass null
        // as the password.
        if (password != null) {
            editor.putString(PASSWORD_FOR_CURRENT_USER, password);
        } else {
            editor.remove(PASSWORD_FOR_CURRENT_USER);
        }
        editor.commit();
    }

    private void setStateForIssues(){
        List<Issue> issueList = Magazine.newInstance().issues;
        PathStorage cache = new PathStorage(mContext);
        for (Issue issue : issueList) {
            // A non-empty cached path for the issue id counts as downloaded.
            if (cache.getCashedPathForUser(issue.id).length() > 0) {
                issue.state = Issue.State.DOWNLOADED;
            } else {
                issue.state = Issue.State.NOT_DOWNLOADED;
            }
        }
    }

    private void setAuthenticated() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_AUTHENTICATED, true);
        editor.commit();
        saveCurrentUser(requestUser, requestPassword);
    }

    private void setNotAuthenticated() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_AUTHENTICATED, false);
        editor.commit();
        // Resets the stored user to the default and removes the saved password.
        saveCurrentUser(DEFAULT_USER, null);
    }

    /**
     * Receives true after signIn and false after a failed authentication or signOut.
     */
    public interface OnAuthenticateListener {
        void onAuthenticate(boolean state);
    }
}
