/*
 * Range drawing of the date-range type that takes all its behaviour from the range base model
 * except the slope angle.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseRangeModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Originator
public class DateRangeModel extends BaseRangeModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.DATE_RANGE);

    public DateRangeModel() {
    }

    public DateRangeModel(final ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Returns the same constant whatever drawingInfo holds, so the angle never depends on where
     * the points lie on screen.
     */
    @Override
    public double getLineSlopeAngle(final DrawingInfo drawingInfo) {
        return 1.5708;
    }
}
