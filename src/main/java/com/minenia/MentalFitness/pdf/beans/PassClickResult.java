/*
 * Records whether a click changed something; accepting a visitor here does nothing.
 */
package com.minenia.MentalFitness.pdf.beans;

public class PassClickResult {
    public final boolean changed;

    public PassClickResult(boolean _changed) {
        changed = _changed;
    }

    public void acceptVisitor(PassClickResultVisitor visitor) {
    }
}
