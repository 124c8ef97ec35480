/*
 * Shared base for profile painters. It reports each profile's min and max from its price range,
 * and it provides static drawing helpers for the value-area gradient, the value-area border lines
 * and the POC band. Subclasses supply paint and call these helpers, passing the same price
 * converter, base value and horizontal span to each.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData;
import com.fenvetro.dxchartpro.indicator.api.profiles.IChartProfileValue;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;
import java.awt.GradientPaint;

public abstract class ChartProfileBasePainter implements PlotPainter<ChartProfileData, ChartProfileSettings> {
    /**
     * Fully transparent color used as the left end of the horizontal POC gradient.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    private static final double DEFAULT_OPACITY_COEFF = 0.8;
    /**
     * The edge and inner fills are both made from the same value-area color by
     * createTransparentColor, using these two arguments.
     */
    private static final int DEFAULT_EDGE_COLOR_OPACITY = 13;
    private static final int DEFAULT_INNER_COLOR_OPACITY = 3;

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends ChartProfileData> plotValues, int i, ChartProfileSettings settings) {
        ChartProfileData chartProfile = plotValues.getElement(i);
        return chartProfile != null
            ? MinMaxPair.create(chartProfile.getValue().getMinPrice(), chartProfile.getValue().getMaxPrice())
            : MinMaxPair.EMPTY_PAIR;
    }

    protected static void setOpacity(ChartCanvas g, IChartProfileValue chartProfile) {
        g.setComposite(chartProfile.getOpacity(), DEFAULT_OPACITY_COEFF);
    }

    /**
     * Does nothing when valueAreaColor is null. It fills vertical gradients between the high and
     * low value-area rows, shading from the edge color toward the inner color as the fill nears
     * the POC.
     */
    protected static void drawValueArea(ChartCanvas g, IChartProfileValue profileValue,
            PriceAxisConverter priceAxisConverter, double value, ChartProfileSettings settings, int leftX, int barWidth, ChartColor valueAreaColor) {
        if (valueAreaColor == null) {
            return;
        }

        ChartColor edgeColor = valueAreaColor.createTransparentColor(DEFAULT_EDGE_COLOR_OPACITY);
        ChartColor innerColor = valueAreaColor.createTransparentColor(DEFAULT_INNER_COLOR_OPACITY);

        int startY = ChartProfileUtils.calculateTopY(priceAxisConverter, value, profileValue, profileValue.getHighVaIndex());
        int pocIndex = profileValue.getPocIndex();
        // A POC color set on the profile itself wins over the color from the settings.
        ChartColor pocColor = profileValue.getPocColor() != null ? profileValue.getPocColor() : settings.getPocColor();
        // The POC split is used only for an index within [0, count) and with a color available. In
        // that case the fill runs from the high value-area top to the POC top, and the second fill
        // starts at the POC bottom, which leaves the POC rows unfilled.
        if (pocIndex >= 0 && pocIndex < profileValue.getProfileItemsCount() && pocColor != null) {
            int endY = ChartProfileUtils.calculateTopY(priceAxisConverter, value, profileValue, pocIndex);
            // paint top half of VA
            g.setPaint(new GradientPaint(0, startY, edgeColor.toColor(), 0, endY, innerColor.toColor()));
            g.fillRect(leftX, startY, barWidth, endY - startY);

            // paint bottom half of VA
            startY = ChartProfileUtils.calculateBottomY(priceAxisConverter, value, profileValue, pocIndex);
        }

        // If there was no POC split, startY is still the high value-area top. A single gradient
        // then spans the whole area, shading from inner to edge.
        int endY = ChartProfileUtils.calculateTopY(priceAxisConverter, value, profileValue, profileValue.getLowVaIndex());
        g.setPaint(new GradientPaint(0, startY, innerColor.toColor(), 0, endY, edgeColor.toColor()));
        g.fillRect(leftX, startY, barWidth, endY - startY);
    }

    /**
     * Draws two one-pixel lines, at the top y of the high row and the low row. The lines end at
     * leftX + barWidth - 1, so they cover exactly barWidth pixels; for example, leftX 10 and
     * barWidth 5 give x from 10 to 14.
     */
    protected static void drawValueAreaBorder(ChartCanvas g, IChartProfileValue profileValue,
            PriceAxisConverter priceAxisConverter, double value, int highProfileIndex, int lowProfileIndex, int leftX, int barWidth, ChartColor valueAreaColor) {
        if (valueAreaColor == null) {
            return;
        }

        int aboveAreaY = ChartProfileUtils.calculateTopY(priceAxisConverter, value, profileValue, highProfileIndex);
        int belowAreaY = ChartProfileUtils.calculateTopY(priceAxisConverter, value, profileValue, lowProfileIndex);
        g.setPaint(valueAreaColor.toColor());
        g.drawLine(leftX, aboveAreaY, leftX + barWidth - 1, aboveAreaY);
        g.drawLine(leftX, belowAreaY, leftX + barWidth - 1, belowAreaY);
    }

    protected static void drawPocArea(ChartCanvas g, IChartProfileValue profileValue,
            PriceAxisConverter priceAxisConverter, double value, ChartProfileSettings settings, int leftX, int barWidth) {
        int pocIndex = profileValue.getPocIndex();
        ChartColor pocColor = profileValue.getPocColor() != null ? profileValue.getPocColor() : settings.getPocColor();
        // The same checks as in drawValueArea apply: an out-of-range POC index or no color means
        // nothing is drawn.
        if (pocIndex < 0 || pocIndex >= profileValue.getProfileItemsCount() || pocColor == null) return;

        int aboveAreaY = ChartProfileUtils.calculateTopY(priceAxisConverter, value, profileValue, pocIndex);
        int belowAreaY = ChartProfileUtils.calculateBottomY(priceAxisConverter, value, profileValue, pocIndex);
        // This keeps the band at least one pixel tall. For example, if top and bottom are both
        // 100, bottom becomes 101, fillRect gets height 1 and the middle is 100.5.
        if (aboveAreaY == belowAreaY) {
            belowAreaY++;
        }

        final float middlePocY = (aboveAreaY + belowAreaY) / 2f;
        // The gradient runs horizontally along the band's middle, from transparent at leftX to the
        // full POC color at leftX + barWidth.
        g.setPaint(new GradientPaint(leftX, middlePocY, TRANSPARENT, leftX + barWidth, middlePocY, pocColor.toColor()));
        g.fillRect(leftX, aboveAreaY, barWidth, belowAreaY - aboveAreaY);
        g.setPaint(pocColor.toColor());
        g.drawLine(leftX, aboveAreaY, leftX + barWidth - 1, aboveAreaY);
        g.drawLine(leftX, belowAreaY, leftX + barWidth - 1, belowAreaY);
    }
}
