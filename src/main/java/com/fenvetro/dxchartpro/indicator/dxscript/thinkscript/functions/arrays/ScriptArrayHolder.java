/*
 * Wraps one array of any item type; Lombok @Data derives the constructor, getter, equality and
 * toString from it.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

import lombok.Data;

@Data
public class ScriptArrayHolder {
    private final ScriptArray<?> arr;
}
