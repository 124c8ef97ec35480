/*
 * Date-only range drawing: SwingBaseRangeWithTwoLines does all the work, and this class supplies
 * the painter and the names of the two border lines.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.DateRangeModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.impl.DateRangePainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

/**
 * Swing date range drawing.
 */
public class SwingDateRange extends SwingBaseRangeWithTwoLines<DateRangeModel, DateRangePainter> {

    /**
     * Constructor.
     *
     * @param model  drawing model
     * @param marker drawing marker painter
     */
    public SwingDateRange(DateRangeModel model, DrawingMarkerPainter marker) {
        super(new DateRangePainter(model, marker));
    }

    @Override
    protected String getFirstBorderName() {
        // The first border takes the right-border message and the second takes the left-border
        // message, in that order.
        return L10N.getMessage(ChartControlsMessageBundle.RIGHT_BORDER);
    }

    @Override
    protected String getSecondBorderName() {
        return L10N.getMessage(ChartControlsMessageBundle.LEFT_BORDER);
    }
}
