/*
 * Wraps the base click result's changed flag and dispatches to the visitor's visitChoice method.
 */
package com.minenia.MentalFitness.pdf.beans;

public class PassClickResultChoice extends PassClickResult {

    public PassClickResultChoice(boolean _changed) {
        super(_changed);
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitChoice(this);
    }
}
