/*
 * Builds data-box elements for symbol indicators: a symbol line element for LINE mode and a symbol
 * info element for both infobox modes. The indicator serves as the color chooser for the info
 * element.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxColorChooser;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxElementController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxMode;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.SymbolInfoElement;
import com.fenvetro.dxchartpro.swing.ui.databox.line.SymbolLineElement;

import java.util.Collection;
import java.util.Collections;

/**
 * The type bound requires the indicator both to carry a SymbolModel and to implement
 * DataBoxColorChooser, so the two casts below hold.
 */
public class SwingSymbolData<I extends Indicator<? extends SymbolModel<?>, ActivatableDrawing<?>, SwingDrawings> & DataBoxColorChooser>
    extends SwingIndicatorData<I>
{
    protected SwingSymbolData(I indicator) {
        super(indicator);
    }

    @Override
    public Collection<DataBoxElementController> createDataBoxElement(DataBoxMode mode,
                                                                     ChartController chartController,
                                                                     InfoboxSettings infoboxSettings,
                                                                     ChartData<?> chartData)
    {
        switch (mode) {
            case LINE:
                // Returns null rather than an empty collection when the controller has no visual
                // group index, so callers must handle null.
                if (chartController.getVisualGroupIndex() == null)
                    return null;
                return Collections.singleton(
                        new SymbolLineElement(chartController, (SymbolModel<?>) indicator.getModel(), infoboxSettings));
            // Both infobox modes give the same element, with no fixed flag passed.
            case INFOBOX:
            case FIXED_INFOBOX:
                return Collections.singleton(new SymbolInfoElement((DataBoxColorChooser) indicator, infoboxSettings));

            // Any mode other than the three above throws.
            default:
                throw new IllegalArgumentException("unsupported databox mode: " + mode);
        }
    }
}
