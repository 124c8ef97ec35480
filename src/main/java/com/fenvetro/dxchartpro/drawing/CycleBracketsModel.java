/*
 * Two-point line drawing whose only addition is reporting the cycle brackets drawing type; its
 * geometry, styling and change events all come from the two-point base model.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Originator
public class CycleBracketsModel extends BaseTwoPointsLineModel {

    /**
     * One shared type instance for every model of this class, returned by getType.
     */
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.CYCLE_BRACKETS);

    public CycleBracketsModel() {
    }

    public CycleBracketsModel(final ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }
}
