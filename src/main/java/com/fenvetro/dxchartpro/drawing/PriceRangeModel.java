package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.drawing.base.BaseRangeModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import lombok.EqualsAndHashCode;

/**
 * Range of prices between its two points, bounded by two horizontal lines.
 */
@EqualsAndHashCode(callSuper = true)
@Originator
public class PriceRangeModel extends BaseRangeModel {

    /**
     * A single type constant is shared by every price range and is what getType returns.
     */
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.PRICE_RANGE);

    public PriceRangeModel() {
    }

    public PriceRangeModel(final ChartSettings chartSettings) {
        // Point storage and range behaviour come from BaseRangeModel.
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * The bounding lines are horizontal whatever the point positions.
     */
    @Override
    public double getLineSlopeAngle(final DrawingInfo drawingInfo) {
        // drawingInfo is not read, and the slope is 0 for any input.
        return 0;
    }
}
