/*
 * One issue page, identified only by its source path.
 */
package com.minenia.MentalFitness.beans;

public class Page {
	public String srcPath;
	
	public Page(String srcPath) {
		this.srcPath = srcPath;
	}
}
