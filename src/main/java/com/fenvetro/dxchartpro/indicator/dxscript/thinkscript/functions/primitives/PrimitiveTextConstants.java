/*
 * Integer codes scripts use for text alignment and wrapping. findByValue maps a code back to its
 * constant by linear scan and returns null for unknown codes, which PrimitiveBox treats as no
 * alignment.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives;

public enum PrimitiveTextConstants {
    ALIGN_CENTER(0),
    ALIGN_LEFT(1),
    ALIGN_RIGHT(2),
    ALIGN_TOP(3),
    ALIGN_BOTTOM(4),
    WRAP_NONE(5),
    WRAP_AUTO(6);

    private final int value;

    PrimitiveTextConstants(int value) {
        this.value = value;
    }

    public static PrimitiveTextConstants findByValue(int value) {
        for (PrimitiveTextConstants constant : values()) {
            if (constant.value == value)
                return constant;
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
