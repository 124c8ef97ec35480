/*
 * Contract the Swing drawing layer uses to reach the object that owns its drawings. It exposes the
 * Swing drawing collection, receives active-drawing and historic-event popup changes from a
 * subgraph controller, and picks price converters. Removal, the popup hook and the reference price
 * provider have default implementations.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.common.DrawingsRemoveController;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.util.List;

public interface SwingDrawingsController extends DrawingsController, DrawingsRemoveController<ActivatableDrawing<?>> {

    @Override
    SwingDrawings getDrawings();

    @Override
    default void removeDrawings(List<ActivatableDrawing<?>> drawings) {
        // Removal goes straight to the drawing collection returned by getDrawings.
        getDrawings().removeDrawings(drawings);
    }

    /**
     * Sets active drawing. Drawing can be null.
     */
    void setActiveDrawing(ActiveDrawingData<?> activeDrawingData, SwingSubgraphController<?> source);

    PriceAxisConverter chooseCustomConverter(SwingSubgraphController<?> source);

    default ReferencePriceProvider getCustomReferencePriceProvider() {
        // The default of null means no custom reference price provider is supplied.
        return null;
    }

    /**
     * SwingDrawings and SwingExternalDrawings call this whenever a drawing they listen to raises a
     * model event.
     */
    void onActiveDrawingEvent();

    /**
     * Sets active historic corporate event popup. Popup data can be null.
     */
    default void setHistoricEventPopup(HistoricCorporateEventImageIconData eventItem,
        SwingSubgraphController<?> source)
    {
    }
}
