/*
 * Launches SplashDownloadActivity against the stub host and waits until it either starts the store
 * or shows a dialog. The tests check an online first start, which downloads the magazine and opens
 * the store. They check a later offline start, which reuses the saved magazine and splash image.
 * And they check that a first offline start and a failed magazine download both show the
 * no-connection dialog.
 */
package com.minenia.MentalFitness.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.application.TEPreferences;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.beans.TitlePage;
import com.minenia.MentalFitness.ui.fragments.TEDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashDownloadActivityTest {

    @Before
    public void setUp() throws Exception {
        StartApp.startHost();
    }

    /** Starts the launcher and waits until it opens the store or shows a dialog. */
    public static Activity launch() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashDownloadActivity.class).setup().get();
        // peekNextStartedActivity doesn't consume the intent, so the tests can still read it
        // afterwards with getNextStartedActivity; the wait gives up after 20 seconds.
        StartApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
                || splash.getFragmentManager().findFragmentByTag("dialog") != null, 20000);
        return splash;
    }

    public static int dialogId(Activity activity) {
        TEDialogFragment dialog = (TEDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        // 0 means no dialog is showing; otherwise this is the id argument the fragment was created
        // with.
        return dialog == null ? 0 : dialog.getArguments().getInt("id");
    }

    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, InternetUtils.isInternetConnection returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void launcherDownloadsMagazineAndOpensStore() throws Exception {
        Activity splash = launch();

        assertEquals(StoreLibraryActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Magazine magazine = Magazine.newInstance();
        assertEquals("Mental Fitness", magazine.title);
        assertEquals(3, magazine.issues.size());
        assertEquals(Issue.Character.NOT_BOUGHT, magazine.issues.get(2).character);
        // After the magazine loads, a toast reports that one file is still queued for download.
        assertTrue(ShadowToast.showedToast("Files left to download : 1"));
        // The first start saves a cover as the portrait splash image, replacing the NO_COVER
        // marker.
        assertNotEquals(TitlePage.NO_COVER, new TEPreferences(splash).splashPortraitPath);

        // a later start with no network reads the saved magazine
        goOffline();
        // Clearing issues on the same Magazine object shows that the offline launch refills them
        // from saved data, as the check of 3 issues below confirms.
        magazine.issues = null;
        Activity offline = launch();
        assertEquals(StoreLibraryActivity.class.getName(),
                shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, magazine.issues.size());
        // Offline, the splash background is still a bitmap, loaded from the saved cover.
        assertNotNull(((BitmapDrawable) offline.findViewById(R.id.splash_container).getBackground()).getBitmap());
    }

    @Test
    public void firstStartOfflineShowsNeedConnection() throws Exception {
        goOffline();
        assertEquals(TEDialogFragment.ID_DIALOG_NO_CONNECTION_USE, dialogId(launch()));
    }

    @Test
    public void failedMagazineDownloadShowsErrorDialog() throws Exception {
        // A wrong token makes the magazine download fail, which shows the same dialog as being
        // offline and never starts the store.
        TEApplication.TOKEN = "wrong";
        Activity splash = launch();
        assertEquals(TEDialogFragment.ID_DIALOG_NO_CONNECTION_USE, dialogId(splash));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
