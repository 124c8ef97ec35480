/*
 * Base model for drawings defined by two chart points, each holding a time and a price. init()
 * creates the points, setters replace them and fire a REPAINT event, and cleanupDefaults() swaps
 * them for fresh points. Slope and parallel alignment convert both points to pixels through the
 * DrawingInfo converters, and makeParallel turns the second point along another source's angle.
 * The extension side and visibility are worked out by comparing the two times, so the order in
 * which the points were placed does not matter.
 */
package com.fenvetro.dxchartpro.drawing.base;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.DrawingUtils;
import com.fenvetro.dxchartpro.drawing.InternalDrawingModel;
import com.fenvetro.dxchartpro.drawing.LineSlopeAngleProvider;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.ParallelSource;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import org.jetbrains.annotations.NotNull;

@Originator
@EqualsAndHashCode(callSuper = true)
public abstract class BaseTwoPointsLineModel extends InternalDrawingModel implements LineSlopeAngleProvider {

    @OriginatorState(group = "STYLE")
    protected DrawingPoint firstPoint;
    @OriginatorState(group = "STYLE")
    protected DrawingPoint secondPoint;

    protected BaseTwoPointsLineModel() {
        init();
    }

    protected BaseTwoPointsLineModel(ChartSettings chartSettings) {
        super(chartSettings);
        init();
    }

    /**
     * Both constructors call this, and BaseThreePointsLineModel overrides it to add its third
     * point.
     */
    protected void init() {
        setLineStyle(new LineStyle());
        firstPoint = new DrawingPoint();
        secondPoint = new DrawingPoint();
    }

    public void setFirstPoint(DrawingPoint firstPoint) {
        this.firstPoint = firstPoint;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSecondPoint(DrawingPoint secondPoint) {
        this.secondPoint = secondPoint;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public List<Double> getPrices() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(firstPoint.getPrice(), secondPoint.getPrice());
    }

    public boolean isExtendedLeft() {
        // The extended flag belongs to a point, and the side depends on whether that point is the
        // earlier one. For example, first at time 100 and second at 200 with first extended counts
        // as left, while equal times give false.
        return firstPoint.isExtended() && firstPoint.getTime() < secondPoint.getTime()
                || secondPoint.isExtended() && firstPoint.getTime() > secondPoint.getTime();
    }

    public boolean isExtendedRight() {
        // This mirrors isExtendedLeft, except the extended point must be the later one, e.g. first
        // at 200, second at 100, with first extended.
        return firstPoint.isExtended() && firstPoint.getTime() > secondPoint.getTime()
                || secondPoint.isExtended() && firstPoint.getTime() < secondPoint.getTime();
    }

    @Override
    public void cleanupDefaults() {
        super.cleanupDefaults();
        firstPoint = cleanupPoint(firstPoint);
        secondPoint = cleanupPoint(secondPoint);
    }

    @Override
    public double getLineSlopeAngle(DrawingInfo drawingInfo) {
        DrawingPoint firstPoint = getFirstPoint();
        DrawingPoint secondPoint = getSecondPoint();

        final TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        final PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        final ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        final double x1 = ChartConverter.convertTimeToPixelsAsDouble(firstPoint.getTime(), timeConverter);
        final double y1 = ChartConverter.convertPriceToPixelsAsDouble(firstPoint.getPrice(), priceConverter, priceProvider);
        final double x2 = ChartConverter.convertTimeToPixelsAsDouble(secondPoint.getTime(), timeConverter);
        final double y2 = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice(), priceConverter, priceProvider);

        // The arguments are (dx, dy), not the usual (dy, dx), so sin of the result gives the x
        // share and cos the y share, which is what makeParallel uses. For example, pixels (0,0) to
        // (3,4) give atan2(3,4), with sin 0.6 and cos 0.8.
        return Math.atan2(x2 - x1, y2 - y1);
    }

    public void makeParallel(ParallelSource source, DrawingInfo drawingInfo) {
        DrawingPoint firstPoint = getFirstPoint();
        DrawingPoint secondPoint = getSecondPoint();

        final TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        final PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        final ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        final double x1 = ChartConverter.convertTimeToPixelsAsDouble(firstPoint.getTime(), timeConverter);
        final double y1 = ChartConverter.convertPriceToPixelsAsDouble(firstPoint.getPrice(), priceConverter, priceProvider);
        final double x2 = ChartConverter.convertTimeToPixelsAsDouble(secondPoint.getTime(), timeConverter);
        final double y2 = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice(), priceConverter, priceProvider);

        // The current pixel length is kept, so only the direction changes.
        final double dis = Math.hypot(x2 - x1, y2 - y1);

        final double angle = source.getLineSlopeAngle(drawingInfo);

        // The first point stays fixed, and the second is placed dis pixels from it along the
        // source direction. For example, a source angle of atan2(3,4) and a line from (10,10) to
        // (10,20) give dis 10 and a new second point at (16,18).
        final double newX2 = x1 + Math.sin(angle) * dis;
        final double newY2 = y1 + Math.cos(angle) * dis;

        // The existing second point object is changed in place, so anything holding it sees the
        // new time and price.
        secondPoint.setTime(timeConverter.convertPixelsToTime(newX2));
        secondPoint.setPrice(priceConverter.convertPixelsToPrice(newY2));
    }

    @NotNull
    protected static DrawingPoint cleanupPoint(@NotNull DrawingPoint point) {
        final DrawingPoint clearPoint = new DrawingPoint();
        clearPoint.setExtended(point.isExtended());
        clearPoint.setMarkerStyle(point.getMarkerStyle());
        return clearPoint;
    }

    @Override
    public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
        // Order the two times so the interval test always gets start before end.
        final boolean reversed = firstPoint.getTime() > secondPoint.getTime();
        final DrawingPoint leftPoint = reversed ? secondPoint : firstPoint;
        final DrawingPoint rightPoint = reversed ? firstPoint : secondPoint;
        return DrawingUtils.timeIntervalsIntersect(timeStart, timeEnd, leftPoint.getTime(), rightPoint.getTime());
    }

    public DrawingPoint getFirstPoint() {
        return firstPoint;
    }

    public DrawingPoint getSecondPoint() {
        return secondPoint;
    }
}
