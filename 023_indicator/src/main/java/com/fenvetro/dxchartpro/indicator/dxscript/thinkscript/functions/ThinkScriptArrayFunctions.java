/*
 * Exposes array operations to scripts as static functions registered through the @Fun annotation,
 * all under one module name. There are four groups of overloads: typed arrays of doubles, booleans
 * and strings, a group that works on any array through ScriptArrayHolder and
 * ScriptArrayItemHolder, and creators for line and box arrays that return holders. Script numbers
 * arrive as doubles, so indexes and sizes are cast to int before they reach the array. Element
 * values are wrapped in ArrayItem objects on the way in and unwrapped with get() on the way out.
 * Most functions change the passed array in place and return the same array, the value written, or
 * a fixed placeholder, so a call can still be used as an expression.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemBoolean;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemDouble;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemString;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArray;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayBoolean;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayDouble;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayHolder;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayItemHolder;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayString;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives.PrimitiveBox;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives.PrimitiveLine;
import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.type.FunKind;

import kotlin.jvm.JvmStatic;

// module for array functions.
// Only Double, Boolean, String and primitive types (Line, Box) are supported for Array functions.
public class ThinkScriptArrayFunctions {

    public static final String MODULE_NAME = "array";

    /**
     * Returned by functions that only change an array (clear, the double, string and holder fill
     * overloads, and sort) and have no value of their own to give back; the boolean fill overloads
     * return true instead.
     */
    public static final double NO_RESULT = 0.0;

    // region ThinkScriptFunctions_array_Double

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "abs", doc = "Returns an array containing the absolute value of each element in the original array.")
    public static ScriptArrayDouble absArray(ScriptArrayDouble ar) {
        // The cast relies on abs() returning a ScriptArrayDouble at run time; if it returns
        // another ScriptArray type, Java throws ClassCastException here.
        return (ScriptArrayDouble) ar.abs();
    }

    /**
     * Unwraps the item that avg() returns; the holder variant below returns the item wrapped
     * instead of unwrapping it.
     */
    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "avg", doc = "Returns the mean of the array elements.")
    public static double avgValue(ScriptArrayDouble ar) {
        return ar.avg().get();
    }

    /**
     * The double value is wrapped in an ArrayItemDouble so the search compares items, and the
     * index result is widened to double, so a miss comes back as -1.0; the ascending-order
     * precondition is left to the caller.
     */
    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "binarySearch", doc = "Returns the index of the value, or -1 if the value is not found. The array to search must be " +
            "sorted in ascending order.")
    public static double binarySearch(ScriptArrayDouble ar, double value) {
        return ar.binarySearch(new ArrayItemDouble(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "clear", doc = "The function removes all elements from the array.")
    public static double clearArray(ScriptArrayDouble ar) {
        // Empties the array in place; any script variable that refers to the same array sees the
        // empty result.
        ar.clear();
        // The NO_RESULT return lets clear be used where the script expects a number.
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "concat", doc = "Merges two arrays into the first array.")
    public static ScriptArrayDouble concatArrays(ScriptArrayDouble ar1, ScriptArrayDouble ar2) {
        // The elements of ar2 are appended into ar1 itself, and ar1 is returned, so the result and
        // the first argument are the same object; ar2 is passed to concat as is.
        ar1.concat(ar2);
        return ar1;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "copy", doc = "Creates a copy of the existing array.")
    public static ScriptArrayDouble copyArray(ScriptArrayDouble ar) {
        // The cast assumes copy() yields a ScriptArrayDouble at run time; a mismatch throws
        // ClassCastException.
        return (ScriptArrayDouble) ar.copy();
    }

    /**
     * Marked PURE, like every other create function, while functions that read or change an
     * existing array are marked LIGHT.
     */
    @JvmStatic
    @Fun(kind = FunKind.PURE, module = MODULE_NAME,
            name = "createDouble", doc = "Creates an array of doubles with size `size`.")
    public static ScriptArrayDouble createDoubleArray(double size) {
        // The cast truncates toward zero and Math.max clamps below at zero: size 3.8 gives 3
        // slots, -2 gives an empty array, and NaN gives 0 because Java casts NaN to 0. Every slot
        // starts as ArrayItemDouble.UNDEFINED.
        return new ScriptArrayDouble(Math.max((int) size, 0), ArrayItemDouble.UNDEFINED);
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets all elements of the array to a single value.")
    public static double fillAll(ScriptArrayDouble ar, double value) {
        // Three methods share the script name "fill" and differ in parameter count: this one
        // covers the whole array, the next starts at an index, the third stops before an end
        // index.
        ar.fill(new ArrayItemDouble(Double.valueOf(value)));
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets elements of the array (from the starting index up to the end) to a single value.")
    public static double fillStartFrom(ScriptArrayDouble ar, double indexFrom, double value) {
        // The start index is truncated toward zero, so 2.9 fills from index 2; range handling past
        // the array ends is up to ScriptArray.fill.
        ar.fill(new ArrayItemDouble(Double.valueOf(value)), (int) indexFrom);
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets elements of the array (from the starting index up to but not including the end index) to a single value.")
    public static double fillRange(ScriptArrayDouble ar, double indexFrom, double indexTo, double value) {
        // Both bounds are truncated toward zero, and per the doc the end is exclusive: indexFrom
        // 1.0 and indexTo 4.0 write indexes 1, 2 and 3.
        ar.fill(new ArrayItemDouble(Double.valueOf(value)), (int) indexFrom, (int) indexTo);
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "first", doc = "Returns the first array element.")
    public static double firstValue(ScriptArrayDouble ar) {
        // first() returns an item, and get() unwraps it into the primitive double the script
        // receives.
        return ar.first().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "size", doc = "Returns the array size.")
    public static double getSize(ScriptArrayDouble ar) {
        // The size is widened to double so scripts receive it as a number like any other.
        return ar.getSize();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "get", doc = "Returns an array item with index `index` from the array `ar`.")
    public static double getValue(ScriptArrayDouble ar, double index) {
        // The index is truncated, so 1.7 reads slot 1 and -0.5 reads slot 0; a double beyond int
        // range saturates to Integer.MAX_VALUE under Java cast rules.
        return ar.get((int) index).get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "includes", doc = "Returns true if the value was found in the array, false otherwise.")
    public static boolean includes(ScriptArrayDouble ar, double value) {
        // Wraps the value in a fresh ArrayItemDouble so the lookup compares items of the same
        // type.
        return ar.includes(new ArrayItemDouble(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "indexOf", doc = "Returns the index of the first occurrence of the value, or -1 if the value is not found.")
    public static double indexOf(ScriptArrayDouble ar, double value) {
        // Returns the first matching index as a double; a miss gives -1.0.
        return ar.indexOf(new ArrayItemDouble(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "insert", doc = "Changes the contents of the array by adding the new element in place.")
    public static double insertValue(ScriptArrayDouble ar, double index, double value) {
        // The index is truncated before insertion, and the inserted value, not the array, is
        // returned so the call can be used as an expression.
        ar.insert((int) index, new ArrayItemDouble(value));
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "lastIndexOf", doc = "Returns the index of the last occurrence of the value, or -1 if the value is not found.")
    public static double lastIndexOf(ScriptArrayDouble ar, double value) {
        // Mirrors indexOf but yields the last match; for [1, 2, 1] and value 1 the result is 2.0.
        return ar.lastIndexOf(new ArrayItemDouble(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "last", doc = "Returns the last array element.")
    public static double lastValue(ScriptArrayDouble ar) {
        // Unwraps the last item; what happens on an empty array is decided by last().
        return ar.last().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "max", doc = "Returns the maximal array element if the operation is supported.")
    public static double maxValue(ScriptArrayDouble ar) {
        // Unwraps the item max() returns; the boolean group has no max overload.
        return ar.max().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "median", doc = "Returns the median of the array elements.")
    public static double medianValue(ScriptArrayDouble ar) {
        // Unwraps the item median() returns; only the double and holder groups offer median.
        return ar.median().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "min", doc = "Returns the minimal array element if the operation is supported.")
    public static double minValue(ScriptArrayDouble ar) {
        // Unwraps the item min() returns, matching maxValue.
        return ar.min().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "pop", doc = "Returns the last array element and removes it from the array.")
    public static double popValue(ScriptArrayDouble ar) {
        // pop() both removes the last item and returns it, so the array shrinks by one and the
        // script gets that item's double.
        return ar.pop().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "push", doc = "Appends a value to the array.")
    public static double pushValue(ScriptArrayDouble ar, double value) {
        // Appends in place and returns the appended value rather than the array or the new size.
        ar.push(new ArrayItemDouble(value));
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "put", doc = "Sets an item with index `index` in the array of doubles `ar` to value `value`.")
    public static double setValue(ScriptArrayDouble ar, double index, double value) {
        // Overwrites the slot at the truncated index and returns the written value; put 2.6 writes
        // slot 2.
        ar.set((int) index, new ArrayItemDouble(value));
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "reverse", doc = "Reverses the array. The first array element becomes the last, and the last element becomes the first.")
    public static ScriptArrayDouble reverseArray(ScriptArrayDouble ar) {
        // Reverses in place and returns the same array object, so the argument and the result
        // refer to the same array.
        ar.reverse();
        return ar;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "range", doc = "Returns the difference between the min and max values from a given array.")
    public static double rangeValue(ScriptArrayDouble ar) {
        // Unwraps the item range() computes; only the double and holder groups offer range.
        return ar.range().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "remove", doc = "Removes the array element with the specified index and returns its value.")
    public static double removeValue(ScriptArrayDouble ar, double index) {
        // The index is truncated, the item is removed, and its unwrapped value is returned;
        // removing index 1 from [5, 6, 7] leaves [5, 7] and yields 6.0.
        return ar.remove((int) index).get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "shift", doc = "Removes the array first element and returns its value.")
    public static double shiftArray(ScriptArrayDouble ar) {
        // shift() removes from the front, the mirror of pop, and the removed item's double is
        // returned.
        return ar.shift().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "sum", doc = "Returns the sum of the array elements.")
    public static double sumArray(ScriptArrayDouble ar) {
        // Unwraps the item sum() computes; for [1.5, 2.5] the result is 4.0.
        return ar.sum().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "unshift", doc = "Inserts the value at the beginning of the array.")
    public static double unshiftArray(ScriptArrayDouble ar, double value) {
        // Inserts at index 0 and returns the inserted value; unshift 9 on [1, 2] gives [9, 1, 2]
        // and yields 9.0.
        ar.unshift(new ArrayItemDouble(value));
        return value;
    }

    // endregion ThinkScriptFunctions_array_Double

    // region ThinkScriptFunctions_array_Boolean

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "binarySearch", doc = "Returns the index of the value, or -1 if the value is not found. The array to search must be " +
            "sorted in ascending order.")
    public static double binarySearch(ScriptArrayBoolean ar, boolean value) {
        // Same flow as the double overload: the boolean is wrapped in an ArrayItemBoolean and the
        // index comes back as a double.
        return ar.binarySearch(new ArrayItemBoolean(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "clear", doc = "The function removes all elements from the array.")
    public static double clearArray(ScriptArrayBoolean ar) {
        // Empties the boolean array in place and returns NO_RESULT, as the double version does.
        ar.clear();
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "concat", doc = "Merges two arrays into the first array.")
    public static ScriptArrayBoolean concatArrays(ScriptArrayBoolean ar1, ScriptArrayBoolean ar2) {
        // Appends ar2's items into ar1 and returns ar1 itself.
        ar1.concat(ar2);
        return ar1;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "copy", doc = "Creates a copy of the existing array.")
    public static ScriptArrayBoolean copyArray(ScriptArrayBoolean ar) {
        // The cast expects copy() to yield a ScriptArrayBoolean; any other run-time type throws
        // ClassCastException.
        return (ScriptArrayBoolean) ar.copy();
    }

    @JvmStatic
    @Fun(kind = FunKind.PURE, module = MODULE_NAME,
            name = "createBoolean", doc = "Creates an array of booleans with size `size`.")
    public static ScriptArrayBoolean createBooleanArray(double size) {
        // Same truncate-and-clamp rule as createDouble: 2.5 gives 2 slots, negatives give an empty
        // array; slots start as ArrayItemBoolean.UNDEFINED.
        return new ScriptArrayBoolean(Math.max((int) size, 0), ArrayItemBoolean.UNDEFINED);
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets all elements of the array to a single value.")
    public static boolean fillAll(ScriptArrayBoolean ar, boolean value) {
        // Unlike the double and string fill overloads, the boolean ones return true rather than
        // NO_RESULT.
        ar.fill(new ArrayItemBoolean(Boolean.valueOf(value)));
        return true;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets elements of the array (from the starting index up to the end) to a single value.")
    public static boolean fillStartFrom(ScriptArrayBoolean ar, double indexFrom, boolean value) {
        // The start index is truncated toward zero before the fill, as in the other start-index
        // overloads.
        ar.fill(new ArrayItemBoolean(Boolean.valueOf(value)), (int) indexFrom);
        return true;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets elements of the array (from the starting index up to but not including the end index) to a single value.")
    public static boolean fillRange(ScriptArrayBoolean ar, double indexFrom, double indexTo, boolean value) {
        // Both indexes are truncated; the end bound is exclusive per the doc, as in fillRange for
        // doubles.
        ar.fill(new ArrayItemBoolean(Boolean.valueOf(value)), (int) indexFrom, (int) indexTo);
        return true;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "first", doc = "Returns the first array element.")
    public static boolean firstValue(ScriptArrayBoolean ar) {
        // Unwraps the first item into a primitive boolean.
        return ar.first().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "size", doc = "Returns the array size.")
    public static double getSize(ScriptArrayBoolean ar) {
        // Returns the element count as a double.
        return ar.getSize();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "get", doc = "Returns an array item with index `index` from the array `ar`.")
    public static boolean getValue(ScriptArrayBoolean ar, double index) {
        // The index is truncated toward zero before lookup, then the item is unwrapped.
        return ar.get((int) index).get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "includes", doc = "Returns true if the value was found in the array, false otherwise.")
    public static boolean includes(ScriptArrayBoolean ar, boolean value) {
        // Wraps the value in an ArrayItemBoolean for the lookup.
        return ar.includes(new ArrayItemBoolean(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "indexOf", doc = "Returns the index of the first occurrence of the value, or -1 if the value is not found.")
    public static double indexOf(ScriptArrayBoolean ar, boolean value) {
        // Returns the first match as a double, or -1.0 when absent.
        return ar.indexOf(new ArrayItemBoolean(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "insert", doc = "Changes the contents of the array by adding the new element in place.")
    public static boolean insertValue(ScriptArrayBoolean ar, double index, boolean value) {
        // Inserts at the truncated index and returns the inserted boolean.
        ar.insert((int) index, new ArrayItemBoolean(value));
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "lastIndexOf", doc = "Returns the index of the last occurrence of the value, or -1 if the value is not found.")
    public static double lastIndexOf(ScriptArrayBoolean ar, boolean value) {
        // Returns the last match as a double; for [true, false, true] and true the result is 2.0.
        return ar.lastIndexOf(new ArrayItemBoolean(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "last", doc = "Returns the last array element.")
    public static boolean lastValue(ScriptArrayBoolean ar) {
        // Unwraps the last item into a primitive boolean.
        return ar.last().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "pop", doc = "Returns the last array element and removes it from the array.")
    public static boolean popValue(ScriptArrayBoolean ar) {
        // Removes the last item and returns its boolean.
        return ar.pop().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "push", doc = "Appends a value to the array.")
    public static boolean pushValue(ScriptArrayBoolean ar, boolean value) {
        // Appends in place and returns the appended boolean.
        ar.push(new ArrayItemBoolean(value));
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "put", doc = "Sets an item with index `index` in the array of booleans `ar` to value `value`.")
    public static boolean setValue(ScriptArrayBoolean ar, double index, boolean value) {
        // Overwrites the slot at the truncated index and returns the written boolean.
        ar.set((int) index, new ArrayItemBoolean(value));
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "reverse", doc = "Reverses the array. The first array element becomes the last, and the last element becomes the first.")
    public static ScriptArrayBoolean reverseArray(ScriptArrayBoolean ar) {
        // Reverses in place and returns the same array object.
        ar.reverse();
        return ar;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "remove", doc = "Removes the array element with the specified index and returns its value.")
    public static boolean removeValue(ScriptArrayBoolean ar, double index) {
        // Removes the item at the truncated index and returns its boolean.
        return ar.remove((int) index).get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "shift", doc = "Removes the array first element and returns its value.")
    public static boolean shiftArray(ScriptArrayBoolean ar) {
        // Removes the first item and returns its boolean.
        return ar.shift().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "unshift", doc = "Inserts the value at the beginning of the array.")
    public static boolean unshiftArray(ScriptArrayBoolean ar, boolean value) {
        // Inserts at the front and returns the inserted boolean.
        ar.unshift(new ArrayItemBoolean(value));
        return value;
    }

    // endregion ThinkScriptFunctions_array_Boolean

    // region ThinkScriptFunctions_array_String

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "binarySearch", doc = "Returns the index of the value, or -1 if the value is not found. The array to search must be " +
            "sorted in ascending order.")
    public static double binarySearch(ScriptArrayString ar, String value) {
        // Strings are wrapped in ArrayItemString; the ordering the search relies on is whatever
        // that item type compares by.
        return ar.binarySearch(new ArrayItemString(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "clear", doc = "The function removes all elements from the array.")
    public static double clearArray(ScriptArrayString ar) {
        // Empties the string array in place and returns NO_RESULT.
        ar.clear();
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "concat", doc = "Merges two arrays into the first array.")
    public static ScriptArrayString concatArrays(ScriptArrayString ar1, ScriptArrayString ar2) {
        // Appends ar2's items into ar1 and returns ar1 itself.
        ar1.concat(ar2);
        return ar1;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "copy", doc = "Creates a copy of the existing array.")
    public static ScriptArrayString copyArray(ScriptArrayString ar) {
        // The cast expects copy() to yield a ScriptArrayString; another run-time type throws
        // ClassCastException.
        return (ScriptArrayString) ar.copy();
    }

    @JvmStatic
    @Fun(kind = FunKind.PURE, module = MODULE_NAME,
            name = "createString", doc = "Creates an array of strings with size `size`.")
    public static ScriptArrayString createStringArray(double size) {
        // Same truncate-and-clamp rule as the other typed creators; slots start as
        // ArrayItemString.UNDEFINED.
        return new ScriptArrayString(Math.max((int) size, 0), ArrayItemString.UNDEFINED);
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets all elements of the array to a single value.")
    public static double fillAll(ScriptArrayString ar, String value) {
        // Fills every slot with one string and returns NO_RESULT, as in the double group.
        ar.fill(new ArrayItemString(value));
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets elements of the array (from the starting index up to the end) to a single value.")
    public static double fillStartFrom(ScriptArrayString ar, double indexFrom, String value) {
        // The start index is truncated toward zero before filling.
        ar.fill(new ArrayItemString(value), (int) indexFrom);
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets elements of the array (from the starting index up to but not including the end index) to a single value.")
    public static double fillRange(ScriptArrayString ar, double indexFrom, double indexTo, String value) {
        // Both indexes are truncated; the end bound is exclusive per the doc.
        ar.fill(new ArrayItemString(value), (int) indexFrom, (int) indexTo);
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "first", doc = "Returns the first array element.")
    public static String firstValue(ScriptArrayString ar) {
        // Unwraps the first item into a String.
        return ar.first().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "size", doc = "Returns the array size.")
    public static double getSize(ScriptArrayString ar) {
        // Returns the element count widened to double.
        return ar.getSize();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "get", doc = "Returns an array item with index `index` from the array `ar`.")
    public static String getValue(ScriptArrayString ar, double index) {
        // Truncates the index, fetches the item and unwraps its String.
        return ar.get((int) index).get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "includes", doc = "Returns true if the value was found in the array, false otherwise.")
    public static boolean includes(ScriptArrayString ar, String value) {
        // Wraps the value in an ArrayItemString for the lookup.
        return ar.includes(new ArrayItemString(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "indexOf", doc = "Returns the index of the first occurrence of the value, or -1 if the value is not found.")
    public static double indexOf(ScriptArrayString ar, String value) {
        // Returns the first match as a double, or -1.0 when absent.
        return ar.indexOf(new ArrayItemString(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "insert", doc = "Changes the contents of the array by adding the new element in place.")
    public static String insertValue(ScriptArrayString ar, double index, String value) {
        // Inserts at the truncated index and returns the inserted String.
        ar.insert((int) index, new ArrayItemString(value));
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "lastIndexOf", doc = "Returns the index of the last occurrence of the value, or -1 if the value is not found.")
    public static double lastIndexOf(ScriptArrayString ar, String value) {
        // Returns the last match as a double, or -1.0 when absent.
        return ar.lastIndexOf(new ArrayItemString(value));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "last", doc = "Returns the last array element.")
    public static String lastValue(ScriptArrayString ar) {
        // Unwraps the last item into a String.
        return ar.last().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "max", doc = "Returns the maximal array element if the operation is supported.")
    public static String maxValue(ScriptArrayString ar) {
        // Unwraps the item max() returns; strings get max and min but not avg, median, range or
        // sum.
        return ar.max().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "min", doc = "Returns the minimal array element if the operation is supported.")
    public static String minValue(ScriptArrayString ar) {
        // Unwraps the item min() returns.
        return ar.min().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "pop", doc = "Returns the last array element and removes it from the array.")
    public static String popValue(ScriptArrayString ar) {
        // Removes the last item and returns its String.
        return ar.pop().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "push", doc = "Appends a value to the array.")
    public static String pushValue(ScriptArrayString ar, String value) {
        // Appends in place and returns the appended String.
        ar.push(new ArrayItemString(value));
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "put", doc = "Sets an item with index `index` in the array of booleans `ar` to value `value`.")
    public static String setValue(ScriptArrayString ar, double index, String value) {
        // Overwrites the slot at the truncated index and returns the written String.
        ar.set((int) index, new ArrayItemString(value));
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "reverse", doc = "Reverses the array. The first array element becomes the last, and the last element becomes the first.")
    public static ScriptArrayString reverseArray(ScriptArrayString ar) {
        // Reverses in place and returns the same array object.
        ar.reverse();
        return ar;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "remove", doc = "Removes the array element with the specified index and returns its value.")
    public static String removeValue(ScriptArrayString ar, double index) {
        // Removes the item at the truncated index and returns its String.
        return ar.remove((int) index).get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "shift", doc = "Removes the array first element and returns its value.")
    public static String shiftArray(ScriptArrayString ar) {
        // Removes the first item and returns its String.
        return ar.shift().get();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "unshift", doc = "Inserts the value at the beginning of the array.")
    public static String unshiftArray(ScriptArrayString ar, String value) {
        // Inserts at the front and returns the inserted String.
        ar.unshift(new ArrayItemString(value));
        return value;
    }

    // endregion ThinkScriptFunctions_array_String

    // region ThinkScriptFunctions_array_Holder

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "abs", doc = "Returns an array containing the absolute value of each element in the original array.")
    public static ScriptArrayHolder absArray(ScriptArrayHolder value) {
        // Every holder function reaches the underlying array through getArr(). Here abs() is
        // wrapped in a new ScriptArrayHolder rather than cast to a concrete array type, so the
        // result can carry any element type.
        return new ScriptArrayHolder(value.getArr().abs());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "binarySearch", doc = "Returns the index of the value, or -1 if the value is not found. The array to search must be " +
            "sorted in ascending order.")
    public static double binarySearch(ScriptArrayHolder ar, ScriptArrayItemHolder value) {
        // Unwraps both sides, the array with getArr() and the item with getItem(), then widens the
        // index to double.
        return ar.getArr().binarySearch(value.getItem());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "clear", doc = "The function removes all elements from the array.")
    public static double clearArray(ScriptArrayHolder ar) {
        // Clears the array inside the holder, so every holder that shares that array sees it
        // empty.
        ar.getArr().clear();
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "concat", doc = "Merges two arrays into the first array.")
    public static ScriptArrayHolder concatArrays(ScriptArrayHolder ar1, ScriptArrayHolder ar2) {
        // Appends the second holder's array into the first holder's array and returns the first
        // holder itself.
        ar1.getArr().concat(ar2.getArr());
        return ar1;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "copy", doc = "Creates a copy of the existing array.")
    public static ScriptArrayHolder copyArray(ScriptArrayHolder ar) {
        // The copied array is placed in a new holder, so the result is a different holder from the
        // argument.
        return new ScriptArrayHolder(ar.getArr().copy());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets all elements of the array to a single value.")
    public static double fillAll(ScriptArrayHolder ar, ScriptArrayItemHolder value) {
        // The item is taken out of its holder with getItem() and written into every slot.
        ar.getArr().fill(value.getItem());
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets elements of the array (from the starting index up to the end) to a single value.")
    public static double fillStartFrom(ScriptArrayHolder ar, double indexFrom, ScriptArrayItemHolder value) {
        // The start index is truncated toward zero, as in the typed fill overloads.
        ar.getArr().fill(value.getItem(), (int) indexFrom);
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "fill", doc = "Sets elements of the array (from the starting index up to but not including the end index) to a single value.")
    public static double fillRange(ScriptArrayHolder ar, double indexFrom, double indexTo, ScriptArrayItemHolder value) {
        // Both indexes are truncated; the end bound is exclusive per the doc.
        ar.getArr().fill(value.getItem(), (int) indexFrom, (int) indexTo);
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "first", doc = "Returns the first array element.")
    public static ScriptArrayItemHolder firstValue(ScriptArrayHolder ar) {
        // Each call builds a new ScriptArrayItemHolder around the returned item, so two calls give
        // two distinct holder objects.
        return new ScriptArrayItemHolder(ar.getArr().first());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "size", doc = "Returns the array size.")
    public static double getSize(ScriptArrayHolder ar) {
        // Returns the underlying array's element count as a double.
        return ar.getArr().getSize();
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "get", doc = "Returns an array item with index `index` from the array `ar`.")
    public static ScriptArrayItemHolder getValue(ScriptArrayHolder ar, double index) {
        // Truncates the index and wraps the fetched item in a new ScriptArrayItemHolder.
        return new ScriptArrayItemHolder(ar.getArr().get((int) index));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "includes", doc = "Returns true if the value was found in the array, false otherwise.")
    public static boolean includes(ScriptArrayHolder ar, ScriptArrayItemHolder value) {
        // Unwraps the item holder and delegates the lookup to the underlying array.
        return ar.getArr().includes(value.getItem());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "indexOf", doc = "Returns the index of the first occurrence of the value, or -1 if the value is not found.")
    public static double indexOf(ScriptArrayHolder ar, ScriptArrayItemHolder value) {
        // Returns the first match as a double, or -1.0 when absent.
        return ar.getArr().indexOf(value.getItem());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "insert", doc = "Changes the contents of the array by adding the new element in place.")
    public static ScriptArrayItemHolder insertValue(ScriptArrayHolder ar, double index, ScriptArrayItemHolder value) {
        ar.getArr().insert((int) index, value.getItem());
        // Returns the same item holder that was passed in, not a new wrapper around the stored
        // item.
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "lastIndexOf", doc = "Returns the index of the last occurrence of the value, or -1 if the value is not found.")
    public static double lastIndexOf(ScriptArrayHolder ar, ScriptArrayItemHolder value) {
        // Returns the last match as a double, or -1.0 when absent.
        return ar.getArr().lastIndexOf(value.getItem());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "last", doc = "Returns the last array element.")
    public static ScriptArrayItemHolder lastValue(ScriptArrayHolder ar) {
        // Wraps the last item in a new holder.
        return new ScriptArrayItemHolder(ar.getArr().last());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "max", doc = "Returns the maximal array element if the operation is supported.")
    public static ScriptArrayItemHolder maxValue(ScriptArrayHolder ar) {
        // Wraps whatever max() returns in a new item holder; the doc notes the operation is only
        // defined for element types that support it.
        return new ScriptArrayItemHolder(ar.getArr().max());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "median", doc = "Returns the median of the array elements.")
    public static ScriptArrayItemHolder medianValue(ScriptArrayHolder ar) {
        // Wraps the median item in a new holder.
        return new ScriptArrayItemHolder(ar.getArr().median());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "min", doc = "Returns the minimal array element if the operation is supported.")
    public static ScriptArrayItemHolder minValue(ScriptArrayHolder ar) {
        // Wraps the min item in a new holder.
        return new ScriptArrayItemHolder(ar.getArr().min());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "pop", doc = "Returns the last array element and removes it from the array.")
    public static ScriptArrayItemHolder popValue(ScriptArrayHolder ar) {
        // Removes the last item from the underlying array and returns it wrapped in a new holder.
        return new ScriptArrayItemHolder(ar.getArr().pop());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "push", doc = "Appends a value to the array.")
    public static ScriptArrayItemHolder pushValue(ScriptArrayHolder ar, ScriptArrayItemHolder value) {
        ar.getArr().push(value.getItem());
        // Appends the unwrapped item and returns the caller's own item holder.
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "put", doc = "Sets an item with index `index` in the array of doubles `ar` to value `value`.")
    public static ScriptArrayItemHolder setValue(ScriptArrayHolder ar, double index, ScriptArrayItemHolder value) {
        ar.getArr().set((int) index, value.getItem());
        // Writes the unwrapped item at the truncated index and returns the caller's own item
        // holder.
        return value;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "range", doc = "Returns the difference between the min and max values from a given array.")
    public static ScriptArrayItemHolder rangeValue(ScriptArrayHolder ar) {
        // Wraps the range result in a new item holder.
        return new ScriptArrayItemHolder(ar.getArr().range());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "remove", doc = "Removes the array element with the specified index and returns its value.")
    public static ScriptArrayItemHolder removeValue(ScriptArrayHolder ar, double index) {
        // Removes the item at the truncated index and returns it in a new holder.
        return new ScriptArrayItemHolder(ar.getArr().remove((int) index));
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "reverse", doc = "Reverses the array. The first array element becomes the last, and the last element becomes the first.")
    public static ScriptArrayHolder reverseArray(ScriptArrayHolder ar) {
        // Reverses the underlying array in place and returns the same holder.
        ar.getArr().reverse();
        return ar;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "shift", doc = "Removes the array first element and returns its value.")
    public static ScriptArrayItemHolder shiftArray(ScriptArrayHolder ar) {
        // Removes the first item and returns it in a new holder.
        return new ScriptArrayItemHolder(ar.getArr().shift());
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "sort", doc = "Sorts the elements of the array.")
    public static double sortArray(ScriptArrayHolder ar, ScriptArray.SortingOrder sortingOrder) {
        // Only the holder group registers "sort"; it sorts the underlying array in place in the
        // given SortingOrder and returns NO_RESULT.
        ar.getArr().sort(sortingOrder);
        return NO_RESULT;
    }

    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "sum", doc = "Returns the sum of the array elements.")
    public static ScriptArrayItemHolder sumArray(ScriptArrayHolder ar) {
        // Wraps the sum item in a new holder.
        return new ScriptArrayItemHolder(ar.getArr().sum());
    }
    /**
     * Inserts the unwrapped item at the front and returns the caller's own item holder.
     */
    @JvmStatic
    @Fun(kind = FunKind.LIGHT, module = MODULE_NAME,
            name = "unshift", doc = "Inserts the value at the beginning of the array.")
    public static ScriptArrayItemHolder unshiftArray(ScriptArrayHolder ar, ScriptArrayItemHolder value) {
        ar.getArr().unshift(value.getItem());
        return value;
    }

    // endregion ThinkScriptFunctions_array_Holder

    // region ThinkScriptFunctions_array_Primitives

    @JvmStatic
    @Fun(kind = FunKind.PURE, module = MODULE_NAME,
            name = "createLine", doc = "Creates an array of lines with size `size`.")
    public static ScriptArrayHolder createLineArray(double size) {
        // Line arrays have no typed class here, so a generic ScriptArray seeded with
        // PrimitiveLine.EMPTY_LINE is wrapped in a holder, and all later operations on it go
        // through the holder overloads. The size is only truncated, so 4.9 gives 4.
        return new ScriptArrayHolder(new ScriptArray<>((int) size, PrimitiveLine.EMPTY_LINE));
    }

    @JvmStatic
    @Fun(kind = FunKind.PURE, module = MODULE_NAME,
            name = "createBox", doc = "Creates an array of boxes with size `size`.")
    public static ScriptArrayHolder createBoxArray(double size) {
        // Built the same way as createLine, with PrimitiveBox.EMPTY_BOX as the initial value of
        // each slot.
        return new ScriptArrayHolder(new ScriptArray<>((int) size, PrimitiveBox.EMPTY_BOX));
    }

    // endregion ThinkScriptFunctions_array_Primitives

    // region ThinkScriptFunctions_array_Cast

    @JvmStatic
    @Fun(kind = FunKind.PURE, module = MODULE_NAME,
            name = "cast", doc = "Returns double value 0.0 for any passed parameter.")
    public static double castToDouble(ScriptArrayItemHolder value) {
        // The argument is never read; every call returns 0.0, as the doc string says.
        return 0.0;
    }

    // endregion ThinkScriptFunctions_array_Cast

    private ThinkScriptArrayFunctions() {}
}
