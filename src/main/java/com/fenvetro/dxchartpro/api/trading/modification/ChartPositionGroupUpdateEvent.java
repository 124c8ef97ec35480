package com.fenvetro.dxchartpro.api.trading.modification;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartPosition;

/**
 * Update of a POSITION group, whose master is the position.
 */
public interface ChartPositionGroupUpdateEvent extends ChartIfThenGroupUpdateEvent<ChartPosition> {
}
