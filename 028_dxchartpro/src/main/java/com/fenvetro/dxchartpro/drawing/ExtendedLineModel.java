/*
 * Model for the extended line drawing: it configures the base extended-line model with the
 * EXTENDED_LINE variant, marks both anchor points as extended during init, and reports a shared
 * constant as its type.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import lombok.EqualsAndHashCode;

@Originator
@EqualsAndHashCode(callSuper = true)
public class ExtendedLineModel extends BaseExtendedLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.EXTENDED_LINE);

    public ExtendedLineModel() {
        super(BaseExtendedLineType.EXTENDED_LINE);
    }

    public ExtendedLineModel(ChartSettings chartSettings) {
        super(chartSettings, BaseExtendedLineType.EXTENDED_LINE);
    }

    @Override
    protected void init() {
        // The points are flagged after the parent's initialisation, so the flags are applied on
        // top of whatever that step sets up.
        super.init();
        firstPoint.setExtended(true);
        secondPoint.setExtended(true);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }
}
