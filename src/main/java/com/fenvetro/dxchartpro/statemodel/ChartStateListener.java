/*
 * Callback that receives a chart state change event of any value type.
 */
package com.fenvetro.dxchartpro.statemodel;

@FunctionalInterface
public interface ChartStateListener {
    void modelChanged(ChartStateEvent<?> event);
}
