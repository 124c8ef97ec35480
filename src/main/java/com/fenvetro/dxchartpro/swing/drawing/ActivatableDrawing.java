package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.awt.Point;

/**
 * The interface represents activatable drawing
 */
public interface ActivatableDrawing<M extends DrawingModel> extends Drawing<M> {
    /**
     * Paint the drawing as the active one (with its handles)
     */
    void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo);

    /**
     * Indicate if the drawing is a member of the drawings group menu.
     */
    default boolean drawingsGroupMenuMember() {
        // Default membership is true, so a drawing is in the group menu unless it overrides this.
        return true;
    }

    /**
     * Drag the drawing by mouse
     *
     * @param start         - the mouse start point
     * @param end           - the mouse end point
     * @param initialModel  - the drawing model to be changed
     * @param timeConverter - converter from time to offset of the selected canvas
     * @param priceConverter- converter from price to offset of the selected canvas
     * @deprecated
     */
    @Deprecated
    default void dragByMouse(Point start, Point end, M initialModel, TimeAxisConverter timeConverter,
                             PriceAxisConverter priceConverter) {
        // Without a magnet point the raw end point is passed as the snapped one, so both coincide.
        dragByMouse(start, end, end, initialModel, timeConverter, priceConverter);
    }

    /**
     * Drag the drawing by mouse
     * @deprecated
     */
    @Deprecated
    default void dragByMouse(Point start, Point end, Point endOnMagnet, M initialModel,
                             TimeAxisConverter timeConverter,
                             PriceAxisConverter priceConverter) {}

    /**
     * Drag the drawing by mouse
     *
     * @param start         - the mouse start point
     * @param end           - the mouse end point
     * @param initialModel  - the drawing model to be changed
     * @param timeConverter - converter from time to offset of the selected canvas
     * @param priceConverter - converter from price to offset of the selected canvas
     * @param referencePriceProvider - reference price provider
     */
    default void dragByMouse(Point start, Point end, M initialModel, TimeAxisConverter timeConverter,
                         PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
        // Forwards with end as the snapped point; overriding only the seven-argument variant
        // covers both callers.
        dragByMouse(start, end, end, initialModel, timeConverter, priceConverter, referencePriceProvider);
    }

    /**
     * Drag the drawing by mouse
     *
     * @param start         - the mouse start point
     * @param end           - the mouse end point
     * @param endOnMagnet   - the snapped mouse end point (price / time magnet)
     * @param initialModel  - the drawing model to be changed
     * @param timeConverter - converter from time to offset of the selected canvas
     * @param priceConverter - converter from price to offset of the selected canvas
     * @param referencePriceProvider - reference price provider
     */
    default void dragByMouse(Point start, Point end, Point endOnMagnet, M initialModel, TimeAxisConverter timeConverter,
                             PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
        // Falls back to the deprecated variant, dropping the reference price provider; drawings
        // that need it must override this method.
        dragByMouse(start, end, endOnMagnet, initialModel, timeConverter, priceConverter);
    }

    /**
     * Drop the selected point or line on the canvas
     *
     * @param start         - the mouse start point
     * @param end           - the mouse end point
     * @param initialModel  - the drawing model to be changed
     * @param timeConverter - converter from time to offset of the selected canvas
     * @param priceConverter- converter from price to offset of the selected canvas
     * @deprecated
     */
    @Deprecated
    default void dropByMouse(Point start, Point end, M initialModel, TimeAxisConverter timeConverter,
                             PriceAxisConverter priceConverter) {}

    /**
     * Drop the selected point or line on the canvas
     *
     * @param start         - the mouse start point
     * @param end           - the mouse end point
     * @param initialModel  - the drawing model to be changed
     * @param timeConverter - converter from time to offset of the selected canvas
     * @param priceConverter- converter from price to offset of the selected canvas
     * @param referencePriceProvider - reference price provider
     */
    default void dropByMouse(Point start, Point end, M initialModel, TimeAxisConverter timeConverter,
                             PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider) {
        // Drops the reference price provider and delegates to the deprecated variant, whose
        // default does nothing.
        dropByMouse(start, end, initialModel, timeConverter, priceConverter);
    }

    /**
     * Check the point is over the drawing
     *
     * @param x             - the x coordinate of the point
     * @param y             - the y coordinate of the point
     * @param timeConverter - converter from time to offset of the selected canvas
     * @param priceConverter- converter from price to offset of the selected canvas
     * @deprecated
     */
    @Deprecated
    default boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter) {
        // Default is false, so a drawing that overrides neither variant can never be hit by the
        // mouse.
        return false;
    }

    /**
     * Check the point is over the drawing
     *
     * @param x             - the x coordinate of the point
     * @param y             - the y coordinate of the point
     * @param timeConverter - converter from time to offset of the selected canvas
     * @param priceConverter- converter from price to offset of the selected canvas
     * @param referencePriceProvider - reference price provider
     */
    default boolean isPointOver(int x, int y, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
                                ReferencePriceProvider referencePriceProvider) {
        // Delegates without the reference price provider; override this variant when hit testing
        // depends on it.
        return isPointOver(x, y, timeConverter, priceConverter);
    }

    /**
     * Click on the activatable drawing
     *
     * @param x             - the x coordinate where click occurred
     * @param y             - the y coordinate where click occurred
     * @param initialModel  - the drawing model to be changed
     * @param timeConverter - converter from time to offset of the selected canvas
     * @param priceConverter- converter from price to offset of the selected canvas
     * @param clickCount    - the count of a click
     * @deprecated
     */
    @Deprecated
    default void clickOnActive(int x, int y, M initialModel, TimeAxisConverter timeConverter,
                               PriceAxisConverter priceConverter, int clickCount) {}

    /**
     * Click on the activatable drawing
     *
     * @param x             - the x coordinate where click occurred
     * @param y             - the y coordinate where click occurred
     * @param initialModel  - the drawing model to be changed
     * @param timeConverter - converter from time to offset of the selected canvas
     * @param priceConverter- converter from price to offset of the selected canvas
     * @param clickCount    - the count of a click
     * @param referencePriceProvider - reference price provider
     */
    default void clickOnActive(int x, int y, M initialModel, TimeAxisConverter timeConverter,
                               PriceAxisConverter priceConverter, ReferencePriceProvider referencePriceProvider, int clickCount) {
        // Note the argument order differs: clickCount is last here but follows priceConverter in
        // the deprecated variant.
        clickOnActive(x, y, initialModel, timeConverter, priceConverter, clickCount);
    }
}
