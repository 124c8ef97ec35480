/*
 * A concrete two-point drawing that reports the cycle-brackets type and inherits all its point
 * handling and geometry from BaseTwoPointsLineModel.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import lombok.EqualsAndHashCode;

@Originator
@EqualsAndHashCode(callSuper = true)
public class CycleBracketsModel extends BaseTwoPointsLineModel {

    /**
     * One shared instance, so every cycle-brackets model returns the same type object.
     */
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.CYCLE_BRACKETS);

    public CycleBracketsModel() {
    }

    public CycleBracketsModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

}
