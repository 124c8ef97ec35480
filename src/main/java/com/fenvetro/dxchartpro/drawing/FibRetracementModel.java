/*
 * Holds the editable state of a Fibonacci retracement drawing defined by two points: eleven level
 * segments plus a set of style switches, all tagged with OriginatorState in the STYLE group. Each
 * setter swaps in the new model object and then fires a REPAINT event through fireModelChanged, so
 * listeners redraw after every style change. getSegments exposes the levels in declaration order,
 * and getSortedSegments orders them by value. isVisibleForTimeInterval works out the time span the
 * drawing covers, widened by the expansion switches.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.Arrays;
import java.util.List;

@Originator
@EqualsAndHashCode(callSuper = true)
public class FibRetracementModel extends BaseTwoPointsLineModel implements DrawingWithSegments, DrawingWithBackground {
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_RETRACEMENT);

    @Getter
    @OriginatorState(group = "STYLE")
    private CheckboxModel trendVis = new CheckboxModel(true);
    @Getter
    @OriginatorState(group = "STYLE")
    private CheckboxModel leftExpansion = new CheckboxModel(false); // expand to the left
    @Getter
    @OriginatorState(group = "STYLE")
    private CheckboxModel rightExpansion = new CheckboxModel(true); // expand to the right
    @Getter
    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(true);
    @Getter
    @OriginatorState(group = "STYLE")
    private CheckboxModel showCoefficients = new CheckboxModel(true);
    @Getter
    @OriginatorState(group = "STYLE")
    private CheckboxModel showPercent = new CheckboxModel(false);
    @Getter
    @OriginatorState(group = "STYLE")
    private CheckboxModel showPrices = new CheckboxModel(false);
    @OriginatorState(group = "STYLE")
    private CheckboxModel isLogScaled = new CheckboxModel(false);

    /**
     * Default levels rise from 0 through 4.236 and are all created enabled; declaration order is
     * the position order that getSegments returns and setSegments fills.
     */
    @OriginatorState(group = "STYLE")
    private SegmentModel segment1 = new SegmentModel(chartSettings, 0, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment2 = new SegmentModel(chartSettings, 0.236f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment3 = new SegmentModel(chartSettings, 0.382f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment4 = new SegmentModel(chartSettings, 0.5f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment5 = new SegmentModel(chartSettings, 0.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment6 = new SegmentModel(chartSettings, 0.786f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment7 = new SegmentModel(chartSettings, 1, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment8 = new SegmentModel(chartSettings, 1.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment9 = new SegmentModel(chartSettings, 2.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment10 = new SegmentModel(chartSettings, 3.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment11 = new SegmentModel(chartSettings, 4.236f, true);

    public FibRetracementModel() {
    }

    /**
     * Creates a fully qualified instance with chart settings.
     *
     * @param chartSettings chart settings for this instance
     */
    public FibRetracementModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @Override
    public List<SegmentModel> getSegments() {
        // A new list is built on each call, so callers may reorder it without touching the fields.
        // The elements are the live segment objects, so changing one changes the drawing.
        return Arrays.asList(segment1, segment2, segment3, segment4, segment5, segment6, segment7, segment8, segment9,
                             segment10, segment11);
    }

    /**
     * Sorts the fresh list from getSegments by segment value, ascending, and leaves the fields in
     * their declared order. The list from Arrays.asList is fixed-size, which allows sort but not
     * add or remove. List.sort is stable, so equal values keep their relative order.
     */
    public List<SegmentModel> getSortedSegments() {
        List<SegmentModel> segments = getSegments();

        segments.sort((s1, s2) -> Float.compare(s1.getValue(), s2.getValue()));

        return segments;
    }

    /**
     * Assigns by position: entry 0 goes to segment1, and so on. If the list has fewer than eleven
     * entries, the remaining segments keep their current objects, and entries past index 10 are
     * ignored. For example, a list of three replaces only segment1 to segment3. An empty list
     * changes nothing but still fires the repaint.
     */
    public void setSegments(List<SegmentModel> segments) {
        int segmentsSize = segments.size();

        segment1 = segmentsSize > 0 ? segments.get(0) : segment1;
        segment2 = segmentsSize > 1 ? segments.get(1) : segment2;
        segment3 = segmentsSize > 2 ? segments.get(2) : segment3;
        segment4 = segmentsSize > 3 ? segments.get(3) : segment4;
        segment5 = segmentsSize > 4 ? segments.get(4) : segment5;
        segment6 = segmentsSize > 5 ? segments.get(5) : segment6;
        segment7 = segmentsSize > 6 ? segments.get(6) : segment7;
        segment8 = segmentsSize > 7 ? segments.get(7) : segment8;
        segment9 = segmentsSize > 8 ? segments.get(8) : segment9;
        segment10 = segmentsSize > 9 ? segments.get(9) : segment10;
        segment11 = segmentsSize > 10 ? segments.get(10) : segment11;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Like the other style setters below, this replaces the whole CheckboxModel instead of
     * changing the existing one, then asks for a repaint.
     */
    public void setTrendVis(CheckboxModel trendVis) {
        this.trendVis = trendVis;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setLeftExpansion(CheckboxModel leftExpansion) {
        this.leftExpansion = leftExpansion;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setRightExpansion(CheckboxModel rightExpansion) {
        this.rightExpansion = rightExpansion;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void setBackground(HighlighterModel background) {
        this.background = background;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowCoefficients(CheckboxModel showCoefficients) {
        this.showCoefficients = showCoefficients;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowPercent(CheckboxModel showPercent) {
        this.showPercent = showPercent;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowPrices(CheckboxModel showPrices) {
        this.showPrices = showPrices;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public CheckboxModel getLogScaled() {
        return isLogScaled;
    }

    public void setLogScaled(CheckboxModel isLogScaled) {
        this.isLogScaled = isLogScaled;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
        // Orders the two anchor points by time, so the span does not depend on which point was
        // placed first. For example, with firstPoint at time 200 and secondPoint at 100, reversed
        // is true and the span is 100 to 200. Right expansion turns that into 100 to
        // Long.MAX_VALUE, and left expansion drops the start to 0.
        boolean reversed = firstPoint.getTime() > secondPoint.getTime();
        DrawingPoint leftPoint = reversed ? secondPoint : firstPoint;
        DrawingPoint rightPoint = reversed ? firstPoint : secondPoint;
        long drawingTimeStart = leftExpansion.isEnabled() ? 0 : leftPoint.getTime();
        long drawingTimeEnd = rightExpansion.isEnabled() ? Long.MAX_VALUE : rightPoint.getTime();

        return DrawingUtils.timeIntervalsIntersect(timeStart, timeEnd, drawingTimeStart, drawingTimeEnd);
    }
}
