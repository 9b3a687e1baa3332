/*
 * A Page subtype that adds no fields or behavior; only its type tells it apart.
 */
package com.minenia.MentalFitness.beans;

public class Range extends Page {
	public Range(String path) {
		super(path);
	}
}
