/*
 * Provides a price-range drawing on top of the shared two-line range base, with a
 * PriceRangePainter built from the model and the given marker painter. It supplies the localized
 * names of its two borders, top for the first and bottom for the second.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.PriceRangeModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.impl.PriceRangePainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

/**
 * Swing implementation of "Price Range" drawing object
 *
 */
public class SwingPriceRange extends SwingBaseRangeWithTwoLines<PriceRangeModel, PriceRangePainter> {
    public SwingPriceRange(PriceRangeModel model, DrawingMarkerPainter painter) {
        // The marker painter is only handed on to the painter; this class keeps no reference to
        // it.
        super(new PriceRangePainter(model, painter));
    }

    @Override
    protected String getFirstBorderName() {
        return L10N.getMessage(ChartControlsMessageBundle.TOP_BORDER);
    }

    @Override
    protected String getSecondBorderName() {
        return L10N.getMessage(ChartControlsMessageBundle.BOTTOM_BORDER);
    }
}
