/*
 * Holds the state of a Fibonacci circles drawing: two anchor points from its base class, plus
 * eleven level segments, a show-levels flag, a percent-coefficient flag and a background
 * highlighter. Every nested model is STYLE-group originator state. Listener registration fans out
 * from this drawing to each nested model, so one listener hears a change anywhere in the tree.
 * getSegments, setSegments and getSortedSegments expose the eleven segment fields as a list. clone
 * deep-copies each nested model so a copy can be edited on its own.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Fibonacci circles drawing.
 */
@Originator
public class FibonacciCirclesModel extends BaseTwoPointsLineModel
        implements DrawingWithSegments, DrawingWithBackground
{
    /**
     * Created once when the class loads and shared by every instance; getType returns it.
     */
    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_CIRCLES);


    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @SuppressWarnings("unused")
    public FibonacciCirclesModel() {
    }

    /**
     * super(chartSettings) finishes before the field initializers below run, so each SegmentModel
     * is built with the chartSettings the base class holds by then.
     */
    public FibonacciCirclesModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    ///////////////////////////////////////////////////////////////
    // states
    ///////////////////////////////////////////////////////////////

    @OriginatorState(group = "STYLE")
    private SegmentModel segment1 = new SegmentModel(chartSettings, 0.236f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment2 = new SegmentModel(chartSettings, 0.382f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment3 = new SegmentModel(chartSettings, 0.5f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment4 = new SegmentModel(chartSettings, 0.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment5 = new SegmentModel(chartSettings, 0.764f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment6 = new SegmentModel(chartSettings, 1f, true);

    /**
     * The coefficient arguments ascend in field order, from 0.236 at segment1 to 4.618 at
     * segment11.
     */
    @OriginatorState(group = "STYLE")
    private SegmentModel segment7 = new SegmentModel(chartSettings, 1.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment8 = new SegmentModel(chartSettings, 2.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment9 = new SegmentModel(chartSettings, 3.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment10 = new SegmentModel(chartSettings, 4.236f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment11 = new SegmentModel(chartSettings, 4.618f, true);
    /**
     * Both flags start unchecked.
     */
    @OriginatorState(group = "STYLE")
    private CheckboxModel showLevels = new CheckboxModel(false);
    @OriginatorState(group = "STYLE")
    private CheckboxModel coeffsAsPercent = new CheckboxModel(false);
    /**
     * The background starts enabled with alpha 50 and no color.
     */
    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(true, 50);


    /**
     * Registers on this drawing first, then on every segment and the three option models. A change
     * in any nested model therefore reaches the same listener.
     */
    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        getSegments().forEach(e -> e.addModelListener(listener));
        showLevels.addModelListener(listener);
        coeffsAsPercent.addModelListener(listener);
        background.addModelListener(listener);
    }

    /**
     * Mirrors addModelListener, so a detached listener stops hearing from every nested model as
     * well as from the drawing.
     */
    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        getSegments().forEach(e -> e.removeModelListener(listener));
        background.removeModelListener(listener);
        showLevels.removeModelListener(listener);
        coeffsAsPercent.removeModelListener(listener);
    }

    /**
     * Removes by listener class across the same set of models that addModelListener covers.
     */
    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        getSegments().forEach(e -> e.removeModelListenerByType(listenerClass));
        background.removeModelListenerByType(listenerClass);
        showLevels.removeModelListenerByType(listenerClass);
        coeffsAsPercent.removeModelListenerByType(listenerClass);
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

    public CheckboxModel getShowLevels() {
        return showLevels;
    }

    /**
     * Unlike setBackground, this setter fires no change event; the same holds for
     * setCoeffsAsPercent.
     */
    public void setShowLevels(CheckboxModel showLevels) {
        this.showLevels = showLevels;
    }

    public CheckboxModel getCoeffsAsPercent() {
        return coeffsAsPercent;
    }

    public void setCoeffsAsPercent(CheckboxModel coeffsAsPercent) {
        this.coeffsAsPercent = coeffsAsPercent;
    }

    @Override
    public List<SegmentModel> getSegments() {
        return Arrays.asList(
                segment1, segment2, segment3,
                segment4, segment5, segment6,
                segment7, segment8, segment9,
                segment10, segment11
        );
    }

    /**
     * Replaces segments by position, with index 0 going to segment1 and so on. Positions the list
     * lacks keep their current segment, and entries past index 10 are ignored. For example, a
     * three-element list changes segment1 to segment3 and keeps segment4 to segment11. A null list
     * throws NullPointerException at size().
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
    }

    /**
     * Sorts a fresh list by each segment's getValue, in ascending order, and leaves the fields
     * themselves in place. Collections.sort is stable, so segments with equal values keep field
     * order.
     */
    public List<SegmentModel> getSortedSegments() {
        List<SegmentModel> segments = getSegments();
        Collections.sort(segments, Comparator.comparingDouble(SegmentModel::getValue));
        return segments;
    }

    @Override
    public FibonacciCirclesModel clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy that shares every nested model with this one. The lines
        // below swap in copies, so edits to the result cannot reach this drawing.
        FibonacciCirclesModel result = (FibonacciCirclesModel) super.clone();

        result.setCoeffsAsPercent(coeffsAsPercent.clone());
        result.setShowLevels(showLevels.clone());
        result.setBackground(background.clone());

        result.segment1 = segment1.clone();
        result.segment2 = segment2.clone();
        result.segment3 = segment3.clone();
        result.segment4 = segment4.clone();
        result.segment5 = segment5.clone();
        result.segment6 = segment6.clone();
        result.segment7 = segment7.clone();
        result.segment8 = segment8.clone();
        result.segment9 = segment9.clone();
        result.segment10 = segment10.clone();
        result.segment11 = segment11.clone();
        return result;
    }

}
