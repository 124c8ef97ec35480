/*
 * Two row-size modes, each keyed by a fixed id. findById matches an id exactly with == and returns
 * null for any other value.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;

public enum PricePerRow {

    AUTOMATIC(-13666999),
    TICKSIZE(-99966613);

    private final double id;

    PricePerRow(double id) {
        this.id = id;
    }

    public static PricePerRow findById(double id) {
        for (PricePerRow type : values()) {
            if (id == type.getId()) {
                return type;
            }
        }
        return null;
    }

    public double getId() {
        return id;
    }
}
