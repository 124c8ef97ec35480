/*
 * Base adapter that lets Swing data-box and drawing machinery talk to one indicator. Most methods
 * forward to the wrapped indicator (drawings, drawing models, reference prices, recreation) or to
 * the indicators component of the subgraph controller's view (active drawing, historic-event
 * popup). Subclasses supply createDataBoxElement, which decides the data-box elements for each
 * mode.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.ActiveDrawingData;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxElementOwner;

/** Describes swing-based data of the indicator. */
public abstract class SwingIndicatorData<I extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>>
    implements DataBoxElementOwner, SwingDrawingsController {
    /**
     * The single indicator this adapter serves; fixed at construction.
     */
    protected final I indicator;

    protected SwingIndicatorData(I indicator) {
        this.indicator = indicator;
    }

    @Override
    public PriceAxisConverter chooseCustomConverter(SwingSubgraphController<?> controller) {
        // Starts from the subgraph's own price-axis converter and lets the subgraph owner swap in
        // a converter specific to this indicator, or return the given one.
        PriceAxisConverter priceAxisConverter = controller.getConvertersAndModels().getPriceAxisConverter();
        return controller.getSubgraphOwner().getIndicatorPriceAxisConverter(indicator, priceAxisConverter);
    }

    @Override
    public ReferencePriceProvider getCustomReferencePriceProvider() {
        // The indicator itself acts as the reference price provider.
        return indicator;
    }

    @Override
    public void onActiveDrawingEvent() {
        // Drawing activity is reported as a model event, so listeners on the indicator's model
        // learn of it.
        indicator.getModel().notifyListeners(IndicatorEvent.ACTIVE_DRAWING_CHANGE);
    }

    @Override
    public void setActiveDrawing(ActiveDrawingData<?> activeDrawing, SwingSubgraphController<?> controller) {
        // The active drawing is held by the view's indicators component, not by this adapter.
        controller.getView().getIndicatorsComponent().setActiveDrawingData(activeDrawing);
    }

    @Override
    public void setHistoricEventPopup(HistoricCorporateEventImageIconData activeHistoricEvent,
        SwingSubgraphController<?> controller) {
        controller.getView().getIndicatorsComponent().setActiveHistoricEventPopup(activeHistoricEvent);
    }

    @Override
    public SwingDrawings getDrawings() {
        return indicator.getDrawings();
    }

    @Override
    public DrawingModels getDrawingModels() {
        return indicator.getDrawingModels();
    }

    /**
     * Forwards to the indicator so its drawings are rebuilt.
     */
    public void onRecreateDrawings() {
        indicator.onRecreateDrawings();
    }
}
