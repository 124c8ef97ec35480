package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import com.fenvetro.dxchartpro.core.indicators.arrays.ScriptArrayItem;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper class for the polymorphic interface {@link ScriptArrayItem} of type Boolean.
 */
@SuppressWarnings("unused")
public class ArrayItemBoolean implements ScriptArrayItem<ArrayItemBoolean> {
    /**
     * UNDEFINED wraps null, so calling compareTo on it throws a NullPointerException; equalsTo
     * treats two null-valued items as equal.
     */
    public static final ArrayItemBoolean UNDEFINED = new ArrayItemBoolean(null);

    /** the value stored */
    private final Boolean value;

    public ArrayItemBoolean(Boolean value) {
        this.value = value;
    }

    /**
     * Returns the value.
     */
    public Boolean get() {
        return value;
    }

    /**
     * Compares the current instance with another.
     */
    @Override
    public int compareTo(@NotNull ArrayItemBoolean o) {
        // Boolean.compareTo orders false before true; a null value on either side throws.
        return value.compareTo(o.get());
    }

    /**
     * Checks the equality of the current instance to another.
     */
    public boolean equalsTo(Object object) {
        if (this == object) return true;
        if (!(object instanceof ArrayItemBoolean)) return false;
        ArrayItemBoolean that = (ArrayItemBoolean) object;
        // Objects.equals makes two items holding null compare equal without throwing.
        return Objects.equals(value, that.value);
    }

}
