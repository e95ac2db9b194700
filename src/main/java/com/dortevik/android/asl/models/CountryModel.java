package com.dortevik.android.asl.models;

/**
 * A country the login screen offers, as listed under supported_countries in the dialplans file:
 * its display name and the code of the dialplan used for it (e.g. "US").
 */
public class CountryModel {

    private final String name;
    private final String dialplan;

    public CountryModel(String name, String dialplan) {
        this.name = name;
        this.dialplan = dialplan;
    }

    public String getName() {
        return name;
    }

    public String getDialplan() {
        return dialplan;
    }

    @Override
    public String toString() {
        return name + " (" + dialplan + ")";
    }
}
