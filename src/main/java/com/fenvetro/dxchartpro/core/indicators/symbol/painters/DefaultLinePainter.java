/*
 * Draws one segment of a line chart between two consecutive points already given in pixel
 * coordinates. It is coloured per element with the LINE strategy of the settings model, and the
 * point layout is left to the base painter.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;

/**
 * {@link DefaultLinePainter} class is a {@link PlotPainter} which draws an OHLC value in the form of a lines
 */
public class DefaultLinePainter extends BaseLinePainter<LineSettingsModel> {

    @Override
    protected void processSegment(ChartCanvas g, LineSettingsModel settings, ValueList<? extends Ohlc> plotValues, int index,
                                  double x, double y, double nextX, double nextY) {
        // The colour is taken for the element at index, and the drawn segment runs from that point
        // to the next.
        g.setColor(settings.getRequiredFinalColor(plotValues, index, OhlcTickCalculationStrategy.LINE, false));
        // Coordinates are truncated to whole pixels by the int casts.
        g.drawLine((int) x, (int) y, (int) nextX, (int) nextY);
    }

}
