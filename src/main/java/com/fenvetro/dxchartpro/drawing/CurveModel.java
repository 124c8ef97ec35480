package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseThreePointsLineModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import lombok.EqualsAndHashCode;

/**
 * Quadratic curve through its first and third points, bent toward the second.
 */
@EqualsAndHashCode(callSuper = true)
@Originator
public class CurveModel extends BaseThreePointsLineModel {

    /**
     * This class adds no fields, so the generated equals and hashCode rest on the base state. One
     * type is shared by all curves.
     */
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.CURVE);

    public CurveModel() {
    }

    public CurveModel(final ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }
}
