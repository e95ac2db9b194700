package com.dortevik.mobile.ui.messaging.search.chip;

/**
 * One recipient shown as a chip in the search field: the displayed value and the number it
 * stands for.
 */
public class Chip {

    private final String mName;
    private final String mNumber;

    public Chip(String name, String number) {
        mName = name;
        mNumber = number;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }
}
