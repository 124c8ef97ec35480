package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.api.trading.modification.ChartGroupUpdateEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartOrderCancelEvent;
import com.fenvetro.dxchartpro.api.trading.modification.ChartPositionCancelEvent;

/**
 * Receives what the user asked for on the trading drawings: an edited group or a cancel.
 */
public interface UpdateEventListener {

    void update(ChartGroupUpdateEvent event);

    /**
     * Positions and orders cancel through separate overloads. The one called is picked by the
     * event's static type at compile time.
     */
    void cancel(ChartPositionCancelEvent event);

    void cancel(ChartOrderCancelEvent event);
}
