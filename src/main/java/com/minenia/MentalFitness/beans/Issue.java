/*
 * One magazine issue, holding catalogue fields, download state and purchase character. After
 * parseFromXml it also holds its pages, hotspots and preview pages, filled by an IssueXMLParser
 * that receives this issue and returns it for chaining. State and Character convert to and from
 * the int codes kept in preferences.
 */
package com.minenia.MentalFitness.beans;

import com.minenia.MentalFitness.api.xml.IssueXMLParser;

import java.util.ArrayList;

public class Issue {
	protected static final String TAG = "Issue";
	public int id;
	public String inAppId; 
	
	public String title;
	public String description;
	public String firstPagePath;
	public String xmlPath;
	public String issuedDate;
	
	public int currentProgress;
	public State state;
	public Character character;
	
	public ArrayList<Page> pages;
	public ArrayList<Hotspot> hotspots;
	public ArrayList<String> previewPages;
	
	/**
	 * The id is the last path segment of xmlPath, so "issues/123" gives 123. A non-numeric segment
	 * throws NumberFormatException, and a null xmlPath leaves id unchanged.
	 */
	public void initializeId() {
		if (xmlPath != null) {
			String idStr = xmlPath.substring(xmlPath.lastIndexOf("/") + 1);
			id = Integer.parseInt(idStr);
		}
	}
	
	@Override
	public String toString() {
		return String.format("{date: %s, %s}", issuedDate, xmlPath);
	}
	
	public Issue parseFromXml(String xml) {
		IssueXMLParser issueXMLParser = IssueXMLParser.newInstance(xml, this);
		issueXMLParser.run();
		
		return this;
	}
	
	public enum State {
		NOT_DOWNLOADED(0),
		IS_DOWNLOADING(1),
		DOWNLOADED(2);
		
		private int stateId;
		
		State(int status) {
			stateId = status;
		}
		
		public int toInt() {
			return stateId;
		}
		
		/**
		 * Matches on ordinal, which equals each constant's code as declared; unknown ints give
		 * NOT_DOWNLOADED.
		 */
		public static State fromInt(int stateId) {
			for (State state : State.values()) {
				if (state.ordinal() == stateId) {
					return state;
				}
			}
			
			return State.NOT_DOWNLOADED;
		}
	}
	
	public enum Character {
		FREE(0),
		BOUGHT(1),
		NOT_BOUGHT(2);
		
		private int characterId;
		
		Character(int character) {
			characterId = character;
		}
		
		public int toInt() {
			return characterId;
		}
		
		/**
		 * Uses the same ordinal lookup; unknown ints give FREE.
		 */
		public static Character fromInt(int characterId) {
			for (Character character : Character.values()) {
				if (character.ordinal() == characterId) {
					return character;
				}
			}
			
			return Character.FREE;
		}
	}
}
