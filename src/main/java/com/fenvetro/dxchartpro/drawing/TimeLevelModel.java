/*
 * A vertical level fixed at one time coordinate, where -1 means unset and cleanupDefaults restores
 * it. createFromPoint returns a variant whose time reads and writes go straight through to a
 * DrawingPoint, so editing the level moves that point and the variant's own time field goes
 * unused. The slope angle is always 0.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Originator
@EqualsAndHashCode(callSuper = true)
public class TimeLevelModel extends InternalDrawingModel implements ParallelSource {
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.TIME_LEVEL);

    @OriginatorState(group = "COORDINATES")
    @Getter
    private long time = -1L;

    public TimeLevelModel() {
        super();
    }

    public TimeLevelModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public void setTime(long time) {
        this.time = time;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public static TimeLevelModel createFromPoint(DrawingPoint point) {
        // The anonymous subclass overrides both accessors, so it repaints on every setTime and
        // never reads its inherited time field.
        return new TimeLevelModel() {
            @Override
            public long getTime() {
                return point.getTime();
            }

            @Override
            public void setTime(long time) {
                point.setTime(time);
                fireModelChanged(DrawingEvent.REPAINT);
            }
        };
    }

    @Override
    public void cleanupDefaults() {
        super.cleanupDefaults();
        // Runs after the superclass reset so the time also returns to its unset value.
        time = -1L;
    }

    @Override
    public double getLineSlopeAngle(DrawingInfo drawingInfo) {
        // Returns 0 for any drawingInfo.
        return 0;
    }
}
