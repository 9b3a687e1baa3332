/*
 * Fills an existing Issue bean from the XML text of one issue. The constructor parses the text
 * into a DOM document, and run then copies the description and title, one page source path and the
 * video hotspots into that bean. The caller keeps the Issue and reads the results from it, since
 * run returns nothing. Each parse step searches the whole document by tag name instead of walking
 * down from the issue element.
 */
package com.minenia.MentalFitness.api.xml;

import android.util.Log;

import com.minenia.MentalFitness.beans.Hotspot;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.Page;
import com.minenia.MentalFitness.beans.VideoHotspot;
import com.minenia.MentalFitness.utils.StringUtils;
import com.minenia.MentalFitness.utils.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IssueXMLParser {

	public static class IssueXMLParserException extends Exception {

		private static final long serialVersionUID = -8848938287225645107L;

		public IssueXMLParserException(Throwable throwable) {
			super(throwable);
		}

		public IssueXMLParserException() {
			super();
		}

		public IssueXMLParserException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public IssueXMLParserException(String detailMessage) {
			super(detailMessage);
		}
	}
	public static final String TAG = "IssueXMLParser";

	public static final String KEY_LINK_HOTSPOT = "link";
	public static final String KEY_PHOTO_HOTSPOT = "photo";
	public static final String KEY_VIDEO_HOTSPOT = "video";
	public static final String KEY_HOTSPOTS = "hotspots";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_RANGE = "range";
	public static final String KEY_PAGE = "page";
	public static final String KEY_ISSUED = "issued";
	public static final String KEY_ISSUE = "issue";
	public static final String KEY_RECT = "rect";
	public static final String KEY_PAGES = "pages";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_TITLE = "title";
	
	public static final String KEY_IMAGE_OVERLAY_FILE = "imageOverlayFile";
	public static final String KEY_IMAGE_OVERLAY_PLACEMENT = "imageOverlayPlacement";
	public static final String KEY_IMAGE_INDICATOR_FILE = "imageIndicatorFile";
	public static final String KEY_IMAGE_INDICATOR_PLACEMENT = "imageIndicatorPlacement";
	
	public static IssueXMLParser newInstance(String data, Issue issue) {
		IssueXMLParser parser = new IssueXMLParser(data, issue);

		return parser;
	}

	protected Document mDocument;

	protected Issue mIssue;
	protected NodeList mIssueList;

	/**
	 * The Issue passed in is written to in place, and the text is parsed here, so run only reads
	 * the finished document.
	 */
	protected IssueXMLParser(String data, Issue issue) {
		mIssue = issue;
		mDocument = XMLUtils.getDomElement(data);
	}

	/**
	 * Does nothing when the document has no issue element; otherwise the first issue element
	 * supplies the description and title, while pages and hotspots are looked up across the whole
	 * document.
	 */
	public void run() {
		mIssueList = mDocument.getElementsByTagName(KEY_ISSUE);
		if (mIssueList.getLength() > 0) {
			Element element = (Element) mIssueList.item(0);

			parseContent(element);
			parsePages();
			parseHotspots();
		}
	}

	protected void parseContent(Element element) {
		mIssue.description = XMLUtils.getValue(element, KEY_DESCRIPTION);
		mIssue.title = XMLUtils.getValue(element, KEY_TITLE);
	}

	/**
	 * Builds at most one Page, from the source child of the first range element; with no range
	 * element the issue still gets a fresh empty list, which replaces any earlier pages.
	 */
	protected void parsePages() {
		ArrayList<Page> pages = new ArrayList<Page>();

		NodeList pagesList = mDocument.getElementsByTagName(KEY_RANGE);
		if (pagesList.getLength() > 0) {
			Element element = (Element) pagesList.item(0);
			String pdfPath = XMLUtils.getValue(element, KEY_SOURCE);
			pdfPath = StringUtils.makeCorrectPath(pdfPath);
			pages.add(new Page(pdfPath));
		}

		mIssue.pages = pages;
	}

	/**
	 * Only video elements inside the first hotspots element become hotspots, and every other
	 * element there is ignored; without a hotspots element the issue gets an empty list.
	 */
	protected void parseHotspots() {
		ArrayList<Hotspot> hotspots = new ArrayList<Hotspot>();

		NodeList hotspotsList = mDocument.getElementsByTagName(KEY_HOTSPOTS);
		if (hotspotsList.getLength() > 0) {
			Element element = (Element) hotspotsList.item(0);
			NodeList videoList = element.getElementsByTagName(KEY_VIDEO_HOTSPOT);

			for (int index = 0; index < videoList.getLength(); index++) {
				Element hotspotElement = (Element) videoList.item(index);
				VideoHotspot video = new VideoHotspot();

				video.source = XMLUtils.getAttribute(hotspotElement, KEY_SOURCE);
				// A non-numeric page attribute makes parseInt throw NumberFormatException, which
				// propagates out of run.
				video.page = Integer.parseInt(XMLUtils.getAttribute(hotspotElement, KEY_PAGE));
				video.rect = video.convertStringToRect(XMLUtils.getAttribute(hotspotElement, KEY_RECT));

				video.overlayImage = XMLUtils.getAttribute(hotspotElement, KEY_IMAGE_OVERLAY_FILE);
				// Each video can name its own overlay and indicator images, and the placement
				// strings are mapped to Hotspot.Placement values.
				video.overlayPlacement = Hotspot.Placement.fromString(XMLUtils.getAttribute(hotspotElement, KEY_IMAGE_OVERLAY_PLACEMENT));
				
				video.indicatorImage = XMLUtils.getAttribute(hotspotElement, KEY_IMAGE_INDICATOR_FILE);
				video.indicatorPlacement = Hotspot.Placement.fromString(XMLUtils.getAttribute(hotspotElement, KEY_IMAGE_INDICATOR_PLACEMENT));

				hotspots.add(video);
			}
		}

		mIssue.hotspots = hotspots;
		Log.v(TAG, "hotspots : " + mIssue.hotspots.toString());
	}
}
