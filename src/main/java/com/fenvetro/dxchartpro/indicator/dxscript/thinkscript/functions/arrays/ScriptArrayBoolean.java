/*
 * Fixes the item type to ArrayItemBoolean; the base constructor fills every slot with the initial
 * value.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

public class ScriptArrayBoolean extends ScriptArray<ArrayItemBoolean> {
    public ScriptArrayBoolean(int size, ArrayItemBoolean initialValue) {
        super(size, initialValue);
    }
}
