package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseChannelModel;
import com.fenvetro.dxchartpro.drawing.impl.BaseChannelType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

/**
 * Channel drawing: a line through two points and a parallel one at the channel height.
 */
@Originator
public class ChannelModel extends BaseChannelModel {

    /**
     * One type instance is shared by every channel and returned by getType.
     */
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.CHANNEL);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public ChannelModel() {
        // Both constructors fix the kind to CHANNEL; only the second passes chart settings.
        super(BaseChannelType.CHANNEL);
    }

    public ChannelModel(ChartSettings chartSettings) {
        super(chartSettings, BaseChannelType.CHANNEL);
    }

    @Override
    public ChannelModel clone() throws CloneNotSupportedException {
        // This class adds no fields, so the base clone is the whole copy.
        return (ChannelModel) super.clone();
    }
}
