/*
 * Arrow drawing: an extended-line model built with the ARROW line type, whose getType returns the
 * shared DRAWING_TYPE constant for every instance.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import lombok.EqualsAndHashCode;

@Originator
@EqualsAndHashCode(callSuper = true)
public class ArrowModel extends BaseExtendedLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.ARROW);

    public ArrowModel() {
        super(BaseExtendedLineType.ARROW);
    }

    public ArrowModel(ChartSettings chartSettings) {
        super(chartSettings, BaseExtendedLineType.ARROW);
    }

    @Override
    protected void init() {
        super.init();
        // Runs after the base init, so the second point ends up with a solid arrow marker and the
        // arrowhead is drawn at that end.
        secondPoint.setMarkerStyle(DrawingMarkerStyle.SOLID_ARROW);
    }


    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }
}
