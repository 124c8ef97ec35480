/*
 * Fixes the item type to ArrayItemDouble; the base constructor fills every slot with the initial
 * value.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

public class ScriptArrayDouble extends ScriptArray<ArrayItemDouble> {
    public ScriptArrayDouble(int size, ArrayItemDouble initialValue) {
        super(size, initialValue);
    }
}
