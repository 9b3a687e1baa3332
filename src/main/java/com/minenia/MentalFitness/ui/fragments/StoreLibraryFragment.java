/*
 * Shows one magazine issue at a time in a store screen, and lets the user buy it, download it and
 * open it. A left panel has a text line and one button, and both change with the issue's download
 * state and purchase status. onCreate picks the first issue and starts in-app billing setup. When
 * setup succeeds, an inventory query marks owned issues as bought and saves that. The button opens
 * the PDF reader, starts a purchase, or downloads the issue XML and then the PDF through the
 * service set in onServiceConnected. Every callback changes the shared mIssue and mMagazine, then
 * calls updateLeftPanel to redraw the panel from them.
 */
package com.minenia.MentalFitness.ui.fragments;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.api.PathStorage;
import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.application.TEFragment;
import com.minenia.MentalFitness.application.TEPreferences;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.billing.IabHelper;
import com.minenia.MentalFitness.billing.IabResult;
import com.minenia.MentalFitness.billing.Inventory;
import com.minenia.MentalFitness.billing.Purchase;
import com.minenia.MentalFitness.services.DownloadFileTask;
import com.minenia.MentalFitness.services.IPService;
import com.minenia.MentalFitness.services.TEService;
import com.minenia.MentalFitness.services.subscriber.SignInManager;
import com.minenia.MentalFitness.styles.MagazineStyle;
import com.minenia.MentalFitness.ui.MuPDFActivity;
import com.minenia.MentalFitness.utils.IOUtils;
import com.minenia.MentalFitness.views.TEButton;
import com.minenia.MentalFitness.views.TEHorizontalPreviewsView;
import com.minenia.MentalFitness.views.TEHorizontalScrollView;

import java.io.File;

public class StoreLibraryFragment extends TEFragment {

	/**
	 * Request code given to launchPurchaseFlow; handleActivityResult in onActivityResult uses it
	 * to send the result back to the purchase listener.
	 */
	static final int RC_REQUEST = 1001;

	protected static final String TAG = "StoreLibraryFragment";

	/**
	 * Created in onCreate and disposed and set to null in onDestroy; every billing call here
	 * depends on it in between.
	 */
	IabHelper mHelper;

	/**
	 * Runs only after billing setup succeeds. Each issue whose inAppId appears in the inventory is
	 * set to BOUGHT in memory and in preferences. The panel is then redrawn, so an issue the user
	 * already owns shows download instead of buy.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				// On failure nothing is marked, so every issue keeps the character it already had.
				Log.d(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Mark every issue that is already owned as bought.
			for (int i = 0; i < mMagazine.issues.size(); i++) {
				Issue currentIssue = mMagazine.issues.get(i);
				if (inventory.hasPurchase(currentIssue.inAppId)) {
					currentIssue.character = Issue.Character.BOUGHT;
					saveBoughtCharacterForIssue(currentIssue.id);
				}
			}

			updateLeftPanel();
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Applies the outcome to mIssue, the issue selected when the callback runs.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				// A cancel is recognised by its message text and returns without any alert.
				if (result.getMessage().contains("User cancelled"))
					return;
				else {
					// handle error
					if (result.getResponse() == 7) {// "item is already owned"
						// The already-owned case is handled like a successful purchase, so the
						// button switches from buy to download.
						mIssue.character = Issue.Character.BOUGHT;
						saveBoughtCharacterForIssue();
						updateLeftPanel();
					} else {
						alert("Error purchasing: " + result);
					}
					return;
				}
			} else {
				Log.d(TAG, "Purchase successful.");

				// The issue is marked only when the returned SKU matches the current issue's
				// inAppId; if another issue was selected in the meantime, nothing changes.
				if (purchase.getSku().equals(mIssue.inAppId)) {

					mIssue.character = Issue.Character.BOUGHT;
					saveBoughtCharacterForIssue();
					updateLeftPanel();
				}
			}
		}
	};

	protected Magazine mMagazine;

	protected Issue mIssue;

	protected TEService mService;

	protected TextView mTextViewDate;

	protected TextView mTextViewText;

	protected Button mButton;

	protected ProgressBar mProgressBar;

	protected IPService mIpService;

	protected ProgressDialog mProgressDialog;

	protected PathStorage mPathStorage;

	/**
	 * Set only in the setup callback; until then onBuyButtonClicked shows an alert instead of
	 * starting a purchase.
	 */
	protected boolean isBillingAvalaible;

