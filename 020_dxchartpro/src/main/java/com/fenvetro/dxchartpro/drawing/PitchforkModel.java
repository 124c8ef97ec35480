/*
 * Stores the editable state of a pitchfork drawing: three anchor points, a pitchfork variant, a
 * shared line style, nine level segments and a background highlighter. Each nested part is a model
 * of its own, so the listener methods pass every registration on to all of them. The setters swap
 * a whole part and fire REPAINT on this drawing. getSegments exposes the nine segments in field
 * order for generic segment handling, and getSortedSegments orders them by level value. clone
 * copies each nested part so a copy can be edited without touching the source.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.PitchforkType;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Originator
public class PitchforkModel extends InternalDrawingModel implements DrawingWithSegments, DrawingWithBackground {

    /**
     * Shared by every instance and returned by getType, so all pitchforks report one drawing type.
     */
    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.PITCHFORK);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public PitchforkModel() {
        super();
    }

    /**
     * Field initializers run after super(chartSettings) and before this body, so pitchforkType is
     * first set to ORIGINAL and then overwritten by the argument.
     */
    public PitchforkModel(ChartSettings chartSettings, PitchforkType pitchforkType) {
        super(chartSettings);
        this.pitchforkType = pitchforkType;
    }

    /**
     * Stays ORIGINAL when the no-argument constructor is used, since nothing overwrites it there.
     */
    @OriginatorState(group = "DRAWING_TYPE")
    private PitchforkType pitchforkType = PitchforkType.ORIGINAL;

    @OriginatorState(group = "STYLE")
    private LineStyle lineStyle = new LineStyle();
    @OriginatorState
    private DrawingPoint point1 = new DrawingPoint();
    @OriginatorState
    private DrawingPoint point2 = new DrawingPoint();
    @OriginatorState
    private DrawingPoint point3 = new DrawingPoint();
    /**
     * The nine segments carry levels 0.25, 0.382, 0.5, 0.618, 0.75, 1.0, 1.5, 1.75 and 2.0, and
     * only 0.5 and 1.0 start enabled. They are declared in ascending order, so getSegments and
     * getSortedSegments return the same order until a level is changed through setValue. Each
     * segment reads chartSettings when field initializers run, which is after the superclass
     * constructor has returned.
     */
    @OriginatorState(group = "STYLE")
    private SegmentModel segment1 = new SegmentModel(chartSettings, 0.25f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment2 = new SegmentModel(chartSettings, 0.382f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment3 = new SegmentModel(chartSettings, 0.5f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment4 = new SegmentModel(chartSettings, 0.618f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment5 = new SegmentModel(chartSettings, 0.75f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment6 = new SegmentModel(chartSettings, 1.0f, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment7 = new SegmentModel(chartSettings, 1.5f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment8 = new SegmentModel(chartSettings, 1.75f, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment9 = new SegmentModel(chartSettings, 2.0f, false);

    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(true);

    /**
     * Registers the listener on this drawing and on every nested model, so an edit made directly
     * on a nested part, such as a moved point or a toggled segment, reaches the same listener. The
     * set of nested models here has to match the two remove methods, or a part keeps the listener
     * after removal.
     */
    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        lineStyle.addModelListener(listener);
        point1.addModelListener(listener);
        point2.addModelListener(listener);
        point3.addModelListener(listener);
        segment1.addModelListener(listener);
        segment2.addModelListener(listener);
        segment3.addModelListener(listener);
        segment4.addModelListener(listener);
        segment5.addModelListener(listener);
        segment6.addModelListener(listener);
        segment7.addModelListener(listener);
        segment8.addModelListener(listener);
        segment9.addModelListener(listener);
        background.addModelListener(listener);
    }

    /**
     * Mirrors addModelListener over the same fourteen nested models plus this drawing.
     */
    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        lineStyle.removeModelListener(listener);
        point1.removeModelListener(listener);
        point2.removeModelListener(listener);
        point3.removeModelListener(listener);
        segment1.removeModelListener(listener);
        segment2.removeModelListener(listener);
        segment3.removeModelListener(listener);
        segment4.removeModelListener(listener);
        segment5.removeModelListener(listener);
        segment6.removeModelListener(listener);
        segment7.removeModelListener(listener);
        segment8.removeModelListener(listener);
        segment9.removeModelListener(listener);
        background.removeModelListener(listener);
    }

    /**
     * Drops every listener of the given class from this drawing and from each of the same nested
     * models, for callers that hold no reference to the listener instance.
     */
    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        lineStyle.removeModelListenerByType(listenerClass);
        point1.removeModelListenerByType(listenerClass);
        point2.removeModelListenerByType(listenerClass);
        point3.removeModelListenerByType(listenerClass);
        segment1.removeModelListenerByType(listenerClass);
        segment2.removeModelListenerByType(listenerClass);
        segment3.removeModelListenerByType(listenerClass);
        segment4.removeModelListenerByType(listenerClass);
        segment5.removeModelListenerByType(listenerClass);
        segment6.removeModelListenerByType(listenerClass);
        segment7.removeModelListenerByType(listenerClass);
        segment8.removeModelListenerByType(listenerClass);
        segment9.removeModelListenerByType(listenerClass);
        background.removeModelListenerByType(listenerClass);
    }

    public DrawingPoint getPoint1() {
        return point1;
    }

    /**
     * Each setter in this class stores the given object as is, not a copy, and fires REPAINT on
     * this drawing, so the caller and the model share the passed instance afterwards.
     */
    public void setPoint1(DrawingPoint point1) {
        this.point1 = point1;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public DrawingPoint getPoint2() {
        return point2;
    }

    public void setPoint2(DrawingPoint point2) {
        this.point2 = point2;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public DrawingPoint getPoint3() {
        return point3;
    }

    public void setPoint3(DrawingPoint point3) {
        this.point3 = point3;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public SegmentModel getSegment1() {
        return segment1;
    }

    public void setSegment1(SegmentModel segment1) {
        this.segment1 = segment1;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public SegmentModel getSegment2() {
        return segment2;
    }

    public void setSegment2(SegmentModel segment2) {
        this.segment2 = segment2;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public SegmentModel getSegment3() {
        return segment3;
    }

    public void setSegment3(SegmentModel segment3) {
        this.segment3 = segment3;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public SegmentModel getSegment4() {
        return segment4;
    }

    public void setSegment4(SegmentModel segment4) {
        this.segment4 = segment4;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public SegmentModel getSegment5() {
        return segment5;
    }

    public void setSegment5(SegmentModel segment5) {
        this.segment5 = segment5;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public SegmentModel getSegment6() {
        return segment6;
    }

    public void setSegment6(SegmentModel segment6) {
        this.segment6 = segment6;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public SegmentModel getSegment7() {
        return segment7;
    }

    public void setSegment7(SegmentModel segment7) {
        this.segment7 = segment7;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public SegmentModel getSegment8() {
        return segment8;
    }

    public void setSegment8(SegmentModel segment8) {
        this.segment8 = segment8;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public SegmentModel getSegment9() {
        return segment9;
    }

    public void setSegment9(SegmentModel segment9) {
        this.segment9 = segment9;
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

    public PitchforkType getPitchforkType() {
        return pitchforkType;
    }

    public void setPitchforkType(PitchforkType pitchforkType) {
        this.pitchforkType = pitchforkType;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public List<SegmentModel> getSegments() {
        // Builds a new fixed-size list on each call, in segment1 to segment9 order. The list holds
        // the live segment objects, so an edit through it changes this drawing, but reordering the
        // list leaves the fields in place.
        return Arrays.asList(getSegment1(), getSegment2(), getSegment3(), getSegment4(), getSegment5(),
            getSegment6(), getSegment7(), getSegment8(), getSegment9());
    }

    public List<SegmentModel> getSortedSegments() {
        List<SegmentModel> segmentModels = getSegments();
        // The sort is stable, so segments with equal values keep their field order. For example,
        // after segment1.setValue(3.0f) the result starts with segment2 at 0.382 and ends with
        // segment1 at 3.0.
        Collections.sort(segmentModels, Comparator.comparingDouble(SegmentModel::getValue));
        return segmentModels;
    }

    @Override
    public PitchforkModel clone() throws CloneNotSupportedException {
        // Starts from the superclass copy, then gives the copy its own clone of each nested part,
        // so edits on the copy leave the source's points, segments, style and background alone.
        // Each setter call fires REPAINT on the copy, and pitchforkType is reassigned as the same
        // value.
        final PitchforkModel result = (PitchforkModel) super.clone();

        result.setPoint1(point1.clone());
        result.setPoint2(point2.clone());
        result.setPoint3(point3.clone());
        result.setSegment1(segment1.clone());
        result.setSegment2(segment2.clone());
        result.setSegment3(segment3.clone());
        result.setSegment4(segment4.clone());
        result.setSegment5(segment5.clone());
        result.setSegment6(segment6.clone());
        result.setSegment7(segment7.clone());
        result.setSegment8(segment8.clone());
        result.setSegment9(segment9.clone());
        result.setLineStyle(lineStyle.clone());
        result.setBackground(background.clone());
        result.setPitchforkType(pitchforkType);

        return result;
    }

    @Override
    public List<Double> getPrices() {
        // Returns the three anchor prices in point1, point2, point3 order, read at the time of the
        // call.
        return Arrays.asList(point1.getPrice(), point2.getPrice(), point3.getPrice());
    }
}
