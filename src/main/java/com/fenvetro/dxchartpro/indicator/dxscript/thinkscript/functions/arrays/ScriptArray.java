package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import com.fenvetro.dxchartpro.core.indicators.arrays.ScriptArrayItem;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import org.jetbrains.annotations.NotNull;

/**
 * An Array object for the script language.
 *
 * <p> It may be base on any class implementing the {@link ScriptArrayItem} interface.
 *
 * <p> This implementation allows to create only the Array of a single type of data.
 */
@EqualsAndHashCode
@ToString
public class ScriptArray<T extends ScriptArrayItem<T>> {

    /**
     * The order of sorting of elements in the list.
     */
    public enum SortingOrder {
        ASCENDING, DESCENDING
    }

    // the type of the elements of the array.
    @Getter
    private final Class<? extends ScriptArrayItem<T>> clz;
    // current content of the array
    @EqualsAndHashCode.Exclude
    private T[] arr;
    // an item instance used as initial value
    private final T initialValue;
    // current capacity of the array (may not be equal to the array size)
    @EqualsAndHashCode.Exclude
    private int capacity;
    // current size of the array
    @Getter
    private int size;

    /**
     * Creates a new ScriptArray of {@code size} items initialized with the {@code initialValue}.
     */
    @SuppressWarnings("unchecked")
    public ScriptArray(int size, T initialValue) {
        // The element class is taken from the runtime class of initialValue, so initialValue must
        // not be null.
        this(size, initialValue, (Class) initialValue.getClass());
    }

    /**
     * Creates a new ScriptArray of {@code size} items initialized with the {@code initialValue}.
     */
    @SuppressWarnings("unchecked")
    public ScriptArray(int size, T initialValue, Class<? extends ScriptArrayItem<T>> clz) {
        this.size = size;
        this.initialValue = initialValue;
        this.clz = clz;
        // Capacity is at least 1, so the doubling in ensureCapacity can always grow it; a capacity
        // of 0 would never grow.
        this.capacity = Math.max(size, 1);
        arr = (T[]) Array.newInstance(clz, this.capacity);
        // Slots beyond size are also filled with initialValue, which ensureCapacity and remove
        // keep true for the whole backing array.
        Arrays.fill(arr, initialValue);
    }

    /**
     * Returns a new ScriptArray instance with the modulus operator applied to each item.
     */
    @NotNull
    public ScriptArray<T> abs() {
        // The new array has the same size, so every index in the loop passes set's bounds check.
        ScriptArray<T> result = new ScriptArray<>(size, initialValue, clz);
        for (int i = 0; i < size; i++) {
            result.set(i, get(i).abs());
        }
        return result;
    }

    /**
     * Returns an average value of array elements.
     */
    @SuppressWarnings("unchecked")
    public T avg() {
        if (size == 0) {
            return null;
        }
        T result = arr[0];
        for (int i = 1; i < size; i++) {
            result = result.add(arr[i]);
        }
        // Addition starts from the first item, so for three doubles 1, 2 and 6 the sum is 9 and
        // the result is 3.0.
        return result.divide(size);
    }

    /**
     * Searches the specified array of items for the specified value using the binary search algorithm.
     * The search method's result is defined in compliance with the rules of the native java binary search method.
     */
    public int binarySearch(@NotNull Object value) {
        checkValueType(value, "binarySearch");
        // Only the first size slots are searched, and they must already be sorted, otherwise the
        // result is undefined.
        return Arrays.binarySearch(arr, 0, size, value);
    }

    /**
     * Removes all elements from the array.
     */
    public void clear() {
        // The old items stay in the backing array, and later pushes overwrite them.
        size = 0;
    }

    /**
     * Merges this array with provided one.
     */
    public void concat(@NotNull ScriptArray<?> arr2) {
        if (!arr2.getClz().equals(clz)) {
            throw new UnsupportedOperationException("Unable to concat arrays of different types.");
        }
        // Capacity must be reserved before the loop, because it writes past the current size.
        ensureCapacity(size + arr2.getSize());
        for (int i = 0; i < arr2.getSize(); i++) {
            arr[size + i] = (T) arr2.get(i);
        }
        size += arr2.getSize();
    }

