/*
 * Model for a triangle drawing built on the three-point line model, reporting one shared static
 * drawing type. Equality uses the canEqual pattern on top of the base model's equals, so a
 * TriangleModel equals only another TriangleModel that accepts it back, and the hash code is the
 * base model's.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseThreePointsLineModel;

@Originator
public class TriangleModel extends BaseThreePointsLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.TRIANGLE);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public TriangleModel() {}

    public TriangleModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TriangleModel)) return false;
        final TriangleModel other = (TriangleModel) o;
        if (!other.canEqual(this)) return false;
        return super.equals(o);
    }

    protected boolean canEqual(Object other) {
        return other instanceof TriangleModel;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
