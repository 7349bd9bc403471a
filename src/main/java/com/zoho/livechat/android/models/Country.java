/*
 * Immutable pair of a country name and its dial code, set once by the constructor and only read
 * afterwards.
 */
package com.zoho.livechat.android.models;

/**
 * A country of the phone card's picker: its name and its dial code ("+91").
 */
public class Country {

    private final String name;
    private final String dialCode;

    public Country(String name, String dialCode) {
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }
}
