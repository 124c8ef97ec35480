/*
 * Exposes array operations to scripts as static functions, each tagged with a Fun annotation under
 * the module name array. Four families reuse the same script names and differ only by parameter
 * type: double arrays, boolean arrays, string arrays, and a holder that reaches a generic
 * ScriptArray through getArr and carries items in ScriptArrayItemHolder. Most functions are thin
 * adapters that cast double indexes and sizes to int, wrap or unwrap element values, delegate to
 * the array object, and turn the outcome into a script value. Mutating calls change the passed
 * array in place and return NO_RESULT, true, the value they stored, or an array passed in.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveBox;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabel;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLine;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.AverageType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemBoolean;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemString;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArray;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayBoolean;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayDouble;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayHolder;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayItemHolder;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayString;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives.ImmutablePrimitives;
import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.In;
import com.fenvetro.dxsp.type.FunKind;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; every member is static, and the only fields are the two constants
 * below, so calls on different arrays share nothing here.
 */
public class ModuleArray {

    /**
     * Private so the class is never instantiated; it only groups the annotated static functions.
     */
    private ModuleArray() {}

    /**
     * Used as the module attribute of every Fun annotation below, so changing it moves the whole
     * group under a different module name at once.
     */
    public static final String MODULE_NAME = "array";
    /**
     * Returned by calls that mutate an array but have no value of their own: clear, sort, and the
     * double, string and holder fill overloads. It is plain 0.0 and carries no further meaning.
     */
    public static final double NO_RESULT = 0d;

