/*
 * Wraps the base click result's changed flag and dispatches to the visitor's visitText method.
 */
package com.minenia.MentalFitness.pdf.beans;

public class PassClickResultText extends PassClickResult {

    public PassClickResultText(boolean _changed) {
        super(_changed);
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitText(this);
    }
}
