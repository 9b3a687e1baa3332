/*
 * Builds a MuPDFCore from the path of the launching intent's data URI and sets a PagesView over it
 * as the content view. If either step throws IOException, the activity logs, shows the open_failed
 * toast and finishes. The activity owns the core and releases it in onDestroy. findHotspots finds
 * the issue by comparing the PDF path with each issue's per-user cached path, then loads hotspots
 * from that issue's cached xml.
 */
package com.minenia.MentalFitness.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.api.PathStorage;
import com.minenia.MentalFitness.beans.Hotspot;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.pdf.MuPDFCore;
import com.minenia.MentalFitness.pdflib.pagesview.PagesView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reader of a downloaded issue: the PDF named by the intent's data, with the issue's hotspots.
 */
public class MuPDFActivity extends Activity {

    protected static final String TAG = "MuPDFActivity";

    protected MuPDFCore mCore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry a data URI, because getData() is dereferenced with no check.
        String path = getIntent().getData().getPath();
        try {
            // mCore is assigned before PagesView is built, so if rendering throws, onDestroy still
            // releases the core.
            mCore = new MuPDFCore(path);
            setContentView(new PagesView(this, mCore, findHotspots(path)));
        } catch (IOException ex) {
            Log.v(TAG, "Error during opening pdf " + path + " : " + ex.toString());
            Toast.makeText(this, R.string.open_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mCore stays null when the MuPDFCore constructor threw.
        if (mCore != null) {
            mCore.onDestroy();
        }
    }

    /**
     * Hotspots of the issue whose downloaded PDF is this file, read from its saved issue xml, or
     * null when no issue matches.
     */
    protected ArrayList<Hotspot> findHotspots(String pdfPath) {
        Magazine magazine = Magazine.newInstance();
        PathStorage pathStorage = new PathStorage(this);
        // With null issues or no match, null is returned and PagesView shows the pages without
        // hotspots.
        if (magazine.issues != null) {
            for (Issue issue : magazine.issues) {
                // Exact string equality: the intent's path must be spelled as it was stored, and
                // the first matching issue wins.
                if (pdfPath.equals(pathStorage.getCashedPathForUser(issue.id))) {
                    // The issue xml is stored under ISSUE_PREFIX plus the id, a different key from
                    // the PDF's per-user entry.
                    String xmlPath = pathStorage.getCashedPath(PathStorage.ISSUE_PREFIX + issue.id);
                    return magazine.getIssue(issue.id, xmlPath).hotspots;
                }
            }
        }
        return null;
    }
}
