/*
 * Model for a trend-line drawing that hands the TREND_LINE extended-line type to its base model in
 * both constructors and reports one shared static drawing type. Equality follows the canEqual
 * pattern, so an instance equals only another TrendLineModel that accepts it back, with all
 * compared state and the hash code coming from the base model.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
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

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TrendLineModel)) return false;
        final TrendLineModel other = (TrendLineModel) o;
        // Asking the other object as well keeps equals symmetric if a subclass narrows canEqual.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof TrendLineModel;
    }

    public int hashCode() {
        int result = super.hashCode();
        return result;
    }
}
