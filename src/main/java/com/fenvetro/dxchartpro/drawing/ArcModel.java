/*
 * Three-point line drawing of the arc type that adds one style flag, border, which is saved under
 * the STYLE state group and triggers a repaint every time it is set, even when the value stays the
 * same.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseThreePointsLineModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Originator
public class ArcModel extends BaseThreePointsLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.ARC);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Lombok builds equals and hashCode from this field together with the inherited state, so two
     * arcs that differ only in this flag are not equal.
     */
    @OriginatorState(group = "STYLE")
    private boolean border;

    public ArcModel() {
    }

    public ArcModel(final ChartSettings chartSettings) {
        super(chartSettings);
    }

    public void setBorder(boolean border) {
        this.border = border;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public boolean isBorder() {
        return border;
    }
}
