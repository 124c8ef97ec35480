/*
 * Measures the time span between two points and draws it: a vertical line at each point's time
 * spanning both prices, a horizontal line between them with an arrow, and a label with the bar
 * count and the elapsed time. getLines builds the geometry, and isRangeRise picks the line order
 * and the arrow direction from the time order of the points. getDataString converts both points to
 * bar indices for the bar count and formats their time difference with getTimeString.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DateRangeModel;
import com.fenvetro.dxchartpro.drawing.DrawingMarkerStyle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DateRangePainter extends BaseRangeWithTwoLinesPainter<DateRangeModel, DateRangePainter> {

    /**
     * These fit in int; a day is 86,400,000 ms.
     */
    private static final int MILLISECONDS_IN_DAY = 24 * 60 * 60 * 1000;
    private static final int MILLISECONDS_IN_HOUR = 60 * 60 * 1000;
    private static final int MILLISECONDS_IN_MINUTE = 60 * 1000;

    public DateRangePainter(DateRangeModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter);
    }

    @Override
    public List<ChartLine> getLines(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
                                    ReferencePriceProvider priceProvider) {
        DrawingPoint firstPoint = model.getFirstPoint();
        DrawingPoint secondPoint = model.getSecondPoint();
        if (!firstPoint.isValid() || !secondPoint.isValid()) {
            return Collections.emptyList();
        }
        // line1 runs at the first point's time from its own price to the second point's price;
        // line2 runs at the second point's time from its own price to the first point's price.
        ChartLine line1 = CommonPainterUtils.getLine(firstPoint,
                new DrawingPoint(secondPoint.getPrice(), firstPoint.getTime()), timeConverter, priceConverter,
                priceProvider, 0);

        ChartLine line2 = CommonPainterUtils.getLine(secondPoint,
                new DrawingPoint(firstPoint.getPrice(), secondPoint.getTime()), timeConverter, priceConverter,
                priceProvider, 0);

        // The middle line sits halfway between the Y1 values of the two lines. For example, 100
        // and 300 give 200.
        double yLine3 = (line1.getY1() + line2.getY1()) / 2;
        ChartLine line3 = new ChartLine(line1.getX1(), yLine3, line2.getX1(), yLine3);

        List<ChartLine> lines = new ArrayList<>();
        // When the range rises, the first-line flag controls line2 (at the second point's time)
        // and the second-line flag controls line1; when it falls, the mapping is reversed.
        if (model.isFirstLineEnabled()) {
            lines.add(isRangeRise() ? line2 : line1);

        }
        if (model.isSecondLineEnabled()) {
            lines.add(isRangeRise() ? line1 : line2);
        }
        // The middle line is always added, whatever the two flags say.
        lines.add(line3);
        return lines;
    }

    @Override
    protected void drawArrow(ChartCanvas g, ChartLine arrowLine, int width) {
        boolean isRangeRaise = isRangeRise();
        int x = ChartMath.roundToInt(isRangeRaise ? arrowLine.getX2() - HALF_BASE_ARROW_SIZE : arrowLine.getX2() + HALF_BASE_ARROW_SIZE);
        int y = ChartMath.roundToInt(arrowLine.getY1());
        CommonPainterUtils.paintMarker(g, markerPainter, DrawingMarkerStyle.SOLID_ARROW, isRangeRaise ? 0 : Math.PI, width, x, y);
    }

    protected boolean isRangeRise() {
        // Equal times count as not rising, so the arrow then points left.
        return model.getFirstPoint().getTime() < model.getSecondPoint().getTime();
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.DATE_RANGE, DrawingPaintersMessageBundle.DATE_RANGE_AT,
                DrawingPaintersMessageBundle.DATE_RANGE_FROM, fullName, dateTimePattern);
    }

    @Override
    public String getDataString(DrawingInfo info) {
        TimeAxisConverter timeConverter = info.getTimeAxisConverter();
        ChartPoint[] points = CommonPainterUtils.getPointsFromModel(model, timeConverter, info.getPriceAxisConverter(),
                info.getReferencePriceProvider());
        int bars1 = timeConverter.convertPixelToBarIndex(ChartMath.roundToInt(points[0].getX()));
        int bars2 = timeConverter.convertPixelToBarIndex(ChartMath.roundToInt(points[1].getX()));
        long time1 = model.getFirstPoint().getTime();
        long time2 = model.getSecondPoint().getTime();
        int bars = bars2 - bars1;
        String format = "%d " + (Math.abs(bars) == 1 ? L10N.getMessage(DrawingPaintersMessageBundle.BAR)
                : L10N.getMessage(DrawingPaintersMessageBundle.BARS)) + (bars != 0 ? " (%s)" : "");
        return String.format(format, bars, getTimeString(time2 - time1));
    }

    /**
     * Seconds and milliseconds are dropped, and zero units are skipped. For example, -90,060,000
     * ms gives "-", then 1 day (86,400,000), then 1 hour from the remaining 3,660,000, then 1
     * minute from the last 60,000. Less than a minute yields an empty string, or just "-" when
     * negative.
     */
    private static String getTimeString(long time) {
        StringBuilder builder = new StringBuilder();
        if (time < 0) {
            builder.append('-');
        }
        time = Math.abs(time);
        long days = time / MILLISECONDS_IN_DAY;
        time %= MILLISECONDS_IN_DAY;
        long hours = time / MILLISECONDS_IN_HOUR;
        time %= MILLISECONDS_IN_HOUR;
        long minutes = time / MILLISECONDS_IN_MINUTE;

        boolean needToAddSpace = false;
        if (days > 0) {
            builder.append(String.format("%d %s", days, L10N.getMessage(days == 1
                    ? DrawingPaintersMessageBundle.DAY : DrawingPaintersMessageBundle.DAYS)));
            needToAddSpace = true;
        }
        if (hours > 0) {
            if (needToAddSpace) {
                builder.append(' ');
            }
            builder.append(String.format("%d %s", hours, L10N.getMessage(hours == 1
                    ? DrawingPaintersMessageBundle.HOUR : DrawingPaintersMessageBundle.HOURS)));
            needToAddSpace = true;
        }
        if (minutes > 0) {
            if (needToAddSpace) {
                builder.append(' ');
            }
            builder.append(String.format("%d %s", minutes, L10N.getMessage(minutes == 1
                    ? DrawingPaintersMessageBundle.MINUTE : DrawingPaintersMessageBundle.MINUTES)));
        }

        return builder.toString();
    }
}
