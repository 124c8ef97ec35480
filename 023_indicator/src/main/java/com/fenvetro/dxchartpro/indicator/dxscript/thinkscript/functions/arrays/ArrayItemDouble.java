/*
 * Immutable numeric element for script arrays, and the only item type here that overrides abs,
 * sub, add and divide; each returns a new item and leaves both operands unchanged.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import org.jetbrains.annotations.NotNull;

@RequiredArgsConstructor
@EqualsAndHashCode
@ToString
public class ArrayItemDouble implements ScriptArrayItem<ArrayItemDouble> {
    /**
     * NaN spreads through arithmetic, so any sum or difference involving this item is NaN, and
     * Double.compareTo places NaN above every number.
     */
    public static final ArrayItemDouble UNDEFINED = new ArrayItemDouble(Double.NaN);

    private final Double value;

    @Override
    public ArrayItemDouble abs() {
        return new ArrayItemDouble(Math.abs(value));
    }

    @Override
    public ArrayItemDouble sub(final ArrayItemDouble arg) {
        return new ArrayItemDouble(value - arg.get());
    }

    @Override
    public ArrayItemDouble add(final ArrayItemDouble arg) {
        return new ArrayItemDouble(value + arg.get());
    }

    @Override
    public ArrayItemDouble divide(final double arg) {
        // Division follows double rules: 6.0 / 0 gives Infinity and 0.0 / 0 gives NaN.
        return new ArrayItemDouble(value / arg);
    }

    public Double get() {
        return value;
    }

    @Override
    public int compareTo(@NotNull ArrayItemDouble o) {
        return value.compareTo(o.get());
    }
}
