/*
 * Immutable text element for script arrays; its only arithmetic is add, which concatenates, and it
 * is ordered by String's lexicographic compareTo.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import org.jetbrains.annotations.NotNull;

public class ArrayItemString implements ScriptArrayItem<ArrayItemString> {
    public static final ArrayItemString UNDEFINED = new ArrayItemString(null);

    private final String value;

    public ArrayItemString(String value) {
        this.value = value;
    }

    @Override
    public ArrayItemString add(final ArrayItemString arg) {
        // The argument is appended after this value, so "ab" add "cd" gives "abcd".
        return new ArrayItemString(value + arg.get());
    }

    public String get() {
        return value;
    }

    @Override
    public int compareTo(@NotNull ArrayItemString o) {
        return value.compareTo(o.get());
    }
}
