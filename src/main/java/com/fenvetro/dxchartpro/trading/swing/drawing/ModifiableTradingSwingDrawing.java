/*
 * Lets the user move an order's or position's price by dragging its label. The first drag call
 * asks the painter which action lies under the start point and sets isDragging. Later calls keep
 * the model's active action. Every call turns the end point's y into a real price, rounds it to
 * the instrument's increment and sets it on the model. Drop only finishes the update when a drag
 * took hold. Hit testing and clicks go to the painter's bounds.
 */
package com.fenvetro.dxchartpro.trading.swing.drawing;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingActionKey;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.trading.drawing.TradingActionDrawingModel;
import com.fenvetro.dxchartpro.trading.drawing.impl.TradingActionPainter;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.TradingMouseUtils;

import java.awt.Point;

public class ModifiableTradingSwingDrawing<T extends AbstractTradingAction, M extends TradingActionDrawingModel<T>> extends
    TradingSwingDrawing<T, M, TradingActionPainter<T, M>>
{
    private final TradingMouseUtils tradingMouseUtils;
    /**
     * Shared between dragByMouse and dropByMouse; it stays true from the first drag call that
     * finds an action until the drop.
     */
    private boolean isDragging;

    public ModifiableTradingSwingDrawing(TradingActionPainter<T, M> delegate, TradingMouseUtils tradingMouseUtils) {
        super(delegate);
        this.tradingMouseUtils = tradingMouseUtils;
    }

    @Override
    public void dragByMouse(Point startPoint, Point endPoint, Point snapPoint,
        M initialModel, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider refPriceProvider)
    {
        // A drag that starts on one of the painter's non-draggable controls leaves the price
        // untouched.
        if (delegate.hasNonDraggableControlsInBounds(startPoint.x, startPoint.y)) {
            return;
        }

        super.dragByMouse(startPoint, endPoint, snapPoint, initialModel, timeAxisConverter, priceAxisConverter, refPriceProvider);

        final ChartTradingActionKey currentActionKey;
        // Once a drag has started, the model's active action is kept, so the same action keeps
        // moving.
        if (isDragging && getModel().getActiveTradeAction() != null) {
            currentActionKey = getModel().getActiveTradeAction().getKey();
        } else {
            currentActionKey = delegate.getActive(startPoint.x, startPoint.y);
        }
        // Nothing under the start point: the flag is cleared so the following drop does nothing.
        if (currentActionKey == null) {
            isDragging = false;
            return;
        }
        isDragging = true;

        // The pixel value is turned back into the original price against the main series reference
        // price, then rounded to a valid increment.
        final double price = priceAxisConverter.convertPixelsToPrice(endPoint.getY());
        double originalPrice = priceAxisConverter.getValueTransformer().getOriginalValue(price, tradingMouseUtils.getReferencePrice());
        originalPrice = tradingMouseUtils.getPriceIncrements().roundPrice(originalPrice);
        getModel().setActivePrice(currentActionKey, originalPrice);
    }

    @Override
    public void dropByMouse(Point startPoint, Point endPoint, M initialModel, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider) {
        // Drops without a successful drag are ignored, so updatingFinished is not signalled for
        // plain clicks.
        if (isDragging) {
            isDragging = false;
            super.dropByMouse(startPoint, endPoint, initialModel, timeAxisConverter, priceAxisConverter, refPriceProvider);
            getModel().updatingFinished();
        }
    }

    @Override
    public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider)
    {
        // Uses the painter's label bounds instead of the base class's five-pixel distance from the
        // price line.
        return delegate.isPointInBounds(x, y);
    }

    @Override
    public void clickOnActive(int x, int y, M initialModel, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider, int clickCount)
    {
        delegate.clickOnActive(x, y, clickCount, tradingMouseUtils.getPriceIncrements());
    }
}
