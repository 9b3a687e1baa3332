/*
 * Shows a splash screen while it fetches the magazine's catalogue xml and the images it lists,
 * then opens the store library. On first creation it downloads the xml when online. After that
 * download, or straight away when offline, it reads the saved copy and parses it into a Magazine.
 * It then marks each issue's downloaded and bought state and queues the logo, splash, background,
 * first-page and preview images that are not yet cached. PathStorage is the shared record from
 * remote path to local file: downloads add to it, and lookups in it decide what is skipped. The
 * DownloadManager listener ends the flow by saving the splash paths and starting
 * StoreLibraryActivity.
 */
package com.minenia.MentalFitness.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.api.PathStorage;
import com.minenia.MentalFitness.api.xml.MagazineXMLParser;
import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.application.TEPreferences;
import com.minenia.MentalFitness.beans.DownloadableItem;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.beans.TitlePage;
import com.minenia.MentalFitness.services.DownloadFileTask;
import com.minenia.MentalFitness.services.DownloadManager;
import com.minenia.MentalFitness.services.IPService;
import com.minenia.MentalFitness.services.subscriber.SignInManager;
import com.minenia.MentalFitness.styles.MagazineStyle;
import com.minenia.MentalFitness.ui.fragments.TEDialogFragment;
import com.minenia.MentalFitness.utils.IOUtils;
import com.minenia.MentalFitness.utils.InternetUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * SplashDownloadActivity
 * 
 * Activity which download splash screen and issues defaults
 * * */
public class SplashDownloadActivity extends Activity {

    protected static final String TAG = "SplashDownloadActivity";

    /** Dialog id shown when the magazine xml download fails. */
    protected static final int DIALOG_ERROR = 1;

    /**
     * Created in initDownloadManager before any queuing; its listener drives the end of the flow.
     */
    protected DownloadManager mDownloadManager;
    /**
     * Set only by readSavedMagazine, before downloadMagazine starts the downloads whose listener
     * later reads it.
     */
    protected Magazine mMagazine;
    /**
     * Maps each downloaded remote path, and Magazine.ID for the xml, to its local file.
     */
    protected PathStorage mPathStorage;

    /**
     * Shown while the xml downloads or after recreation, and dismissed on failure, when the
     * downloads finish, or on destroy.
     */
    protected ProgressDialog mProgressDialog;

