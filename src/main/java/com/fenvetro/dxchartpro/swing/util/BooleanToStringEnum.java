/*
 * Gives the display words "Yes" and "No" for a boolean choice through getValue.
 */
package com.fenvetro.dxchartpro.swing.util;

public enum BooleanToStringEnum {

    YES_VALUE("Yes"),
    NO_VALUE("No");

    private String value;

    BooleanToStringEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
