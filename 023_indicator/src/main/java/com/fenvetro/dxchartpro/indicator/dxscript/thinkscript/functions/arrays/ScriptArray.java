package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.IllformedLocaleException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import org.jetbrains.annotations.NotNull;

/**
 * Items live in arr[0, size); slots from size up to capacity hold initialValue or leftovers and
 * are never read by the public methods.
 */
@EqualsAndHashCode
@ToString
@SuppressWarnings("UnusedDeclaration")
public class ScriptArray<T extends ScriptArrayItem<T>> {
    @Getter
    private final Class<? extends ScriptArrayItem<T>> clz;
    @EqualsAndHashCode.Exclude
    private T[] arr;
    private final T initialValue;
    @EqualsAndHashCode.Exclude
    private int capacity;
    @Getter
    private int size;

    /**
     * Constructs array of the size `size` for the T data type with `initialValue` as default
     */
    public ScriptArray(int size, T initialValue) {
        this.size = size;
        this.initialValue = initialValue;
        // The element class is taken from initialValue, so every later value must have exactly
        // that runtime class; subclasses are rejected by checkValueType.
        clz = (Class<? extends ScriptArrayItem<T>>) initialValue.getClass();
        // Capacity is at least 1 so that doubling in ensureCapacity can grow an empty array; with
        // 0 it would loop forever.
        capacity = Math.max(size, 1);
        arr = (T[]) Array.newInstance(clz, capacity);
        Arrays.fill(arr, initialValue);
    }

    /**
     * Returns a new array consisting of the absolute values of the current array items.
     * This method can be used only on the numeric data type arrays.
     */
    @NotNull
    public ScriptArray<T> abs() {
        ScriptArray<T> result = new ScriptArray<>(size, initialValue);

        for (int i = 0; i < size; i++) {
            result.set(i, get(i).abs());
        }

        return result;
    }

    /**
     * Computes the average of all numeric elements in the current array.
     */
    public T avg() {
        if (size == 0) {
            return null;
        }

        // Each add builds a new item, so the stored items are not changed.
        T result = arr[0];
        for (int i = 1; i < size; i++) {
            result = result.add(arr[i]);
        }

        // Divides by size as a double; for example, items 1, 2 and 6 sum to 9, and 9 / 3 gives 3.
        return result.divide(size);
    }

    /**
     * Searches the array using the binary search algorithm.
     * Returns the index of an entry if found, otherwise returns -1.
     *
     * @param value The value to be searched for
     */
    public int binarySearch(Object value) {
        if (value == null) {
            return -1;
        }

        // Arrays.binarySearch expects the range to be sorted ascending; on an unsorted array the
        // result is undefined.
        checkValueType(value, "binarySearch");

        int index = Arrays.binarySearch(arr, 0, size, value);
        // The negative insertion point from Arrays.binarySearch is reduced to -1.
        return index >= 0 ? index : -1;
    }

    /**
     * Resets the array, leaving it empty (size is set to zero).
     */
    public void clear() {
        // Only the logical size is reset; old items stay in the backing array until overwritten.
        size = 0;
    }

    /**
     * Adds contents of the specified array to the current array.
     *
     * @param arr2 Array to concatenate. Should be of the same data type as the concatenated array.
     */
    public void concat(@NotNull ScriptArray<?> arr2) {
        // Compares exact element classes, so a wildcard array whose items are the same class can
        // be concatenated.
        if (!arr2.getClz().equals(clz)) {
            throw new UnsupportedOperationException("Unable to concat arrays of different types.");
        }

        // Capacity is secured before copying, so writes at size + i stay inside the backing array.
        ensureCapacity(size + arr2.getSize());

        for (int i = 0; i < arr2.getSize(); i++) {
            arr[size + i] = (T)arr2.get(i);
        }

        size += arr2.getSize();
    }

    /**
     * Creates a copy of the array, leaving the original array intact.
     */
    @NotNull
    public ScriptArray<T> copy() {
        ScriptArray<T> result = new ScriptArray<>(size, initialValue);
        // The new backing array replaces the one built by the constructor so that it matches this
        // array's capacity.
        result.arr = (T[])Array.newInstance(clz, capacity);
        result.capacity = capacity;
        // Copies the whole capacity, not just size; items are shared references, not duplicated.
        System.arraycopy(arr, 0, result.arr, 0, capacity);
        return result;
    }

    /**
     * Fills the array with the specified value.
     *
     * @param value The array will be filled with this value
     */
    public void fill(Object value) {
        // An empty array is skipped because fill(value, 0, 0) would fail checkIndex(0) with upper
        // bound -1.
        if (size > 0) {
            fill(value, 0, size);
        }
    }

