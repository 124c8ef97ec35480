/*
 * Adapts an active drawing's data to the DrawingInfo view that painters read. The price converter
 * and reference price provider are fixed when the object is built. The time converter, price
 * formatter, drawing and settings-open flag are read from the data on each call, so they follow
 * any later change in it.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

public class ActiveDrawingInfo implements com.fenvetro.dxchartpro.base.DrawingInfo {

    private final ActiveDrawingData<?> data;
    private final PriceAxisConverter priceAxisConverter;
    private final ReferencePriceProvider referencePriceProvider;

    public ActiveDrawingInfo(ActiveDrawingData<?> data, PriceAxisConverter priceAxisConverter) {
        this.data = data;
        this.priceAxisConverter = data.choosePriceAxisConverter(priceAxisConverter);
        this.referencePriceProvider = data.getCustomReferencePriceProvider();
    }

    @Override
    public PriceAxisConverter getPriceAxisConverter() {
        return priceAxisConverter;
    }

    @Override
    public ReferencePriceProvider getReferencePriceProvider() {
        return referencePriceProvider;
    }

    @Override
    public TimeAxisConverter getTimeAxisConverter() {
        return data.getTimeAxisConverter();
    }

    @Override
    public PriceFormatter getPriceFormatter() {
        return data.getPriceFormatter();
    }

    public ActivatableDrawing<?> getDrawing() {
        return data.getDrawing();
    }

    @Override
    public boolean isSettingsOpened() {
        return data.isSettingsOpened();
    }
}
