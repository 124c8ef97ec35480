/*
 * Shared drawing helpers for profile painters: the price range reported for each bar comes from
 * the profile's min and max price, and static routines paint the value area, its border lines and
 * the POC bar onto a canvas. Each routine takes the canvas, a price axis converter, the height of
 * one tick and a horizontal extent given as left and width, and turns profile row indexes into Y
 * coordinates through ChartProfileUtils. The routines set the canvas paint and do not restore it,
 * so a caller must set its own paint again before drawing anything else.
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

    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    /**
     * Passed to the canvas composite together with each profile's own opacity in setOpacity.
     */
    private static final double DEFAULT_OPACITY_COEFF = 0.80;

    // value area gradient uses the edge opacity at its borders and the inner opacity next to the POC level
    private static final int DEFAULT_EDGE_COLOR_OPACITY = 13;
    private static final int DEFAULT_INNER_COLOR_OPACITY = 3;

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends ChartProfileData> values, int globalIndex, ChartProfileSettings settings) {
        ChartProfileData value = values.getElement(globalIndex);
        // A missing element yields EMPTY_PAIR; otherwise the pair spans the profile's min and max
        // price and is tagged with globalIndex.
        return value != null ? MinMaxPair.create(value.getValue().getMinPrice(), value.getValue().getMaxPrice(), globalIndex) : MinMaxPair.EMPTY_PAIR;
    }

    protected static void setOpacity(ChartCanvas g, IChartProfileValue profileValue) {
        g.setComposite(profileValue.getOpacity(), DEFAULT_OPACITY_COEFF);
    }

    protected static void drawValueArea(ChartCanvas g, IChartProfileValue profileValue, PriceAxisConverter priceAxisConv,
                                        double oneTickHeight, ChartProfileSettings settings, int left, int width,
                                        ChartColor vaColor) {
        // A null value area color turns off value area drawing entirely.
        if (vaColor == null) {
            return;
        }
        ChartColor edgeColor = vaColor.createTransparentColor(DEFAULT_EDGE_COLOR_OPACITY);
        ChartColor innerColor = vaColor.createTransparentColor(DEFAULT_INNER_COLOR_OPACITY);

        // Draw Value Area from the top to POC level
        int startY = ChartProfileUtils.calculateTopY(priceAxisConv, oneTickHeight, profileValue, profileValue.getHighVaIndex());
        int endY;

        final int pocIndex = profileValue.getPocIndex();
        final ChartColor pocColor = profileValue.getPocColor() != null ? profileValue.getPocColor() : settings.getPocColor();

        // With no valid POC row or no POC color from the profile or the settings, this block is
        // skipped. The value area is then one band from the top of the high VA row to the top of
        // the low VA row, shaded inner color at the top to edge color at the bottom.
        if (pocIndex >= 0 && pocIndex < profileValue.getProfileItemsCount() && pocColor != null) {
            endY = ChartProfileUtils.calculateTopY(priceAxisConv, oneTickHeight, profileValue, pocIndex);
            g.setPaint(new GradientPaint(0, startY, edgeColor.toColor(), 0, endY, innerColor.toColor()));
            g.fillRect(left, startY, width, endY - startY);
            // The lower band starts at the bottom of the POC row, so the POC row itself gets no
            // value area fill; drawPocArea paints it.
            startY = ChartProfileUtils.calculateBottomY(priceAxisConv, oneTickHeight, profileValue, pocIndex);
        }
        // Draw Value Area from POC level to the bottom
        endY = ChartProfileUtils.calculateTopY(priceAxisConv, oneTickHeight, profileValue, profileValue.getLowVaIndex());
        // The lower band ends at the top of the low VA row and fades from the inner color near the
        // POC to the edge color at that border.
        g.setPaint(new GradientPaint(0, startY, innerColor.toColor(), 0, endY, edgeColor.toColor()));
        g.fillRect(left, startY, width, endY - startY);
    }

    protected static void drawValueAreaBorder(ChartCanvas g, IChartProfileValue profileValue, PriceAxisConverter priceAxisConv, double oneTickHeight,
                                              int highVA, int lowVA, int left, int width, ChartColor vaColor) {
        if (vaColor == null) {
            return;
        }
        // Both border lines sit at the top Y of their rows, matching where the value area fill
        // begins and ends.
        int startY = ChartProfileUtils.calculateTopY(priceAxisConv, oneTickHeight, profileValue, highVA);
        int endY = ChartProfileUtils.calculateTopY(priceAxisConv, oneTickHeight, profileValue, lowVA);

        g.setPaint(vaColor.toColor());
        // The line runs to left + width - 1 so it stays inside the same pixel columns as the fill.
        g.drawLine(left, startY, left + width - 1, startY);
        g.drawLine(left, endY, left + width - 1, endY);
    }

    protected static void drawPocArea(ChartCanvas g, IChartProfileValue profileValue, PriceAxisConverter priceAxisConv,
                                      double oneTickHeight, ChartProfileSettings settings, int left, int width) {

        final int pocIndex = profileValue.getPocIndex();
        final ChartColor pocColor = profileValue.getPocColor() != null ? profileValue.getPocColor() : settings.getPocColor();

        if (pocIndex < 0 || pocIndex >= profileValue.getProfileItemsCount() || pocColor == null) {
            return;
        }

        int startY = ChartProfileUtils.calculateTopY(priceAxisConv, oneTickHeight, profileValue, pocIndex);
        int endY = ChartProfileUtils.calculateBottomY(priceAxisConv, oneTickHeight, profileValue, pocIndex);
        // When a tick is shorter than one pixel, the top and bottom Y can be equal and the fill
        // would have zero height. Adding one pixel keeps the POC bar visible, for example startY
        // 120 and endY 120 becomes a one-pixel bar from 120 to 121.
        if (startY == endY) {
            endY++;
        }

        float centerY = (startY + endY) / 2f; //exact middle of the POC bar
        // A horizontal gradient, fully transparent at left and the full POC color at left + width,
        // so the bar grows stronger toward the right edge.
        g.setPaint(new GradientPaint(left, centerY, TRANSPARENT, left + width, centerY, pocColor.toColor()));
        g.fillRect(left, startY, width, endY - startY);

        // border
        g.setPaint(pocColor.toColor());
        g.drawLine(left, startY, left + width - 1, startY);
        g.drawLine(left, endY, left + width - 1, endY);
    }
}
