/*
 * Draws the symbol as an area chart: a 2-pixel solid line joins each bar's close at the bar
 * median, and a partly transparent polygon fills from that line down to the price axis pixel
 * extent. Closes pass through the price axis value transformer with the reference price before
 * conversion to pixels. Drawing runs in three stages: a lead-in section from the previous bar, the
 * bar-to-bar sections, and a flat tail one bar step past the last valid close.
 * HistoricCorporateEventsUtil.drawEarningsAndDividendsIcons is called afterwards.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;

public class DefaultAreaPainter extends ContinuousSymbolPainter<AreaSettingsModel> {
    /**
     * Alpha used only for the fill polygon, while the line is drawn with the colour exactly as the
     * settings return it.
     */
    private static final int FILL_ALPHA = 128;
    /**
     * Scratch arrays shared by all instances and overwritten for every section, so nothing is
     * allocated per bar. Their contents hold only until the next drawSection call.
     */
    private static final int[] X_VALS = new int[4];
    private static final int[] Y_VALS = new int[4];
    private ChartSettings chartSettings;

    public DefaultAreaPainter(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Ohlc> plotValues, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, AreaSettingsModel settings,
        ReferencePriceProvider referencePriceProvider)
    {
        g.setStroke(LineStroke.SOLID, 2);

        int to = plotValues.getCount();
        int lastNonEmptyIndex = 0;
        // Pixel count of the price axis, used as the bottom edge of every fill polygon.
        int lowestPrice = priceAxisConverter.getModel().getPixelsAmount();
        double xStep = timeAxisConverter.getStep();
        double x = timeAxisConverter.convertBarMedianToPixels(0);
        double close = priceAxisConverter.getValueTransformer()
            .getTransformedValue(getValue(plotValues, 0), referencePriceProvider.getReferencePrice());
        double y = priceAxisConverter.convertPriceToPixels(close);

        // Index -1 is the bar before the first one in the list. When it and bar 0 both have
        // closes, a section runs from the start of bar 0, at the mean of the two transformed
        // closes, to bar 0's median. Example: closes 12 and 10 start the line at the pixel of
        // price 11.
        Ohlc element = plotValues.getElement(-1);
        int oldX = (int) x;
        int oldY = (int) y;
        if (element != null && !Double.isNaN(close) && !Double.isNaN(element.getClose())) {
            oldY = (int) priceAxisConverter.convertPriceToPixels((close + priceAxisConverter.getValueTransformer()
                .getTransformedValue(element.getClose(), referencePriceProvider.getReferencePrice())) / 2);
            oldX = (int) timeAxisConverter.convertBarStartToPixels(0);

            drawSection(g, plotValues, -1, settings, oldX, (int) x, oldY, (int) y, lowestPrice);

            oldX = (int) x;
            oldY = (int) y;
        }

        // Starts at 1 because bar 0 was handled above. If bar 0's close was NaN, y stays NaN, so
        // the first valid close only sets the starting point and draws nothing.
        for (int i = 1; i < to; i++) {
            close = priceAxisConverter.getValueTransformer()
                .getTransformedValue(getValue(plotValues, i), referencePriceProvider.getReferencePrice());

            // NaN closes are skipped, so the line spans the gap from the last drawn close to the
            // next one, which is drawn at its own bar; before the first valid close nothing is
            // drawn.
            if (!Double.isNaN(close)) {
                int newY = (int) priceAxisConverter.convertPriceToPixels(close);
                x = timeAxisConverter.convertBarMedianToPixels(i);
                int newX = (int) x;
                element = plotValues.getElement(i);
                if (!Double.isNaN(y)) {
                    drawSection(g, plotValues, i, settings, oldX, newX, oldY, newY, lowestPrice);
                }
                y = newY;

                lastNonEmptyIndex = i;

                oldX = newX;
                oldY = newY;
            }
        }

        // Tail section: a horizontal segment from the last valid close to one step further right.
        // It uses that close's x, which is only updated for valid closes, and is skipped when y is
        // still NaN because no close was valid.
        element = plotValues.getElement(lastNonEmptyIndex);
        if (element != null && !Double.isNaN(y)) {
            x += xStep;
            int newX = (int) x;
            int newY = oldY;
            drawSection(g, plotValues, lastNonEmptyIndex, settings, oldX, newX, oldY, newY, lowestPrice);
        }
        HistoricCorporateEventsUtil.drawEarningsAndDividendsIcons(g, timeAxisConverter, chartSettings);
    }

    /**
     * Colours the section with the colour for bar index and draws the line from (oldX, oldY) to
     * (newX, newY). It then fills the quadrilateral (oldX, lowestY), (oldX, oldY), (newX, newY),
     * (newX, lowestY), the trapezoid between the line and the axis bottom.
     */
    private static void drawSection(ChartCanvas g, ValueList<? extends Ohlc> valueList, int index,
                                    SymbolSettingsModel settings,
                                    int oldX, int newX, int oldY, int newY, int lowestY)
    {
        ChartColor color = settings
            .getRequiredFinalColor(valueList, index, OhlcTickCalculationStrategy.AREA, false);
        g.setColor(color);
        g.drawLine(oldX, oldY, newX, newY);

        g.setColor(color, FILL_ALPHA);
        int[] xValues = X_VALS;
        X_VALS[1] = X_VALS[0] = oldX;
        X_VALS[3] = X_VALS[2] = newX;
        Y_VALS[0] = lowestY;
        Y_VALS[3] = lowestY;
        Y_VALS[1] = oldY;
        Y_VALS[2] = newY;
        g.fillPolygon(xValues, Y_VALS);
    }
}
