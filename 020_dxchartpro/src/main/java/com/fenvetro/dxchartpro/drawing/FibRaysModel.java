/*
 * A Fibonacci rays drawing: a two-point line plus twelve coefficient segments, a checkbox for
 * showing coefficients and a background highlighter. Listener calls on the drawing are passed on
 * to each segment and to both child models, so an edit to any of them reaches the same listeners.
 * Cloning copies the drawing and then swaps in clones of the segments, checkbox and highlighter.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Originator
public class FibRaysModel extends BaseTwoPointsLineModel implements DrawingWithSegments, DrawingWithBackground {

    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_RAYS);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public FibRaysModel() {}

    public FibRaysModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    /**
     * Field initializers run after the superclass constructor returns, so the chartSettings given
     * to each SegmentModel below is whatever that constructor left in it.
     */
    @OriginatorState(group = "STYLE")
    private CheckboxModel coefficientsVisible = new CheckboxModel(true);
    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(true);
    /**
     * The twelve segments run from -1 to 1.618 in ascending order; the third argument is true only
     * for 0.382, 0.5 and 0.618.
     */
    @OriginatorState(group = "STYLE")
    private SegmentModel segment1 = new SegmentModel(chartSettings, -1f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment2 = new SegmentModel(chartSettings, -0.618f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment3 = new SegmentModel(chartSettings, -0.5f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment4 = new SegmentModel(chartSettings, -0.382f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment5 = new SegmentModel(chartSettings, -0.236f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment6 = new SegmentModel(chartSettings, 0, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment7 = new SegmentModel(chartSettings, 0.236f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment8 = new SegmentModel(chartSettings, 0.382f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment9 = new SegmentModel(chartSettings, 0.5f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment10 = new SegmentModel(chartSettings, 0.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment11 = new SegmentModel(chartSettings, 1f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment12 = new SegmentModel(chartSettings, 1.618f, false);

    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        getSegments().forEach(sm -> sm.addModelListener(listener));
        coefficientsVisible.addModelListener(listener);
        background.addModelListener(listener);
    }

    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        getSegments().forEach(sm -> sm.removeModelListener(listener));
        coefficientsVisible.removeModelListener(listener);
        background.removeModelListener(listener);
    }

    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        getSegments().forEach(e -> e.removeModelListenerByType(listenerClass));
        background.removeModelListenerByType(listenerClass);
        coefficientsVisible.removeModelListenerByType(listenerClass);
    }

    @Override
    public FibRaysModel clone() throws CloneNotSupportedException {
        // The superclass copy still points at this drawing's children; replacing them with clones
        // keeps later edits to the copy off the original, and each setter fires REPAINT on the
        // copy.
        FibRaysModel result = (FibRaysModel) super.clone();
        result.setSegments(this.cloneSegments());
        result.setCoefficientsVisible(this.coefficientsVisible.clone());
        result.setBackground(this.background.clone());
        return result;
    }

    @Override
    public List<SegmentModel> getSegments() {
        // Builds a fresh fixed-size list on each call in segment1-to-segment12 order; writing into
        // the list leaves the fields untouched.
        return Arrays.asList(segment1, segment2, segment3, segment4, segment5, segment6, segment7, segment8,
                segment9, segment10, segment11, segment12);
    }

    /**
     * Clones each segment in list order; a segment whose clone throws CloneNotSupportedException
     * is dropped instead of ending the loop, so the result can hold fewer than twelve.
     */
    public List<SegmentModel> cloneSegments() {
        List<SegmentModel> cloned = new ArrayList<>(getSegments().size());
        for (SegmentModel sm : getSegments()) {
            try {
                cloned.add(sm.clone());
            } catch (CloneNotSupportedException ignored) {
            }
        }
        return cloned;
    }

    /**
     * Replaces fields by position and keeps a field when the list is too short; entries past the
     * twelfth are ignored. Example: a three-element list replaces segment1 to segment3 and leaves
     * segment4 to segment12 as they were. A null list throws NullPointerException at size().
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
        segment12 = segmentsSize > 11 ? segments.get(11) : segment12;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public CheckboxModel getCoefficientsVisible() {
        return coefficientsVisible;
    }

    /**
     * Fires REPAINT on every call, including when the same model is passed back.
     */
    public void setCoefficientsVisible(CheckboxModel coefficientsVisible) {
        this.coefficientsVisible = coefficientsVisible;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public HighlighterModel getBackground() {
        return background;
    }

    @Override
    public void setBackground(HighlighterModel background) {
        this.background = background;
        fireModelChanged(DrawingEvent.REPAINT);
    }
}
