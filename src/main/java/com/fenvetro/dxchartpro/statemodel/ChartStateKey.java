package com.fenvetro.dxchartpro.statemodel;

/**
 * Key of a chart state property whose value has the type T.
 */
public interface ChartStateKey<T> {
}
