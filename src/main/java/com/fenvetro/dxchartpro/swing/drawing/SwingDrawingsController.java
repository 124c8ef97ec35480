package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.common.DrawingsRemoveController;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.util.List;

/**
 * The entity controls user interaction with drawing states.
 */
public interface SwingDrawingsController extends DrawingsController, DrawingsRemoveController<ActivatableDrawing<?>> {
    /**
     * Returns the main entity which contains all drawings on subgraph.
     *
     * @return The entity contains all drawings and manage their behaviours.
     */
    @Override
    SwingDrawings getDrawings();

    /**
     * Removal is delegated to the drawings container, so removal rules live in SwingDrawings
     * rather than in each controller.
     */
    @Override
    default void removeDrawings(List<ActivatableDrawing<?>> drawings) {
        getDrawings().removeDrawings(drawings);
    }

    /**
     * Sets active drawing object and views it.
     *
     * @param data The data for active drawing state.
     * @param subgraphController The subgraph controller which initiates active state.
     */
    void setActiveDrawing(ActiveDrawingData<?> data, SwingSubgraphController<?> subgraphController);

    /**
     * Choose price axis converter for given {@code subgraphController}.
     *
     * @param subgraphController The subgraph controller which initiates active state.
     */
    PriceAxisConverter chooseCustomConverter(SwingSubgraphController<?> subgraphController);

    /**
     * Gets custom reference price provider from selected subgraph if it exists.
     *
     * @return Custom reference price provider or {@code null}.
     */
    default ReferencePriceProvider getCustomReferencePriceProvider() {
        // No custom provider by default; callers must fall back to the ordinary reference price
        // source when this returns null.
        return null;
    }

    /**
     * Resets active drawing object.
     *
     * @implSpec The algorithm of this method should reset active drawing in subgraph;
     * turn off the drawings mode if current mode is equal to active state and activates selection mode;
     * then mode change event should erase active drawing to <code>null</code>.
     */
    void onActiveDrawingEvent();

    /**
     * Performs actions, necessary on hovered drawing changes
     * */
    default void onHoveredDrawingChanged() {
    }

    /**
     * Sets coordinates of popup window with historical event and updates it's data.
     *
     * @param data The data for popup window about historical event.
     * @param subgraphController SwingSubgraphController
     */
    default void setHistoricEventPopup(HistoricCorporateEventImageIconData data, SwingSubgraphController<?> subgraphController) {
    }
}
