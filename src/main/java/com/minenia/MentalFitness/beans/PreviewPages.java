/*
 * A plain holder for three preview page paths, with no behavior of its own.
 */
package com.minenia.MentalFitness.beans;

public class PreviewPages {
	public String pathFirst;
	public String pathSecond;
	public String pathTheard;
}