    /**
     * Fills the array with the specified value starting with the item at indexFrom.
     *
     * @param value The array will be filled with this value
     * @param indexFrom The index of the item to fill the array from
     */
    public void fill(Object value, int indexFrom) {
        fill(value, indexFrom, size);
    }

    /**
     * Fills the array with the specified value starting with the item at indexFrom and ending with indexTo.
     *
     * @param value The array will be filled with this value
     * @param indexFrom The index of the item to fill the array from
     * @param indexTo The index of the item to fill the array upto
     */
    public void fill(Object value, int indexFrom, int indexTo) {
        checkIndex(indexFrom);
        // indexTo is exclusive, so it may equal size.
        checkIndex(indexTo, size + 1);
        checkValueType(value, "fill");

        Arrays.fill(arr, indexFrom, indexTo, value);
    }

    /**
     * Gets the first element of the array.
     */
    public T first() {
        return get(0);
    }

    /**
     * Checks if the given element is present in the array.
     *
     * @param value The value to be searched for
     * @return True if the element is found and false otherwise
     */
    public boolean includes(Object value) {
        return indexOf(value) >= 0;
    }

    /**
     * Searches the array for the given value and returns the index of its first entry.
     *
     * @param value The value to be searched for
     * @return The index of the first occurrence of the given element or -1 if it is not present
     */
    public int indexOf(Object value) {
        checkValueType(value, "indexOf");

        // The type is checked before the null test, so a null value returns -1 without a type
        // error.
        if (value == null) {
            return -1;
        }

        for (int i = 0; i < size; i++) {
            // Items are compared with equals; ArrayItemDouble gets value equality from its equals,
            // and the other item types do not define their own.
            if (Objects.equals(value, arr[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Inserts the element at the specified position in the current array.
     *
     * @param index The index where the element must be inserted
     * @param value The new element
     */
    public void insert(int index, Object value) {
        // index may equal size, which appends at the end.
        checkIndex(index, size);
        checkValueType(value, "insert");

        ensureCapacity(size + 1);
        if (size > index) {
            // Shifts the tail right by one; the source and destination overlap, which
            // System.arraycopy handles.
            System.arraycopy(arr, index, arr, index + 1, size - index);
        }
        arr[index] = (T)value;
        size++;
    }

    /**
     * Gets the last element of the array.
     */
    public T last() {
        if (size == 0) {
            throw new NoSuchElementException("The array is empty.");
        }

        return arr[size - 1];
    }

    /**
     * Returns the last index at which the given element can be found or -1
     *
     * @param value The element to search for
     * @return The index of the last occurrence of the given element or -1 if it is not present
     */
    public int lastIndexOf(Object value) {
        checkValueType(value, "lastIndexOf");

        if (value == null) {
            return -1;
        }

        for (int i = size - 1; i >= 0; i--) {
            if (Objects.equals(value, arr[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Finds the maximum value in the array.
     */
    public T max() {
        if (size == 0) {
            return null;
        }

        T result = arr[0];
        for (int i = 1; i < size; i++) {
            // A null item stays only until the next item replaces it; nulls after the first
            // position reach compareTo and may throw.
            if (result == null) {
                result = arr[i];
            } else if (result.compareTo(arr[i]) < 0) {
                result = arr[i];
            }
        }

        return result;
    }

    /**
     * Computes the median of all numeric elements in the current array.
     */
    public T median() {
        if (size == 0) {
            return null;
        }

        final T[] arrCopy = Arrays.copyOf(arr, size);
        // Sorting a copy leaves the stored order unchanged.
        Arrays.sort(arrCopy);
        // For an even count the two middle items are averaged; for example, sorted 1, 3, 5, 7
        // gives (3 + 5) / 2 = 4.
        return size % 2 == 1 ? arrCopy[size / 2] : arrCopy[size / 2 - 1].add(arrCopy[size / 2]).divide(2.);
    }

    /**
     * Finds the minimum value in the array.
     */
    public T min() {
        if (size == 0) {
            return null;
        }

        T result = arr[0];
        for (int i = 1; i < size; i++) {
            if (result == null) {
                result = arr[i];
            } else if (result.compareTo(arr[i]) > 0) {
                result = arr[i];
            }
        }

        return result;
    }

    /**
     * Gets the value at the given index.
     *
     * @param index The index of the element
     */
    public T get(int index) {
        checkIndex(index);
        return arr[index];
    }

    /**
     * Removes the last element from the current array, and returns that element.
     */
    public T pop() {
        if (size == 0) {
            throw new NoSuchElementException("The array is empty.");
        }

        size--;
        // The popped slot is not cleared, so the item remains in the backing array.
        return arr[size];
    }

    /**
     * Inserts new item at the end of the current array.
     *
     * @param value The value to be pushed
     */
    public void push(Object value) {
        // Capacity can grow before the type check, so a rejected value may still leave the backing
        // array larger.
        ensureCapacity(size + 1);
        checkValueType(value, "push");

        arr[size] = (T)value;
        size++;
    }

    /**
     * Returns the difference between the maximum and minimum values in the array.
     */
    public T range() {
        if (size == 0) {
            return null;
        }

        T min = min();
        T max = max();

        // max minus min; for example, items 2, 9 and 4 give 7.
        return min != null && max != null ? max.sub(min) : null;
    }

    /**
     * Removes an element at the specified position of the current array.
     *
     * @param index The index of the element to be removed
     */
    public T remove(int index) {
        checkIndex(index);

        T value = arr[index];
        System.arraycopy(arr, index + 1, arr, index, size - index - 1);
        // The vacated last slot is reset to initialValue.
        arr[--size] = initialValue;
        return value;
    }

    /**
     * Reverses the current array in place.
     */
    public void reverse() {
        for (int i = 0; i < size / 2; i++) {
            final T tmp = arr[i];
            arr[i] = arr[size - i - 1];
            arr[size - i - 1] = tmp;
        }
    }

    /**
     * Sets an entry at a specified position in the current array.
     *
     * @param index The position where the new value should be stored
     * @param value the new element
     */
    public void set(int index, Object value) {
        checkValueType(value, "set");
        checkIndex(index);

        arr[index] = (T)value;
    }

    /**
     * Removes the first element from the current array and returns it.
     */
    public T shift() {
        return remove(0);
    }

    /**
     * Sorts the current array in ascending or descending order.
     *
     * @param order The sorting order
     */
    public void sort(SortingOrder order) {
        Arrays.sort(arr, 0, size, (o1, o2) -> {
            if (o1 == null && o2 == null) {
                return 0;
            }

            if (o1 != null) {
                // A null o2 is ordered without calling the item's compareTo.
                if (o2 == null) {
                    return order == SortingOrder.ASCENDING ? 1 : -1;
                }
                return order == SortingOrder.ASCENDING ? o1.compareTo(o2) : -o1.compareTo(o2);
            }

            // null items go first in ascending order and last in descending order
            return order == SortingOrder.ASCENDING ? -1 : 1;
        });
    }

    /**
     * Computes the sum of all numeric elements in the current array.
     */
    public T sum() {
        if (size == 0) {
            return null;
        }

        T result = arr[0];

        for (int i = 1; i < size; i++) {
            result = result.add(arr[i]);
        }

        return result;
    }

    /**
     * Adds a new element to the beginning of the array.
     *
     * @param value The value to be added
     */
    public void unshift(Object value) {
        insert(0, value);
    }

    private void checkIndex(int index) {
        checkIndex(index, size - 1);
    }

    @EqualsAndHashCode.Include
    private List<T> items() {
        return Arrays.asList(Arrays.copyOf(arr, size));
    }

    /**
     * The upper bound is inclusive; checkIndex(index) uses size - 1, so index access fails on an
     * empty array.
     */
    private static void checkIndex(int index, int upperBound) {
        if (index < 0 || index > upperBound) {
            throw new ArrayIndexOutOfBoundsException(
                String.format(
                    "Invalid index used to access the array item. Index is %d, array upper bound is %d",
                    index,
                    upperBound
                )
            );
        }
    }

    private void checkValueType(Object value, String op) {
        if (value != null && !clz.equals(value.getClass())) {
            // A mismatched type is reported with IllformedLocaleException, so callers that catch
            // type errors must catch that exception.
            throw new IllformedLocaleException(
                String.format(
                    "Unsupported type for the operation '%s'.",
                    op
                )
            );
        }
    }

    // Grows the backing array by doubling and fills the new slots with the initial value
    private void ensureCapacity(int newCapacity) {
        int calculatedCapacity = capacity;
        // Doubling from the current capacity; for example, capacity 3 growing to hold 7 becomes
        // 12.
        while (calculatedCapacity < newCapacity) {
            calculatedCapacity = calculatedCapacity * 2;
        }

        if (capacity < calculatedCapacity) {
            arr = Arrays.copyOf(arr, calculatedCapacity);
            // New slots are filled with initialValue instead of null.
            Arrays.fill(arr, capacity, calculatedCapacity, initialValue);
            capacity = calculatedCapacity;
        }
    }

    public enum SortingOrder {
        ASCENDING,
        DESCENDING
    }
}
