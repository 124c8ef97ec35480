/*
 * Model for drawings defined by three points, which adds a third point to the two-point line with
 * background. The third point is counted in the price list and in the time-visibility test. The
 * overridden init() creates it, and cleanupDefaults() resets it to a fresh point.
 */
package com.fenvetro.dxchartpro.drawing.base;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.DrawingUtils;
import com.fenvetro.dxchartpro.event.DrawingEvent;

import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;

@Originator
@EqualsAndHashCode(callSuper = true)
public abstract class BaseThreePointsLineModel extends BaseTwoPointsWithBackgroundLineModel {

    @OriginatorState(group = "COORDINATES")
    private DrawingPoint thirdPoint;

    protected BaseThreePointsLineModel() {
        init();
    }

    public BaseThreePointsLineModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    /**
     * The superclass constructor calls this before this class's fields are initialized. Because
     * thirdPoint has no initializer, the point created here survives, and the settings constructor
     * relies on that to get a non-null third point.
     */
    @Override
    protected void init() {
        super.init();
        thirdPoint = new DrawingPoint();
    }

    public void setThirdPoint(DrawingPoint thirdPoint) {
        this.thirdPoint = thirdPoint;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void cleanupDefaults() {
        super.cleanupDefaults();
        thirdPoint = new DrawingPoint();
    }

    @Override
    public List<Double> getPrices() {
        return Arrays.asList(firstPoint.getPrice(), secondPoint.getPrice(), thirdPoint.getPrice());
    }

    @Override
    public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
        return DrawingUtils.timeIntervalsIntersect(timeStart, timeEnd, firstPoint, secondPoint, thirdPoint);
    }

    public DrawingPoint getThirdPoint() {
        return thirdPoint;
    }
}
