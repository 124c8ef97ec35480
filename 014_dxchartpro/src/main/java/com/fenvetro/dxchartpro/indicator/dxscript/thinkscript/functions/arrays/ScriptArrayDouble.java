/*
 * Keeps a growable list of primitive doubles for script array functions. arr is the backing store,
 * capacity is its length and size is the count of live elements; initialValue fills every slot
 * that growth adds. Mutators grow storage through ensureCapacity and check indexes through
 * checkIndex. Aggregates such as avg, min, max, median and sum read only the first size elements
 * and return NaN on an empty array.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import java.util.Arrays;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public class ScriptArrayDouble {
    protected double[] arr;
    private final double initialValue;
    private int capacity;
    private int size;

    public ScriptArrayDouble(int size, double initialValue) {
        this.size = size;
        this.initialValue = initialValue;
        // Capacity is at least 1 even for size 0, so the doubling in ensureCapacity always
        // terminates with a larger value.
        this.capacity = Math.max(size, 1);
        arr = new double[capacity];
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

    /**
     * Adds every element and divides by size, e.g. [1, 2, 6] gives 9 / 3 = 3.
     */
    public double avg() {
        if (size == 0) {
            return Double.NaN;
        }
        double result = arr[0];
        for (int i = 1; i < size; i++) {
            result += arr[i];
        }
        return result / size;
    }

    /**
     * Searches only the first size elements; the result follows Arrays.binarySearch and is defined
     * only if that range is sorted ascending, e.g. after sort(ASCENDING).
     */
    public int binarySearch(double value) {
        return Arrays.binarySearch(arr, 0, size, value);
    }

    /**
     * Only resets size; the stored values stay in arr, so a later setSize within capacity shows
     * them again.
     */
    public void clear() {
        size = 0;
    }

    public void concat(@NotNull ScriptArrayDouble arr2) {
        ensureCapacity(size + arr2.getSize());
        for (int i = 0; i < arr2.getSize(); i++) {
            arr[size + i] = arr2.get(i);
        }
        size = size + arr2.getSize();
    }

    @NotNull
    public ScriptArrayDouble copy() {
        // The copy gets its own backing array of the full capacity, so later changes to either
        // array do not affect the other.
        ScriptArrayDouble result = new ScriptArrayDouble(size, initialValue);
        result.arr = new double[capacity];
        result.capacity = capacity;
        result.size = size;
        System.arraycopy(arr, 0, result.arr, 0, capacity);
        return result;
    }

    /**
     * Replace all the content of this array with ones from {@code source}.
     */
    public void copyFrom(ScriptArrayDouble source) {
        // Takes capacity, size and contents from source, but keeps this array's initialValue for
        // future growth and removals.
        arr = new double[source.capacity];
        capacity = source.capacity;
        size = source.size;
        System.arraycopy(source.arr, 0, arr, 0, capacity);
    }

    public void fill(double value) {
        if (size > 0) {
            fill(value, 0, size);
        }
    }

    public void fill(double value, int indexFrom) {
        fill(value, indexFrom, size);
    }

    /**
     * Fills indexFrom inclusive to indexTo exclusive; indexFrom must be an existing element, so
     * this throws on an empty array.
     */
    public void fill(double value, int indexFrom, int indexTo) {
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
        // NaN is never equal to anything under ==, so a NaN value always yields -1, while -0.0
        // matches 0.0.
        if (!Double.isNaN(value)) {
            for (int i = 0; i < size; i++) {
                if (value == arr[i]) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void insert(int index, double value) {
        // Index may equal size, which appends; elements from index onward shift right by one.
        checkIndex(index, size);
        ensureCapacity(size + 1);
        if (size > index) {
            System.arraycopy(arr, index, arr, index + 1, size - index);
        }
        arr[index] = value;
        size++;
    }

    public double last() {
        if (size == 0) {
            throw new NoSuchElementException("The array is empty.");
        }
        return arr[size - 1];
    }

    public int lastIndexOf(double value) {
        if (!Double.isNaN(value)) {
            for (int i = size - 1; i >= 0; i--) {
                if (value == arr[i]) {
                    return i;
                }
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
            // Comparisons with NaN are false, so a NaN in arr[0] stays the result, and later NaNs
            // are skipped.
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
        // Sorts a copy so the stored order is untouched; [1, 2, 3, 4] gives (2 + 3) / 2 = 2.5, and
        // [5, 1, 3] gives 3.
        double[] arrCopy = Arrays.copyOf(arr, size);
        Arrays.sort(arrCopy);
        return size % 2 == 1
                ? arrCopy[size / 2]
                : (arrCopy[size / 2 - 1] + arrCopy[size / 2]) / 2.;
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
        // Valid indexes are 0 to size - 1, so on an empty array get and first throw
        // ArrayIndexOutOfBoundsException, unlike last and pop.
        checkIndex(index);
        return arr[index];
    }

    public double pop() {
        if (size == 0) {
            throw new NoSuchElementException("The array is empty.");
        }
        // The popped slot keeps its value; only size shrinks.
        size--;
        return arr[size];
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
        return Double.isNaN(min) || Double.isNaN(max) ? Double.NaN : max - min;
    }

    public double remove(int index) {
        checkIndex(index);
        double value = arr[index];
        // Shifts the tail left over the removed slot, then resets the freed last slot, e.g. [a, b,
        // c] remove(1) becomes [a, c, initialValue] with size 2.
        System.arraycopy(arr, index + 1, arr, index, size - index - 1);
        arr[--size] = initialValue;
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
        // Arrays.sort on doubles puts NaN last and -0.0 before 0.0; descending order reverses that
        // result.
        Arrays.sort(arr, 0, size);
        if (order == ScriptArray.SortingOrder.DESCENDING) {
            reverse();
        }
    }

    public double sum() {
        if (size == 0) {
            return Double.NaN;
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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        ensureCapacity(size);
        this.size = size;
    }

    private void checkIndex(int index) {
        checkIndex(index, size - 1);
    }

    private static void checkIndex(int index, int upperBound) {
        if (index < 0 || index > upperBound) {
            throw new ArrayIndexOutOfBoundsException(String.format("Invalid index used to access the array item. Index is %d, array upper bound is %d", index, upperBound));
        }
    }

    private void ensureCapacity(int newCapacity) {
        int calculatedCapacity = capacity;
        while (calculatedCapacity < newCapacity) calculatedCapacity *= 2;
        if (capacity < calculatedCapacity) {
            arr = Arrays.copyOf(arr, calculatedCapacity);
            Arrays.fill(arr, capacity, calculatedCapacity, initialValue);
            capacity = calculatedCapacity;
        }
    }

}
