package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;

import java.util.Arrays;
import java.util.List;

@Originator
public class TriangleModel extends BaseTwoPointsLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.TRIANGLE);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @OriginatorState(group = "COORDINATES")
    private DrawingPoint thirdPoint = new DrawingPoint();

    @OriginatorState(group = "STYLE")
    private HighlighterModel highlighter = new HighlighterModel(true);

    public TriangleModel() {}

    public TriangleModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    /**
     * Replaces the reference rather than copying it, so later changes to the passed point affect
     * this model without a repaint event.
     */
    public void setThirdPoint(DrawingPoint thirdPoint) {
        this.thirdPoint = thirdPoint;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setHighlighter(HighlighterModel highlighter) {
        this.highlighter = highlighter;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void cleanupDefaults() {
        super.cleanupDefaults();
        // Only the third point is reset here; the first two are reset by the base class and the
        // highlighter keeps its value.
        thirdPoint = new DrawingPoint();
    }

    @Override
    public List<Double> getPrices() {
        // Order is first, second, third; any of these prices may be the value of an invalid point.
        return Arrays.asList(firstPoint.getPrice(), secondPoint.getPrice(), thirdPoint.getPrice());
    }

    @Override
    public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
        // Visible when the interval intersects the time span of all three vertices, not only the
        // first two.
        return DrawingUtils.timeIntervalsIntersect(timeStart, timeEnd, firstPoint, secondPoint, thirdPoint);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TriangleModel)) return false;
        final TriangleModel other = (TriangleModel) o;
        // The reverse canEqual check keeps equality symmetric when a subclass narrows canEqual.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$thirdPoint = this.getThirdPoint();
        final Object other$thirdPoint = other.getThirdPoint();
        if (this$thirdPoint == null ? other$thirdPoint != null : !this$thirdPoint.equals(other$thirdPoint))
            return false;
        final Object this$highlighter = this.getHighlighter();
        final Object other$highlighter = other.getHighlighter();
        if (this$highlighter == null ? other$highlighter != null : !this$highlighter.equals(other$highlighter))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof TriangleModel;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $thirdPoint = this.getThirdPoint();
        // Null fields hash to 43 so a null and a non-null field differ; the prime 59 mixes each
        // field into the running result.
        result = result * PRIME + ($thirdPoint == null ? 43 : $thirdPoint.hashCode());
        final Object $highlighter = this.getHighlighter();
        result = result * PRIME + ($highlighter == null ? 43 : $highlighter.hashCode());
        return result;
    }

    public DrawingPoint getThirdPoint() {
        return this.thirdPoint;
    }

    public HighlighterModel getHighlighter() {
        return this.highlighter;
    }
}
