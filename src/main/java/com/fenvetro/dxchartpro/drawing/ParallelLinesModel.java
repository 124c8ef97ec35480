/*
 * Models a parallel-lines drawing as a channel with a third coordinate point added to the two it
 * inherits, and implements both ParallelSource and ParallelTarget. Both constructors install a
 * HighlighterModel background built with false after the base constructor has run. The third point
 * takes part in repaint, reset and price reporting alongside the first two.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseChannelModel;
import com.fenvetro.dxchartpro.drawing.impl.BaseChannelType;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Originator
@EqualsAndHashCode(callSuper = true)
@Getter
public class ParallelLinesModel extends BaseChannelModel implements ParallelSource, ParallelTarget {
    @OriginatorState(group = "COORDINATES")
    private DrawingPoint thirdPoint = new DrawingPoint();

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.PARALLEL_LINES);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public ParallelLinesModel(ChartSettings chartSettings) {
        super(chartSettings, BaseChannelType.PARALLEL_LINES);
        setBackground(new HighlighterModel(false));
    }

    public ParallelLinesModel() {
        super(BaseChannelType.PARALLEL_LINES);
        setBackground(new HighlighterModel(false));
    }

    public void setThirdPoint(DrawingPoint thirdPoint) {
        this.thirdPoint = thirdPoint;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Resets the third point after the base reset by direct assignment, so no REPAINT event is
     * fired for it here.
     */
    @Override
    public void cleanupDefaults() {
        super.cleanupDefaults();
        thirdPoint = new DrawingPoint();
    }

    /**
     * Prices come back in point order (first, second, third) as a fixed-size list from
     * Arrays.asList.
     */
    @Override
    public List<Double> getPrices() {
        return Arrays.asList(firstPoint.getPrice(),
                secondPoint.getPrice(),
                thirdPoint.getPrice());
    }
}
