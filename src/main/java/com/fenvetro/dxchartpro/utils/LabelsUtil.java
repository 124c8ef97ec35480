/*
 * Builds label text by appending a colon, or returns the message unchanged when no suffix is
 * wanted.
 */
package com.fenvetro.dxchartpro.utils;

public final class LabelsUtil {

    private static final char LABEL_SUFFIX = ':';

    private LabelsUtil() {}

    public static String buildLabelMessage(String message) {
        return message + LABEL_SUFFIX;
    }

    public static String buildLabelMessageNoSuffix(String message) {
        return message;
    }
}
