/*
 * A Fibonacci retracement drawing: a two-point line with eleven coefficient segments and a set of
 * display options for trend visibility, left and right expansion, background, and showing
 * coefficients, percents and prices. Listener calls on the drawing are forwarded to the segments
 * and to the expansion, coefficient, percent, price and background models. Each setter stores its
 * value and fires REPAINT. clone copies the drawing and then swaps in clones of each segment and
 * option model.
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
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Originator
public class FibRetracementModel extends BaseTwoPointsLineModel implements DrawingWithSegments, DrawingWithBackground {


    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_RETRACEMENT);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public FibRetracementModel() {
    }

    public FibRetracementModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @OriginatorState(group = "STYLE")
    private CheckboxModel trendVis = new CheckboxModel(true);
    @OriginatorState(group = "STYLE")
    private CheckboxModel leftExpansion = new CheckboxModel(false);
    @OriginatorState(group = "STYLE")
    private CheckboxModel rightExpansion = new CheckboxModel(true);
    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(true);
    @OriginatorState(group = "STYLE")
    private CheckboxModel showCoefficients = new CheckboxModel(true);
    @OriginatorState(group = "STYLE")
    private CheckboxModel showPercent = new CheckboxModel(false);
    @OriginatorState(group = "STYLE")
    private CheckboxModel showPrices = new CheckboxModel(false);

    /**
     * Eleven segments from 0 to 4.236, already in ascending order and all built with true;
     * chartSettings here is whatever the superclass constructor stored, since field initializers
     * run after it.
     */
    @OriginatorState(group = "STYLE")
    private SegmentModel segment1 = new SegmentModel(chartSettings, 0f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment2 = new SegmentModel(chartSettings, 0.236f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment3 = new SegmentModel(chartSettings, 0.382f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment4 = new SegmentModel(chartSettings, 0.5f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment5 = new SegmentModel(chartSettings, 0.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment6 = new SegmentModel(chartSettings, 0.764f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment7 = new SegmentModel(chartSettings, 1f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment8 = new SegmentModel(chartSettings, 1.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment9 = new SegmentModel(chartSettings, 2.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment10 = new SegmentModel(chartSettings, 3.618f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment11 = new SegmentModel(chartSettings, 4.236f, true);

    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        getSegments().forEach(e -> e.addModelListener(listener));
        leftExpansion.addModelListener(listener);
        rightExpansion.addModelListener(listener);
        showCoefficients.addModelListener(listener);
        showPercent.addModelListener(listener);
        background.addModelListener(listener);
        showPrices.addModelListener(listener);
    }

    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        getSegments().forEach(e -> e.removeModelListener(listener));
        leftExpansion.removeModelListener(listener);
        rightExpansion.removeModelListener(listener);
        showCoefficients.removeModelListener(listener);
        showPercent.removeModelListener(listener);
        background.removeModelListener(listener);
        showPrices.removeModelListener(listener);
    }

    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        getSegments().forEach(e -> e.removeModelListenerByType(listenerClass));
        leftExpansion.removeModelListenerByType(listenerClass);
        rightExpansion.removeModelListenerByType(listenerClass);
        showCoefficients.removeModelListenerByType(listenerClass);
        showPercent.removeModelListenerByType(listenerClass);
        background.removeModelListenerByType(listenerClass);
        showPrices.removeModelListenerByType(listenerClass);
    }

    @Override
    public List<SegmentModel> getSegments() {
        return Arrays.asList(segment1, segment2, segment3, segment4, segment5, segment6, segment7, segment8,
                segment9, segment10, segment11);
    }

    /**
     * Sorts a fresh list by coefficient with Float.compare, ascending with NaN last, and leaves
     * the fields in their order. With the defaults the result matches getSegments; it differs only
     * once values or positions change, e.g. if segment1 held 5 it would move from first to last.
     */
    public List<SegmentModel> getSortedSegments() {
        List<SegmentModel> segments = getSegments();
        Collections.sort(segments, (s1, s2) -> Float.compare(s1.getValue(), s2.getValue()));
        return segments;
    }

    /**
     * Replaces fields by position and keeps a field when the list is too short; entries past the
     * eleventh are ignored. Example: a two-element list replaces segment1 and segment2 only. A
     * null list throws NullPointerException at size().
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

    public CheckboxModel getTrendVis() {
        return trendVis;
    }

    /**
     * Fires REPAINT on every call whether or not the model differs; the other option setters below
     * behave the same.
     */
    public void setTrendVis(CheckboxModel trendVis) {
        this.trendVis = trendVis;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public CheckboxModel getLeftExpansion() {
        return leftExpansion;
    }

    public void setLeftExpansion(CheckboxModel leftExpansion) {
        this.leftExpansion = leftExpansion;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public CheckboxModel getRightExpansion() {
        return rightExpansion;
    }

    public void setRightExpansion(CheckboxModel rightExpansion) {
        this.rightExpansion = rightExpansion;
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

    public CheckboxModel getShowCoefficients() {
        return showCoefficients;
    }

    public void setShowCoefficients(CheckboxModel showCoefficients) {
        this.showCoefficients = showCoefficients;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public CheckboxModel getShowPercent() {
        return showPercent;
    }

    public void setShowPercent(CheckboxModel showPercent) {
        this.showPercent = showPercent;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public CheckboxModel getShowPrices() {
        return showPrices;
    }

    public void setShowPrices(CheckboxModel showPrices) {
        this.showPrices = showPrices;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public FibRetracementModel clone() throws CloneNotSupportedException {
        // The superclass copy still shares this drawing's children; each setter that follows swaps
        // one of them, trendVis included, for a clone and fires REPAINT on the copy, so the copy
        // can be edited without touching the original.
        FibRetracementModel result = (FibRetracementModel) super.clone();
        result.setSegments(this.cloneSegments());
        result.setTrendVis(this.trendVis.clone());
        result.setLeftExpansion(this.leftExpansion.clone());
        result.setRightExpansion(this.rightExpansion.clone());
        result.setBackground(this.background.clone());
        result.setShowCoefficients(this.showCoefficients.clone());
        result.setShowPercent(this.showPercent.clone());
        result.setShowPrices(this.showPrices.clone());
        return result;
    }

    /**
     * Clones each segment in list order; a segment whose clone throws CloneNotSupportedException
     * is dropped instead of ending the loop, so the result can be shorter than eleven.
     */
    private List<SegmentModel> cloneSegments() {
        List<SegmentModel> cloned = new ArrayList<>(getSegments().size());
        for (SegmentModel sm : getSegments()) {
            try {
                cloned.add(sm.clone());
            } catch (CloneNotSupportedException ignored) {
            }
        }
        return cloned;
    }
}
