package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import com.fenvetro.dxchartpro.core.indicators.arrays.ScriptArrayItem;

import lombok.Data;

@Data
public class ScriptArrayItemHolder {
    /**
     * Wraps a single array item of any type (a number, a string, a graphic primitive...) in one
     * reference that scripts pass around.
     */
    private final ScriptArrayItem<?> item;
}
