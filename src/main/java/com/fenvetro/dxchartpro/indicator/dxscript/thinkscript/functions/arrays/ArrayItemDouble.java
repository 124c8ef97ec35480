package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import com.fenvetro.dxchartpro.core.indicators.arrays.ScriptArrayItem;

import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.jetbrains.annotations.NotNull;

/**
 * Wrapper class for the polymorphic interface {@link ScriptArrayItem} of type Double.
 */
@EqualsAndHashCode
@ToString
@SuppressWarnings("unused")
public class ArrayItemDouble implements ScriptArrayItem<ArrayItemDouble> {
    /**
     * UNDEFINED holds NaN rather than null, so the arithmetic methods keep working on it and
     * propagate NaN.
     */
    public final static ArrayItemDouble UNDEFINED = new ArrayItemDouble(Double.NaN);

    /** the value stored */
    private final Double value;

    public ArrayItemDouble(Double value) {
        this.value = value;
    }

    /**
     * Returns the modulus of the value.
     */
    @Override
    public ArrayItemDouble abs() {
        // The stored value is unboxed here, so an item built with a null Double throws a
        // NullPointerException.
        return new ArrayItemDouble(Math.abs(value));
    }

    /**
     * Subtraction of two ArrayItemDouble instances.
     */
    @Override
    public ArrayItemDouble sub(ArrayItemDouble arg) {
        return new ArrayItemDouble(value - arg.get());
    }

    /**
     * Addition of two ArrayItemDouble instances.
     */
    @Override
    public ArrayItemDouble add(ArrayItemDouble arg) {
        return new ArrayItemDouble(value + arg.get());
    }

    /**
     * Division of an instance to a number.
     */
    @Override
    public ArrayItemDouble divide(double arg) {
        // Dividing by zero follows double rules: 6.0 / 0 gives Infinity and 0.0 / 0 gives NaN,
        // with no exception.
        return new ArrayItemDouble(value / arg);
    }

    /**
     * Returns the value.
     */
    public Double get() {
        return value;
    }

    /**
     * Compares the current instance with another.
     */
    @Override
    public int compareTo(@NotNull ArrayItemDouble o) {
        // Double.compareTo puts NaN above every number and -0.0 below 0.0, so sorting and min or
        // max see a total order unlike the primitive operators.
        return value.compareTo(o.get());
    }

    /**
     * Checks the equality of the current instance to another.
     */
    public boolean equalsTo(Object object) {
        if (this == object) return true;
        if (!(object instanceof ArrayItemDouble)) return false;
        ArrayItemDouble that = (ArrayItemDouble) object;
        // Objects.equals on boxed Doubles treats NaN as equal to NaN, unlike the == operator.
        return Objects.equals(value, that.value);
    }

}