    /**
     * Returns a new ScriptArray instance containing the same values.
     */
    @NotNull
    public ScriptArray<T> copy() {
        ScriptArray<T> result = new ScriptArray<>(size, initialValue, clz);
        result.arr = (T[]) Array.newInstance(clz, capacity);
        result.capacity = capacity;
        result.size = size;
        // The whole backing array is copied, including the slots beyond size, so the copy keeps
        // the same capacity and the same contents.
        System.arraycopy(arr, 0, result.arr, 0, capacity);
        return result;
    }

    /**
     * Replace all the content of this array with ones from {@code source}.
     */
    @SuppressWarnings("unchecked")
    public void copyFrom(ScriptArray<?> source) {
        if (!source.getClz().equals(clz)) {
            throw new UnsupportedOperationException("Unable to copy array content of different type.");
        }
        // The backing array is replaced, not reused, so this array ends up with exactly the same
        // capacity as source.
        capacity = source.capacity;
        arr = (T[]) Array.newInstance(clz, capacity);
        size = source.size;
        System.arraycopy(source.arr, 0, arr, 0, capacity);
    }

    /**
     * Fills the array with specified value for every position from 0 to the end of the array.
     * The array is not extended.
     */
    public void fill(Object value) {
        if (size > 0) {
            fill(value, 0, size);
        }
    }

    /**
     * Fills the array with specified value for every position from {@code indexFrom} to the end of the array.
     * The array is not extended.
     */
    public void fill(Object value, int indexFrom) {
        fill(value, indexFrom, size);
    }

    /**
     * Fills the array with specified value for every position in the range of {@code indexFrom}..{@code indexTo-1}.
     * The array is not extended.
     */
    @SuppressWarnings("unchecked")
    public void fill(Object value, int indexFrom, int indexTo) {
        checkIndex(indexFrom);
        // The upper bound is exclusive, so indexTo may equal size; indexFrom must lie inside the
        // array, so fill(value, size) on a non-empty array throws.
        checkIndex(indexTo, size + 1);
        checkValueType(value, "fill");
        Arrays.fill(arr, indexFrom, indexTo, (T)value);
    }

    /**
     * Returns the first element of the array.
     * If the array is empty, an exception is thrown.
     */
    public T first() {
        return get(0);
    }

    /**
     * Determines whether the array contains the specified value.
     */
    public boolean includes(Object value) {
        return indexOf(value) >= 0;
    }

