/*
 * Robolectric tests of magazine and issue XML parsing. They check which issues are kept, how ids
 * and xml paths are derived, when store-style defaults are replaced, and how hotspot attributes
 * are parsed or fall back to default values.
 */
package com.minenia.MentalFitness.api.xml;

import com.minenia.MentalFitness.beans.Hotspot;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.beans.VideoHotspot;
import com.minenia.MentalFitness.styles.StoreStyle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XMLParsersTest {

	@Test
	public void magazineIssuesKeepOnlyThoseWithXmlAndPaidOnesGetGeneratedUrl() {
		// Three issues are given: one with an issue-free xml URL ending in 5, one with neither
		// that nor an appstore id, and one with an appstore id ending in 42.
		Magazine magazine = MagazineXMLParser.newInstance("<magazine><title>T</title><logo> http://h/logo.png\n</logo><issues>"
				+ "<issue><issued>A</issued><issue-free>http://h/issues/xml/5</issue-free>"
				+ "<preview-pages><page>http://h/p2.png</page><page> http://h/p1.png</page></preview-pages></issue>"
				+ "<issue><issued>B</issued></issue>"
				+ "<issue><issued>C</issued><issue-appstore-id>com.x.issue.42</issue-appstore-id></issue>"
				+ "</issues></magazine>").run();

		// The logo text has a leading space and a trailing newline, and the parser is expected to
		// trim both.
		assertEquals("http://h/logo.png", magazine.pathLogo);
		// The issue that has neither a free URL nor an appstore id is dropped.
		assertEquals(2, magazine.issues.size());
		Issue free = magazine.issues.get(0);
		// The id comes from the last path segment of the issue-free URL.
		assertEquals(5, free.id);
		assertEquals(Issue.Character.FREE, free.character);
		// Preview pages keep document order, not sorted order, and the entry with a leading space
		// comes back trimmed.
		assertEquals(Arrays.asList("http://h/p2.png", "http://h/p1.png"), free.previewPages);
		Issue paid = magazine.issues.get(1);
		// The paid issue's xml path is built from the number after the last dot of its appstore
		// id, and the id is that same number.
		assertEquals("http://publisher.example/issues/xml/42", paid.xmlPath);
		assertEquals(42, paid.id);
		assertEquals(Issue.Character.NOT_BOUGHT, paid.character);
	}

	@Test
	public void storeStyleReplacesDefaultsOnlyWhenPresent() {
		MagazineXMLParser parser = MagazineXMLParser.newInstance("<magazine><store-style><text-color>#123456</text-color>"
				+ "<background-color></background-color></store-style></magazine>");
		// The style object exists before run(), so the test can preset a value and see whether
		// parsing overwrites it.
		StoreStyle style = parser.mMagazineStyle.storeStyle;
		style.backgroundColor = "#F2F2F2";
		parser.run();
		assertEquals("#123456", style.textColor);
		// An empty background-color element leaves the preset value unchanged, while a non-empty
		// text-color replaces the default.
		assertEquals("#F2F2F2", style.backgroundColor);
	}

	@Test
	public void issueKeepsPdfAndHotspotPagesRectsAndPlacements() {
		// The pdf source has a leading space, the first rect has spaces after its commas, and the
		// second rect has only two numbers.
		Issue issue = new Issue().parseFromXml("<issue><title>T</title><pages><range><source> http://h/a.pdf</source></range></pages>"
				+ "<hotspots><video source=\"http://h/v.mp4\" page=\"2\" rect=\"10, 20, 300, 150\" imageOverlayPlacement=\"upper left\"/>"
				+ "<video source=\"http://vimeo.com/1\" page=\"1\" rect=\"1,2\"/></hotspots></issue>");

		assertEquals("http://h/a.pdf", issue.pages.get(0).srcPath);
		assertEquals(2, issue.hotspots.size());
		VideoHotspot video = (VideoHotspot) issue.hotspots.get(0);
		assertEquals("http://h/v.mp4", video.source);
		assertEquals(2, video.page);
		assertEquals("(10, 20, 300, 150)", video.rect.toString());
		assertEquals(Hotspot.Placement.UPPER_LEFT, video.overlayPlacement);
		// indicatorPlacement is not given in the xml, so it falls back to CENTER.
		assertEquals(Hotspot.Placement.CENTER, video.indicatorPlacement);
		// A rect with fewer than four numbers becomes all zeros instead of failing, and its
		// hotspot is still kept, so the size is 2.
		assertEquals("(0, 0, 0, 0)", issue.hotspots.get(1).rect.toString());
	}
}
