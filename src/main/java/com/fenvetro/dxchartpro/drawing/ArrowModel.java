/*
 * Extended-line model given the ARROW kind in both constructors; after the base initialisation it
 * sets a solid arrow marker on the second point, so the arrowhead sits at the line's second end.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Originator
public class ArrowModel extends BaseExtendedLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.ARROW);

    public ArrowModel() {
        super(BaseExtendedLineType.ARROW);
    }

    public ArrowModel(final ChartSettings chartSettings) {
        super(chartSettings, BaseExtendedLineType.ARROW);
    }

    /**
     * Calls super first so the base has set up the points before the marker is applied; the first
     * point keeps whatever marker the base gave it.
     */
    @Override
    protected void init() {
        super.init();
        secondPoint.setMarkerStyle(DrawingMarkerStyle.SOLID_ARROW);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }
}
