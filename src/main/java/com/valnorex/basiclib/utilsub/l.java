package com.valnorex.basiclib.utilsub;

/**
 * Text helpers.
 */
public class l {

    /**
     * The text, or "" for null.
     */
    public static String a(String text) {
        return text == null ? "" : text;
    }
}
