/*
 * Models a Fibonacci circles drawing defined by two points, with eleven coefficient segments, a
 * level-label switch, a percent-display switch and a background highlighter. The segment fields
 * are handled as one positional list: getSegments packs them in field order, setSegments unpacks a
 * list back by index, and getSortedSegments reorders a fresh copy by coefficient.
 * isVisibleForTimeInterval uses the two anchor times and the largest enabled coefficient to find
 * the time span the drawing covers, so the chart can tell whether it falls within a given range.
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
import java.util.Comparator;
import java.util.List;

@Originator
@EqualsAndHashCode(callSuper = true)
public class FibonacciCirclesModel extends BaseTwoPointsLineModel implements DrawingWithSegments, DrawingWithBackground {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_CIRCLES);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    // STYLE group
    @OriginatorState(group = "STYLE")
    private SegmentModel segment1 = new SegmentModel(chartSettings, 0.236F, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment2 = new SegmentModel(chartSettings, 0.382F, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment3 = new SegmentModel(chartSettings, 0.5F, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment4 = new SegmentModel(chartSettings, 0.618F, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment5 = new SegmentModel(chartSettings, 0.786F, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment6 = new SegmentModel(chartSettings, 1f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment7 = new SegmentModel(chartSettings, 1.618F, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment8 = new SegmentModel(chartSettings, 2.618F, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment9 = new SegmentModel(chartSettings, 3.618F, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment10 = new SegmentModel(chartSettings, 4.236F, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment11 = new SegmentModel(chartSettings, 4.618F, true);

    @Getter
    @OriginatorState(group = "STYLE")
    private CheckboxModel showLevels = new CheckboxModel(false);
    @Getter
    @OriginatorState(group = "STYLE")
    private CheckboxModel coeffsAsPercent = new CheckboxModel(false);

    @Getter
    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(true, 50);

    /**
     * This setter and the two checkbox setters each put in a whole new model object and then fire
     * a REPAINT event.
     */
    @Override
    public void setBackground(HighlighterModel background) {
        this.background = background;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setShowLevels(CheckboxModel showLevels) {
        this.showLevels = showLevels;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setCoeffsAsPercent(CheckboxModel coeffsAsPercent) {
        this.coeffsAsPercent = coeffsAsPercent;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public List<SegmentModel> getSegments() {
        // Builds a new fixed-size list on each call. Callers may reorder or set its elements
        // without touching the segment fields, but add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(segment1, segment2, segment3, segment4, segment5, segment6,
            segment7, segment8, segment9, segment10, segment11);
    }

    public void setSegments(List<SegmentModel> segments) {
        // Assignment is by position. A list of three replaces segment1 to segment3 and keeps the
        // other eight, an empty list changes nothing, and entries past the eleventh are ignored.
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
    }

    public List<SegmentModel> getSortedSegments() {
        List<SegmentModel> segments = getSegments();
        // Sorting the fresh list from getSegments leaves the fields in their order. List.sort is
        // stable, so segments with equal values keep their field order.
        segments.sort(Comparator.comparingDouble(SegmentModel::getValue));
        return segments;
    }

    @Override
    public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
        List<SegmentModel> segments = getSegments();
        // Only enabled segments count. If none is enabled, max comes back empty, NaN is used, and
        // the drawing is treated as not visible.
        float largestCoeff = segments.stream()
                .filter(SegmentModel::isEnabled)
                .map(SegmentModel::getValue)
                .max(Comparator.naturalOrder())
                .orElse(Float.NaN);
        if (Float.isNaN(largestCoeff)) {
            return false;
        }
        long firstTime = firstPoint.getTime();
        long secondTime = secondPoint.getTime();
        // The circles are centred on the midpoint of the two times, with half their distance as
        // the unit radius. For times 1000 and 2000 and a largest coefficient of 4.618, the centre
        // is 1500, the radius 500, and the covered span runs from about -809 to 3809.
        long centerTime = (firstTime + secondTime) / 2;
        long radiusTime = Math.abs(secondTime - firstTime) / 2;
        long drawingTimeStart = (long) (centerTime - (radiusTime * largestCoeff));
        long drawingTimeEnd = (long) (centerTime + (radiusTime * largestCoeff));
        return DrawingUtils.timeIntervalsIntersect(timeStart, timeEnd, drawingTimeStart, drawingTimeEnd);
    }

    public FibonacciCirclesModel() {
        super();
    }

    public FibonacciCirclesModel(ChartSettings chartSettings) {
        super(chartSettings);
    }
}
