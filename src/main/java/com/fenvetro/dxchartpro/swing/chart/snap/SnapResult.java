package com.fenvetro.dxchartpro.swing.chart.snap;

/**
 * Price and time a drawing point snaps to.
 */
public class SnapResult {
    private final double price;
    private final long time;

    /**
     * Immutable; both values are fixed at construction.
     */
    public SnapResult(double price, long time) {
        this.price = price;
        this.time = time;
    }

    public double getPrice() {
        return price;
    }

    public long getTime() {
        return time;
    }
}
