/*
 * Bundles an active drawing with the axis converters it is painted and edited with. The time
 * converter and price formatter always come from the subgraph, while the price converter goes
 * through choosePriceAxisConverter, where a custom one wins. It also records whether the drawing's
 * settings are open.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * The active drawing with the converters of the subgraph it is shown in. A custom price converter,
 * when given, replaces the subgraph's one (drawings of an indicator with its own scale).
 */
public class ActiveDrawingData<M extends DrawingModel> {

    protected final ActivatableDrawing<M> drawing;
    private final AxisConvertersAndModels converters;
    /**
     * May be null, in which case the subgraph's price converter is used.
     */
    private final PriceAxisConverter customConverter;
    private boolean settingsOpened;

    public ActiveDrawingData(ActivatableDrawing<M> drawing, AxisConvertersAndModels converters,
                             PriceAxisConverter customConverter) {
        this.drawing = drawing;
        this.converters = converters;
        this.customConverter = customConverter;
    }

    public ActivatableDrawing<M> getDrawing() {
        return drawing;
    }

    public TimeAxisConverter getTimeAxisConverter() {
        return converters.getTimeAxisConverter();
    }

    public PriceFormatter getPriceFormatter() {
        return converters.getPriceFormatter();
    }

    /**
     * Returns the custom converter when one is set, otherwise the subgraph's price converter,
     * which is read from the converters on each call.
     */
    public PriceAxisConverter getCustomConverter() {
        return choosePriceAxisConverter(converters.getPriceAxisConverter());
    }

    public PriceAxisConverter choosePriceAxisConverter(PriceAxisConverter priceAxisConverter) {
        // Any non-null custom converter overrides the argument, whatever the caller passes.
        return customConverter != null ? customConverter : priceAxisConverter;
    }

    public ReferencePriceProvider getCustomReferencePriceProvider() {
        // Always null here; a subclass can override it to supply a reference price provider.
        return null;
    }

    public boolean isSettingsOpened() {
        return settingsOpened;
    }

    /**
     * Only stored here; callers set and read it.
     */
    public void setSettingsOpened(boolean settingsOpened) {
        this.settingsOpened = settingsOpened;
    }
}
