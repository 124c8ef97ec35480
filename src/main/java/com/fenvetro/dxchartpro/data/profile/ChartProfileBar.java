package com.fenvetro.dxchartpro.data.profile;

/**
 * Simple volume profile bar implementation
 */
public class ChartProfileBar {

    /**
     * Current bar value
     */
    private double value;

    /**
     * Add new volume value for bar
     *
     * @param index candle index
     * @param value candle volume
     */
    public void addValue(int index, double value) {
        // The index is ignored here; only the running sum of volumes is kept.
        this.value = this.value + value;
    }

    /**
     * Remove volume value from profile bar
     *
     * @param index index of candle to remove
     * @param value candle volume
     */
    public void removeValue(int index, double value) {
        // Removing is plain subtraction, so removing a value that was never added drives the sum
        // below zero.
        this.value = this.value - value;
    }

    public double getValue() {
        return value;
    }
}
