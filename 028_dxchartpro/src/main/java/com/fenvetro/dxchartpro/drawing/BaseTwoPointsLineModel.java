/*
 * Models a drawing defined by two chart points, each carrying a time, a price and an extended
 * flag. The point setters swap a point and fire a repaint event. The geometry methods convert both
 * points to pixels through the axis converters held by DrawingInfo. getLineSlopeAngle and
 * makeParallel share one angle convention, so one line can take another line's slope while keeping
 * its own first point and pixel length. Which end counts as left or right is decided by comparing
 * the two times, not by which point is first.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.jetbrains.annotations.NotNull;

@Originator
@EqualsAndHashCode(callSuper = true)
public abstract class BaseTwoPointsLineModel extends InternalDrawingModel implements LineSlopeAngleProvider {

    /**
     * Marked as originator state, so DrawingModel's reflective clone copies it, and listener
     * registration reaches it when its declared type is a SimpleModel.
     */
    @Getter
    @OriginatorState(group = "STYLE")
    protected DrawingPoint firstPoint;

    @Getter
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
     * Runs from both constructors, so the line style and both points exist before any getter is
     * called; a subclass override runs before that subclass's own field initializers.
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
        // Returns a fixed-size two-element list: the first point's price, then the second's.
        return Arrays.asList(firstPoint.getPrice(), secondPoint.getPrice());
    }

    public boolean isExtendedLeft() {
        // The extended flag only counts on whichever point has the earlier time; e.g. a first
        // point at time 100 that is extended, with the second at 200, gives true. Equal times give
        // false.
        return firstPoint.isExtended() && (firstPoint.getTime() < secondPoint.getTime()) ||
                secondPoint.isExtended() && (firstPoint.getTime() > secondPoint.getTime());
    }

    public boolean isExtendedRight() {
        return firstPoint.isExtended() && (firstPoint.getTime() > secondPoint.getTime()) ||
                secondPoint.isExtended() && (firstPoint.getTime() < secondPoint.getTime());
    }

    @Override
    public void cleanupDefaults() {
        super.cleanupDefaults();
        // Replaces each point with a fresh one that keeps only its extended flag and marker style.
        firstPoint = cleanupPoint(firstPoint);
        secondPoint = cleanupPoint(secondPoint);
    }

    @Override
    public double getLineSlopeAngle(DrawingInfo drawingInfo) {
        DrawingPoint firstPoint = getFirstPoint();
        DrawingPoint secondPoint = getSecondPoint();
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        double x1 = ChartConverter.convertTimeToPixelsAsDouble(firstPoint.getTime(), timeConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(firstPoint.getPrice(), priceConverter, priceProvider);
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(secondPoint.getTime(), timeConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice(), priceConverter, priceProvider);

        // The arguments are (dx, dy), not the usual (dy, dx): a rightward horizontal line gives
        // π/2 and a line with only y growing gives 0, which matches the sin and cos use in
        // makeParallel.
        return Math.atan2(x2 - x1, y2 - y1);
    }

    public void makeParallel(ParallelSource source, DrawingInfo drawingInfo) {
        DrawingPoint firstPoint = getFirstPoint();
        DrawingPoint secondPoint = getSecondPoint();
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        double x1 = ChartConverter.convertTimeToPixelsAsDouble(firstPoint.getTime(), timeConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(firstPoint.getPrice(), priceConverter, priceProvider);
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(secondPoint.getTime(), timeConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice(), priceConverter, priceProvider);

        // Keeps the pixel length and rotates the second point about the first; e.g. first at (0,0)
        // and second at (3,4) gives length 5, and a source angle of π/2 moves the second point to
        // about (5,0).
        double dis = Math.hypot(x2 - x1, y2 - y1);
        double angle = source.getLineSlopeAngle(drawingInfo);
        double newX2 = x1 + Math.sin(angle) * dis;
        double newY2 = y1 + Math.cos(angle) * dis;

        // Only the second point's time and price change; the first point stays where it is.
        secondPoint.setTime(timeConverter.convertPixelsToTime(newX2));
        secondPoint.setPrice(priceConverter.convertPixelsToPrice(newY2));
    }

    @NotNull
    protected static DrawingPoint cleanupPoint(@NotNull DrawingPoint point) {
        // Time and price are not copied, so they take whatever a new DrawingPoint starts with.
        DrawingPoint clearPoint = new DrawingPoint();
        clearPoint.setExtended(point.isExtended());
        clearPoint.setMarkerStyle(point.getMarkerStyle());
        return clearPoint;
    }

    @Override
    public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
        // Orders the endpoints by time so the range passed on runs from earlier to later; e.g.
        // first at 300 and second at 100 checks [100, 300].
        boolean reversed = firstPoint.getTime() > secondPoint.getTime();
        DrawingPoint leftPoint = reversed ? secondPoint : firstPoint;
        DrawingPoint rightPoint = reversed ? firstPoint : secondPoint;
        return DrawingUtils.timeIntervalsIntersect(timeStart, timeEnd, leftPoint.getTime(), rightPoint.getTime());
    }

}
