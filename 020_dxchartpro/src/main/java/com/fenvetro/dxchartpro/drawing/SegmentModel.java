/*
 * Holds one level of a multi-level drawing: a float level value, an enabled flag and a line style.
 * PitchforkModel builds nine of these and sorts them by getValue. Its type is a plain DrawingType
 * built from a fixed string, not the InternalDrawingType used by the other drawings.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;

import org.jetbrains.annotations.NotNull;

@Originator
public class SegmentModel extends InternalDrawingModel {

    public static DrawingType DRAWING_TYPE = new DrawingType("SegmentModelInternalDrawing");

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @OriginatorState(group = "STYLE")
    private LineStyle lineStyle = new LineStyle();
    @OriginatorState(group = "STYLE")
    private float value;
    @OriginatorState(group = "STYLE")
    private boolean enabled;

    public SegmentModel() {
        super();
    }

    public SegmentModel(ChartSettings chartSettings, float value, boolean enabled) {
        super(chartSettings);
        this.value = value;
        this.enabled = enabled;
    }

    /**
     * Forwards the listener to the line style so style edits reach it; both remove methods below
     * cover the same pair.
     */
    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        lineStyle.addModelListener(listener);
    }

    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        lineStyle.removeModelListener(listener);
    }

    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        lineStyle.removeModelListenerByType(listenerClass);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public SegmentModel clone() throws CloneNotSupportedException {
        // After the superclass copy, value and enabled are set again through the setters, each
        // firing REPAINT on the copy. The line style is cloned so a style edit on the copy leaves
        // the source's style unchanged.
        final SegmentModel clone = (SegmentModel)super.clone();
        clone.setEnabled(isEnabled());
        clone.setValue(getValue());
        clone.setLineStyle(getLineStyle().clone());
        return clone;
    }
}