    protected IPService mIpService = new IPService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_magazine);
        // Must follow setContentView, since setBackground looks up splash_container in that
        // layout; the image shown comes from paths saved on an earlier run.
        setSplashCover(getResources().getConfiguration());

        mPathStorage = new PathStorage(this);
        // Must come before startFirstTime, which can reach downloadMagazine and queue files into
        // the manager.
        initDownloadManager();

        // A recreated activity skips startFirstTime; its fields start out empty, so
        // mProgressDialog is null and only a wait dialog is shown.
        if (savedInstanceState == null) {
            startFirstTime();
        } else if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.wait), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog's window from outliving the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Called only when the activity is declared to handle configuration changes itself; it
        // swaps the splash image to the new orientation.
        setSplashCover(newConfig);
    }

    /** First begin application. */
    protected void startFirstTime() {

        boolean isInternetConnection = InternetUtils.isInternetConnection(this);
        // Online, the flow goes through a fresh download that ends in readSavedMagazine; offline,
        // it reads whatever copy was saved before.
        if (isInternetConnection) {
            saveMagazineFromServer();
        } else {
            readSavedMagazine();
        }
    }

    public void onNoConnectionDialogClick() {
        finish();
    }

    public void onNoFreeIssuesDialogClick() {
        finish();
    }

    /**
     * Every dialog shares the fragment tag "dialog", and dialogTag picks which kind is shown.
     */
    public void showTEDialog(int dialogTag) {
        DialogFragment newFragment = TEDialogFragment.newInstance(dialogTag);
        newFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * The xml URL is the web service base URL plus the app id, with the token as a query
     * parameter.
     */
    protected void saveMagazineFromServer() {
        // Reuses a dialog that is already showing, so a second call does not stack another one.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.wait), true);
        }
        // download magazine xml
        String magazineUrl = TEApplication.WEBSERVICE_BASE_URL + TEApplication.APP_ID + "?token="
                + TEApplication.TOKEN;
        Log.i(TAG, "magazine url : " + magazineUrl);

        // The xml lands as magazine.xml in the app-id directory and, on success, is registered
        // under Magazine.ID.
        String dstPath = IOUtils.join(TEApplication.getRootExternalDirectory(),
                TEApplication.getApplicationAppIdDirectory(), "magazine.xml");
        DownloadFileTask downloadFileTask = new DownloadFileTask() {
            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                if (isSuccess()) {
                    // Magazine.ID is the slot readSavedMagazine reads the magazine xml from.
                    mPathStorage.addPair(Magazine.ID, dstPath);
                    readSavedMagazine();
                } else {
                    // mProgressDialog is non-null here, having been created at the top of the
                    // method.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    showTEDialog(DIALOG_ERROR);
                }
            }
        };
        downloadFileTask.execute(new DownloadFileTask.Parameter(magazineUrl, dstPath, false));
    }

    protected void readSavedMagazine() {
        // read saved xml
        try {
            // When nothing is stored under Magazine.ID or the file is gone, the
            // FileNotFoundException branch shows dialog 1.
            InputStream magazineInput = new FileInputStream(mPathStorage.getCashedPath(Magazine.ID));
            String magazine = IOUtils.inputToString(magazineInput);
            MagazineXMLParser magazineXMLParser = MagazineXMLParser.newInstance(magazine);
            mMagazine = magazineXMLParser.run();
            // Issue states and bought flags are set on the parsed issues before downloadMagazine
            // starts the downloads that end in opening the store library.
            initializeIssuesState();
            initializeBoughtIssues();
            downloadMagazine();
        } catch (FileNotFoundException ex) {
            Log.v(TAG, "Error during getting magazine.xml from sd-card : " + ex.toString());
            showTEDialog(TEDialogFragment.ID_DIALOG_NO_CONNECTION_USE);
        } catch (IOException ex) {
            // A read failure shows dialog 1 too, as downloadMagazine is not reached.
            Log.v(TAG, "Error during parsing magazine.xml : " + ex.toString());
            showTEDialog(TEDialogFragment.ID_DIALOG_NO_CONNECTION_USE);
        }
    }

    /**
     * Each downloaded file is recorded in mPathStorage and followed by a toast with the remaining
     * count. A failed file only shows a toast and is left unrecorded. finished dismisses the wait
     * dialog, saves the splash paths and opens the library.
     */
    protected void initDownloadManager() {
        mDownloadManager = new DownloadManager(new DownloadManager.DownloadManagerListener() {

            @Override
            public void downloadFile(String fromPath, String toPath) {
                mPathStorage.addPair(fromPath, toPath);

                showCountFilesToast();
            }

            @Override
            public void finished() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // Runs before goToStoreLibrary so the cached splash paths are committed to
                // preferences, where setSplashCover reads them on later launches.
                saveSplashPaths();
                goToStoreLibrary();
            }

            @Override
            public void failed(String fromPath) {
                Toast.makeText(SplashDownloadActivity.this, "File failed", Toast.LENGTH_SHORT).show();
                showCountFilesToast();
            }
        }, this);
    }

    /**
     * Copies the cached local path of each splash image into preferences only when its stored path
     * is not the empty string, so an unrecorded image keeps the previously saved value; commit
     * persists both fields.
     */
    protected void saveSplashPaths() {
        TEPreferences preferences = new TEPreferences(this);
        if (mPathStorage.getCashedPath(mMagazine.titlePage.landscapePath).intern() != "") {
            preferences.splashLandscapePath = mPathStorage
                    .getCashedPath(mMagazine.titlePage.landscapePath);
        }
        if (mPathStorage.getCashedPath(mMagazine.titlePage.portraitPath).intern() != "") {
            preferences.splashPortraitPath = mPathStorage
                    .getCashedPath(mMagazine.titlePage.portraitPath);
        }
        preferences.commit();
    }

    /** Marks each issue as downloaded or not downloaded. */
    protected void initializeIssuesState() {
        for (int i = 0; i < mMagazine.issues.size(); i++) {
            Issue issue = mMagazine.issues.get(i);
            // An issue counts as downloaded when getCashedPathForUser returns a non-empty path for
            // its id; otherwise it is reset to not downloaded.
            if (mPathStorage.getCashedPathForUser(issue.id).length() > 0) {
                issue.state = Issue.State.DOWNLOADED;
            } else {
                issue.state = Issue.State.NOT_DOWNLOADED;
            }
        }
    }

    /** Marks issues as bought if purchased or if the user is signed in. */
    protected void initializeBoughtIssues() {
        TEPreferences preferences = new TEPreferences(this);
        SignInManager signInManager = new SignInManager(this);
        // Read once before the loop; when signed in, every issue is marked bought.
        boolean isAuth = signInManager.isAuthenticated();
        for (int i = 0; i < mMagazine.issues.size(); i++) {
            Issue issue = mMagazine.issues.get(i);
            // Only ever upgrades to BOUGHT; an issue neither bought nor covered by sign-in keeps
            // the character the parser gave it.
            if (preferences.getIssueCharacter(issue.id) == Issue.Character.BOUGHT || isAuth) {
                issue.character = Issue.Character.BOUGHT;
            }
        }
    }

    /**
     * Queues the magazine files for the DownloadManager and starts downloading.
     */
    protected void downloadMagazine() {

        // make directory for store
        IOUtils.makeDirs(IOUtils.join(TEApplication.getRootExternalDirectory(),
                TEApplication.getApplicationIssuesDirectory()));

        // download logo
        addElementToQueue(mMagazine.pathLogo, TEApplication.getApplicationAppIdDirectory());

        // download splash
        addElementToQueue(mMagazine.titlePage.landscapePath, TEApplication.getApplicationSplashDirectory());
        addElementToQueue(mMagazine.titlePage.portraitPath, TEApplication.getApplicationSplashDirectory());

        // download background image
        addElementToQueue(MagazineStyle.newInstance().storeStyle.backgroundImage,
                TEApplication.getApplicationAppIdDirectory());

        // Issue directories are named by issuedDate, not by id, and each preview directory is made
        // before its pages are queued.
        for (int i = 0; i < mMagazine.issues.size(); i++) {
            String issueName = mMagazine.issues.get(i).issuedDate;

            IOUtils.makeDirs(IOUtils
                    .join(TEApplication.getRootExternalDirectory(),
                            TEApplication.getApplicationIssuePreviewDirectory(issueName)));

            addElementToQueue(mMagazine.issues.get(i).firstPagePath,
                    TEApplication.getApplicationIssueDirectory(issueName));

            // preview images
            ArrayList<String> preview = mMagazine.issues.get(i).previewPages;
            for (int j = 0; j < preview.size(); j++) {
                addElementToQueue(preview.get(j),
                        TEApplication.getApplicationIssuePreviewDirectory(issueName));
            }
        }
        // Starts only after every file is queued; the listener's finished callback then ends the
        // flow.
        mDownloadManager.startDownloading();
    }

    /**
     * A null path is not allowed, and an empty one is skipped. The local target is the external
     * root, then the given directory, then the path's last segment; e.g. a path ending in
     * /img/logo.png with directory d gives root/d/logo.png.
     */
    protected void addElementToQueue(final String path, final String relativeDirPath) {
        if (path.length() > 0) {
            Uri uri = Uri.parse(path);
            String cashedPath = IOUtils.join(TEApplication.getRootExternalDirectory(), relativeDirPath,
                    uri.getLastPathSegment());
            // A path already recorded in mPathStorage is not queued again, which is how files from
            // earlier launches are skipped.
            if (mPathStorage.getCashedPath(path).intern() == "") {
                Log.v(TAG, "uri for downloading : " + uri);
                DownloadableItem downloadableItem = new DownloadableItem(path, cashedPath);
                mDownloadManager.addItemToQueue(downloadableItem);
            } else {
                Log.v(TAG, "file " + cashedPath + " already exists ");
            }
        }
    }

    protected void showCountFilesToast() {
        // No toast is shown once the queue is empty.
        if (mDownloadManager.getQueueLength() > 0) {
            Toast.makeText(SplashDownloadActivity.this,
                    "Files left to download : " + String.valueOf(mDownloadManager.getQueueLength()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void setSplashCover(Configuration newConfig) {
        // Preferences are read fresh on each call, so paths committed by saveSplashPaths apply
        // from the next creation or rotation.
        TEPreferences preferences = new TEPreferences(this);
        // NO_COVER marks an orientation without a saved splash, and any other orientation leaves
        // the background unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && preferences.splashPortraitPath.intern() != TitlePage.NO_COVER) {
            setBackground(preferences.splashPortraitPath);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && preferences.splashLandscapePath.intern() != TitlePage.NO_COVER) {
            setBackground(preferences.splashLandscapePath);
        }
    }

    protected void setBackground(String path) {
        // decodeFile returns null for a missing or undecodable file, which leaves an empty
        // background drawable.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        final BitmapDrawable bd = new BitmapDrawable(bitmap);
        View splashLayout = findViewById(R.id.splash_container);
        splashLayout.setBackgroundDrawable(bd);
    }

    /**
     * Launch activity of store library.
     */
    protected void goToStoreLibrary() {

        // An empty issue list shows the no-free-issues dialog instead of opening the store.
        if (mMagazine.issues.size() > 0) {
            Intent intent = new Intent(this, StoreLibraryActivity.class);
            startActivity(intent);
        } else {
            showTEDialog(TEDialogFragment.ID_DIALOG_NO_FREE_ISSUES);
        }
    }
}
