/*
 * Configures an extended-line drawing as a ray: it passes RAY to the superclass and marks the
 * second point as extended, so the line runs on past that point.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

@Originator
public class RayModel extends BaseExtendedLineModel {

    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.RAY);

    public RayModel() {
        super(BaseExtendedLineType.RAY);
    }

    public RayModel(ChartSettings chartSettings) {
        super(chartSettings, BaseExtendedLineType.RAY);
    }

    /**
     * Runs the superclass setup first, then sets the flag on secondPoint, so the flag is applied
     * after anything that setup does.
     */
    @Override
    protected void init() {
        super.init();
        secondPoint.setExtended(true);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @Override
    public RayModel clone() throws CloneNotSupportedException {
        return (RayModel)super.clone();
    }

}
