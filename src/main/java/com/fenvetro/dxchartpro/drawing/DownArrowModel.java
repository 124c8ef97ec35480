package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import lombok.EqualsAndHashCode;

/**
 * Arrow pointing down to its point.
 */
@EqualsAndHashCode(callSuper = true)
@Originator
public class DownArrowModel extends DirectionalArrowModel {

    /**
     * One type is shared by every down arrow; with no fields of its own, equality rests on the
     * base state.
     */
    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.DOWN_ARROW);

    public DownArrowModel() {
    }

    public DownArrowModel(final ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }
}
