/*
 * Specializes the generic script array to string items, adding a constructor that fills it from a
 * list of strings.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ScriptArrayString extends ScriptArray<ArrayItemString> {

    public ScriptArrayString(int size, ArrayItemString initialValue) {
        super(size, initialValue);
    }

    /**
     * Sizes the array to the list, then wraps each string in its own item at the same index.
     */
    public ScriptArrayString(@NotNull List<String> source, ArrayItemString initialValue) {
        super(source.size(), initialValue);
        for (int i = 0; i < source.size(); i++) {
            set(i, new ArrayItemString(source.get(i)));
        }
    }

}
