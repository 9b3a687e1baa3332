/*
 * Robolectric tests of the store and library screen. Each test starts the host (the publisher
 * server and a bound TEService), runs the app from the splash screen to StoreLibraryActivity, and
 * waits until its fragment has both the service and billing. It then clicks views and checks
 * texts, visibilities, files on disk and saved preferences. Results come through the main looper,
 * so checks on asynchronous work go through StartApp.waitFor, which idles it. mActivity and
 * mFragment are replaced each time the store is reopened. The billing helper's set of owned SKUs
 * is static, so tearDown clears it.
 */
package com.minenia.MentalFitness.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.application.TEPreferences;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.billing.IabHelper;
import com.minenia.MentalFitness.ui.MuPDFActivity;
import com.minenia.MentalFitness.ui.SplashDownloadActivityTest;
import com.minenia.MentalFitness.ui.StoreLibraryActivity;
import com.minenia.MentalFitness.utils.IOUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreLibraryFragmentTest {

	/**
	 * SKU of the paid March issue (id 103, cover index 2) that the ownership tests mark owned or
	 * not owned.
	 */
	public static final String PAID_SKU = "com.minenia.mentalfitness.issue.103";

	/**
	 * Reassigned by openStoreHere, so after a reopen the tests read the new screen's views and
	 * state.
	 */
	protected StoreLibraryActivity mActivity;
	protected StoreLibraryFragment mFragment;

	@Before
	public void setUp() throws Exception {
		StartApp.startHost();
		openStoreHere();
	}

	@After
	public void tearDown() {
		// The owned-SKU set is static and outlives the test, so clearing it keeps one test's
		// ownership from making the paid issue bought in the next test.
		IabHelper.setOwned(PAID_SKU, false);
	}

	/** Starts the app and opens the store the launcher starts, with TEService bound and billing set up. */
	public static StoreLibraryActivity openStore() throws Exception {
		Activity splash = SplashDownloadActivityTest.launch();
		// The store is built from the intent the splash screen started, not from a fresh one, so
		// it opens as the launcher opens it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		StoreLibraryActivity activity = Robolectric.buildActivity(StoreLibraryActivity.class, next).setup().get();
		StoreLibraryFragment fragment = fragment(activity);
		// Service binding and billing setup finish on later main-looper turns, so the store isn't
		// ready when setup() returns. The assert fails the caller if the fragment lacks either one
		// after 5 s.
		assertTrue(StartApp.waitFor(() -> fragment.mService != null && fragment.isBillingAvalaible, 5000));
		return activity;
	}

	public static StoreLibraryFragment fragment(Activity activity) {
		// Gives null if no fragment carries this tag.
		return (StoreLibraryFragment) activity.getFragmentManager().findFragmentByTag("StoreLibraryFragmentTag");
	}

	protected void openStoreHere() throws Exception {
		mActivity = openStore();
		mFragment = fragment(mActivity);
	}

	protected String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	protected ViewGroup row(int id) {
		// Each scroll view holds one container, whose children are the covers or previews; this
		// returns that container.
		return (ViewGroup) ((ViewGroup) mActivity.findViewById(id)).getChildAt(0);
	}

	@Test
	public void storeShowsLogoCoversPreviewsAndPanel() throws Exception {
		// Previews load after the screen shows, so this waits for the second one before the count
		// is checked. The result isn't asserted, so a timeout shows up as a failed assert below.
		StartApp.waitFor(() -> ((ImageView) row(R.id.store_library_scroll_previews).getChildAt(1)).getDrawable() != null, 5000);

		assertNotNull(((ImageView) mActivity.findViewById(R.id.store_library_logo)).getDrawable());
		ViewGroup covers = row(R.id.store_library_scroll_issues);
		// The served magazine has three issues. The panel starts on the first one, January 2026,
		// and the third cover is March 2026.
		assertEquals(3, covers.getChildCount());
		TextView date = (TextView) covers.getChildAt(2).findViewById(R.id.list_issues_item_title);
		assertEquals("March 2026", date.getText().toString());
		assertEquals(0xFF263238, date.getCurrentTextColor());
		assertEquals(2, row(R.id.store_library_scroll_previews).getChildCount());
		assertEquals("January 2026", text(R.id.store_library_date));
		assertEquals("Download", text(R.id.store_library_button));
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.store_library_signin_button).getVisibility());
	}

	@Test
	public void panelFollowsStateAndCharacter() {
		Issue issue = mFragment.mIssue;
		// Each row holds the state, the character, the expected panel string id, the expected
		// button text (null when the button is hidden) and the expected button visibility.
		Object[][] cases = {
				{Issue.State.NOT_DOWNLOADED, Issue.Character.FREE, R.string.textDownloadMagazine, "Download", View.VISIBLE},
				{Issue.State.NOT_DOWNLOADED, Issue.Character.BOUGHT, R.string.textDownloadMagazine, "Download", View.VISIBLE},
				{Issue.State.NOT_DOWNLOADED, Issue.Character.NOT_BOUGHT, R.string.textBuyMagazine, "Buy", View.VISIBLE},
				{Issue.State.IS_DOWNLOADING, Issue.Character.FREE, R.string.downloading, null, View.GONE},
				{Issue.State.DOWNLOADED, Issue.Character.NOT_BOUGHT, R.string.textViewMagazine, "View", View.VISIBLE},
		};
		for (Object[] c : cases) {
			issue.state = (Issue.State) c[0];
			issue.character = (Issue.Character) c[1];
			// The fields are set directly, so only updateLeftPanel's mapping from state and
			// character to views is tested. For example, DOWNLOADED with NOT_BOUGHT gives View,
			// because a downloaded state wins over the character.
			mFragment.updateLeftPanel();
			assertEquals(mActivity.getString((Integer) c[2]), text(R.id.store_library_text));
			assertEquals(c[4], mActivity.findViewById(R.id.store_library_button).getVisibility());
			// The progress bar is the inverse of the button. In the IS_DOWNLOADING row the button
			// is GONE, so the progress bar must be VISIBLE.
			assertEquals(c[4].equals(View.GONE) ? View.VISIBLE : View.GONE, mActivity.findViewById(R.id.store_library_progress).getVisibility());
			if (c[3] != null) {
				assertEquals(c[3], text(R.id.store_library_button));
			}
		}
	}

	@Test
	public void downloadingFreeIssueReachesDownloadedAndViewOpensReader() throws Exception {
		// The panel is on the free January issue, so the click starts a download. The download
		// finishes asynchronously, and the wait allows up to 10 s.
		mActivity.findViewById(R.id.store_library_button).performClick();
		assertTrue(StartApp.waitFor(() -> mFragment.mIssue.state == Issue.State.DOWNLOADED, 10000));

		// The PDF is saved as issue101.pdf under the pages directory named from the issue's date.
		// This same path is what the fragment caches for issue 101 and what the reader receives.
		File pdf = new File(IOUtils.join(TEApplication.getRootExternalDirectory(),
				TEApplication.getApplicationIssuePagesDirectory("January 2026"), "issue101.pdf"));
		assertTrue(pdf.length() > 0);
		assertEquals(pdf.getPath(), mFragment.mPathStorage.getCashedPathForUser(101));
		assertEquals("View", text(R.id.store_library_button));

		// In the DOWNLOADED state the same button opens MuPDFActivity with a file URI to that PDF
		// instead of downloading again.
		mActivity.findViewById(R.id.store_library_button).performClick();
		Intent reader = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(Uri.fromFile(pdf), reader.getData());

		// after a restart the issue still shows as downloaded
		openStoreHere();
		assertEquals("View", text(R.id.store_library_button));
	}

	@Test
	public void failedIssueXmlShowsDialog2AndIssueWithoutPagesDialog4() throws Exception {
		mFragment.mIssue.xmlPath = "http://publisher.example/issues/xml/999";
		mActivity.findViewById(R.id.store_library_button).performClick();
		assertTrue(StartApp.waitFor(() -> SplashDownloadActivityTest.dialogId(mActivity) == TEDialogFragment.ID_DIALOG_NO_CONNECTION_DOWNLOAD, 5000));

		// commitNow removes the old dialog at once, so dialogId finds the next dialog under the
		// same tag rather than the old one.
		mActivity.getFragmentManager().beginTransaction().remove(mActivity.getFragmentManager().findFragmentByTag("dialog")).commitNow();
		// This URL answers with the magazine document rather than an issue with pages, so the
		// fragment must show the no-PDF dialog and fall back to NOT_DOWNLOADED.
		mFragment.mIssue.xmlPath = "http://publisher.example/magazines/mentalfitness";
		mActivity.findViewById(R.id.store_library_button).performClick();
		assertTrue(StartApp.waitFor(() -> SplashDownloadActivityTest.dialogId(mActivity) == TEDialogFragment.ID_DIALOG_NO_PDF_FILE, 5000));
		assertEquals(Issue.State.NOT_DOWNLOADED, mFragment.mIssue.state);
	}

	@Test
	public void choosingCoverUpdatesPanelAndPreviews() throws Exception {
		// Cover index 1 is February 2026. The panel changes at once, but its previews arrive
		// later.
		row(R.id.store_library_scroll_issues).getChildAt(1).findViewById(R.id.list_issues_item_image).performClick();
		assertTrue(StartApp.waitFor(() -> ((ImageView) row(R.id.store_library_scroll_previews).getChildAt(0)).getDrawable() != null, 5000));

		assertEquals("February 2026", text(R.id.store_library_date));
		Bitmap preview = ((BitmapDrawable) ((ImageView) row(R.id.store_library_scroll_previews).getChildAt(0)).getDrawable()).getBitmap();
		// The top-left pixel identifies which preview image was drawn: 0xFF90CAF9 for February
		// here, and 0xFFFFF59D for March below.
		assertEquals(0xFF90CAF9, preview.getPixel(0, 0));
		assertEquals("Download", text(R.id.store_library_button));

		// the next cover is chosen before the previews of the one before have loaded
		row(R.id.store_library_scroll_issues).getChildAt(0).findViewById(R.id.list_issues_item_image).performClick();
		choosePaidIssue();
		assertEquals("March 2026", text(R.id.store_library_date));
		assertEquals("Buy", text(R.id.store_library_button));
		assertTrue(StartApp.waitFor(() -> ((ImageView) row(R.id.store_library_scroll_previews).getChildAt(0)).getDrawable() != null, 5000));
		// March has one preview, and it must have March's colour.
		assertEquals(1, row(R.id.store_library_scroll_previews).getChildCount());
		preview = ((BitmapDrawable) ((ImageView) row(R.id.store_library_scroll_previews).getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(0xFFFFF59D, preview.getPixel(0, 0));
	}

	@Test
	public void coverChosenBeforeRecreationCanBeLeftAgain() throws Exception {
		// This second store is started directly rather than through the splash screen, and its
		// controller allows recreate().
		ActivityController<StoreLibraryActivity> controller = Robolectric.buildActivity(StoreLibraryActivity.class, new Intent(mActivity, StoreLibraryActivity.class)).setup();
		mActivity = controller.get();
		choosePaidIssue();
		// recreate() destroys and rebuilds the activity. The chosen March issue must survive, and
		// a later click on cover 0 must still switch the panel to January.
		mActivity = controller.recreate().get();
		assertEquals("March 2026", text(R.id.store_library_date));

		row(R.id.store_library_scroll_issues).getChildAt(0).findViewById(R.id.list_issues_item_image).performClick();
		assertEquals("January 2026", text(R.id.store_library_date));
	}

	@Test
	public void storeStoppedBeforeServiceConnectsUnbindsIt() throws Exception {
		// Counts the service connections bound before the extra store is made.
		int bound = shadowOf(mActivity.getApplication()).getBoundServiceConnections().size();
		// create() and start() begin binding TEService, and stop() comes before the connection
		// callback runs, so the store has to unbind at stop.
		Robolectric.buildActivity(StoreLibraryActivity.class, new Intent(mActivity, StoreLibraryActivity.class)).create().start().stop();
		// A condition that is always false makes this idle the main looper for about 100 ms, so
		// any late connection callback gets to run.
		StartApp.waitFor(() -> false, 100);
		assertEquals(bound, shadowOf(mActivity.getApplication()).getBoundServiceConnections().size());
	}

	protected void choosePaidIssue() {
		// Cover index 2 is the March issue, bought under PAID_SKU.
		row(R.id.store_library_scroll_issues).getChildAt(2).findViewById(R.id.list_issues_item_image).performClick();
	}

	@Test
	public void purchaseAnsweredUnpaidLeavesIssueNotBought() throws Exception {
		choosePaidIssue();
		mActivity.findViewById(R.id.store_library_button).performClick();
		// A purchase of an SKU that isn't owned ends with an error result, which the fragment
		// shows as a message dialog.
		assertTrue(StartApp.waitFor(() -> SplashDownloadActivityTest.dialogId(mActivity) == TEDialogFragment.ID_DIALOG_WITH_MESSAGE, 5000));

		// The dialog's text is read from its arguments under "message", and the assert prints it
		// if it fails.
		String message = ((TEDialogFragment) mActivity.getFragmentManager().findFragmentByTag("dialog")).getArguments().getString("message");
		assertTrue(message, message.startsWith("Error purchasing: "));
		assertEquals(Issue.Character.NOT_BOUGHT, mFragment.mIssue.character);
		assertEquals("Buy", text(R.id.store_library_button));
	}

	@Test
	public void ownedSkuFromInventoryMarksIssueBoughtAndSavesIt() throws Exception {
		// Ownership is set before the store reopens, so the inventory queried after billing setup
		// already reports the SKU.
		IabHelper.setOwned(PAID_SKU, true);
		openStoreHere();
		choosePaidIssue();

		assertEquals(Issue.Character.BOUGHT, mFragment.mIssue.character);
		assertEquals("Download", text(R.id.store_library_button));
		// The bought state is also saved in TEPreferences under issue id 103.
		assertEquals(Issue.Character.BOUGHT, new TEPreferences(mActivity).getIssueCharacter(103));

		// the next start keeps it bought, whatever the store says
		IabHelper.setOwned(PAID_SKU, false);
		openStoreHere();
		assertEquals(Issue.Character.BOUGHT, mFragment.mMagazine.issues.get(2).character);
	}

	@Test
	public void alreadyOwnedAnswerMarksIssueBought() throws Exception {
		choosePaidIssue();
		// Ownership is set after the store has opened, so the inventory didn't report it. The
		// purchase then answers "already owned", which the fragment must treat as bought.
		IabHelper.setOwned(PAID_SKU, true);
		mActivity.findViewById(R.id.store_library_button).performClick();
		assertTrue(StartApp.waitFor(() -> mFragment.mIssue.character == Issue.Character.BOUGHT, 5000));

		assertEquals("Download", text(R.id.store_library_button));
		assertEquals(Issue.Character.BOUGHT, new TEPreferences(mActivity).getIssueCharacter(103));
	}
}
