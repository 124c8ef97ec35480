/*
 * Trend line drawing: an extended line model built with the TREND_LINE line type and reported as
 * the TREND_LINE drawing type. It adds no fields of its own.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

@Originator
public class TrendLineModel extends BaseExtendedLineModel {
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.TREND_LINE);

    public TrendLineModel() {
        super(BaseExtendedLineType.TREND_LINE);
    }

    public TrendLineModel(ChartSettings chartSettings) {
        super(chartSettings, BaseExtendedLineType.TREND_LINE);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Equality rests entirely on the base model. The instanceof test rejects other types, and
     * other.canEqual(this) lets a subclass that overrides canEqual refuse equality, which keeps
     * the relation symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TrendLineModel)) {
            return false;
        }
        final TrendLineModel other = (TrendLineModel) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof TrendLineModel;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        return result;
    }
}
