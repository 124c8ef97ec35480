/*
 * A two-point line whose endpoints are both flagged as extended, so it is drawn past each point;
 * it hands the EXTENDED_LINE variant to its base class and reports its own drawing type.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

/**
 * Line extended past both of its points.
 */
@Originator
public class ExtendedLineModel extends BaseExtendedLineModel {

    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.EXTENDED_LINE);

    public ExtendedLineModel() {
        super(BaseExtendedLineType.EXTENDED_LINE);
    }

    public ExtendedLineModel(final ChartSettings chartSettings) {
        super(chartSettings, BaseExtendedLineType.EXTENDED_LINE);
    }

    @Override
    protected void init() {
        super.init();
        firstPoint.setExtended(true);
        secondPoint.setExtended(true);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @Override
    public ExtendedLineModel clone() throws CloneNotSupportedException {
        return (ExtendedLineModel) super.clone();
    }
}
