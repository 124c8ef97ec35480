package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.indicator.api.util.ValueList;

public interface MarkerPlotPainter<V, S> extends PlotPainter<V, S> {

    /**
     * Sets num of last markers to show. If set to -1, all markers will be drawn.
     */
    void setLastMarkers(int value);

    /**
     *  Modifies the current calendar period (month, week or day).
     */
    void setCalendarPeriod(int value);

    /**
     * Only horizontal markers change the values; for other styles this does nothing.
     */
    void updateValuesForSpecificMarkers(PaintingStrategySettings paintingStrategySettings, ValueList<? extends V> plotValues);
}
