package com.minenia.MentalFitness.pdf;

/**
 * Types of widgets
 * 
 */
public enum WidgetType {
    NONE, TEXT, LISTBOX, COMBOBOX
}
