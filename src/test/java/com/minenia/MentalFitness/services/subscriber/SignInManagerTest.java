/*
 * UI tests of signing in and out from the store screen. A sign-in is driven the way a user would
 * do it: tap Sign in, fill the dialog, press OK. The stub server's registered subscribers decide
 * whether the credentials validate. The tests check which dialog is shown, the sign-in button
 * text, the paid issue's action button, and the stored password. They also check how sign-out
 * resets issue characters while keeping bought records, and how checkValidated maps server replies
 * to success or fail.
 */
package com.minenia.MentalFitness.services.subscriber;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.application.TEPreferences;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.services.subscriber.tekniskukeblad.TekniskUkebladAuthenticator;
import com.minenia.MentalFitness.ui.StoreLibraryActivity;
import com.minenia.MentalFitness.ui.SplashDownloadActivityTest;
import com.minenia.MentalFitness.ui.fragments.StoreLibraryFragmentTest;
import com.minenia.MentalFitness.ui.fragments.TEDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PublisherServer;
import stubs.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInManagerTest {

    private StoreLibraryActivity mActivity;
    /**
     * The listener appends one word per callback, so the string shows how many results arrived and
     * in what order.
     */
    private final StringBuilder mResults = new StringBuilder();

    private final Authenticator.OnAuthenticationResultListener mResultListener = new Authenticator.OnAuthenticationResultListener() {
        @Override
        public void onAuthenticationSuccess() {
            mResults.append("success ");
        }

        @Override
        public void onAuthenticationFail() {
            mResults.append("fail ");
        }
    };

    @Before
    public void setUp() throws Exception {
        StartApp.startHost();
        mActivity = StoreLibraryFragmentTest.openStore();
    }

    private String signInButtonText() {
        return ((Button) mActivity.findViewById(R.id.store_library_signin_button)).getText().toString();
    }

    private AlertDialog shownDialog() {
        // The dialog fragment is looked up by the "dialog" tag, and its platform dialog is cast to
        // AlertDialog to reach its fields and buttons.
        return (AlertDialog) ((TEDialogFragment) mActivity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** Taps 'Sign in', fills the dialog and presses OK, as a user does. */
    private void signInFromDialog(String login, String password) throws Exception {
        mActivity.findViewById(R.id.store_library_signin_button).performClick();
        // The condition never holds, so this just waits the full 50 ms to let the dialog fragment
        // be added before it is read.
        StartApp.waitFor(() -> false, 50);
        assertEquals(TEDialogFragment.ID_DIALOG_SIGN_IN, SplashDownloadActivityTest.dialogId(mActivity));

        AlertDialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.etLogin)).setText(login);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        // The positive button is OK, which submits the login and password typed above.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String paidIssueButtonText() {
        ViewGroup covers = (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.store_library_scroll_issues)).getChildAt(0);
        // The third cover (index 2) is the paid issue; clicking it selects that issue, and the
        // store button's label then shows the action offered for it.
        covers.getChildAt(2).findViewById(R.id.list_issues_item_image).performClick();
        return ((Button) mActivity.findViewById(R.id.store_library_button)).getText().toString();
    }

    @Test
    public void validatedSignInFromDialogMarksPaidIssueBoughtAndShowsUserName() throws Exception {
        // The stub server validates only this login and password pair.
        PublisherServer.registerSubscriber("reader", "secret");
        signInFromDialog("reader", "secret");
        assertTrue(StartApp.waitFor(() -> SplashDownloadActivityTest.dialogId(mActivity) == TEDialogFragment.ID_DIALOG_SIGN_SUCCESS, 10000));

        assertTrue(new SignInManager(mActivity).isAuthenticated());
        // After a validated sign-in, the sign-in button shows the user's login name.
        assertEquals("reader", signInButtonText());
        // Signing in makes the paid issue downloadable: the button reads Download instead of Buy.
        assertEquals("Download", paidIssueButtonText());

        // the button now offers sign-out
        mActivity.findViewById(R.id.store_library_signin_button).performClick();
        StartApp.waitFor(() -> false, 50);
        assertEquals(TEDialogFragment.ID_DIALOG_SIGN_OUT, SplashDownloadActivityTest.dialogId(mActivity));

        // signing out forgets the password too
        SharedPreferences preferences = mActivity.getSharedPreferences(mActivity.getPackageName() + ":" + TEApplication.APP_ID, Context.MODE_PRIVATE);
        assertEquals("secret", preferences.getString("password", null));
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartApp.waitFor(() -> signInButtonText().equals("Sign in"), 1000));
        // Signing out removes the password key entirely rather than storing an empty value.
        assertFalse(preferences.contains("password"));
    }

    @Test
    public void refusedSignInFromScreenShowsDialog10() throws Exception {
        PublisherServer.registerSubscriber("reader", "secret");
        // The password is correct but the login isn't registered, so the server refuses and the
        // fail dialog is shown.
        signInFromDialog("stranger", "secret");
        assertTrue(StartApp.waitFor(() -> SplashDownloadActivityTest.dialogId(mActivity) == TEDialogFragment.ID_DIALOG_SIGN_FAIL, 10000));

        assertFalse(new SignInManager(mActivity).isAuthenticated());
        assertEquals("Sign in", signInButtonText());
        assertEquals("Buy", paidIssueButtonText());
    }

    @Test
    public void signOutRestoresPaidStateButKeepsBoughtIssues() {
        for (Issue issue : Magazine.newInstance().issues) {
            issue.character = Issue.Character.BOUGHT;
        }
        // Sign-out resets characters from the magazine: issue 0 goes back to FREE and issue 2 to
        // NOT_BOUGHT.
        mActivity.onSignOutDialogClick();
        assertEquals(Issue.Character.FREE, Magazine.newInstance().issues.get(0).character);
        assertEquals(Issue.Character.NOT_BOUGHT, Magazine.newInstance().issues.get(2).character);

        // A purchase committed for issue 103, stored as the enum ordinal, survives sign-out and
        // keeps issue 2 BOUGHT.
        new TEPreferences(mActivity).commitBoughtInformation(103, Issue.Character.BOUGHT.ordinal());
        mActivity.onSignOutDialogClick();
        assertEquals(Issue.Character.BOUGHT, Magazine.newInstance().issues.get(2).character);
    }

    @Test
    public void checkValidatedCountsOnlyOneAsValidated() {
        Authenticator authenticator = new TekniskUkebladAuthenticator();
        authenticator.setOnAuthenticationResultListener(mResultListener);
        // Only validated 1 gives success, while 0 and a non-JSON reply both give fail, and each
        // call reports exactly once.
        authenticator.checkValidated("{\"validated\":1}");
        authenticator.checkValidated("{\"validated\":0}");
        authenticator.checkValidated("<html>not json</html>");
        assertEquals("success fail fail ", mResults.toString());
    }
}
