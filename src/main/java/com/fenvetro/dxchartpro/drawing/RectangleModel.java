/*
 * Rectangle drawing defined by two chart points and reported as the RECTANGLE drawing type.
 * normalize reorders the corner values, and equality and hashing come from the base model behind a
 * canEqual guard.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsWithBackgroundLineModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

@Originator
public class RectangleModel extends BaseTwoPointsWithBackgroundLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.RECTANGLE);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public RectangleModel() {
        super();
    }

    public RectangleModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    /**
     * Rewrites the points so the first holds the earlier time and the higher price, and the second
     * holds the later time and the lower price. For example, first (t=200, p=10) and second
     * (t=100, p=15) become (100, 15) and (200, 10). All four extremes are read into locals before
     * any setter runs, so no write can change a value still to be compared.
     */
    @Override
    public void normalize() {
        DrawingPoint second = getSecondPoint();
        DrawingPoint first = getFirstPoint();
        long t1 = Math.min(first.getTime(), second.getTime());
        long t2 = Math.max(first.getTime(), second.getTime());
        double pr1 = Math.max(first.getPrice(), second.getPrice());
        double pr2 = Math.min(first.getPrice(), second.getPrice());
        first.setPrice(pr1);
        first.setTime(t1);
        second.setPrice(pr2);
        second.setTime(t2);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RectangleModel)) {
            return false;
        }
        final RectangleModel other = (RectangleModel) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof RectangleModel;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        return result;
    }
}