    /**
     * Returns whatever abs yields on the double array; whether that is a new array or the same one
     * modified is decided inside ScriptArrayDouble.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "abs", doc = "Returns an array containing the absolute value of each element in the original array.")
    public static ScriptArrayDouble absArray(ScriptArrayDouble array) {
        return array.abs();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "avg", doc = "Returns the mean of the array elements.")
    public static double avgValue(ScriptArrayDouble array) {
        return array.avg();
    }

    /**
     * The length arrives as a script double and is truncated toward zero by the int cast, so 14.9
     * becomes 14 and -2.5 becomes -2; NaN becomes 0 under Java casting rules.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "movingAvg", doc = "Returns the moving average of the specified type for the array of elements.")
    public static double movingAvgValue(ScriptArrayDouble array, AverageType averageType, double length) {
        return array.movingAvg(averageType, (int) length);
    }

    /**
     * The int position from binarySearch is widened to double so script code receives it as a
     * number; the ascending order the doc text requires is not checked in this method.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "binarySearch", doc = "Returns the index of the value or the index of the insertion place if the value is not found. The array to search must be sorted in ascending order.")
    public static double binarySearch(ScriptArrayDouble array, double value) {
        return array.binarySearch(value);
    }

    /**
     * Empties the array in place and returns NO_RESULT, since the operation has no value of its
     * own.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "clear", doc = "The function removes all elements from the array.")
    public static double clearArray(ScriptArrayDouble array) {
        array.clear();
        return NO_RESULT;
    }

    /**
     * Appends array2 into array1 in place and returns array1 itself rather than a new array, so
     * any other reference to array1 also sees the merged contents.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "concat", doc = "Merges two arrays into the first array.")
    public static ScriptArrayDouble concatArrays(ScriptArrayDouble array1, ScriptArrayDouble array2) {
        array1.concat(array2);
        return array1;
    }

    /**
     * Returns the array produced by copy; unlike concat, reverse and copyfrom, the result is a
     * separate object from the argument.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "copy", doc = "Creates a copy of the existing array.")
    public static ScriptArrayDouble copyArray(ScriptArrayDouble array) {
        return array.copy();
    }

    /**
     * Overwrites target through copyFrom and hands back the same target instance, so the call can
     * be used as an expression.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "copyfrom", doc = "Updates current array with data from the passed array.")
    public static ScriptArrayDouble copyArrayFrom(ScriptArrayDouble target, ScriptArrayDouble source) {
        target.copyFrom(source);
        return target;
    }

    /**
     * The size is truncated by the int cast and then clamped at zero by Math.max: 4.9 gives four
     * elements, -3.7 casts to -3 and becomes an empty array, and NaN casts to 0, also giving an
     * empty array. Every slot starts as Double.NaN.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "createDouble", doc = "Creates an array of doubles with size `size`.")
    public static ScriptArrayDouble createDoubleArray(double size) {
        return new ScriptArrayDouble(Math.max((int) size, 0), Double.NaN);
    }

    /**
     * Three fill overloads share the script name and differ by argument count: all elements, from
     * indexFrom to the end, or from indexFrom up to but not including indexTo. Bounds handling is
     * left to ScriptArrayDouble.fill.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets all elements of the array to a single value.")
    public static double fillAll(ScriptArrayDouble array, double value) {
        array.fill(value);
        return NO_RESULT;
    }

    /**
     * The starting index is truncated first, so an indexFrom of 2.7 becomes 2 before fill sees it.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets elements of the array (from the starting index up to the end) to a single value.")
    public static double fillStartFrom(ScriptArrayDouble array, double indexFrom, double value) {
        array.fill(value, (int) indexFrom);
        return NO_RESULT;
    }

    /**
     * Both indexes are truncated separately, so a range of 1.5 to 3.9 becomes 1 to 3 and, with the
     * end excluded, addresses positions 1 and 2.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets elements of the array (from the starting index up to but not including the end index) to a single value.")
    public static double fillRange(ScriptArrayDouble array, double indexFrom, double indexTo, double value) {
        array.fill(value, (int) indexFrom, (int) indexTo);
        return NO_RESULT;
    }

    /**
     * Returns the stored double directly; what happens on an empty array is decided by first.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "first", doc = "Returns the first array element.")
    public static double firstValue(ScriptArrayDouble array) {
        return array.first();
    }

    /**
     * The int size is widened to double, the numeric type used for every count and index this
     * class returns.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "size", doc = "Returns the array size.")
    public static double getSize(ScriptArrayDouble array) {
        return array.getSize();
    }

    /**
     * Truncates the index, so a get at 1.99 reads element 1 and a get at -0.5 reads element 0;
     * out-of-range handling belongs to ScriptArrayDouble.get.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "get", doc = "Returns an array item with index `index` from the array `ar`.")
    public static double getValue(ScriptArrayDouble array, double index) {
        return array.get((int) index);
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "includes", doc = "Returns true if the value was found in the array, false otherwise.")
    public static boolean includes(ScriptArrayDouble array, double value) {
        return array.includes(value);
    }

    /**
     * The int result, including -1 for a missing value, is widened to double unchanged.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "indexOf", doc = "Returns the index of the first occurrence of the value, or -1 if the value is not found.")
    public static double indexOf(ScriptArrayDouble array, double value) {
        return array.indexOf(value);
    }

    /**
     * Returns the inserted value rather than NO_RESULT, so a script can use the call as an
     * expression yielding what it stored; the index is truncated before insert.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "insert", doc = "Changes the contents of the array by adding the new element in place.")
    public static double insertValue(ScriptArrayDouble array, double index, double value) {
        array.insert((int) index, value);
        return value;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "lastIndexOf", doc = "Returns the index of the last occurrence of the value, or -1 if the value is not found.")
    public static double lastIndexOf(ScriptArrayDouble array, double value) {
        return array.lastIndexOf(value);
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "last", doc = "Returns the last array element.")
    public static double lastValue(ScriptArrayDouble array) {
        return array.last();
    }

    /**
     * Both max and min return the double the array computes, with no conversion in this method.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "max", doc = "Returns the maximal array element if the operation is supported.")
    public static double maxValue(ScriptArrayDouble array) {
        return array.max();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "median", doc = "Returns the median of the array elements.")
    public static double medianValue(ScriptArrayDouble array) {
        return array.median();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "min", doc = "Returns the minimal array element if the operation is supported.")
    public static double minValue(ScriptArrayDouble array) {
        return array.min();
    }

    /**
     * Both removes and returns the last element, so on a two-element array two calls return the
     * elements last-first and leave the array empty.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "pop", doc = "Returns the last array element and removes it from the array.")
    public static double popValue(ScriptArrayDouble array) {
        return array.pop();
    }

    /**
     * Like insert, put and unshift, returns the argument that was stored, not a value read back
     * from the array.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "push", doc = "Appends a value to the array.")
    public static double pushValue(ScriptArrayDouble array, double value) {
        array.push(value);
        return value;
    }

    /**
     * Index truncation applies here too: a put at 0.9 writes element 0, and the written value is
     * returned.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "put", doc = "Sets an item with index `index` in the array of doubles `ar` to value `value`.")
    public static double setValue(ScriptArrayDouble array, double index, double value) {
        array.set((int) index, value);
        return value;
    }

    /**
     * Sorts in place in the SortingOrder passed from the script and returns NO_RESULT;
     * binarySearch relies on the ascending result of this call.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "sort", doc = "Sorts the elements of the array.")
    public static double sortArray(ScriptArrayDouble array, ScriptArray.SortingOrder order) {
        array.sort(order);
        return NO_RESULT;
    }

    /**
     * Reverses in place and returns the same instance, so the argument and the result are one
     * array.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "reverse", doc = "Reverses the array. The first array element becomes the last, and the last element becomes the first.")
    public static ScriptArrayDouble reverseArray(ScriptArrayDouble array) {
        array.reverse();
        return array;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "range", doc = "Returns the difference between the min and max values from a given array.")
    public static double rangeValue(ScriptArrayDouble array) {
        return array.range();
    }

    /**
     * The index is truncated, so remove at 3.6 removes element 3 and returns its value.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "remove", doc = "Removes the array element with the specified index and returns its value.")
    public static double removeValue(ScriptArrayDouble array, double index) {
        return array.remove((int) index);
    }

    /**
     * Takes the element at the front, the counterpart of pop at the back.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "shift", doc = "Removes the array first element and returns its value.")
    public static double shiftArray(ScriptArrayDouble array) {
        return array.shift();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "sum", doc = "Returns the sum of the array elements.")
    public static double sumArray(ScriptArrayDouble array) {
        return array.sum();
    }

    /**
     * Puts the value at the front and returns it, so unshift followed by shift returns the same
     * value.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "unshift", doc = "Inserts the value at the beginning of the array.")
    public static double unshiftArray(ScriptArrayDouble array, double value) {
        array.unshift(value);
        return value;
    }

    /**
     * Start of the boolean functions: every value passed in is wrapped in a new ArrayItemBoolean
     * before it reaches the array, and every element read back is unwrapped with get. This family
     * has no abs, avg, movingAvg, sort, max, min, median, range or sum in this class.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "binarySearch", doc = "Returns the index of the value or the index of the insertion place if the value is not found " +
            "The array to search must be sorted in ascending order.")
    public static double binarySearch(ScriptArrayBoolean array, boolean value) {
        return array.binarySearch(new ArrayItemBoolean(value));
    }

    /**
     * Clears in place and returns NO_RESULT, matching the double version.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "clear", doc = "The function removes all elements from the array.")
    public static double clearArray(ScriptArrayBoolean array) {
        array.clear();
        return NO_RESULT;
    }

    /**
     * Merges into array1 in place and returns array1 itself, as in the double version.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "concat", doc = "Merges two arrays into the first array.")
    public static ScriptArrayBoolean concatArrays(ScriptArrayBoolean array1, ScriptArrayBoolean array2) {
        array1.concat(array2);
        return array1;
    }

    /**
     * The cast assumes copy on a ScriptArrayBoolean produces a ScriptArrayBoolean; any other
     * runtime type would raise ClassCastException here.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "copy", doc = "Creates a copy of the existing array.")
    public static ScriptArrayBoolean copyArray(ScriptArrayBoolean array) {
        return (ScriptArrayBoolean) array.copy();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "copyfrom", doc = "Updates current array with data from the passed array.")
    public static ScriptArrayBoolean copyArrayFrom(ScriptArrayBoolean target, ScriptArrayBoolean source) {
        target.copyFrom(source);
        return target;
    }

    /**
     * Same size rule as createDouble: truncate, then clamp negatives to zero. Each slot is
     * initialized from ArrayItemBoolean.UNDEFINED rather than from true or false.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "createBoolean", doc = "Creates an array of booleans with size `size`.")
    public static ScriptArrayBoolean createBooleanArray(double size) {
        return new ScriptArrayBoolean(Math.max((int) size, 0), ArrayItemBoolean.UNDEFINED);
    }

    /**
     * Unlike the double, string and holder fill overloads, the boolean ones return true instead of
     * NO_RESULT; the value is boxed with Boolean.valueOf before wrapping.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets all elements of the array to a single value.")
    public static boolean fillAll(ScriptArrayBoolean array, boolean value) {
        array.fill(new ArrayItemBoolean(Boolean.valueOf(value)));
        return true;
    }

    /**
     * The start index is truncated before the wrapped value is written from there to the end.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets elements of the array (from the starting index up to the end) to a single value.")
    public static boolean fillStartFrom(ScriptArrayBoolean array, double indexFrom, boolean value) {
        array.fill(new ArrayItemBoolean(Boolean.valueOf(value)), (int) indexFrom);
        return true;
    }

    /**
     * Both indexes are truncated independently before the half-open range is filled with the
     * wrapped value.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets elements of the array (from the starting index up to but not including the end index) to a single value.")
    public static boolean fillRange(ScriptArrayBoolean array, double indexFrom, double indexTo, boolean value) {
        array.fill(new ArrayItemBoolean(Boolean.valueOf(value)), (int) indexFrom, (int) indexTo);
        return true;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "first", doc = "Returns the first array element.")
    public static boolean firstValue(ScriptArrayBoolean array) {
        return array.first().get();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "size", doc = "Returns the array size.")
    public static double getSize(ScriptArrayBoolean array) {
        return array.getSize();
    }

    /**
     * Truncates the index, then unwraps the returned item, so a get at 2.5 yields the boolean held
     * in element 2.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "get", doc = "Returns an array item with index `index` from the array `ar`.")
    public static boolean getValue(ScriptArrayBoolean array, double index) {
        return array.get((int) index).get();
    }

    /**
     * The search value is wrapped in a fresh ArrayItemBoolean for each call, and the array's own
     * comparison decides the match.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "includes", doc = "Returns true if the value was found in the array, false otherwise.")
    public static boolean includes(ScriptArrayBoolean array, boolean value) {
        return array.includes(new ArrayItemBoolean(value));
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "indexOf", doc = "Returns the index of the first occurrence of the value, or -1 if the value is not found.")
    public static double indexOf(ScriptArrayBoolean array, boolean value) {
        return array.indexOf(new ArrayItemBoolean(value));
    }

    /**
     * Returns the primitive argument, not the wrapper that was stored in the array.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "insert", doc = "Changes the contents of the array by adding the new element in place.")
    public static boolean insertValue(ScriptArrayBoolean array, double index, boolean value) {
        array.insert((int) index, new ArrayItemBoolean(value));
        return value;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "lastIndexOf", doc = "Returns the index of the last occurrence of the value, or -1 if the value is not found.")
    public static double lastIndexOf(ScriptArrayBoolean array, boolean value) {
        return array.lastIndexOf(new ArrayItemBoolean(value));
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "last", doc = "Returns the last array element.")
    public static boolean lastValue(ScriptArrayBoolean array) {
        return array.last().get();
    }

    /**
     * Removes the last item and returns its unwrapped boolean.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "pop", doc = "Returns the last array element and removes it from the array.")
    public static boolean popValue(ScriptArrayBoolean array) {
        return array.pop().get();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "push", doc = "Appends a value to the array.")
    public static boolean pushValue(ScriptArrayBoolean array, boolean value) {
        array.push(new ArrayItemBoolean(value));
        return value;
    }

    /**
     * The index is truncated and the primitive argument is returned after the wrapped value is
     * stored.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "put", doc = "Sets an item with index `index` in the array of booleans `ar` to value `value`.")
    public static boolean setValue(ScriptArrayBoolean array, double index, boolean value) {
        array.set((int) index, new ArrayItemBoolean(value));
        return value;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "reverse", doc = "Reverses the array. The first array element becomes the last, and the last element becomes the first.")
    public static ScriptArrayBoolean reverseArray(ScriptArrayBoolean array) {
        array.reverse();
        return array;
    }

    /**
     * Truncates the index, removes that item and returns its unwrapped boolean.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "remove", doc = "Removes the array element with the specified index and returns its value.")
    public static boolean removeValue(ScriptArrayBoolean array, double index) {
        return array.remove((int) index).get();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "shift", doc = "Removes the array first element and returns its value.")
    public static boolean shiftArray(ScriptArrayBoolean array) {
        return array.shift().get();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "unshift", doc = "Inserts the value at the beginning of the array.")
    public static boolean unshiftArray(ScriptArrayBoolean array, boolean value) {
        array.unshift(new ArrayItemBoolean(value));
        return value;
    }

    /**
     * Start of the string functions: values are wrapped in ArrayItemString and read back through
     * get. Within this family only binarySearch checks for a null value, returning Double.NaN, a
     * result no real position can take, before any wrapping happens.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "binarySearch", doc = "Returns the index of the value or the index of the insertion place if the value is not found. The array to search must be sorted in ascending order.")
    public static double binarySearch(ScriptArrayString array, String value) {
        if (value == null) return Double.NaN;
        return array.binarySearch(new ArrayItemString(value));
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "clear", doc = "The function removes all elements from the array.")
    public static double clearArray(ScriptArrayString array) {
        array.clear();
        return NO_RESULT;
    }

    /**
     * Merges into array1 in place and returns array1 itself, as in the other families.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "concat", doc = "Merges two arrays into the first array.")
    public static ScriptArrayString concatArrays(ScriptArrayString array1, ScriptArrayString array2) {
        array1.concat(array2);
        return array1;
    }

    /**
     * The cast assumes copy on a ScriptArrayString produces a ScriptArrayString; any other runtime
     * type would raise ClassCastException.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "copy", doc = "Creates a copy of the existing array.")
    public static ScriptArrayString copyArray(ScriptArrayString array) {
        return (ScriptArrayString) array.copy();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "copyfrom", doc = "Updates current array with data from the passed array.")
    public static ScriptArrayString copyArrayFrom(ScriptArrayString target, ScriptArrayString source) {
        target.copyFrom(source);
        return target;
    }

    /**
     * Same size rule as the other create functions with a clamp: 2.9 gives two slots and -1 gives
     * none. Each slot starts from ArrayItemString.UNDEFINED.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "createString", doc = "Creates an array of strings with size `size`.")
    public static ScriptArrayString createStringArray(double size) {
        return new ScriptArrayString(Math.max((int) size, 0), ArrayItemString.UNDEFINED);
    }

    /**
     * The string fill overloads return NO_RESULT, unlike the boolean overloads, which return true.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets all elements of the array to a single value.")
    public static double fillAll(ScriptArrayString array, String value) {
        array.fill(new ArrayItemString(value));
        return NO_RESULT;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets elements of the array (from the starting index up to the end) to a single value.")
    public static double fillStartFrom(ScriptArrayString array, double indexFrom, String value) {
        array.fill(new ArrayItemString(value), (int) indexFrom);
        return NO_RESULT;
    }

    /**
     * Both indexes are truncated before the half-open range is filled with the wrapped string.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets elements of the array (from the starting index up to but not including the end index) to a single value.")
    public static double fillRange(ScriptArrayString array, double indexFrom, double indexTo, String value) {
        array.fill(new ArrayItemString(value), (int) indexFrom, (int) indexTo);
        return NO_RESULT;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "first", doc = "Returns the first array element.")
    public static String firstValue(ScriptArrayString array) {
        return array.first().get();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "size", doc = "Returns the array size.")
    public static double getSize(ScriptArrayString array) {
        return array.getSize();
    }

    /**
     * Truncates the index and unwraps the item, so a get at 0.7 returns the string in element 0.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "get", doc = "Returns an array item with index `index` from the array `ar`.")
    public static String getValue(ScriptArrayString array, double index) {
        return array.get((int) index).get();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "includes", doc = "Returns true if the value was found in the array, false otherwise.")
    public static boolean includes(ScriptArrayString array, String value) {
        return array.includes(new ArrayItemString(value));
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "indexOf", doc = "Returns the index of the first occurrence of the value, or -1 if the value is not found.")
    public static double indexOf(ScriptArrayString array, String value) {
        return array.indexOf(new ArrayItemString(value));
    }

    /**
     * Returns the caller's string argument after the wrapped copy is inserted at the truncated
     * index.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "insert", doc = "Changes the contents of the array by adding the new element in place.")
    public static String insertValue(ScriptArrayString array, double index, String value) {
        array.insert((int) index, new ArrayItemString(value));
        return value;
    }

    /**
     * Copies each element's string into a list sized to the array, then joins them with
     * String.join. For "a", "b", "c" and separator ", " the result is "a, b, c"; an empty array
     * gives an empty string. String.join throws NullPointerException for a null separator and
     * writes a null element as the text null. The In annotation gives the second parameter the
     * name separator.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "join", doc = "The function creates and returns a new string by concatenating all the elements of an array, separated by the specified separator string.")
    public static String join(ScriptArrayString array, @In(name = "separator") String separator) {
        List<String> strings = new ArrayList<>(array.getSize());
        for (int i = 0; i < array.getSize(); i++) {
            // The item from get(i) is unwrapped here, so the list holds plain strings in array
            // order.
            strings.add(array.get(i).get());
        }
        return String.join(separator, strings);
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "lastIndexOf", doc = "Returns the index of the last occurrence of the value, or -1 if the value is not found.")
    public static double lastIndexOf(ScriptArrayString array, String value) {
        return array.lastIndexOf(new ArrayItemString(value));
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "last", doc = "Returns the last array element.")
    public static String lastValue(ScriptArrayString array) {
        return array.last().get();
    }

    /**
     * Returns the unwrapped string of the item max picks; the ordering between strings is defined
     * by ScriptArrayString, not here.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "max", doc = "Returns the maximal array element if the operation is supported.")
    public static String maxValue(ScriptArrayString array) {
        return array.max().get();
    }

    /**
     * Mirrors max: the item min picks is unwrapped to its string.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "min", doc = "Returns the minimal array element if the operation is supported.")
    public static String minValue(ScriptArrayString array) {
        return array.min().get();
    }

    /**
     * Removes the last item and returns its string; pop, remove and shift all unwrap the removed
     * item.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "pop", doc = "Returns the last array element and removes it from the array.")
    public static String popValue(ScriptArrayString array) {
        return array.pop().get();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "push", doc = "Appends a value to the array.")
    public static String pushValue(ScriptArrayString array, String value) {
        array.push(new ArrayItemString(value));
        return value;
    }

    /**
     * Truncates the index, stores the wrapped string there and returns the argument.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "put", doc = "Sets an item with index `index` in the array of booleans `ar` to value `value`.")
    public static String setValue(ScriptArrayString array, double index, String value) {
        array.set((int) index, new ArrayItemString(value));
        return value;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "reverse", doc = "Reverses the array. The first array element becomes the last, and the last element becomes the first.")
    public static ScriptArrayString reverseArray(ScriptArrayString array) {
        array.reverse();
        return array;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "remove", doc = "Removes the array element with the specified index and returns its value.")
    public static String removeValue(ScriptArrayString array, double index) {
        return array.remove((int) index).get();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "shift", doc = "Removes the array first element and returns its value.")
    public static String shiftArray(ScriptArrayString array) {
        return array.shift().get();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "unshift", doc = "Inserts the value at the beginning of the array.")
    public static String unshiftArray(ScriptArrayString array, String value) {
        array.unshift(new ArrayItemString(value));
        return value;
    }

    /**
     * Start of the holder functions: the array is reached through getArr, each value passed in is
     * opened with getItem, and each element read is wrapped in a new ScriptArrayItemHolder. Array
     * results come back in a new ScriptArrayHolder, except concat, copyfrom and reverse, which
     * return the holder they were given.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "abs", doc = "Returns an array containing the absolute value of each element in the original array.")
    public static ScriptArrayHolder absArray(ScriptArrayHolder array) {
        return new ScriptArrayHolder(array.getArr().abs());
    }

    /**
     * Like the string version, a null value returns Double.NaN before getItem is called on it.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "binarySearch", doc = "Returns the index of the value or the index of the insertion place if the value is not found " +
            "The array to search must be sorted in ascending order.")
    public static double binarySearch(ScriptArrayHolder array, ScriptArrayItemHolder value) {
        if (value == null) return Double.NaN;
        return array.getArr().binarySearch(value.getItem());
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "clear", doc = "The function removes all elements from the array.")
    public static double clearArray(ScriptArrayHolder array) {
        array.getArr().clear();
        return NO_RESULT;
    }

    /**
     * Merges through the inner arrays and returns the first holder itself, so the caller keeps the
     * same holder around the now longer array.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "concat", doc = "Merges two arrays into the first array.")
    public static ScriptArrayHolder concatArrays(ScriptArrayHolder array1, ScriptArrayHolder array2) {
        array1.getArr().concat(array2.getArr());
        return array1;
    }

    /**
     * Wraps the copied inner array in a fresh holder, so the result shares no holder with the
     * argument.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "copy", doc = "Creates a copy of the existing array.")
    public static ScriptArrayHolder copyArray(ScriptArrayHolder array) {
        return new ScriptArrayHolder(array.getArr().copy());
    }

    /**
     * Copies between the inner arrays and returns the target holder unchanged as an object.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "copyfrom", doc = "Updates current array with data from the passed array.")
    public static ScriptArrayHolder copyArrayFrom(ScriptArrayHolder target, ScriptArrayHolder source) {
        target.getArr().copyFrom(source.getArr());
        return target;
    }

    /**
     * The item inside the value holder is what gets written into every slot.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets all elements of the array to a single value.")
    public static double fillAll(ScriptArrayHolder array, ScriptArrayItemHolder value) {
        array.getArr().fill(value.getItem());
        return NO_RESULT;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets elements of the array (from the starting index up to the end) to a single value.")
    public static double fillStartFrom(ScriptArrayHolder array, double indexFrom, ScriptArrayItemHolder value) {
        array.getArr().fill(value.getItem(), (int) indexFrom);
        return NO_RESULT;
    }

    /**
     * Both indexes are truncated before the inner fill, as in the other families.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "fill", doc = "Sets elements of the array (from the starting index up to but not including the end index) to a single value.")
    public static double fillRange(ScriptArrayHolder array, double indexFrom, double indexTo, ScriptArrayItemHolder value) {
        array.getArr().fill(value.getItem(), (int) indexFrom, (int) indexTo);
        return NO_RESULT;
    }

    /**
     * Every read wraps the element in a new ScriptArrayItemHolder, so two reads of the same slot
     * return distinct holder objects.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "first", doc = "Returns the first array element.")
    public static ScriptArrayItemHolder firstValue(ScriptArrayHolder array) {
        return new ScriptArrayItemHolder(array.getArr().first());
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "size", doc = "Returns the array size.")
    public static double getSize(ScriptArrayHolder array) {
        return array.getArr().getSize();
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "get", doc = "Returns an array item with index `index` from the array `ar`.")
    public static ScriptArrayItemHolder getValue(ScriptArrayHolder array, double index) {
        // The index is truncated before the inner get; a get at 4.2 wraps element 4.
        return new ScriptArrayItemHolder(array.getArr().get((int) index));
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "includes", doc = "Returns true if the value was found in the array, false otherwise.")
    public static boolean includes(ScriptArrayHolder array, ScriptArrayItemHolder value) {
        return array.getArr().includes(value.getItem());
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "indexOf", doc = "Returns the index of the first occurrence of the value, or -1 if the value is not found.")
    public static double indexOf(ScriptArrayHolder array, ScriptArrayItemHolder value) {
        return array.getArr().indexOf(value.getItem());
    }

    /**
     * Stores value.getItem() at the truncated index and returns the caller's own holder object,
     * not a new one.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "insert", doc = "Changes the contents of the array by adding the new element in place.")
    public static ScriptArrayItemHolder insertValue(ScriptArrayHolder array, double index, ScriptArrayItemHolder value) {
        array.getArr().insert((int) index, value.getItem());
        return value;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "lastIndexOf", doc = "Returns the index of the last occurrence of the value, or -1 if the value is not found.")
    public static double lastIndexOf(ScriptArrayHolder array, ScriptArrayItemHolder value) {
        return array.getArr().lastIndexOf(value.getItem());
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "last", doc = "Returns the last array element.")
    public static ScriptArrayItemHolder lastValue(ScriptArrayHolder array) {
        return new ScriptArrayItemHolder(array.getArr().last());
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "max", doc = "Returns the maximal array element if the operation is supported.")
    public static ScriptArrayItemHolder maxValue(ScriptArrayHolder array) {
        return new ScriptArrayItemHolder(array.getArr().max());
    }

    /**
     * Returns whatever item the generic array computes for median, wrapped in a new holder; range
     * and sum below follow the same pattern.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "median", doc = "Returns the median of the array elements.")
    public static ScriptArrayItemHolder medianValue(ScriptArrayHolder array) {
        return new ScriptArrayItemHolder(array.getArr().median());
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "min", doc = "Returns the minimal array element if the operation is supported.")
    public static ScriptArrayItemHolder minValue(ScriptArrayHolder array) {
        return new ScriptArrayItemHolder(array.getArr().min());
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "pop", doc = "Returns the last array element and removes it from the array.")
    public static ScriptArrayItemHolder popValue(ScriptArrayHolder array) {
        return new ScriptArrayItemHolder(array.getArr().pop());
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "push", doc = "Appends a value to the array.")
    public static ScriptArrayItemHolder pushValue(ScriptArrayHolder array, ScriptArrayItemHolder value) {
        array.getArr().push(value.getItem());
        return value;
    }

    /**
     * Truncates the index, stores the inner item and returns the holder that was passed in.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "put", doc = "Sets an item with index `index` in the array of doubles `ar` to value `value`.")
    public static ScriptArrayItemHolder setValue(ScriptArrayHolder array, double index, ScriptArrayItemHolder value) {
        array.getArr().set((int) index, value.getItem());
        return value;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "range", doc = "Returns the difference between the min and max values from a given array.")
    public static ScriptArrayItemHolder rangeValue(ScriptArrayHolder array) {
        return new ScriptArrayItemHolder(array.getArr().range());
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "remove", doc = "Removes the array element with the specified index and returns its value.")
    public static ScriptArrayItemHolder removeValue(ScriptArrayHolder array, double index) {
        // Truncates the index, removes that element from the inner array and wraps it for the
        // caller.
        return new ScriptArrayItemHolder(array.getArr().remove((int) index));
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "reverse", doc = "Reverses the array. The first array element becomes the last, and the last element becomes the first.")
    public static ScriptArrayHolder reverseArray(ScriptArrayHolder array) {
        array.getArr().reverse();
        return array;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "shift", doc = "Removes the array first element and returns its value.")
    public static ScriptArrayItemHolder shiftArray(ScriptArrayHolder array) {
        return new ScriptArrayItemHolder(array.getArr().shift());
    }

    /**
     * Sorts the inner array in place and returns NO_RESULT, as the double sort does.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "sort", doc = "Sorts the elements of the array.")
    public static double sortArray(ScriptArrayHolder array, ScriptArray.SortingOrder order) {
        array.getArr().sort(order);
        return NO_RESULT;
    }

    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "sum", doc = "Returns the sum of the array elements.")
    public static ScriptArrayItemHolder sumArray(ScriptArrayHolder array) {
        return new ScriptArrayItemHolder(array.getArr().sum());
    }

    /**
     * Puts the inner item at the front and returns the caller's holder.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "unshift", doc = "Inserts the value at the beginning of the array.")
    public static ScriptArrayItemHolder unshiftArray(ScriptArrayHolder array, ScriptArrayItemHolder value) {
        array.getArr().unshift(value.getItem());
        return value;
    }

    /**
     * Builds a generic ScriptArray typed by PrimitiveLine.class, prefilled from
     * ImmutablePrimitives.EMPTY_LINE, and wraps it in a holder. The size passes through the int
     * cast alone, so 3.8 gives 3 and NaN gives 0.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "createLine", doc = "Creates an array of lines with size `size`.")
    public static ScriptArrayHolder createLineArray(double size) {
        return new ScriptArrayHolder(new ScriptArray<>((int) size, ImmutablePrimitives.EMPTY_LINE, PrimitiveLine.class));
    }

    /**
     * Same construction as createLine, with PrimitiveBox.class and ImmutablePrimitives.EMPTY_BOX
     * as the element type and starting value.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "createBox", doc = "Creates an array of boxes with size `size`.")
    public static ScriptArrayHolder createBoxArray(double size) {
        return new ScriptArrayHolder(new ScriptArray<>((int) size, ImmutablePrimitives.EMPTY_BOX, PrimitiveBox.class));
    }

    /**
     * Same construction again, typed by PrimitiveLabel.class and prefilled from
     * ImmutablePrimitives.EMPTY_LABEL.
     */
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME, name = "createLabel", doc = "Creates an array of labels with size `size`.")
    public static ScriptArrayHolder createLabelArray(double size) {
        return new ScriptArrayHolder(new ScriptArray<>((int) size, ImmutablePrimitives.EMPTY_LABEL, PrimitiveLabel.class));
    }

    /**
     * The only function here marked PURE rather than LIGHT. It never reads its argument, so any
     * item holder, including null, yields NO_RESULT, which is 0.0.
     */
    @Fun(kind = FunKind.PURE, module = MODULE_NAME, name = "cast", doc = "Returns double value 0.0 for any passed parameter.")
    public static double castToDouble(ScriptArrayItemHolder array) {
        return NO_RESULT;
    }
}
