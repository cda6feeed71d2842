package com.prirato.base.text;

/**
 *  The library's hidden strings are looked up here; the text is given back as it is
 */
public class StringLookup {

    public static String decode(String text) {
        return text;
    }
}
