/*
 * Maps numeric text alignment and wrapping codes 0 to 6 to named constants. findByValue checks
 * every constant and returns null when no code matches, so callers must handle unknown input.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

public enum PrimitiveTextConstants {

    ALIGN_CENTER(0),
    ALIGN_LEFT(1),
    ALIGN_RIGHT(2),
    ALIGN_TOP(3),
    ALIGN_BOTTOM(4),
    WRAP_NONE(5),
    WRAP_AUTO(6);

    public static final String SCRIPT_MODULE_NAME = "TextConsts";

    private final int value;

    PrimitiveTextConstants(int value) {
        this.value = value;
    }

    public static PrimitiveTextConstants findByValue(int value) {
        for (PrimitiveTextConstants type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
