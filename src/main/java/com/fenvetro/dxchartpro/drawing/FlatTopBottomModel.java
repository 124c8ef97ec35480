/*
 * Defines the flat top/bottom channel drawing as a BaseChannelModel set up with
 * BaseChannelType.FLAT_TOP_BOTTOM. Both constructors pass that type, and clone only narrows the
 * return type.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseChannelType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseChannelModel;

/**
 * Flat Top Bottom channel drawing.
 */
@Originator
public class FlatTopBottomModel extends BaseChannelModel {

    /**
     * Created once and shared by every instance; getType returns it.
     */
    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FLAT_TOP_BOTTOM);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @SuppressWarnings("unused")
    public FlatTopBottomModel() {
        super(BaseChannelType.FLAT_TOP_BOTTOM);
    }

    public FlatTopBottomModel(ChartSettings chartSettings) {
        super(chartSettings, BaseChannelType.FLAT_TOP_BOTTOM);
    }

    @Override
    public FlatTopBottomModel clone() throws CloneNotSupportedException {
        return (FlatTopBottomModel) super.clone();
    }

}
