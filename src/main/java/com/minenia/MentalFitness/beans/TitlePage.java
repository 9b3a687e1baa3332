/*
 * Portrait and landscape cover paths, both starting as the NO_COVER marker until assigned.
 */
package com.minenia.MentalFitness.beans;

public class TitlePage {
	public static final String NO_COVER = "no_cover";
	
	public String portraitPath = NO_COVER;
	public String landscapePath = NO_COVER;
}
