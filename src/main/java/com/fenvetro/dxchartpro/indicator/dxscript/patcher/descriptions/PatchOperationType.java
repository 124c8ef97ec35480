/*
 * Kinds of patch operation, passed by the description subclasses to their superclass.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.patcher.descriptions;

public enum PatchOperationType {
    WHILE_LOOP,
    FOR_LOOP,
    IF_EXTENDED,
    ELSE_EXTENDED
}
