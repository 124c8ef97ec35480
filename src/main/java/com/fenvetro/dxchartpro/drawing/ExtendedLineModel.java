/*
 * Extended-line model of the EXTENDED_LINE kind whose initialisation sets the extended flag on
 * both of its points, so both ends of the line carry it.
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
public class ExtendedLineModel extends BaseExtendedLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.EXTENDED_LINE);

    public ExtendedLineModel() {
        super(BaseExtendedLineType.EXTENDED_LINE);
    }

    public ExtendedLineModel(final ChartSettings chartSettings) {
        super(chartSettings, BaseExtendedLineType.EXTENDED_LINE);
    }

    /**
     * Runs after the base setup has created the points; each setExtended call fires its own
     * REPAINT event on that point.
     */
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

}
