package com.valnorex.basiclib.utilsub;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * The text, or "" for null.
     */
    public static String null2Length0(String text) {
        return text == null ? "" : text;
    }
}
