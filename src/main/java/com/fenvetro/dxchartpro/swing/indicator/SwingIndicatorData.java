/*
 * Adapts a core indicator to the Swing data box and drawing controller. Each call is forwarded
 * either to the wrapped indicator or to the view of the subgraph controller passed in. The class
 * holds no state beyond the indicator reference. Data-box element creation is left to subclasses,
 * and SwingStudyIndicator supplies it with an anonymous subclass.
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

public abstract class SwingIndicatorData<I extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>>
    implements DataBoxElementOwner, SwingDrawingsController
{
    protected final I indicator;

    protected SwingIndicatorData(I indicator) {
        this.indicator = indicator;
    }

    /**
     * Starts from the subgraph's own price axis converter and hands it to the subgraph owner,
     * which returns the converter actually used for this indicator.
     */
    @Override
    public PriceAxisConverter chooseCustomConverter(SwingSubgraphController<?> source) {
        PriceAxisConverter converter = source.getConvertersAndModels().getPriceAxisConverter();
        return source.getSubgraphOwner().getIndicatorPriceAxisConverter(indicator, converter);
    }

    @Override
    public ReferencePriceProvider getCustomReferencePriceProvider() {
        return indicator;
    }

    @Override
    public void onActiveDrawingEvent() {
        // Turns a change of active drawing into an ACTIVE_DRAWING_CHANGE event on the indicator
        // model, so that the model's listeners can react to it.
        indicator.getModel().notifyListeners(IndicatorEvent.ACTIVE_DRAWING_CHANGE);
    }

    @Override
    public void setActiveDrawing(ActiveDrawingData<?> data, SwingSubgraphController<?> subgraphController) {
        // The active drawing is stored on the subgraph's indicators component, not in this object,
        // so each subgraph keeps its own.
        subgraphController.getView().getIndicatorsComponent().setActiveDrawingData(data);
    }

    @Override
    public void setHistoricEventPopup(HistoricCorporateEventImageIconData imageData,
        SwingSubgraphController<?> subgraphController)
    {
        subgraphController.getView().getIndicatorsComponent().setActiveHistoricEventPopup(imageData);
    }

    @Override
    public SwingDrawings getDrawings() {
        return indicator.getDrawings();
    }

    @Override
    public DrawingModels getDrawingModels() {
        return indicator.getDrawingModels();
    }

    public void onRecreateDrawings() {
        indicator.onRecreateDrawings();
    }
}
