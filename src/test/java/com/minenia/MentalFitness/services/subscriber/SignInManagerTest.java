package com.minenia.MentalFitness.services.subscriber;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.application.TEPreferences;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.services.subscriber.tekniskukeblad.TekniskUkebladAuthenticator;
import com.minenia.MentalFitness.ui.StoreLibraryActivity;
import com.minenia.MentalFitness.ui.SplashDownloadActivityTest;
import com.minenia.MentalFitness.ui.fragments.StoreLibraryFragmentTest;
import com.minenia.MentalFitness.ui.fragments.TEDialogFragment;

import java.lang.reflect.Field;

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
        return ((android.widget.Button) mActivity.findViewById(R.id.store_library_signin_button)).getText().toString();
    }

    /**
     * SignInManager.authenticate with the authenticator it finds, whose url is pointed at the
     * stand-in sign-in service.
     */
    private void authenticateAtStandIn(SignInManager manager, String login, String password) throws Exception {
        for (String[] field : new String[][] {{"requestUser", login}, {"requestPassword", password}}) {
            Field f = SignInManager.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(manager, field[1]);
        }
        Authenticator authenticator = new TekniskUkebladAuthenticator();
        authenticator.url = "http://auth.publisher.example/tablet_auth";
        authenticator.setOnAuthenticationResultListener(manager);
        authenticator.authenticate(login, password);
    }

    @Test
    public void validatedSignInMarksEveryIssueBoughtAndShowsUserName() throws Exception {
        PublisherServer.registerSubscriber("reader", "secret");
        SignInManager manager = new SignInManager(mActivity);
        final boolean[] state = new boolean[1];
        manager.setOnAuthenticateListener(new SignInManager.OnAuthenticateListener() {
            @Override
            public void onAuthenticate(boolean isSucces) {
                state[0] = isSucces;
            }
        });
        authenticateAtStandIn(manager, "reader", "secret");
        assertTrue(StartApp.waitFor(() -> state[0], 10000));

        assertTrue(manager.isAuthenticated());
        for (Issue issue : Magazine.newInstance().issues) {
            assertEquals(Issue.Character.BOUGHT, issue.character);
        }
        StoreLibraryFragmentTest.fragment(mActivity).updateViews();
        assertEquals("reader", signInButtonText());

        // the button now offers sign-out
        mActivity.findViewById(R.id.store_library_signin_button).performClick();
        StartApp.waitFor(() -> false, 50);
        assertEquals(TEDialogFragment.ID_DIALOG_SIGN_OUT, SplashDownloadActivityTest.dialogId(mActivity));
    }

    @Test
    public void refusedSignInFromScreenShowsDialog10() throws Exception {
        PublisherServer.registerSubscriber("reader", "secret");
        mActivity.findViewById(R.id.store_library_signin_button).performClick();
        StartApp.waitFor(() -> false, 50);
        assertEquals(TEDialogFragment.ID_DIALOG_SIGN_IN, SplashDownloadActivityTest.dialogId(mActivity));

        AlertDialog dialog = (AlertDialog) ((TEDialogFragment) mActivity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.etLogin)).setText("reader");
        ((EditText) dialog.findViewById(R.id.etPassword)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartApp.waitFor(() -> SplashDownloadActivityTest.dialogId(mActivity) == TEDialogFragment.ID_DIALOG_SIGN_FAIL, 10000));

        assertFalse(new SignInManager(mActivity).isAuthenticated());
        assertEquals("Sign in", signInButtonText());
        assertEquals(Issue.Character.NOT_BOUGHT, Magazine.newInstance().issues.get(2).character);
    }

    @Test
    public void signOutRestoresPaidStateButKeepsBoughtIssues() {
        for (Issue issue : Magazine.newInstance().issues) {
            issue.character = Issue.Character.BOUGHT;
        }
        mActivity.onSignOutDialogClick();
        assertEquals(Issue.Character.FREE, Magazine.newInstance().issues.get(0).character);
        assertEquals(Issue.Character.NOT_BOUGHT, Magazine.newInstance().issues.get(2).character);

        new TEPreferences(mActivity).commitBoughtInformation(103, Issue.Character.BOUGHT.ordinal());
        mActivity.onSignOutDialogClick();
        assertEquals(Issue.Character.BOUGHT, Magazine.newInstance().issues.get(2).character);
    }

    @Test
    public void checkValidatedCountsOnlyOneAsValidated() {
        Authenticator authenticator = new TekniskUkebladAuthenticator();
        authenticator.setOnAuthenticationResultListener(mResultListener);
        authenticator.checkValidated("{\"validated\":1}");
        authenticator.checkValidated("{\"validated\":0}");
        authenticator.checkValidated("<html>not json</html>");
        assertEquals("success fail fail ", mResults.toString());
    }
}
