/*
 * Callback base with one method per result kind, choice or text.
 */
package com.minenia.MentalFitness.pdf.beans;

public abstract class PassClickResultVisitor {

    abstract public void visitChoice(PassClickResultChoice what);

    abstract public void visitText(PassClickResultText passClickResultText);
}
