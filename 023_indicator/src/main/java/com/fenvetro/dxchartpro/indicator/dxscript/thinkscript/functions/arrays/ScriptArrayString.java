/*
 * Fixes the item type to ArrayItemString; the base constructor fills every slot with the initial
 * value.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

public class ScriptArrayString extends ScriptArray<ArrayItemString> {
    public ScriptArrayString(int size, ArrayItemString initialValue) {
        super(size, initialValue);
    }
}
