/*
 * Draws a baseline series: the close line is split at a horizontal baseline, with the part above
 * it in the uptick colour and the part below in the downtick colour, and each part is filled
 * between the line and the baseline at the chart's background alpha. prepareData, which
 * BaseLinePainter.paint calls before any segment, copies the baseline y and alpha from the chart
 * settings into fields, so processSegment depends on that order. Each segment is handled as flat,
 * vertical or sloped; when it crosses the baseline, it is split at the crossing into two halves
 * drawn with complementary dash patterns. The static getBaselineY and setBaselineY convert between
 * the stored percentage position and a pixel y.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BaselineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettings3ColorsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.BasicStroke;

/**
 * The {@code DefaultBaselinePainter} class is a default painter for Baseline rendering series. 
 */
public class DefaultBaselinePainter extends BaseLinePainter<BaselineSettingsModel> {

    /**
     * Source of the baseline position and fill alpha, read again on every prepareData call.
     */
    private final ChartSettings chartSettings;
    
    /**
     * Per-paint cache filled by prepareData; the colour choices below treat a pixel y greater than
     * this as below the baseline.
     */
    private double baselineY;
    private int alpha;

    public DefaultBaselinePainter(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }
    
    @Override
    protected void prepareData(PriceAxisConverter priceConverter) {
        this.baselineY = getBaselineY(chartSettings, priceConverter);
        this.alpha = chartSettings.getBaselineBgAlpha();
    }

    @Override
    protected void processSegment(ChartCanvas g, BaselineSettingsModel settings, ValueList<? extends Ohlc> plotValues,
        int index, double x, double y, double nextX, double nextY) {
        drawLine(g, settings, x, y, nextX, nextY);
    }
    
    private void drawLine(ChartCanvas g, SymbolSettings3ColorsModel settings, double x1, double y1, double x2, double y2) {
        ChartColor aboveColor = settings.getUptickColor();
        ChartColor belowColor = settings.getDowntickColor();
        ChartColor neutralColor = settings.getNeutralColor();
        
        // compare doubles with Double#compare() because they can be NaNs
        
        if (Double.compare(y1, y2) == 0) { // flat line above, below or on the baseline
            // A flat segment takes one colour from its side, and one exactly on the baseline is
            // neutral. Two NaN ys also land here, since Double.compare counts them as equal;
            // neither comparison then holds, giving neutral.
            ChartColor color = y1 > baselineY ? belowColor //
                : y1 < baselineY ? aboveColor //
                : neutralColor;
            drawLine(g, x1, y1, x2, y2, color);
            fillArea(g, x1, y1, x2, y2, color);
            return;
        } else if (x1 == x2) { // vertical line
            // A vertical segment cannot use the slope formula below, so it is split directly at
            // baselineY when the baseline lies strictly between its ends.
            double minY = Math.min(y1, y2);
            double maxY = Math.max(y1, y2);
            if (baselineY >= maxY) { // above the baseline
                drawLine(g, x1, y1, x2, y2, aboveColor);
                fillArea(g, x1, y1, x2, y2, aboveColor);
            } else if (baselineY <= minY) { // below the baseline
                drawLine(g, x1, y1, x2, y2, belowColor);
                fillArea(g, x1, y1, x2, y2, belowColor);
            } else { // passes through the baseline
                // The part starting at y1 is below when y1 is the larger pixel y, since the
                // baseline sits strictly between the two ends.
                ChartColor color1 = y1 >= y2 ? belowColor : aboveColor;
                ChartColor color2 = y1 >= y2 ? aboveColor : belowColor;
                drawSplitLine(g, x1, y1, x1, baselineY, x2, y2, color1, color2);
                fillArea(g, x1, y1, x1, baselineY, color1);
                fillArea(g, x1, baselineY, x1, y2, color2);
            }
            return;
        } else {
            // Solves the line y = kx + b for y = baselineY. Example: (0,100) to (10,80) with
            // baselineY 90 gives k = -2, b = 100 and xi = 5, so the left half is below and the
            // right half above.
            double k = (y2 - y1) / (x2 - x1);
            double b = y1 - k * x1;
            double xi = (baselineY - b) / k; // intersection x
            // Strict bounds: a crossing exactly at an end point counts as no crossing, and the
            // whole segment takes one colour.
            if (xi > x1 && xi < x2) {
                // crossing the baseline line somewhere between x1 and x2
                ChartColor color1 = y1 >= y2 ? belowColor : aboveColor;
                ChartColor color2 = y1 >= y2 ? aboveColor : belowColor;
                drawSplitLine(g, x1, y1, xi, baselineY, x2, y2, color1, color2);
                fillArea(g, x1, y1, xi, baselineY, color1);
                fillArea(g, xi, baselineY, x2,y2, color2);
                return;
            } else { // either xi <= x1 or xi >= x2

                ChartColor color;
                // With the crossing left of x1, a falling k keeps the segment above; with it right
                // of x2, a rising k does. Example: (0,100) to (10,80) with baselineY 110 gives xi
                // = -5 and k = -2, so the segment is above.
                if (xi <= x1) {
                    color = k < 0 ? aboveColor : belowColor;
                } else {
                    color = k > 0 ? aboveColor : belowColor;
                }
                drawLine(g, x1, y1, x2, y2, color);
                fillArea(g, x1, y1, x2, y2, color);
                return;
            }
        }
    }

