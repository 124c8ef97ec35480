package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import com.fenvetro.dxchartpro.core.indicators.arrays.ScriptArrayItem;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper class for the polymorphic interface {@link ScriptArrayItem} of type String.
 */
@SuppressWarnings("unused")
public class ArrayItemString implements ScriptArrayItem<ArrayItemString> {
    /**
     * UNDEFINED wraps null, so compareTo called on it throws.
     */
    public static final ArrayItemString UNDEFINED = new ArrayItemString(null);

    /** the value stored */
    private final String value;

    public ArrayItemString(String value) {
        this.value = value;
    }

    /**
     * Addition of two instances.
     */
    @Override
    public ArrayItemString add(ArrayItemString arg) {
        // String concatenation turns a null on either side into the text "null", for example null
        // + "a" gives "nulla".
        return new ArrayItemString(value + arg.get());
    }

    /**
     * Returns the value.
     */
    public String get() {
        return value;
    }

    /**
     * Compares the current instance with another.
     */
    @Override
    public int compareTo(@NotNull ArrayItemString o) {
        // This is lexicographic, case-sensitive ordering; a null value on either side throws.
        return value.compareTo(o.get());
    }

    /**
     * Checks the equality of the current instance to another.
     */
    public boolean equalsTo(Object object) {
        if (this == object) return true;
        if (!(object instanceof ArrayItemString)) return false;
        ArrayItemString that = (ArrayItemString) object;
        return Objects.equals(value, that.value);
    }

}
