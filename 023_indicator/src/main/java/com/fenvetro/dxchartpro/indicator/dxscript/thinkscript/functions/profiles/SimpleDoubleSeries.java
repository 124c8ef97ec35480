/*
 * A growable double series addressed by any int index: index 0 and up live in one array, and
 * negative indexes live in a second array, with -1 at slot 0, -2 at slot 1 and so on. Slots never
 * written read as initialValue, and so do indexes past either array. set grows the matching array
 * by doubling through ensureSize and resize, capped at 0xFFFF slots. reset refills a span with
 * initialValue instead of shrinking it.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;

import com.fenvetro.dxchartpro.data.profile.ISimpleSeries;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class SimpleDoubleSeries implements ISimpleSeries<Double> {

    private static final int DEFAULT_NEGATIVE_CAPACITY = 16;
    private static final int DEFAULT_POSITIVE_CAPACITY = 256;
    private static final int MAX_CAPACITY_RANGE = 0xFFFF;


    private final double initialValue;
    private double[] negativeValues = new double[DEFAULT_NEGATIVE_CAPACITY];
    private double[] positiveValues = new double[DEFAULT_POSITIVE_CAPACITY];

    public SimpleDoubleSeries() {
        this(Double.NaN);
    }

    public SimpleDoubleSeries(double initialValue) {
        this.initialValue = initialValue;
        // New double arrays already hold 0.0, so the fill is skipped only for zero; the default
        // NaN does get filled, since NaN != 0 is true.
        if (initialValue != 0) {
            Arrays.fill(negativeValues, initialValue);
            Arrays.fill(positiveValues, initialValue);
        }
    }

    @Override
    public @NotNull
    Double get(int index) {
        // An index at or past the positive length drops to the else branch, where invertIndex
        // makes it negative, so it reads initialValue.
        if (index >= 0 && index < positiveValues.length) {
            return positiveValues[index];
        } else {
            int negIndex = invertIndex(index);
            return negIndex >= 0 && negIndex < negativeValues.length ? negativeValues[invertIndex(index)] : initialValue;
        }
    }

    @Override
    public void set(int index, @NotNull Double value) {
        if (Math.abs(index) > MAX_CAPACITY_RANGE) {
            throw new IllegalArgumentException("Index for SimpleDoubleSeries::set violates maximum array size.");
        }
        this.ensureSize(index);
        if (index >= 0) {
            positiveValues[index] = value;
        } else {
            negativeValues[invertIndex(index)] = value;
        }
    }

    private void ensureSize(int index) {
        // For a positive index invertIndex is negative, so only the first test can trigger; for a
        // negative index only the second can.
        if (index >= positiveValues.length || invertIndex(index) >= negativeValues.length) {
            int newNegCapacity = negativeValues.length;
            int newPosCapacity = positiveValues.length;
            if (index > 0) {
                // Doubles until the index fits, e.g. index 300 with capacity 256 gives 512; the
                // result is then capped at MAX_CAPACITY_RANGE.
                while (index >= newPosCapacity) {
                    newPosCapacity *= 2;
                }
            } else {
                while (invertIndex(index) >= newNegCapacity) {
                    newNegCapacity *= 2;
                }
            }
            this.resize(Math.min(newNegCapacity, MAX_CAPACITY_RANGE), Math.min(newPosCapacity, MAX_CAPACITY_RANGE));
        }
    }

    /**
     * Can also shrink either array, which drops the values past the new length; growing keeps the
     * values and fills the new slots with initialValue.
     */
    public void resize(int negativeCapacity, int positiveCapacity) {
        if (negativeCapacity < 0) throw new IllegalArgumentException("Negative capacity should be >= 0");
        if (positiveCapacity < 0) throw new IllegalArgumentException("Positive capacity should be >= 0");
        if (positiveValues.length != positiveCapacity) positiveValues = resizeArray(positiveValues, positiveCapacity, initialValue);
        if (negativeValues.length != negativeCapacity) negativeValues = resizeArray(negativeValues, negativeCapacity, initialValue);
    }

    private static double[] resizeArray(double[] values, int newCapacity, double initialValue) {
        double[] newArray = new double[newCapacity];
        if (newCapacity == 0) return newArray;
        System.arraycopy(values, 0, newArray, 0, Math.min(values.length, newArray.length));
        // The copied prefix keeps the old values; only the new tail needs initialValue, and zero
        // is already the array default.
        if (newCapacity > values.length && initialValue != 0) Arrays.fill(newArray, values.length, newCapacity, initialValue);
        return newArray;

    }

    /**
     * A negative fromIndex clears fromIndex and every higher index: all positive slots plus
     * negative slots 0 through -fromIndex-1, so -3 clears -1 to -3. A non-negative fromIndex
     * clears from there to the end of the positive array, and does nothing once it is past that
     * end.
     */
    public void reset(int fromIndex) {
        if (fromIndex < 0) {
            Arrays.fill(positiveValues, initialValue);
            int to = Math.min(invertIndex(fromIndex) + 1, negativeValues.length);
            Arrays.fill(negativeValues, 0, to, initialValue);
        } else if (fromIndex < positiveValues.length) {
            Arrays.fill(positiveValues, fromIndex, positiveValues.length, initialValue);
        }
    }

    private static int invertIndex(int index) {
        return -index - 1;
    }

    @Override
    public void reset() {
        // -negativeValues.length maps to the last negative slot, so every slot on both sides is
        // refilled.
        this.reset(-negativeValues.length);
    }
}
