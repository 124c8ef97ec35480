/*
 * A channel-style drawing that passes the DISJOINT_ANGLE variant to its base and reports its own
 * drawing type; its clone only narrows the return type.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseChannelType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseChannelModel;

@Originator
public class DisjointAngleModel extends BaseChannelModel {

    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.DISJOINT_ANGLE);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Builds without chart settings; the other constructor also passes settings to the base.
     */
    public DisjointAngleModel() {
        super(BaseChannelType.DISJOINT_ANGLE);
    }

    public DisjointAngleModel(final ChartSettings chartSettings) {
        super(chartSettings, BaseChannelType.DISJOINT_ANGLE);
    }

    @Override
    public DisjointAngleModel clone() throws CloneNotSupportedException {
        return (DisjointAngleModel) super.clone();
    }
}
