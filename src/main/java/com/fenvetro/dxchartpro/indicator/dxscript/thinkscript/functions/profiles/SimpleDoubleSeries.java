package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;

import com.fenvetro.dxchartpro.data.profile.ISimpleSeries;
import com.google.common.annotations.VisibleForTesting;

import java.util.Arrays;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * Simple implementation of {@link ISimpleSeries&lt;Double&gt;}.
 * <p>
 * Supports both positive and negative indices (latter go from right to left, horizontally).
 *  <i>0</i> corresponds to the first positive index value, <i>-1</i> - to the first negative index value.
 *  Each region (positive indices one and negative indices one) is implemented as growth-able array with its own capacity.
 *  Maximum capacity for each of them is {@link #MAX_CAPACITY_RANGE} ({@value #MAX_CAPACITY_RANGE}).
 * </p>
 * <p>
 * Initial values for both negative and positive ranges are filled with the initial value (<code>Double.NaN</code> by default).
 * Any access to a non-initialized element returns the initial value.
 * </p>
 */
public class SimpleDoubleSeries implements ISimpleSeries<Double> {
    /**
     * Capacity for negative index region by default.
     */
    @VisibleForTesting
    protected static final int DEFAULT_NEGATIVE_CAPACITY = 16;

    /**
     * Capacity for positive index region by default.
     */
    @VisibleForTesting
    protected static final int DEFAULT_POSITIVE_CAPACITY = 256;

    /**
     * Maximum capacity for both positive and negative region.
     * <p>
     * Applied to limit up to which value region can grow.
     * Also used for input verification in {@link #set(int, Double)} and {@link #fill(int, int, Double)}.
     * </p>
     */
    @VisibleForTesting
    protected static final int MAX_CAPACITY_RANGE = 65535;

    /**
     * Value returned for any unset or out-of-range index; also fills newly grown array space.
     */
    private final double initialValue;

    /** Array for values of series for negative indices*/
    @VisibleForTesting
    protected double[] negativeValues = new double[DEFAULT_NEGATIVE_CAPACITY];

    /** Array for values of series for positive indices*/
    @VisibleForTesting
    protected double[] positiveValues = new double[DEFAULT_POSITIVE_CAPACITY];

    /**
     * Empty constructor.
     * <p> Fills internal arrays with <tt>NaN</tt>. </p>
     */
    public SimpleDoubleSeries() {
        this(Double.NaN);
    }

    /**
     * Constructor with custom initial value.
     */
    public SimpleDoubleSeries(double initialValue) {
        this.initialValue = initialValue;
        // Java arrays start as 0, so filling is only needed for a non-zero initial value.
        if (initialValue != 0)  {
            Arrays.fill(negativeValues, initialValue);
            Arrays.fill(positiveValues, initialValue);
        }
    }

    /**
     * Returns the value for a given index.
     * <p> For any value from <tt>(-infinity .. +infinity)</tt> will return some value. </p>
     * <p> For a non-initialized values the initial value will be returned. </p>
     * @param index the index to look for.
     * @return the value for a given index; the initial value in case the index has never been reached.
     */
    @NotNull
    @Override
    public Double get(int index) {
        if (index >= 0 && index < positiveValues.length) {
            return positiveValues[index];
        }

        // Index -1 maps to slot 0 of the negative region, -2 to slot 1, and so on.
        final int negIndex = invertIndex(index);
        if (negIndex >= 0 && negIndex < negativeValues.length) {
            return negativeValues[negIndex];
        }

        return initialValue;
    }

    /**
     * Sets the value for a given index.
     * <p> Will trigger arrays reallocation if <code>index</code> value ranges are exceeded. </p>
     * <p> Newly allocated values are filled with the initial value. </p>
     * @param index any possible index.
     * @param value the value to set.
     * @throws IllegalArgumentException in case index absolute value is beyond maximum allowed range.
     */
    @Override
    public void set(int index, @NotNull Double value) {
        // Indices at or beyond MAX_CAPACITY_RANGE in either direction are rejected so growth stays
        // within the capped capacity.
        if (Math.abs(index) >= MAX_CAPACITY_RANGE) {
            throw new IllegalArgumentException("Index for SimpleDoubleSeries::set violates maximum array size.");
        }
        ensureSize(index);
        if (index >= 0) {
            positiveValues[index] = value;
        } else {
            negativeValues[invertIndex(index)] = value;
        }
    }

    /**
     * Fills range of values with a given value.
     * <p> Arithmetic is the same as for {@link #set(int, Double)}. </p>
     * <p> Does nothing in case <code>fromIndex</code> is greater than <code>toIndex</code>. </p>
     * @param fromIndex the index to start fill from (inclusive).
     * @param toIndex the index to end fill to (inclusive).
     * @param value value to fill the range with.
     * @throws NullPointerException in case <tt>value</tt> is `null`.
     * @throws IllegalArgumentException in case an index absolute value is beyond maximum allowed range.
     */
    @Override
    public void fill(int fromIndex, int toIndex, @NonNull Double value) {
        if (value == null) {
            throw new NullPointerException("value is marked non-null but is null");
        }
        if (Math.abs(fromIndex) >= MAX_CAPACITY_RANGE || Math.abs(toIndex) >= MAX_CAPACITY_RANGE) {
            throw new IllegalArgumentException("Index(es) for SimpleDoubleSeries::fill violates maximum array size.");
        }
        if (fromIndex > toIndex) {
            return;
        }
        ensureSize(fromIndex);
        ensureSize(toIndex);
        // A range crossing zero is split: the negative part fills from toIndex (or -1) down to
        // fromIndex, the positive part from 0 (or fromIndex) up to toIndex.
        if (fromIndex < 0) {
            final int startIndex = toIndex < 0 ? invertIndex(toIndex) : 0;
            Arrays.fill(negativeValues, startIndex, invertIndex(fromIndex) + 1, value);
        }
        if (toIndex >= 0) {
            final int startIndex = Math.max(fromIndex, 0);
            Arrays.fill(positiveValues, startIndex, toIndex + 1, value);
        }
    }

    private void ensureSize(int index) {
        // Growth doubles only the region the index falls in, then caps both at MAX_CAPACITY_RANGE;
        // e.g. index 300 takes the positive capacity from 256 to 512.
        if (index >= positiveValues.length || invertIndex(index) >= negativeValues.length) {
            int newNegCapacity = negativeValues.length;
            int newPosCapacity = positiveValues.length;
            // Index 0 never reaches here since the positive region always holds slot 0 unless
            // resized to zero.
            if (index > 0) {
                // Doubling may be needed several times to cover the index
                while (index >= newPosCapacity) {
                    newPosCapacity *= 2;
                }
            } else {
                while (invertIndex(index) >= newNegCapacity) {
                    newNegCapacity *= 2;
                }
            }
            resize(Math.min(newNegCapacity, MAX_CAPACITY_RANGE), Math.min(newPosCapacity, MAX_CAPACITY_RANGE));
        }
    }

    public void resize(int negativeCapacity, int positiveCapacity) {
        if (negativeCapacity < 0) {
            throw new IllegalArgumentException("Negative capacity should be >= 0");
        }
        if (positiveCapacity < 0) {
            throw new IllegalArgumentException("Positive capacity should be >= 0");
        }
        if (positiveValues.length != positiveCapacity) {
            positiveValues = resizeArray(positiveValues, positiveCapacity, initialValue);
        }
        if (negativeValues.length != negativeCapacity) {
            negativeValues = resizeArray(negativeValues, negativeCapacity, initialValue);
        }
    }

    private static double[] resizeArray(double[] values, int newCapacity, double initialValue) {
        double[] newArray = new double[newCapacity];
        // Shrinking is allowed; copied values are truncated to the new capacity.
        if (newCapacity == 0) return newArray;
        System.arraycopy(values, 0, newArray, 0, Math.min(values.length, newArray.length));
        if (newCapacity > values.length && initialValue != 0) {
            Arrays.fill(newArray, values.length, newCapacity, initialValue);
        }
        return newArray;
    }

    /**
     * Resets values starting from a given index with <tt>initialValue</tt>.
     * <p> For a negative <tt>fromIndex</tt> the whole positive region and the negative region down to
     * <tt>fromIndex</tt> (inclusive) are reset; otherwise the positive region from <tt>fromIndex</tt> to its end. </p>
     * <p> Arrays resize/relocation will not take place. </p>
     * @param fromIndex the index to reset values from (inclusive).
     */
    public void reset(int fromIndex) {
        if (fromIndex < 0) {
            Arrays.fill(positiveValues, initialValue);
            int to = Math.min(invertIndex(fromIndex) + 1, negativeValues.length);
            Arrays.fill(negativeValues, 0, to, initialValue);
        } else {
            if (fromIndex < positiveValues.length) {
                Arrays.fill(positiveValues, fromIndex, positiveValues.length, initialValue);
            }
        }
    }

    /** Converts negative index to regular array index of the negative region. */
    private static int invertIndex(int index) {
        return (-index) - 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Passing the negated negative length resets both regions entirely.
        reset(-negativeValues.length);
    }
}
