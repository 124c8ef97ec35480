/*
 * Growable double array used by the script array functions. A backing buffer `arr` of length
 * `capacity` holds `size` live elements, and slots beyond size are set to initialValue whenever
 * the buffer grows or an element is removed. Mutators such as push, insert, concat and setSize
 * grow the buffer through ensureCapacity, and element access goes through checkIndex, which throws
 * ArrayIndexOutOfBoundsException. Statistics and movingAvg read only the live elements; the
 * private pure* routines compute each average over the trailing window that ends at a given
 * element count.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.AverageType;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ScriptArrayDouble {

    /**
     * Backing buffer whose length always equals capacity; only indexes below size hold live
     * elements.
     */
    protected double[] arr;
    /**
     * Value written into newly allocated or vacated slots; copy and copyFrom carry it along.
     */
    private double initialValue;
    private int capacity;
    private int size;

    public ScriptArrayDouble(int size, double initialValue) {
        this.size = size;
        this.initialValue = initialValue;
        // Capacity is at least 1 even for size 0, so the doubling in ensureCapacity always makes
        // progress.
        this.capacity = Math.max(size, 1);
        this.arr = new double[capacity];
        Arrays.fill(arr, initialValue);
    }

    @NotNull
    public ScriptArrayDouble abs() {
        ScriptArrayDouble result = new ScriptArrayDouble(size, initialValue);
        for (int i = 0; i < size; i++) {
            result.set(i, Math.abs(arr[i]));
        }
        return result;
    }

    public double avg() {
        // An empty array gives NaN, unlike sum, which gives 0; any NaN element makes the average
        // NaN.
        if (size == 0) {
            return Double.NaN;
        }
        double result = arr[0];
        for (int i = 1; i < size; i++) {
            result += arr[i];
        }
        return result / size;
    }

    public int binarySearch(double value) {
        // Searches only the live range and follows Arrays.binarySearch, so the result is
        // meaningful only after an ascending sort and is -(insertion point) - 1 when the value is
        // absent.
        return Arrays.binarySearch(arr, 0, size, value);
    }

    public void clear() {
        // Only the count is reset: the buffer contents and capacity stay, so a later setSize that
        // grows again exposes the old values.
        size = 0;
    }

    public void concat(@NotNull ScriptArrayDouble arr2) {
        ensureCapacity(size + arr2.getSize());
        for (int i = 0; i < arr2.getSize(); i++) {
            arr[size + i] = arr2.get(i);
        }
        size += arr2.getSize();
    }

    @NotNull
    public ScriptArrayDouble copy() {
        // The constructor's buffer is replaced by a full-capacity copy so capacity and the slots
        // beyond size also match, and equals compares both.
        ScriptArrayDouble result = new ScriptArrayDouble(size, initialValue);
        result.arr = new double[capacity];
        result.capacity = capacity;
        result.size = size;
        System.arraycopy(arr, 0, result.arr, 0, capacity);
        return result;
    }

    public void copyFrom(ScriptArrayDouble source) {
        // Replaces this array's whole state, allocating a fresh buffer of the source's capacity
        // instead of sharing the source's buffer.
        this.arr = new double[source.capacity];
        this.capacity = source.capacity;
        this.size = source.size;
        this.initialValue = source.initialValue;
        System.arraycopy(source.arr,0, this.arr, 0, this.capacity);
    }

    public void fill(double value) {
        // The size check avoids the exception the three-argument overload raises on an empty
        // array, where index 0 fails checkIndex.
        if (size > 0) {
            fill(value, 0, size);
        }
    }

    public void fill(double value, int indexFrom) {
        fill(value, indexFrom, size);
    }

    public void fill(double value, int indexFrom, int indexTo) {
        // indexFrom must be a live index (0..size-1), so an empty array throws here; indexTo is
        // exclusive, as in Arrays.fill.
        checkIndex(indexFrom);
        checkIndex(indexTo, size + 1);
        Arrays.fill(arr, indexFrom, indexTo, value);
    }

    public double first() {
        return get(0);
    }

    public boolean includes(double value) {
        return indexOf(value) >= 0;
    }

    public int indexOf(double value) {
        for (int i = 0; i < size; i++) {
            // Double.compare makes NaN match NaN and keeps 0.0 and -0.0 distinct, unlike ==.
            if (Double.compare(value, arr[i]) == 0) {
                return i;
            }
        }
        return -1;
    }

    public void insert(int index, double value) {
        // Appending at the end is delegated to push; other positions must be within 0..size, and
        // the elements from index onward move right by one.
        if (index == size) {
            push(value);
            return;
        }
        checkIndex(index, size);
        ensureCapacity(size + 1);
        if (size > index) {
            System.arraycopy(arr, index, arr, index + 1, size - index);
        }
        arr[index] = value;
        size++;
    }

    public double last() {
        // On an empty array this becomes get(-1), which throws, so pop also throws before size
        // changes.
        return get(size - 1);
    }

    public int lastIndexOf(double value) {
        for (int i = size - 1; i >= 0; i--) {
            if (Double.compare(value, arr[i]) == 0) {
                return i;
            }
        }
        return -1;
    }

    public double max() {
        if (size == 0) {
            return Double.NaN;
        }
        double result = arr[0];
        for (int i = 1; i < size; i++) {
            // Comparisons with NaN are false, so NaN elements are skipped unless arr[0] is NaN,
            // which then stays the result.
            if (arr[i] > result) {
                result = arr[i];
            }
        }
        return result;
    }

    public double median() {
        if (size == 0) {
            return Double.NaN;
        }
        // Sorts a copy of the live elements so the array's own order is kept; e.g. [3, 1, 4, 2]
        // sorts to [1, 2, 3, 4] and gives (2 + 3) / 2 = 2.5.
        double[] arrCopy = Arrays.copyOf(arr, size);
        Arrays.sort(arrCopy);
        return size % 2 == 1 ? arrCopy[size / 2] : (arrCopy[size / 2 - 1] + arrCopy[size / 2]) / 2.0;
    }

    public double min() {
        if (size == 0) {
            return Double.NaN;
        }
        double result = arr[0];
        for (int i = 1; i < size; i++) {
            if (arr[i] < result) {
                result = arr[i];
            }
        }
        return result;
    }

    public double get(int index) {
        checkIndex(index);
        return arr[index];
    }

    public double pop() {
        double res = last();
        size--;
        return res;
    }

    public void push(double value) {
        ensureCapacity(size + 1);
        arr[size] = value;
        size++;
    }

    public double range() {
        if (size == 0) {
            return Double.NaN;
        }
        double min = min();
        double max = max();
        // NaN comes through only when arr[0] is NaN, because min and max skip NaN elements
        // elsewhere.
        return Double.isNaN(min) || Double.isNaN(max) ? Double.NaN : max - min;
    }

    public double remove(int index) {
        checkIndex(index);
        double value = arr[index];
        // Shifts the tail left over the removed slot, then resets the vacated last slot to
        // initialValue; e.g. removing index 1 of 4 moves elements 2..3 to 1..2 and resets slot 3.
        System.arraycopy(arr, index + 1, arr, index, size - index - 1);
        arr[--size] = this.initialValue;
        return value;
    }

    public void reverse() {
        for (int i = 0; i < size / 2; i++) {
            double tmp = arr[i];
            arr[i] = arr[size - i - 1];
            arr[size - i - 1] = tmp;
        }
    }

    public void set(int index, double value) {
        checkIndex(index);
        arr[index] = value;
    }

    public double shift() {
        return remove(0);
    }

    public void sort(ScriptArray.SortingOrder order) {
        Arrays.sort(arr, 0, size);
        // Sort ascending by default
        if (order == ScriptArray.SortingOrder.DESCENDING) {
            reverse();
        }
    }

    public double sum() {
        // An empty array sums to 0, while avg returns NaN.
        if (size == 0) {
            return 0;
        }
        double result = arr[0];
        for (int i = 1; i < size; i++) {
            result += arr[i];
        }
        return result;
    }

    public void unshift(double value) {
        insert(0, value);
    }

    /**
     * Be aware of possible memory leak in case the passed {@code size} is significantly larger then
     * the previous size of the array and the {@link #push(double)} method is used in future
     */
    public void setSize(int size) {
        if (size < 0) {
            throw new IllegalArgumentException(String.format("Illegal array size is specified: %d", size));
        }
        // Growing the buffer fills new slots with initialValue, but slots inside the old capacity
        // keep what they held, including values left by clear or pop.
        ensureCapacity(size);
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    private void checkIndex(int index) {
        // Live indexes are 0..size-1; the two-argument form takes an inclusive upper bound.
        checkIndex(index, size - 1);
    }

    private static void checkIndex(int index, int upperBound) {
        if (index < 0 || index > upperBound) {
            throw new ArrayIndexOutOfBoundsException(String.format(
                    "Invalid index used to access the array item. Index is %d, array upper bound is %d",
                    index,
                    upperBound
            ));
        }
    }

    private void ensureCapacity(int newCapacity) {
        int calculatedCapacity = this.capacity;
        // Doubles until the request fits; e.g. capacity 3 and a request of 7 give 6, then 12.
        while (calculatedCapacity < newCapacity) {
            calculatedCapacity *= 2;
        }
        if (this.capacity < calculatedCapacity) {
            arr = Arrays.copyOf(arr, calculatedCapacity);
            // Arrays.copyOf pads with 0.0, so the new tail is overwritten with initialValue.
            Arrays.fill(arr, capacity, calculatedCapacity, initialValue);
            this.capacity = calculatedCapacity;
        }
    }

    private double pureWma(int arrSize, int n) {
        return pureWma(arr, arrSize, n);
    }

    /**
     * Weighted average of the last min(n, size) values. The oldest value gets weight 1 and each
     * later non-NaN value the next weight; NaN values are skipped without using a weight, and the
     * sum is divided by 1 + 2 + ... + k. E.g. [1, 2, 3] with n 3 gives (1 + 4 + 9) / 6 = 2.33. A
     * NaN oldest value makes the result NaN.
     */
    private static double pureWma(double[] arr, int size, int n) {
        int depth = Math.min(n, size);
        double oldest = arr[size - depth];
        if (Double.isNaN(oldest)) {
            return Double.NaN;
        }
        double v = oldest;
        int k = 1;
        for (int i = 1; i < depth; i++) {
            double value = arr[size - depth + i];
            if (!Double.isNaN(value)) {
                k++;
                v += k * value;
            }
        }
        double denominator = k * (k + 1) / 2.0;
        return v / denominator;
    }

    /**
     * Simple average of the last min(n, arrSize) elements, where arrSize lets callers end the
     * window before size; e.g. [2, 4, 6] with n 2 gives (4 + 6) / 2 = 5. A NaN or infinite oldest
     * value is returned as is.
     */
    private double pureSma(int arrSize, int n) {
        int depth = Math.min(n, arrSize);
        double oldest = arr[arrSize - depth];
        if (Double.isNaN(oldest)) {
            return Double.NaN;
        }
        if (Double.isInfinite(oldest)) {
            return oldest;
        }
        double v = oldest;
        for (int i = 1; i < depth; i++) {
            v += arr[arrSize - depth + i];
        }
        return v / depth;
    }

    /**
     * Exponential average with factor 2 / (n + 1) over only the trailing run of non-NaN values,
     * seeded with the run's oldest value; e.g. [NaN, 2, 4] with n 3 uses factor 0.5 and gives 2,
     * then 0.5*4 + 0.5*2 = 3. An empty array or a NaN last value leaves the run empty and gives
     * NaN.
     */
    private double pureEma(int n) {
        // consider only the last few values if there are some nans in the beginning
        int nonNanOffset = 0;
        while (nonNanOffset < size && !Double.isNaN(arr[size - nonNanOffset - 1])) {
            nonNanOffset++;
        }
        double ema = Double.NaN;
        double smoothingFactor = 2.0 / (n + 1);
        for (; nonNanOffset > 0; nonNanOffset--) {
            double value = arr[size - nonNanOffset];
            if (Double.isNaN(ema)) {
                ema = value;
            } else {
                ema = smoothingFactor * value + (1 - smoothingFactor) * ema;
            }
        }
        return ema;
    }

    private double pureWildersAvg(int n) {
        int depth = Math.min(n, size);
        // Factor 1 / n; e.g. [1, 3, 5, 7] with n 2 seeds with (1 + 3) / 2 = 2, then gives 0.5*5 +
        // 0.5*2 = 3.5 and 0.5*7 + 0.5*3.5 = 5.25.
        double smoothingFactor = 1. / n;
        // Seeds with the SMA of the window just before the last depth items; if there is no such
        // window or it is NaN, it reseeds from the first non-NaN value inside the window.
        double prevValue = size > depth ? pureSma(size - depth, depth) : Double.NaN;
        for (int i = 0; i < depth; i++) {
            double value = arr[size - depth + i];
            if (Double.isNaN(prevValue)) {
                if (!Double.isNaN(value)) {
                    prevValue = pureSma(size - depth + i + 1, depth);
                }
            } else {
                prevValue = smoothingFactor * value + (1 - smoothingFactor) * prevValue;
            }
        }
        return prevValue;
    }

    /**
     * Hull average: for each of the last floor(sqrt(n)) end positions it takes 2 * WMA(max(n / 2,
     * 1)) - WMA(n), then combines those values with a WMA of length floor(sqrt(n)); e.g. n 9 gives
     * three end positions, size - 2 through size, with half length 4.
     */
    private double pureHullAvg(int n) {
        int sqrtLen = (int) Math.sqrt(n);
        double[] hullValues = new double[sqrtLen];
        int halfLength = Math.max(n / 2, 1);
        for (int i = 0; i < sqrtLen; i++) {
            int subArraySize = size - sqrtLen + 1 + i;
            double fullPeriodWMA = pureWma(subArraySize, n);
            double halfPeriodWMA = pureWma(subArraySize, halfLength);
            hullValues[i] = 2.0 * halfPeriodWMA - fullPeriodWMA;
        }
        // use pure routine to deal with different edge cases
        return pureWma(hullValues, sqrtLen, sqrtLen);
    }

    public double movingAvg(AverageType averageType, int length) {
        // length is passed on unchanged; SMOOTHED and WILDERS share one routine, and any other
        // type throws IllegalArgumentException.
        switch (averageType) {
            case SIMPLE:
                return pureSma(size, length);
            case WEIGHTED:
                return pureWma(size, length);
            case EXPONENTIAL:
                return pureEma(length);
            case HULL:
                return pureHullAvg(length);
            case SMOOTHED:
            case WILDERS:
                return pureWildersAvg(length);
            default:
                throw new IllegalArgumentException("Unsupported average type.");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(!(o instanceof ScriptArrayDouble)) return false;
        ScriptArrayDouble that = (ScriptArrayDouble) o;
        // Equality covers capacity and the whole buffer, including slots beyond size, so two
        // arrays with the same live elements can still differ.
        return Double.compare(initialValue, that.initialValue) == 0 && capacity == that.capacity && getSize() == that.getSize() && Arrays.equals(arr, that.arr);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, which keeps hash codes consistent with it.
        int result = Objects.hash(initialValue, capacity, getSize());
        result = 31 * result + Arrays.hashCode(arr);
        return result;
    }
}
