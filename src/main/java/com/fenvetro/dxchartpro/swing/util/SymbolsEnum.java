/*
 * Names four one-character signs, plus, minus, greater and smaller, and returns each sign's text
 * through getValue.
 */
package com.fenvetro.dxchartpro.swing.util;

public enum SymbolsEnum {

    PLUS_SIGN("+"),
    MINUS_SIGN("-"),
    GREATER(">"),
    SMALLER("<");

    private String value;

    SymbolsEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