    /**
     * Returns the index of the first occurrence of a value in the array.
     * Returns -1, if the array contains no elements or there are no elements equal to the value.
     */
    public int indexOf(Object value) {
        checkValueType(value, "indexOf");
        // A null value is never found, even when some slots hold null.
        if (value != null) {
            for (int i = 0; i < size; i++) {
                if (Objects.equals(value, arr[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Inserts element into the array at the specified index.
     */
    @SuppressWarnings("unchecked")
    public void insert(int index, Object value) {
        // An index equal to size is allowed and appends the value at the end.
        checkIndex(index, size);
        checkValueType(value, "insert");
        // Capacity is reserved first so the shift by one place cannot write past the backing
        // array.
        ensureCapacity(size + 1);
        if (size > index) {
            System.arraycopy(arr, index, arr, index + 1, size - index);
        }
        arr[index] = (T) value;
        size++;
    }

    /**
     * Returns the last element of the array.
     */
    public T last() {
        if (size == 0) {
            throw new NoSuchElementException("The array is empty.");
        }
        return arr[size - 1];
    }

    /**
     * Returns the index of the last occurrence of a value in the array.
     * Returns -1, if the array contains no elements or there are no elements equal to the value.
     */
    public int lastIndexOf(Object value) {
        checkValueType(value, "lastIndexOf");
        if (value != null) {
            for (int i = size - 1; i >= 0; i--) {
                if (Objects.equals(value, arr[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the largest of all elements in the array.
     */
    public T max() {
        if (size == 0) {
            return null;
        }
        T result = arr[0];
        for (int i = 1; i < size; i++) {
            // Null items are skipped only while the running result is null; a null item later on
            // is handed to compareTo, which decides how it is ordered.
            if (result == null) {
                result = arr[i];
            } else if (result.compareTo(arr[i]) < 0) {
                result = arr[i];
            }
        }
        return result;
    }

    /**
     * Returns the median of the array.
     * For empty arrays the value {@code null} is returned.
     */
    @SuppressWarnings("unchecked")
    public T median() {
        if (size == 0) {
            return null;
        }
        // Only the first size items are copied and sorted, so the array itself keeps its order;
        // the sort throws if any of these items is null.
        T[] arrCopy = Arrays.copyOf(arr, size);
        Arrays.sort(arrCopy);
        // For an even count the two middle items are averaged; for example, 1, 3, 5, 9 gives (3 +
        // 5) / 2 = 4.0.
        return size % 2 == 1
                ? arrCopy[size / 2]
                : arrCopy[size / 2 - 1].add(arrCopy[size / 2]).divide(2);
    }

    /**
     * Returns the smallest of all elements in the array.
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
     * Returns the item by index.
     * The index must conform to the range of the array - 0 .. size - 1, otherwise an exception is thrown.
     */
    public T get(int index) {
        checkIndex(index);
        return arr[index];
    }

    /**
     * Remove the last element of the array and return it as a result.
     */
    public T pop() {
        if (size == 0) {
            throw new NoSuchElementException("The array is empty.");
        }
        size--;
        return arr[size];
    }

    /**
     * Add a new element at the end of the array.
     */
    @SuppressWarnings("unchecked")
    public void push(Object value) {
        ensureCapacity(size + 1);
        // Capacity can grow before the type check runs, so a rejected value may still leave a
        // larger backing array.
        checkValueType(value, "push");
        arr[size] = (T) value;
        size++;
    }

    /**
     * Returns the range of values of the array (the difference between the maximum and minimum value).
     */
    public T range() {
        if (size == 0) {
            return null;
        }
        T min = min();
        T max = max();
        if (min == null || max == null) {
            return null;
        } else {
            return max.sub(min);
        }
    }

    /**
     * Remove the element by the given index and return it as a result.
     */
    public T remove(int index) {
        checkIndex(index);
        T value = arr[index];
        System.arraycopy(arr, index + 1, arr, index, size - index - 1);
        // The freed slot is reset to initialValue, which keeps every slot beyond size equal to
        // initialValue.
        arr[--size] = initialValue;
        return value;
    }

    /**
     * Reverses the elements of the current array.
     */
    public void reverse() {
        for (int i = 0; i < size / 2; i++) {
            T tmp = arr[i];
            arr[i] = arr[size - i - 1];
            arr[size - i - 1] = tmp;
        }
    }

    /**
     * Set the given value to the element by the given index.
     */
    @SuppressWarnings("unchecked")
    public void set(int index, Object value) {
        checkValueType(value, "set");
        checkIndex(index);
        arr[index] = (T) value;
    }

    /**
     * Remove the first element of the array and return it as a result.
     */
    public T shift() {
        return remove(0);
    }

    /**
     * Sort the array in an ascending or descending order.
     */
    public void sort(SortingOrder order) {
        // When one side is null the comparator takes its own branch: a null item sorts first in
        // ascending order and last in descending order.
        Arrays.sort(arr, 0, size, (o1, o2) -> {
            if (o1 == null && o2 == null) return 0;
            else if (o1 != null) {
                if (o2 == null) {
                    return order == SortingOrder.ASCENDING ? 1 : -1;
                }
                return order == SortingOrder.ASCENDING
                        ? o1.compareTo(o2)
                        : -o1.compareTo(o2);
            } else {
                return order == SortingOrder.ASCENDING
                        ? -1
                        : 1;
            }
        });
    }

    /**
     * Returns a sum of all the elements of the array.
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
     * Insert a new element in the beginning of the array.
     */
    public void unshift(Object value) {
        insert(0, value);
    }

    @EqualsAndHashCode.Include
    private List<T> items() {
        return Arrays.asList(Arrays.copyOf(arr, size));
    }

    private void checkIndex(int index) {
        // The valid indices are 0 to size-1, so on an empty array every index is rejected.
        checkIndex(index, size - 1);
    }

    private static void checkIndex(int index, int upperBound) {
        if (index < 0 || index > upperBound) {
            throw new ArrayIndexOutOfBoundsException(String.format("Invalid index used to access the array item. Index is %d, array upper bound is %d", index, upperBound));
        }
    }

    private void checkValueType(Object value, String op) {
        // A null value passes the type check for every operation.
        if (value != null && !clz.isAssignableFrom(value.getClass())) {
            throw new IllegalArgumentException(String.format("Unsupported type for the operation '%s'.", op));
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
