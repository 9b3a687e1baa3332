package com.minenia.MentalFitness.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.ui.SplashDownloadActivityTest;
import com.minenia.MentalFitness.ui.StoreLibraryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreLibraryFragmentTest {

	protected StoreLibraryActivity mActivity;
	protected StoreLibraryFragment mFragment;

	@Before
	public void setUp() throws Exception {
		StartApp.startHost();
		openStore();
	}

	/** Starts the app and opens the store the launcher starts, with TEService bound. */
	protected void openStore() throws Exception {
		Activity splash = SplashDownloadActivityTest.launch();
		Intent next = shadowOf(splash).getNextStartedActivity();
		mActivity = Robolectric.buildActivity(StoreLibraryActivity.class, next).setup().get();
		mFragment = (StoreLibraryFragment) mActivity.getFragmentManager().findFragmentByTag("StoreLibraryFragmentTag");
		assertTrue(StartApp.waitFor(() -> mFragment.mService != null && mFragment.isBillingAvalaible, 5000));
	}

	protected String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	protected ViewGroup row(int id) {
		return (ViewGroup) ((ViewGroup) mActivity.findViewById(id)).getChildAt(0);
	}

	@Test
	public void storeShowsLogoCoversPreviewsAndPanel() throws Exception {
		StartApp.waitFor(() -> ((ImageView) row(R.id.store_library_scroll_previews).getChildAt(1)).getDrawable() != null, 5000);

		assertNotNull(((ImageView) mActivity.findViewById(R.id.store_library_logo)).getDrawable());
		ViewGroup covers = row(R.id.store_library_scroll_issues);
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
			mFragment.updateLeftPanel();
			assertEquals(mActivity.getString((Integer) c[2]), text(R.id.store_library_text));
			assertEquals(c[4], mActivity.findViewById(R.id.store_library_button).getVisibility());
			assertEquals(c[4].equals(View.GONE) ? View.VISIBLE : View.GONE, mActivity.findViewById(R.id.store_library_progress).getVisibility());
			if (c[3] != null) {
				assertEquals(c[3], text(R.id.store_library_button));
			}
		}
	}
}
