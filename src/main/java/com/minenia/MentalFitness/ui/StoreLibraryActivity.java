/*
 * Hosts the store library fragment and handles sign-in and sign-out requests. The fragment is
 * added once under FRAGMENT_TAG and retained. Sign-in runs through SignInManager, whose callback
 * shows a success or failure dialog and refreshes the fragment on success. Sign-out refreshes the
 * fragment directly, and activity results are passed on to it.
 */
package com.minenia.MentalFitness.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.minenia.MentalFitness.services.subscriber.SignInManager;
import com.minenia.MentalFitness.ui.fragments.StoreLibraryFragment;
import com.minenia.MentalFitness.ui.fragments.TEDialogFragment;

public class StoreLibraryActivity extends Activity {

    protected static final String TAG = "StoreLibraryActivity";

    protected static final String FRAGMENT_TAG = "StoreLibraryFragmentTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation to avoid a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            StoreLibraryFragment fragment = StoreLibraryFragment.newInstance();
            // Keeps the same fragment object across configuration changes.
            fragment.setRetainInstance(true);
            ft.add(android.R.id.content, fragment, FRAGMENT_TAG).commit();
        }
    }

    public void onNoConnectionDialogClick() {

    }

    public void onSignInDialogClick(String userName, String password) {
        Log.d("myApp", userName);

        SignInManager signInManager = new SignInManager(this);
        // The listener is set before authenticate so that the result has somewhere to go.
        signInManager.setOnAuthenticateListener(new SignInManager.OnAuthenticateListener() {

            @Override
            public void onAuthenticate(boolean isSucces) {
                DialogFragment newFragment;
                if (isSucces) {
                    newFragment = TEDialogFragment.newInstance(TEDialogFragment.ID_DIALOG_SIGN_SUCCESS);
                    updateStoreLibraryFragment();
                } else {
                    newFragment = TEDialogFragment.newInstance(TEDialogFragment.ID_DIALOG_SIGN_FAIL);
                }
                newFragment.show(getFragmentManager(), "dialog");
            }
        });

        signInManager.authenticate(userName, password);
    }

    public void onSignOutDialogClick() {
        SignInManager signInManager = new SignInManager(this);
        signInManager.signOut();
        updateStoreLibraryFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resend activity result to fragment
        Fragment currentFragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Assumes the tagged fragment exists, since onCreate added it or the fragment manager
        // restored it.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    private void updateStoreLibraryFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Does nothing when the fragment is missing or is of another type.
        if (fragment != null) {
            if (fragment instanceof StoreLibraryFragment) {
                ((StoreLibraryFragment) fragment).updateViews();
            }
        }
    }
}
