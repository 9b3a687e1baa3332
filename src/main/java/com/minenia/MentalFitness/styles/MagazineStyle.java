/*
 * Keeps one shared style object, made on the first newInstance call and returned by every later
 * call, whose StoreStyle is filled from a JSON string passed to initializeDefaultsParams.
 */
package com.minenia.MentalFitness.styles;

public class MagazineStyle {

    /** The style for store. */
    public StoreStyle storeStyle;

    /** Instance of the class. Singleton. */
    private static MagazineStyle magazineStyle;

    public static MagazineStyle newInstance() {
        if (magazineStyle == null) {
            magazineStyle = new MagazineStyle();
        }
        return magazineStyle;
    }

    private MagazineStyle() {
        storeStyle = new StoreStyle();
    }

    public void initializeDefaultsParams(String json) {
        storeStyle.initializeDefaulsParams(json);
    }
}
