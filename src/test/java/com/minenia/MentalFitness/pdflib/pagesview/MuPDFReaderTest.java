/*
 * Opens MuPDFActivity with a view intent on a local file. The first test uses an issue prepared as
 * downloaded and checks page rendering, hotspot layout and hotspot movement on scroll. The second
 * uses a file that isn't a PDF and checks the failure path. downloadedIssue copies stub files into
 * the app's files directory and registers their paths in PathStorage under the keys findHotspots
 * reads.
 */
package com.minenia.MentalFitness.pdflib.pagesview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.minenia.MentalFitness.api.PathStorage;
import com.minenia.MentalFitness.api.xml.MagazineXMLParser;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.ui.MuPDFActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MuPDFReaderTest {

	/**
	 * This is a relative path, resolved against the working directory of the test run.
	 */
	private static final File CONTENT = new File("stubs/content");

	private MuPDFActivity open(File file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.fromFile(file));
		// setup() drives create, start and resume, so the PagesView is built by the time this
		// returns.
		return Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
	}

	/** Issue 101 as the store leaves it once downloaded: its PDF and issue xml saved and stored. */
	private File downloadedIssue() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File pdf = new File(dir, "issue101.pdf");
		File xml = new File(dir, "issue.xml");
		Files.copy(new File(CONTENT, "issues/101/issue101.pdf").toPath(), pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File(CONTENT, "issues/xml/101.xml").toPath(), xml.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// findHotspots walks the magazine's issues, so they are parsed here before the activity
		// opens.
		Magazine magazine = MagazineXMLParser.newInstance(new String(Files.readAllBytes(
				new File(CONTENT, "magazines/mentalfitness.xml").toPath()), "UTF-8")).run();
		magazine.issues.get(0).state = Issue.State.DOWNLOADED;
		PathStorage pathStorage = new PathStorage(RuntimeEnvironment.getApplication());
		// pdf.getPath() matches Uri.fromFile(pdf).getPath(), so the exact equals check in
		// findHotspots finds issue 101.
		pathStorage.addPairForUser(101, pdf.getPath());
		// The issue xml is stored under ISSUE_PREFIX plus 101, the key findHotspots reads for the
		// hotspots.
		pathStorage.addPair(PathStorage.ISSUE_PREFIX + 101, xml.getPath());
		return pdf;
	}

	@Test
	public void readerShowsPagesWithHotspotsThatFollowTheScroll() throws Exception {
		MuPDFActivity activity = open(downloadedIssue());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		PagesView pagesView = (PagesView) content.getChildAt(0);

		ViewGroup pages = (ViewGroup) pagesView.scrollView.getChildAt(0);
		StartApp.screen(activity, "MuPDFActivity");
		assertEquals(2, pages.getChildCount());
		Bitmap first = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
		// PagesView draws each page as wide as the display, 320 px here, and keeps each page's
		// aspect ratio.
		assertEquals(320, first.getWidth());
		// The colour is sampled in the middle of the first page to show that MuPDF really drew
		// into the bitmap.
		assertEquals(0xFFFFCCCC, first.getPixel(160, 100));

		// 320 px wide for 768 units: rect (100, 200, 400, 300) on page 1, (184, 600, 400, 250) on page 2
		HotspotsView hotspots = pagesView.hotspotsView;
		assertEquals(2, hotspots.getChildCount());
		assertTrue(hotspots.visibleHotspotViews.get(0) instanceof VideoView);
		assertTrue(hotspots.visibleHotspotViews.get(1) instanceof WebView);
		AbsoluteLayout.LayoutParams video = hotspots.hotspots.get(0).lParams;
		// Each value matches the rect unit times 320/768 truncated: 100 gives 41.67 then 41, and
		// 400 gives 166.67 then 166; rounding would give 42 and 167.
		assertEquals("41 83 166 125", video.x + " " + video.y + " " + video.width + " " + video.height);
		// The y value is page 2's scaled offset plus 600 × 320/768 = 250, so the first page's
		// height plus the 1-unit gap scale to 427 px.
		assertEquals(677, hotspots.hotspots.get(1).lParams.y);

		// scrollTo fires the scroll listener, and onScroll shifts every hotspot by the old viewy0
		// minus 100.
		pagesView.scrollView.scrollTo(0, 100);
		assertEquals(-17, video.y);
		// The layout params are shifted in place: 83 − 100 = −17 on the same object the visible
		// view holds.
		assertEquals(video, hotspots.visibleHotspotViews.get(0).getLayoutParams());
		assertEquals(577, hotspots.hotspots.get(1).lParams.y);
	}

	@Test
	public void fileThatIsNotPdfFailsToOpen() throws Exception {
		File notPdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "issue.pdf");
		// These bytes make MuPDFCore throw IOException, which takes the toast-and-finish branch.
		Files.write(notPdf.toPath(), "not a pdf".getBytes("UTF-8"));
		MuPDFActivity activity = open(notPdf);
		assertTrue(activity.isFinishing());
		assertEquals("Cannot open document", ShadowToast.getTextOfLatestToast());
	}
}
