package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

/**
 * Model for simple trend line drawing.
 *
 * @see BaseExtendedLineModel
 */
@Originator
public class TrendLineModel extends BaseExtendedLineModel {

    /** Drawing type for this model  */
    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.TREND_LINE);

    /**
     * Every constructor passes TREND_LINE, which sets this line kind on the shared extended line
     * model.
     */
    public TrendLineModel() { super(BaseExtendedLineType.TREND_LINE); }

    /**
     * Constructs trend line drawing model with the specified {@code ChartSettings}.
     *
     * @param chartSettings chart settings
     */
    public TrendLineModel(ChartSettings chartSettings) {
        super(chartSettings, BaseExtendedLineType.TREND_LINE);
    }

    /**
     * Returns drawing type.
     *
     * @return drawing type
     */
    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Returns a copy of this model.
     *
     * @return cloned model
     */
    @Override
    public TrendLineModel clone() throws CloneNotSupportedException {
        // Only the covariant return type is added; copying is left to the superclass.
        return (TrendLineModel) super.clone();
    }
}
