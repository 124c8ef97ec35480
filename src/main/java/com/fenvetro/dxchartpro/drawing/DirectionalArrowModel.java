/*
 * Abstract base for drawings anchored at a single point: both visibility and the price list come
 * from that one point. Replacing it or resetting defaults swaps in a whole new point object.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.List;

@Getter
@EqualsAndHashCode(callSuper = true)
@Originator
public abstract class DirectionalArrowModel extends InternalDrawingModel {

    @OriginatorState(group = "COORDINATES")
    protected DrawingPoint point = new DrawingPoint();

    public DirectionalArrowModel(final ChartSettings chartSettings) {
        super(chartSettings);
    }

    public DirectionalArrowModel() {
    }

    public void setPoint(DrawingPoint point) {
        this.point = point;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void cleanupDefaults() {
        super.cleanupDefaults();
        point = new DrawingPoint();
    }

    @Override
    public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
        // Inclusive at both ends, so a point exactly at timeStart or timeEnd counts as visible.
        return DrawingUtils.timePointInInterval(timeStart, timeEnd, point.getTime());
    }

    @Override
    public List<Double> getPrices() {
        return List.of(point.getPrice());
    }
}
