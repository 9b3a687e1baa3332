/*
 * Builds a Magazine bean from the magazine catalogue XML. The constructor creates an empty
 * Magazine and MagazineStyle and parses the text into a DOM document, and run fills the Magazine
 * from the logo, title page, issue list and store style sections before returning it. Each issue
 * records its download state from whether its page image directory exists locally, and paid issues
 * get their XML address from TEClient instead of the document. Sections are found by tag name over
 * the whole document, so only the first title-page and store-style elements count, while every
 * issue element becomes a candidate.
 */
package com.minenia.MentalFitness.api.xml;

import android.util.Log;

import com.minenia.MentalFitness.api.network.TEClient;
import com.minenia.MentalFitness.application.TEApplication;
import com.minenia.MentalFitness.beans.Issue;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.styles.MagazineStyle;
import com.minenia.MentalFitness.styles.StoreStyle;
import com.minenia.MentalFitness.utils.IOUtils;
import com.minenia.MentalFitness.utils.StringUtils;
import com.minenia.MentalFitness.utils.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MagazineXMLParser {

	public static class MagazineXMLParseException extends Exception {

		private static final long serialVersionUID = 5148796835082285975L;

		public MagazineXMLParseException(Throwable throwable) {
			super(throwable);
		}

		public MagazineXMLParseException() {
			super();
		}

		public MagazineXMLParseException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public MagazineXMLParseException(String detailMessage) {
			super(detailMessage);
		}

	}

	
	public static final String TAG = "MagazineXMLParser";

	public static final String KEY_MAGAZINE = "magazine";
	public static final String KEY_LOGO = "logo";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TITLE_PAGE = "title-page";
	public static final String KEY_TITLE_PAGE_PORTRAIT = "portrait-cover";
	public static final String KEY_TITLE_PAGE_LANDSCAPE = "landscape-cover";

	public static final String KEY_ISSUES = "issues";
	public static final String KEY_ISSUE = "issue";
	public static final String KEY_ISSUED = "issued";
	public static final String KEY_PAGE = "page";
	public static final String KEY_ISSUE_FREE = "issue-free";
	public static final String KEY_ISSUE_FIRST_PAGE = "issue-first-page";
	public static final String KEY_ISSUE_PAID = "issue-appstore-id";

	public static final String KEY_PREVIEW_PAGES = "preview-pages";
	
	public static final String KEY_STORE_STYLE = "store-style";
	public static final String KEY_BACKGROUND_IMAGE = "background-image";
	public static final String KEY_TEXT_COLOR = "text-color";
	public static final String KEY_APP_ICON = "app-icon";
	public static final String KEY_BACKGROUND_COLOR = "background-color";
	public static final String KEY_BUTTON_FONT_COLOR = "button-font-color";
	public static final String KEY_BUTTON_BACKGROUND_COLOR = "button-background-color";
	public static final String KEY_NAVIGATION_TEXT_COLOR = "navigation-text-color";
	public static final String KEY_NAVIGATION_BACKGROUND_COLOR = "navigation-background-color";
	
	
	
	public static MagazineXMLParser newInstance(String data) {
		MagazineXMLParser parser = new MagazineXMLParser(data);

		return parser;
	}

	protected Magazine mMagazine;
	protected Document mDocument;
	
	protected NodeList mMagazineList;
	
	/**
	 * Store style values read by parseStoreLibraryStyle land here, on top of whatever defaults
	 * MagazineStyle.newInstance sets; run does not return this object.
	 */
	protected MagazineStyle mMagazineStyle;

	protected MagazineXMLParser(String data) {
		mMagazine = Magazine.newInstance();
		mMagazineStyle = MagazineStyle.newInstance();
		mDocument = XMLUtils.getDomElement(data);
	}

	/**
	 * A null document, or one without a magazine element, yields the empty Magazine made in the
	 * constructor rather than null.
	 */
	public Magazine run() {
		if (mDocument != null) {
			mMagazineList = mDocument.getElementsByTagName(KEY_MAGAZINE);

			if (mMagazineList.getLength() > 0) {
				Element element = (Element) mMagazineList.item(0);			
				
				parseLogo(element);
				parseTitlePage();
				parseIssues();
				parseStoreLibraryStyle();			
			}
		}		
		return mMagazine;
	}

	/**
	 * Reads the logo and title from the first magazine element; the logo text goes through
	 * makeCorrectPath, like every file path in this parser.
	 */
	protected void parseLogo(Element element) {
		mMagazine.pathLogo = StringUtils.makeCorrectPath(XMLUtils.getValue(element, KEY_LOGO));
		mMagazine.title = XMLUtils.getValue(element, KEY_TITLE);
	}

	/**
	 * Without a title-page element the Magazine keeps whatever titlePage paths it was created
	 * with.
	 */
	protected void parseTitlePage() {
		NodeList titlePageList = mDocument.getElementsByTagName(KEY_TITLE_PAGE);
		if (titlePageList.getLength() > 0) {
			Element element = (Element) titlePageList.item(0);

			mMagazine.titlePage.portraitPath = StringUtils.makeCorrectPath(XMLUtils.getValue(element, KEY_TITLE_PAGE_PORTRAIT));
			mMagazine.titlePage.landscapePath = StringUtils.makeCorrectPath(XMLUtils.getValue(element, KEY_TITLE_PAGE_LANDSCAPE));
		}
	}

	protected void parseIssues() {
		// The tag search covers the whole document, so every issue element counts, whether or not
		// it sits under an issues element.
		NodeList issuesList = mDocument.getElementsByTagName(KEY_ISSUE);
		ArrayList<Issue> issues = new ArrayList<Issue>();
		Issue issue;

		for (int index = 0; index < issuesList.getLength(); index++) {
			Element issueElement = (Element) issuesList.item(index);
			issue = new Issue();

			issue.issuedDate = XMLUtils.getValue(issueElement, KEY_ISSUED);
			issue.firstPagePath = StringUtils.makeCorrectPath(XMLUtils.getValue(issueElement, KEY_ISSUE_FIRST_PAGE));
			// The issue-free value is the default XML path, and a paid issue overwrites it below.
			issue.xmlPath = StringUtils.makeCorrectPath(XMLUtils.getValue(issueElement, KEY_ISSUE_FREE));

			ArrayList<String> previewPages = XMLUtils.getListValue(KEY_PREVIEW_PAGES, issueElement, KEY_PAGE);
			issue.previewPages = correctPreviewPaths(previewPages);

			// An issue counts as downloaded as soon as its pages directory, named from the issued
			// date, exists under the external root; the contents of the directory are not checked.
			String pagesImagesDirectory = IOUtils.join(TEApplication.getRootExternalDirectory(),TEApplication.getApplicationIssuePagesDirectory(issue.issuedDate));
			if (IOUtils.existsDirectory(pagesImagesDirectory)) {
				issue.state = Issue.State.DOWNLOADED;
			}
			else {
				issue.state = Issue.State.NOT_DOWNLOADED;
			}
			
			issue.inAppId = XMLUtils.getValue(issueElement, KEY_ISSUE_PAID);
			Log.v(TAG, "paidIssueStoreId : "+issue.inAppId);
			// Interning makes the reference comparison with the empty literal work as an emptiness
			// test, so a non-empty store id marks the issue as paid and not yet bought.
			if (issue.inAppId!=null && issue.inAppId.intern()!=""){
				//Paid Issue
				issue.xmlPath = getPaidIssueUrl(issue.inAppId);
				issue.character = Issue.Character.NOT_BOUGHT;		
			}else{
				//Free Issue
				issue.character = Issue.Character.FREE;
			}
			
			// Issues left without an XML path are dropped from the list, and only the kept issues
			// get an id from initializeId.
			if (issue.xmlPath!=null && issue.xmlPath.intern()!=""){
				issue.initializeId();
				issues.add(issue);
			}
			
			Log.v(TAG, "issue : " + issue);
		}

		mMagazine.issues = issues;
	}

	
	/**
	 * Takes the text after the last dot of the store id as the issue number and asks TEClient for
	 * that issue's URL; for example, an id such as example.issue.12 gives 12. An id without a dot
	 * is parsed whole, and a non-numeric tail throws NumberFormatException.
	 */
	protected String getPaidIssueUrl(String paidIssueStoreId) {
		String url=null;
		//The issue number follows the last dot of the store id
		TEClient client = new TEClient();
		String id = paidIssueStoreId.substring(paidIssueStoreId.lastIndexOf(".")+1);
		int idInt = Integer.parseInt(id);
		url = client.generateIssueUrl(idInt);
		return url;
	}
	
	/**
	 * Returns a new list of the same length with each preview page path passed through
	 * makeCorrectPath, leaving the input list unchanged.
	 */
	protected ArrayList<String> correctPreviewPaths(ArrayList<String> previewPages) {
		ArrayList<String> correctedPaths = new ArrayList<String>(previewPages.size());

		for (int index = 0; index < previewPages.size(); index++) {
			correctedPaths.add(StringUtils.makeCorrectPath(previewPages.get(index)));
		}

		return correctedPaths;
	}
	
	protected void parseStoreLibraryStyle() {
		NodeList storeStyleList = mDocument.getElementsByTagName(KEY_STORE_STYLE);
		if (storeStyleList.getLength() > 0) {
			Element element = (Element) storeStyleList.item(0);
			String value;
			
			// Each value is interned so that the reference test against the empty literal detects
			// a blank entry; a blank entry keeps the default already in the store style, and any
			// other value replaces it.
			value = StringUtils.makeCorrectPath(XMLUtils.getValue(element, KEY_TEXT_COLOR)).intern();
			mMagazineStyle.storeStyle.textColor = (value!="")?value:mMagazineStyle.storeStyle.textColor;
			
			value = StringUtils.makeCorrectPath(XMLUtils.getValue(element, KEY_BACKGROUND_COLOR)).intern();
			mMagazineStyle.storeStyle.backgroundColor = (value!="")?value:mMagazineStyle.storeStyle.backgroundColor;
			
			value = StringUtils.makeCorrectPath(XMLUtils.getValue(element, KEY_BUTTON_FONT_COLOR)).intern();
			mMagazineStyle.storeStyle.buttonFontColor = (value!="")?value:mMagazineStyle.storeStyle.buttonFontColor;
			
			value = StringUtils.makeCorrectPath(XMLUtils.getValue(element, KEY_BUTTON_BACKGROUND_COLOR)).intern();
			mMagazineStyle.storeStyle.buttonBackgroundColor = (value!="")?value:mMagazineStyle.storeStyle.buttonBackgroundColor;
			
			value = StringUtils.makeCorrectPath(XMLUtils.getValue(element, KEY_NAVIGATION_TEXT_COLOR)).intern();
			mMagazineStyle.storeStyle.navigationTextColor = (value!="")?value:mMagazineStyle.storeStyle.navigationTextColor;
			
			value = StringUtils.makeCorrectPath(XMLUtils.getValue(element, KEY_NAVIGATION_BACKGROUND_COLOR)).intern();
			mMagazineStyle.storeStyle.navigationBackgroundColor = (value!="")?value:mMagazineStyle.storeStyle.navigationBackgroundColor;
			
			value = StringUtils.makeCorrectPath(XMLUtils.getValue(element, KEY_APP_ICON)).intern();
			mMagazineStyle.storeStyle.appIcon = (value!="")?value:mMagazineStyle.storeStyle.appIcon;
			
			value = StringUtils.makeCorrectPath(XMLUtils.getValue(element, KEY_BACKGROUND_IMAGE)).intern();
			mMagazineStyle.storeStyle.backgroundImage = (value!="")?value:mMagazineStyle.storeStyle.backgroundImage;
		}

	}
	

}
