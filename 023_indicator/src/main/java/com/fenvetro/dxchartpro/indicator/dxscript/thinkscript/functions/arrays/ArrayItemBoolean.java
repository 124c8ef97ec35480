/*
 * Immutable boolean element for script arrays; it overrides none of the arithmetic operations, and
 * compareTo delegates to Boolean.compareTo, which orders false before true.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import org.jetbrains.annotations.NotNull;

public class ArrayItemBoolean implements ScriptArrayItem<ArrayItemBoolean> {
    /**
     * Holds null rather than false, and compareTo needs a non-null value on the receiving item.
     */
    public static final ArrayItemBoolean UNDEFINED = new ArrayItemBoolean(null);

    private final Boolean value;

    public ArrayItemBoolean(Boolean value) {
        this.value = value;
    }

    public Boolean get() {
        return value;
    }

    @Override
    public int compareTo(@NotNull ArrayItemBoolean o) {
        return value.compareTo(o.get());
    }
}
