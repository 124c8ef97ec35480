/*
 * Data-box adapter shared by the symbol indicators. Its type bound requires the indicator to also
 * implement DataBoxColorChooser, which the candle, Heikin-Ashi, HLC bar and line views here all
 * do. It adds no elements in line mode and one SymbolInfoElement in either infobox mode.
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

import java.util.Collection;
import java.util.Collections;

/** swing data for symbol indicators */
public class SwingSymbolData
    <I extends Indicator<? extends SymbolModel<?>, ActivatableDrawing<?>, SwingDrawings> & DataBoxColorChooser>
    extends SwingIndicatorData<I>
{

    /**
     * Protected, so the symbol views in this package create it with `this`.
     */
    protected SwingSymbolData(I indicator) {
        super(indicator);
    }

    @Override
    public Collection<DataBoxElementController> createDataBoxElement( DataBoxMode mode,
        ChartController chartController, InfoboxSettings infoboxSettings, ChartData<?> chartData)
    {
        switch (mode) {
            // Returns null rather than an empty collection, so callers must check for null in LINE
            // mode.
            case LINE:
                // no data box elements in line mode
                return null;
            case INFOBOX:
            case FIXED_INFOBOX:
                return Collections.singleton(new SymbolInfoElement(indicator, infoboxSettings));
            default:
                // Any mode besides LINE and the two infobox modes is rejected.
                throw new IllegalArgumentException("unsupported databox mode: " + mode);
        }
    }
}
