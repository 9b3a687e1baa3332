/*
 * A process-wide magazine catalogue, created lazily as a single instance by newInstance(). Issues
 * are found by id. For a downloaded issue, getIssue also reads the issue XML file at the given
 * path and parses it into that issue.
 */
package com.minenia.MentalFitness.beans;

import android.util.Log;

import com.minenia.MentalFitness.utils.IOUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class Magazine {
	public static final String TAG = Magazine.class.getSimpleName();
	
	public static final int ID = -1;
	
	public ArrayList<Issue> issues;
	public String title;
	public String pathLogo;
	public TitlePage titlePage = new TitlePage();

	private static Magazine magazine = null;
	
	public static Magazine newInstance() {
		if (magazine == null) {
			magazine = new Magazine();
		}
		
		return magazine;
	}
	
	private Magazine() {}
	
	/**
	 * Returns 0 when no id matches, so an unknown id resolves to the first issue. issues must be
	 * non-null.
	 */
	public int getIssueIndex(int issueId) {
		for (int i = 0; i < issues.size(); i++) {
			if (issueId == issues.get(i).id) {
				return i;
			}
		}
		
		return 0;
	}
	
	public Issue getIssue(int issueId, String xmlPath) {
		Issue issue = issues.get(getIssueIndex(issueId));
		if (issue.state == Issue.State.DOWNLOADED) {
			completeIssue(issue, xmlPath);
		}
		
		return issue;
	}
	
	/**
	 * File and read errors are only logged, leaving the issue with the fields it already had.
	 */
	public void completeIssue(Issue baseIssue, String xmlPath) {
		FileInputStream issueInput;
		try {
			issueInput = new FileInputStream(xmlPath);
			String issueXml = IOUtils.inputToString(issueInput);
			baseIssue.parseFromXml(issueXml);
		} catch (FileNotFoundException e) {
			Log.v(TAG, "Error during getting issue.xml from sd-card : " + e.toString());
		} catch (IOException e) {
			Log.v(TAG, "Error during parsing issue.xml : " + e.toString());
		}
	}
	
	@Override
	public String toString() {
		return String.format("(%s, %s)", title, pathLogo) + issues;
	}
}