	/**
	 * Stays null unless SignInManager reports hasAuthentication when initViews runs.
	 */
	protected TEButton signInButton;

	/**
	 * The magazine comes from Magazine.newInstance when the fragment is built; mIssue stays null
	 * until onCreate picks one.
	 */
	public StoreLibraryFragment() {
		super();
		mMagazine = Magazine.newInstance();
		mIpService = new IPService();
		isBillingAvalaible = false;
	}

	public static StoreLibraryFragment newInstance() {
		StoreLibraryFragment fragment = new StoreLibraryFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.store_library, container, false);

		initViews(v);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With a non-empty issue list the first issue is selected. With an empty list a
		// no-free-issues dialog is shown and mIssue stays null, so initViews skips the scrolls and
		// the panel methods do nothing. A null list takes neither branch.
		if (mIssue == null && (mMagazine != null) && (mMagazine.issues != null) && (mMagazine.issues.size() > 0)) {
			mIssue = mMagazine.issues.get(0);
		} else if (mIssue == null && (mMagazine != null) && (mMagazine.issues != null) && (mMagazine.issues.size() == 0)) {
			showDialog(TEDialogFragment.ID_DIALOG_NO_FREE_ISSUES);
		}

		// When creating the IAB helper, we only need to pass it a context for
		// it to use. It will also
		// need a key for verifying signatures to make sure purchase information
		// wasn't tampered with.
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// Setup is asynchronous, and the inventory query is started only from its success path.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up in-app billing: " + result);
					return;
				} else {
					isBillingAvalaible = true;
				}

				// IAB is fully set up. Now, let's get an inventory of items
				// that we already own.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws the panel each time the fragment becomes visible, so changes made while it was
		// stopped show up; the views exist by then because onCreateView has already run.
		updateLeftPanel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void onServiceConnected(TEService service) {
		mService = service;
		// success saves the file path and marks the issue DOWNLOADED. fail shows the message and
		// resets the issue to NOT_DOWNLOADED. progress turns a fraction into a whole percent; for
		// example, 0.375 becomes 37.5, which is cut to 37.
		mService.setDownloadFileListener(new TEService.DownloadFileListener() {

			@Override
			public void success(int issueId, String src, String dst) {
				Log.v(TAG, "pdf downloaded");
				// Stores dst under the issue id for the current user, so goToPdfReaderActivity can
				// find it later through getCashedPathForUser.
				saveFilePath(issueId, src, dst);
				// getIssueIndex turns the issue id into a list position, so the state is set on
				// the downloaded issue even if the user has since selected another.
				int issueIndex = mMagazine.getIssueIndex(issueId);
				mMagazine.issues.get(issueIndex).state = Issue.State.DOWNLOADED;
				updateLeftPanel();
			}

			@Override
			public void start() {
				// start carries no issue id, so it always marks the issue selected at that moment.
				mIssue.state = Issue.State.IS_DOWNLOADING;
				updateLeftPanel();
			}

			@Override
			public void progress(int issueId, float progress) {
				Log.v(TAG, "pdf " + issueId + " progress " + progress * 100 + "%");

				// The bar moves only for the issue on screen, but progress is stored for every
				// issue, so switching back shows it through the IS_DOWNLOADING case.
				if (mIssue.id == issueId) {
					mProgressBar.setProgress((int) (progress * 100));
				}

				saveProgress(issueId, (int) (progress * 100));

			}

			protected void saveProgress(int issuId, int progress) {
				int issueIndex = mMagazine.getIssueIndex(issuId);
				mMagazine.issues.get(issueIndex).currentProgress = progress;
			}

			@Override
			public void fail(int issueId, String message) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				int issueIndex = mMagazine.getIssueIndex(issueId);
				mMagazine.issues.get(issueIndex).state = Issue.State.NOT_DOWNLOADED;
				updateLeftPanel();
			}
		});
	}

	protected void saveFilePath(int id, String src, String dst) {
		mPathStorage.addPairForUser(id, dst);
		mPathStorage.printPaths();

	}

	/**
	 * Expects mIssue.pages to have been filled by completeIssue after the XML download. An empty
	 * page list shows the no-PDF dialog instead of downloading. Without a service it shows a toast
	 * and closes the waiting dialog.
	 */
	protected void startDownloadingIssue() {
		if (mService != null) {
			if (mIssue.pages.size() > 0) {
				Log.v(TAG, "path to pdf : " + mIssue.pages.get(0).srcPath);
				mService.downloadIssue(mIssue);
			} else {
				showDialog(TEDialogFragment.ID_DIALOG_NO_PDF_FILE);
			}

		} else {
			Toast.makeText(getActivity(), "Service error", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
		}
	}

	public void updateViews() {
		updateSignInButton();
		updateLeftPanel();
	}

	protected void initViews(View view) {

		ImageView logo = (ImageView) view.findViewById(R.id.store_library_logo);
		// mPathStorage must be created before initBackgroundStyle runs, because that method reads
		// cached paths from it, and later saves use it too.
		mPathStorage = new PathStorage(getActivity());
		mPathStorage.printPaths();

		// The logo is set only when a cached path exists for the magazine logo.
		if (mPathStorage.getCashedPath(mMagazine.pathLogo) != null)
			logo.setImageURI(Uri.parse(mPathStorage.getCashedPath(mMagazine.pathLogo)));
		initBackgroundStyle(view);
		initLeftPanel(view);
		if (mIssue != null)
			initScrolls(view);
		initSignInButton(view);

	}

	/**
	 * Sets the store style's background colour first, then replaces it with the cached background
	 * image when decodeFile returns a bitmap. A missing or unreadable file leaves the colour in
	 * place.
	 */
	protected void initBackgroundStyle(View view) {
		view.findViewById(R.id.store_library_container).setBackgroundColor(Color.parseColor(MagazineStyle.newInstance().storeStyle.backgroundColor));
		Bitmap bitmap = BitmapFactory.decodeFile(mPathStorage.getCashedPath(MagazineStyle.newInstance().storeStyle.backgroundImage));
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		if (bitmap != null)
			view.findViewById(R.id.store_library_container).setBackgroundDrawable(bd);
	}

	protected void initLeftPanel(View view) {

		// The views are looked up only when there is an issue; otherwise these fields stay null
		// and updateLeftPanel returns at its own null check.
		if (mIssue != null) {
			mTextViewDate = (TextView) view.findViewById(R.id.store_library_date);
			mTextViewDate.setText(mIssue.issuedDate);

			mTextViewText = (TextView) view.findViewById(R.id.store_library_text);

			mButton = (Button) view.findViewById(R.id.store_library_button);

			mProgressBar = (ProgressBar) view.findViewById(R.id.store_library_progress);

			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state decides first: a DOWNLOADED issue opens the reader, otherwise a
					// NOT_BOUGHT issue starts a purchase and a bought one is downloaded. The
					// button is hidden while a download runs.
					if (mIssue.state == Issue.State.DOWNLOADED)
						goToPdfReaderActivity();
					else {
						if (mIssue.character == Issue.Character.NOT_BOUGHT)
							onBuyButtonClicked();
						else {
							downloadIssue();
						}

					}

				}
			});
		}

	}

	protected void initSignInButton(View view) {
		final SignInManager signInManager = new SignInManager(getActivity());
		// The button is shown and wired only when hasAuthentication is true. updateSignInButton
		// uses signInButton, so it expects this branch to have run.
		if (signInManager.hasAuthentication()) {

			signInButton = (TEButton) view.findViewById(R.id.store_library_signin_button);
			signInButton.setVisibility(View.VISIBLE);
			updateSignInButton();
			signInButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DialogFragment newFragment;

					// The dialog is chosen when the button is clicked, so it matches the sign-in
					// state at that moment.
					if (signInManager.isAuthenticated()) {
						newFragment = TEDialogFragment.newInstance(TEDialogFragment.ID_DIALOG_SIGN_OUT);
					} else {
						newFragment = TEDialogFragment.newInstance(TEDialogFragment.ID_DIALOG_SIGN_IN);
					}
					newFragment.show(getFragmentManager(), "dialog");
				}
			});
		}
	}

	protected void updateSignInButton() {
		SignInManager signInManager = new SignInManager(getActivity());

		Log.d(TAG, "updateSignInButton");

		if (signInManager.isAuthenticated()) {
			signInButton.setText(signInManager.getCurrentUser());
			Log.d(TAG, "isAuthenticated");
		} else {
			signInButton.setText(R.string.buttonSignInText);
			Log.d(TAG, "not isAuthenticated");
		}
	}

	/**
	 * Redraws the panel from mIssue's state and character, and does nothing when mIssue is null.
	 * For example, NOT_DOWNLOADED with BOUGHT shows the download text and button, while
	 * IS_DOWNLOADING shows the bar at currentProgress and hides the button.
	 */
	protected void updateLeftPanel() {
		if (mIssue != null) {
			mTextViewDate.setText(mIssue.issuedDate);

			switch (mIssue.state) {
			case NOT_DOWNLOADED:
				mProgressBar.setVisibility(View.GONE);
				mButton.setVisibility(View.VISIBLE);
				if (mIssue.character == Issue.Character.NOT_BOUGHT) {
					mTextViewText.setText(R.string.textBuyMagazine);
					mButton.setText(R.string.buttonBuyText);
				} else {
					mTextViewText.setText(R.string.textDownloadMagazine);
					mButton.setText(R.string.buttonDownloadText);
				}
				break;

			case IS_DOWNLOADING:
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(mIssue.currentProgress);
				mButton.setVisibility(View.GONE);
				mTextViewText.setText(R.string.downloading);
				break;
			case DOWNLOADED:
				mProgressBar.setVisibility(View.GONE);
				mButton.setVisibility(View.VISIBLE);
				mTextViewText.setText(R.string.textViewMagazine);
				mButton.setText(R.string.buttonViewText);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Both scroll views start at mIssue's position. Tapping an issue loads its previews, makes it
	 * mIssue and redraws the panel.
	 */
	protected void initScrolls(View view) {
		TEHorizontalScrollView horizontalScrollView = (TEHorizontalScrollView) view.findViewById(R.id.store_library_scroll_issues);
		horizontalScrollView.initViews(mMagazine.getIssueIndex(mIssue.id));
		final TEHorizontalPreviewsView horizontalPreviewsView = (TEHorizontalPreviewsView) view.findViewById(R.id.store_library_scroll_previews);

		horizontalPreviewsView.initViews(mMagazine.getIssueIndex(mIssue.id));
		horizontalScrollView.setOnClickListener(new TEHorizontalScrollView.TEIssuesViewListener() {
			@Override
			public void onClickIssue(int indexIssue) {
				horizontalPreviewsView.updateViewsAsync(indexIssue);
				mIssue = mMagazine.issues.get(indexIssue);
				updateLeftPanel();
			}
		});
	}

	protected void showDialog(int id) {
		// Create an instance of the dialog fragment and show it
		DialogFragment newFragment = TEDialogFragment.newInstance(id);
		newFragment.show(getFragmentManager(), "dialog");
	}

	/**
	 * Does nothing when no dialog was created or it is already hidden, so several paths can call
	 * it.
	 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * First step of a download: it shows a waiting dialog and fetches the issue XML, and the PDF
	 * download follows in saveIssueXml's callback. The dialog stays up until that callback closes
	 * it or the service check fails.
	 */
	protected void downloadIssue() {
		mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait_issue), true);
		saveIssueXml(mIssue.xmlPath, TEApplication.getApplicationIssueDirectory(mIssue.issuedDate));
		if (mService == null) {
			Toast.makeText(getActivity(), "Service error", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
		}
	}

	/**
	 * Show dialog with text information about error
	 * 
	 * @param id
	 *            id for error string
	 */
	public void alert(int id) {
		DialogFragment newFragment = TEDialogFragment.newInstance(id);
		newFragment.show(getFragmentManager(), "dialog");
	}

	public void alert(String text) {
		DialogFragment newFragment = TEDialogFragment.newInstance(text);
		newFragment.show(getFragmentManager(), "dialog");
	}

	protected void saveIssueXml(String srcPath, String dstPath) {

		// The token is added as a query parameter, and the target is issue.xml inside the issue's
		// directory, named from its issued date, under the root external directory.
		String issueUrl = srcPath + "?token=" + TEApplication.TOKEN;
		final String dstUrl = IOUtils.join(TEApplication.getRootExternalDirectory(), dstPath, "issue.xml");
		DownloadFileTask downloadFileTask = new DownloadFileTask() {
			@Override
			protected void onPostExecute(Result result) {
				super.onPostExecute(result);

				// On success it records the XML path under ISSUE_PREFIX plus the id, fills the
				// issue from the XML with completeIssue, and starts the PDF download. It uses
				// mIssue as it is when the task finishes.
				if (isSuccess()) {
					mPathStorage.addPair(PathStorage.ISSUE_PREFIX + mIssue.id, result.dstDownload);
					mMagazine.completeIssue(mIssue, dstUrl);
					startDownloadingIssue();
				} else {
					if (mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					showDialog(TEDialogFragment.ID_DIALOG_NO_CONNECTION_DOWNLOAD);
				}
				dismissProgressDialog();
			}
		};
		downloadFileTask.execute(new DownloadFileTask.Parameter(issueUrl, dstUrl, false));
	}

	protected void onBuyButtonClicked() {
		// The purchase starts only after billing setup has succeeded. Its result comes back
		// through onActivityResult to mPurchaseFinishedListener.
		Log.d(TAG, "SKU issue :" + mIssue.inAppId);

		if (isBillingAvalaible)
			mHelper.launchPurchaseFlow(getActivity(), mIssue.inAppId, RC_REQUEST, mPurchaseFinishedListener);
		else
			alert("Unfortunately, in-app billing is not supported by your version of Google Play app. It is required 3.9.16 or higher.");

	}

	/**
	 * Saves the BOUGHT ordinal for the current issue; the overload that takes an id serves the
	 * inventory loop, where the issue is not necessarily mIssue.
	 */
	protected void saveBoughtCharacterForIssue() {
		TEPreferences preferences = new TEPreferences(getActivity());
		preferences.commitBoughtInformation(mIssue.id, Issue.Character.BOUGHT.ordinal());
	}

	protected void saveBoughtCharacterForIssue(int id) {
		TEPreferences preferences = new TEPreferences(getActivity());
		preferences.commitBoughtInformation(id, Issue.Character.BOUGHT.ordinal());
	}

	/**
	 * Reached only for a DOWNLOADED issue. It reads the PDF path that saveFilePath stored for the
	 * user and opens it in MuPDFActivity with ACTION_VIEW and a file Uri.
	 */
	protected void goToPdfReaderActivity() {
		String pathToPdf = mPathStorage.getCashedPathForUser(mIssue.id);
		Uri uri = Uri.fromFile(new File(pathToPdf));
		Log.v(TAG, "uri to pdf : " + uri);
		Intent intent = new Intent(getActivity(), MuPDFActivity.class);

		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}
}