    /**
     * Fills the quadrilateral (x1, baseline), (x1, y1), (x2, y2), (x2, baseline) at the chart
     * alpha, so the fill always closes against the baseline rather than the axis edge.
     */
    private void fillArea(ChartCanvas g, double x1, double y1, double x2, double y2, ChartColor color) {
        int[] xQuadrilateral = new int[4];
        int[] yQuadrilateral = new int[4];

        xQuadrilateral[0] = (int) x1;
        yQuadrilateral[0] = (int) baselineY;

        xQuadrilateral[1] = (int) x1;
        yQuadrilateral[1] = (int) y1;

        xQuadrilateral[2] = (int) x2;
        yQuadrilateral[2] = (int) y2;

        xQuadrilateral[3] = (int) x2;
        yQuadrilateral[3] = (int) baselineY;
        
        g.setColor(color, alpha);
        g.fillPolygon(xQuadrilateral, yQuadrilateral);
    }
    
    /**
     * Sets a solid stroke each time because drawSplitSegment leaves a dashed stroke on the canvas,
     * which would otherwise carry over to this line.
     */
    private static void drawLine(final ChartCanvas g, final double x1, final double y1, final double x2,
        final double y2, ChartColor color) {
        g.setStroke(LineStroke.SOLID, LINE_WIDTH);
        g.setColor(color, color.getAlpha());
        g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
    }
    
    /**
     * Draws the whole line from (x1, y1) to (x3, y3) twice, with dash patterns sized by the length
     * up to the crossing (x2, y2): the first shows only that leading length in leftColor, and the
     * second hides it and shows the rest in rightColor. Example: (0,100), (5,90), (10,80) give
     * about 22.36 in total, split 11.18 and 11.18.
     */
    private static void drawSplitLine(ChartCanvas g, double x1, double y1, double x2, double y2, double x3,
        double y3, ChartColor leftColor, ChartColor rightColor) {
        
        float fullLength = (float) Math.hypot(Math.abs(x1 - x3), Math.abs(y1 - y3));
        float fullLength1 = (float) Math.hypot(Math.abs(x1 - x2), Math.abs(y1 - y2));
        // Clamped at zero so float rounding cannot produce a negative dash length, which
        // BasicStroke rejects.
        float fullLength2 = Math.max(fullLength - fullLength1, 0);
        
        drawSplitSegment(g, new float[] {fullLength1, fullLength2}, leftColor, x1, y1, x3, y3, 0);
        drawSplitSegment(g, new float[] {0, fullLength1, fullLength2}, rightColor, x1, y1, x3, y3, 1);
    }
    
    private static void drawSplitSegment(ChartCanvas g, float[] dash, ChartColor color,
        double x1, double y1, double x2, double y2, int dashPhase) {
        
        // Butt caps end each dash exactly at its length, so the two colours meet at the crossing
        // without caps reaching past it; the line alpha comes from the colour itself, not the fill
        // alpha.
        g.setStroke(new BasicStroke(LINE_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dash, dashPhase));
        g.setColor(color, color.getAlpha());
        g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
    }
    
    /**
     * Maps a 0 to 100 position to a y inside a one-pixel margin, where 100 gives 1 and 0 gives
     * pixels - 1. Example: 402 pixels and position 25 give 1 + 400 × 0.75 = 301.
     */
    public static double getBaselineY(ChartSettings chartSettings, PriceAxisConverter priceConverter) {
        double baselinePosition = chartSettings.getBaselinePosition();
        return 1 + (priceConverter.getModel().getPixelsAmount() - 2) * (1 - (baselinePosition / 100.0));
    }
    
    /**
     * Inverse of getBaselineY, clamped to 0 to 100. Example: y 301 on 402 pixels gives 100 × 300 /
     * 400 = 75, stored as 25.
     */
    public static void setBaselineY(ChartSettings chartSettings, PriceAxisConverter priceConverter, int y) {
        double baselinePosition = 100.0 * (y - 1) / (priceConverter.getModel().getPixelsAmount() - 2);
        chartSettings.setBaselinePosition(Math.min(Math.max(100 - baselinePosition, 0), 100));
    }
}
