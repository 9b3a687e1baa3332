/*
 * Describes a region on a magazine page: its page number, rectangle, indicator and overlay image
 * names with their Placement values, and layout params. convertStringToRect parses a
 * comma-separated rectangle string. Placement maps display text to a constant and falls back to
 * CENTER.
 */
package com.minenia.MentalFitness.beans;

import android.widget.AbsoluteLayout;

import com.minenia.MentalFitness.utils.StringUtils;

public class Hotspot {	
	public static final String TAG = "Hotspots";
	public int page;
	public Rect rect;
	public String indicatorImage;
	public AbsoluteLayout.LayoutParams lParams;
	public String overlayImage;
	public Placement overlayPlacement;
	public Placement indicatorPlacement;

	@Override
	public String toString() {
		// rect must be non-null here, or formatting it throws.
		return String.format(" page: %d, rect: %s}", page, rect.toString());
	}
	
	/**
	 * Spaces are stripped from each part, so " 10, 20 ,300, 40" gives (10, 20, 300, 40). Parts
	 * past the fourth are ignored, fewer than four give an all-zero Rect, and a non-numeric part
	 * throws NumberFormatException.
	 */
	public Rect convertStringToRect(String rect) {
		Rect r;
		String[] parts = rect.split(",");
		
		if(parts.length >= 4) { 
			int x = Integer.parseInt(StringUtils.removeSpaces(parts[0]));
			int y = Integer.parseInt(StringUtils.removeSpaces(parts[1])); 
			int width = Integer.parseInt(StringUtils.removeSpaces(parts[2])); 
			int height = Integer.parseInt(StringUtils.removeSpaces(parts[3])); 
			r = new Rect(x, y, width, height);
		} else {
			r = new Rect();
		}
		
		return r;
	}
	
	public enum Placement {
		CENTER("Center"),
		UPPER_LEFT("Upper Left"),
		UPPER_RIGHT("Upper Right"),
		LOWER_LEFT("Lower Left"),
		LOWER_RIGHT("Lower Right");
		
		private String text;
		
		Placement(String text) {
			this.text = text;
		}
		
		public String getText() {
			return text;
		}
		
		/**
		 * Matching ignores case, so "upper left" gives UPPER_LEFT, while null or unmatched text
		 * gives CENTER.
		 */
		public static Placement fromString(String text) {
			if (text != null) {
				for (Placement p : Placement.values()) {
					if (text.equalsIgnoreCase(p.text)) {
						return p;
					}
				}
			}
			
			return Placement.CENTER;
		}
	}
	
	public static class Rect {
		public int x;
		public int y; 
		public int width;
		public int height;
		
		public Rect(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
		
		public Rect() {
			
		}
		
		@Override
		public String toString() {
			return String.format("(%d, %d, %d, %d)", x, y, width, height);
		}
	}
}
