/*
 * One entry of a segment list: a float value and an enabled flag, both saved as style state. Each
 * setter fires REPAINT only when the stored value actually changes.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Segment model that keeps
 * value of segment and is it enabled or not
 */
@Originator
@EqualsAndHashCode(callSuper = true)
public class SegmentModel extends InternalDrawingModel {
    public static final DrawingType DRAWING_TYPE = new DrawingType("SegmentModelInternalDrawing");

    @OriginatorState(group = "STYLE")
    @Getter
    private float value;

    @OriginatorState(group = "STYLE")
    @Getter
    private boolean enabled;

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Leaves value at 0 and enabled false.
     */
    public SegmentModel() {

    }

    public SegmentModel(ChartSettings chartSettings, float value, boolean enabled) {
        super(chartSettings);
        this.value = value;
        this.enabled = enabled;
    }

    public void setValue(float value) {
        // Float.compare treats NaN as equal to NaN but tells 0.0f apart from -0.0f. So setting NaN
        // again fires nothing, while switching 0.0f to -0.0f repaints.
        if (Float.compare(this.value, value) != 0) {
            this.value = value;
            fireModelChanged(DrawingEvent.REPAINT);
        }
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            fireModelChanged(DrawingEvent.REPAINT);
        }
    }
}
