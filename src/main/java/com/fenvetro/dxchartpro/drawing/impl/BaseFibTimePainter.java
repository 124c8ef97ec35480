/*
 * Draws Fibonacci time levels as vertical lines, one x position per level, spanning the vertical
 * extent of the current segment. It fills the band between two adjacent level positions and places
 * two rotated labels per level within the canvas height. For the data string it turns a level's x
 * position back into a time, or asks the subclass for the first level's time, and formats it as a
 * date, or as a date and time for candles shorter than a day.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.base.BaseFibonacciExtensionsModel;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;
import com.dxfeed.event.candle.CandleType;

import java.text.DateFormat;
import java.text.Format;
import java.util.Locale;

public abstract class BaseFibTimePainter<P extends BaseFibonacciExtensionsModel, Q extends BaseTwoPointsDrawingPainter<P, Q>> extends BaseFibExtensionsPainter<P, Q> {
    /**
     * Shared by every instance and bound to the default locale when the class loads, so a later
     * locale change does not affect them.
     */
    private static final Format DATE_FORMATTER = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    private static final Format TIME_FORMATTER = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

    public BaseFibTimePainter(P model, int pointsCount) {
        super(model, pointsCount);
    }

    @Override
    protected void fillArea(ChartCanvas g, LineParameters lineParams, double levelPosX, double nextLevelPosX) {
        // Min and abs make the rectangle independent of level order, e.g. levelPosX 120 and
        // nextLevelPosX 80 give x 80 and width 40, and segment ends 300 and 100 give y 100 and
        // height 200.
        int x = ChartMath.roundToInt(Math.min(levelPosX, nextLevelPosX));
        int y = ChartMath.roundToInt(Math.min(lineParams.getSegmentStart(), lineParams.getSegmentEnd()));
        int width = ChartMath.roundToInt(Math.abs(levelPosX - nextLevelPosX));
        int height = ChartMath.roundToInt(Math.abs(lineParams.getSegmentEnd() - lineParams.getSegmentStart()));
        g.fillRect(x, y, width, height);
    }

    @Override
    protected ChartLine getLineForSegment(LineParameters params, double level, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        double levelPosX = getLevelForLine(params, level, timeAxisConverter, priceAxisConverter, referencePriceProvider);
        // A level at or left of x 0 yields null instead of a line, so no line is drawn for it.
        return levelPosX > 0 ? new ChartLine(levelPosX, params.getSegmentStart(), levelPosX, params.getSegmentEnd()) : null;
    }

    @Override
    protected void addLabelsForLevel(ChartCanvas g, double coeff, double level, String textDescription, LineParameters params) {
        String bottomLabelText = getLabelText(coeff, textDescription, LabelPosition.BOTTOM);
        double bottomLabelWidth = g.getStringsWidth(bottomLabelText);
        String topLabelText = getLabelText(coeff, textDescription, LabelPosition.TOP);
        double topLabelWidth = g.getStringsWidth(topLabelText);
        final int TEXT_SPACE_WIDTH = 5;
        final int TEXT_MARGIN = 5;
        final int SPACE_SIZE = TEXT_MARGIN * 2 + TEXT_SPACE_WIDTH * 2;

        double minY = 0;
        double maxY = g.getHeight();

        // Both labels share this x, 5 px left of the level line, and are drawn at -PI/2.
        double x = level - TEXT_SPACE_WIDTH;
        // The segment is clamped to 0..canvas height, so labels stay on screen when the segment
        // extends past it.
        double topY = Math.max(Math.min(params.getSegmentStart(), params.getSegmentEnd()), minY);
        double bottomY = Math.min(Math.max(params.getSegmentStart(), params.getSegmentEnd()), maxY);
        // Midpoint of the visible segment, used to split the space between the top and bottom
        // labels.
        double y = (topY + bottomY) / 2;

        if (!topLabelText.isEmpty()) {
            double topYMax;
            // If the bottom label plus margins does not fit below the midpoint, the top label may
            // reach at most 10 px above the midpoint. Otherwise it may reach down to where the
            // bottom label begins, less SPACE_SIZE (20 px).
            if (bottomLabelWidth + 2 * TEXT_MARGIN > bottomY - y) {
                topYMax = y - 2 * TEXT_MARGIN;
            } else {
                topYMax = bottomY - bottomLabelWidth - SPACE_SIZE;
            }
            double topLabelPosY;
            if (bottomLabelWidth != 0) {
                // Anchored topLabelWidth + 5 below topY but capped by topYMax, e.g. topY 0, width
                // 60, topYMax 50 gives 50.
                topLabelPosY = Math.min(topY + topLabelWidth + TEXT_MARGIN, topYMax);
            } else {
                // With no bottom label, the anchor lies between the top-edge bound (width + 5) and
                // a position centred near the midpoint.
                topLabelPosY = Math.max(minY + topLabelWidth + TEXT_SPACE_WIDTH, Math.min(topY + topLabelWidth + TEXT_MARGIN, y + topLabelWidth / 2 + TEXT_SPACE_WIDTH));
            }
            g.drawString(topLabelText, (int) x, (int) topLabelPosY, -Math.PI / 2);
        }

        if (!bottomLabelText.isEmpty()) {
            double bottomLabelPosY;
            if (topLabelWidth != 0) {
                // With a top label present, the bottom anchor is at least bottomLabelWidth + 5
                // below the midpoint.
                bottomLabelPosY = Math.max(bottomY - TEXT_SPACE_WIDTH, y + bottomLabelWidth + TEXT_MARGIN);
            } else {
                // Without a top label, the bottom anchor is also held at least 5 px above the
                // canvas bottom.
                bottomLabelPosY = Math.min(Math.max(bottomY - TEXT_SPACE_WIDTH, y + bottomLabelWidth / 2), maxY - TEXT_SPACE_WIDTH);
            }
            g.drawString(bottomLabelText, (int) x, (int) bottomLabelPosY, -Math.PI / 2);
        }
    }

    /**
     * Time in milliseconds of level 0, supplied by the subclass because getDataString cannot
     * derive it from a pixel position.
     */
    protected abstract long calculateFirstLevelInMilliseconds();

    @Override
    protected String getDataString(double currentPrice, double currentLevel, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, CandleType candleType) {
        long time;
        // currentPrice is used as an x pixel coordinate here, and level 0 bypasses the conversion.
        if (currentLevel == 0) {
            time = calculateFirstLevelInMilliseconds();
        } else {
            time = timeAxisConverter.convertPixelsToTime(currentPrice);
        }

        // Periods of a day or longer show only the date. Shorter ones append the short time, e.g.
        // "date, time".
        if (candleType.getPeriodIntervalMillis() >= CandleType.DAY.getPeriodIntervalMillis()) {
            return String.format("%s", DATE_FORMATTER.format(time));
        } else {
            return String.format("%s, %s", DATE_FORMATTER.format(time), TIME_FORMATTER.format(time));
        }
    }
}
