/*
 * Single-method callback that receives chart data after an update.
 */
package com.fenvetro.dxchartpro.statemodel;

import com.fenvetro.dxchartpro.model.ChartData;

@FunctionalInterface
public interface ChartDataListener {
    void dataUpdated(ChartData<?> data);
}
