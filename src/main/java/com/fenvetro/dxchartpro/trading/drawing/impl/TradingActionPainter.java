/*
 * Paints one trading-action model through a ChartTradingPaintStrategy and keeps the returned map
 * of hit areas, keyed by action, for mouse handling. Each paint call switches the model to the
 * regular or active state and then replaces extensionMap with whatever the strategy drew. The hit
 * tests and click dispatch read only that map, so they reflect the last paint. Before any paint,
 * or after a paint with a NaN price, the map is null and every query reports no hit.
 */
package com.fenvetro.dxchartpro.trading.drawing.impl;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingActionKey;
import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartButtonExtension;
import com.fenvetro.dxchartpro.api.trading.plugins.ChartGraphicExtension;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.MainSeriesReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.trading.drawing.TradingActionDrawingModel;
import com.dxfeed.glossary.PriceIncrements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Painter for {@link TradingActionDrawingModel}.
 *
 * @param <T> type of trading action
 * @param <M> type of model
 */
public class TradingActionPainter <T extends AbstractTradingAction, M extends TradingActionDrawingModel<T>>
        extends AbstractTradingPainter<T,M, TradingActionPainter<T, M>> {
    /**
     * Used only to log each clickOnActive call at info level.
     */
    private static final Logger log = LoggerFactory.getLogger(TradingActionPainter.class);
    /**
     * Hit areas from the most recent paint, keyed by action; the strategy may also add an entry
     * under the whole-active-area key.
     */
    private Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> extensionMap;

    public TradingActionPainter(M model, ChartTradingPaintStrategy tradingPainter) {
        super(model, tradingPainter);
    }

    public Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> getExtensionMap() {
        return extensionMap;
    }

    /**
     * Finds the action under the point, ignoring the whole-active-area entry. If several actions
     * are hit, the model's current active action wins; otherwise one is taken from a HashSet,
     * whose order Java does not define.
     */
    public ChartTradingActionKey getActive(int x, int y) {
        if (extensionMap == null || extensionMap.isEmpty()) {
            return null;
        }
        Collection<ChartTradingActionKey> keys = new HashSet<>();
        for (Map.Entry<ChartTradingActionKey, Collection<ChartGraphicExtension>> entry : extensionMap.entrySet()) {
            // The whole-area key is matched by reference (==), not by equals.
            if (entry.getKey() == ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY) {
                continue;
            }
            for (ChartGraphicExtension chartGraphicExtension : entry.getValue()) {
                // Only this test uses the overload with a third argument of 5; the other hit tests
                // use the two-argument form. One hit is enough to count the key, so the inner loop
                // stops there.
                if (chartGraphicExtension.isPointInBounds(x, y, 5)) {
                    keys.add(entry.getKey());
                    break;
                }
            }
        }

        if (keys.isEmpty()) {
            return null;
        }
        if (keys.size() == 1) {
            return keys.iterator().next();
        }
        // This is reached only with two or more hits, and the model must then have an active trade
        // action, or getKey is called on null.
        ChartTradingActionKey currentActionKey = getModel().getActiveTradeAction().getKey();
        if (keys.contains(currentActionKey)) {
            return currentActionKey;
        } else {
            return keys.iterator().next();
        }
    }

    /**
     * True when any extension under the point is not draggable, including any in the
     * whole-active-area entry, since every value is scanned.
     */
    public boolean hasNonDraggableControlsInBounds(int x, int y) {
        if (extensionMap == null || extensionMap.isEmpty()) {
            return false;
        }
        boolean result = false;
        // The break only ends the inner loop; the outer loop goes on, but result never goes back
        // to false.
        for (Iterable<ChartGraphicExtension> chartGraphicExtensions : extensionMap.values()) {
            for (ChartGraphicExtension chartGraphicExtension : chartGraphicExtensions) {
                if (chartGraphicExtension.isPointInBounds(x, y) && !chartGraphicExtension.isDraggable()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isPointInBounds(int x, int y) {
        if (extensionMap == null || extensionMap.isEmpty()) {
            return false;
        }

        //firstly check for WHOLE_ACTIVE_AREA KEY
        if (isPointInWholeActiveArea(x, y)) {
            return true;
        }

        // The whole-area entry is among these values too, so it is tested a second time here; any
        // single hit returns true.
        for (Collection<ChartGraphicExtension> chartGraphicExtensions : extensionMap.values()) {
            boolean result = isPointInBoundsInEntrySet(x, y, chartGraphicExtensions);
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a click into a model call. A button acts only when it is the single button hit, under
     * a single action; shapes then pick the active action, and a double click on the current
     * active action first finishes updating.
     */
    public void clickOnActive(int x, int y, int clickCount, PriceIncrements priceIncrements) {
        log.info("clickOnActive triggered");
        if (extensionMap == null || extensionMap.isEmpty()) {
            return;
        }

        Map<ChartTradingActionKey, Collection<ChartButtonExtension.Action>> buttonsMap = new HashMap<>();
        Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> shapesMap = new HashMap<>();
        // The whole-area rectangle is neither a button nor a shape, so clicks on it alone change
        // nothing here.
        for (Map.Entry<ChartTradingActionKey, Collection<ChartGraphicExtension>> entry : extensionMap.entrySet()) {
            if (entry.getKey() == ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY) {
                continue;
            }

            Collection<ChartButtonExtension.Action> buttons = new ArrayList<>();
            Collection<ChartGraphicExtension> shapes = new ArrayList<>();
            // Each hit extension goes to one list: button extensions add their action, and the
            // rest are kept as shapes.
            entry.getValue().stream().filter(extension -> {
                return extension.isPointInBounds(x, y);
            }).forEach(extension -> {
                if (extension instanceof ChartButtonExtension) {
                    buttons.add(((ChartButtonExtension) extension).getButtonAction());
                } else {
                    shapes.add(extension);
                }
            });
            if(!buttons.isEmpty()) {
                buttonsMap.put(entry.getKey(), buttons);
            }
            if (!shapes.isEmpty()) {
                shapesMap.put(entry.getKey(), shapes);
            }
        }

        // Buttons from more than one action cancel each other out, and shape handling follows
        // instead. With one action, CANCEL, DOWN or UP returns right after calling the model, so
        // no shape handling happens.
        if (buttonsMap.size() == 1) {
            ChartTradingActionKey key = buttonsMap.keySet().iterator().next();
            Collection<ChartButtonExtension.Action> actions = buttonsMap.get(key);
            // Two overlapping buttons of one action make the click do nothing, not even shape
            // handling.
            if(actions.size() != 1) {
                return;
            }
            ChartButtonExtension.Action action = actions.iterator().next();
            switch (action) {
                case CANCEL:
                    getModel().cancel(key);
                    return;
                case DOWN:
                    getModel().down(key, priceIncrements);
                    return;
                case UP:
                    getModel().up(key, priceIncrements);
                    return;
            }
        }

        //non-button shapes only
        if (shapesMap.keySet().contains(getModel().getActiveTradeAction().getKey())) {
            // Finish updating, if double click was on the active action
            if (clickCount <= 1) {
                return;
            }
            getModel().updatingFinished();
        }

        // With several shape hits the key comes from HashMap key order, which Java does not
        // define. A double click on the active action reaches this line after updatingFinished and
        // sets that key again if it is the only hit.
        if (shapesMap.keySet().size() >= 1) {
            getModel().setAtiveAction(shapesMap.keySet().iterator().next());
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // The state switch comes before the NaN check, so the model is back in the regular state
        // even when nothing is drawn.
        getModel().gotoRegularState();

        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        // A NaN price skips drawing and clears the extensionMap, so no hit areas stay.
        if (Double.isNaN(getModel().getPrice())) {
            extensionMap = null;
            return;
        }
        // The strategy's return value becomes the new hit map, replacing any map from an earlier
        // active or faded paint.
        extensionMap = tradingPainter.drawRegular(g, getModel().getLabelPosition(), getModel().getLabelWidth(),
                getModel().getTrading(), timeAxisConverter, priceAxisConverter, new MainSeriesReferencePriceProvider(data));
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter) {
        // The active state is set before drawing, and the active trade action is drawn rather than
        // getTrading.
        getModel().gotoActiveState();
        // The reference price provider is built anew on each call from the chart data passed in.
        extensionMap =  tradingPainter.drawActive(g, getModel().getLabelPosition(), getModel().getLabelWidth(), getModel().getActiveTradeAction(),
                timeAxisConverter, priceAxisConverter, new MainSeriesReferencePriceProvider(data));
    }

    @Override
    public void paintFaded(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        getModel().gotoRegularState();

        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        // Faded drawing also replaces the hit map, so clicks after a faded paint test against the
        // faded shapes.
        extensionMap = tradingPainter.drawFaded(g, getModel().getLabelPosition(), getModel().getLabelWidth(),
                getModel().getTrading(), timeAxisConverter, priceAxisConverter, new MainSeriesReferencePriceProvider(data));
    }

    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        // The text comes from the strategy for the model's trading, formatted with the given price
        // formatter.
        return tradingPainter.getDescription(getModel().getTrading(), priceFormatter);
    }

    /**
     * False when the last paint stored no whole-active-area entry, e.g. an "if done" group without
     * a master.
     */
    private boolean isPointInWholeActiveArea(int x, int y) {
        boolean result = false;
        if(extensionMap.get(ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY) != null) {
            result = isPointInBoundsInEntrySet(x, y, extensionMap.get(ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY));
        }
        return result;
    }

    /**
     * True on the first extension that contains the point; an empty collection gives false.
     */
    private boolean isPointInBoundsInEntrySet(int x, int y, Iterable<ChartGraphicExtension> entry) {
        boolean result = false;
        for (ChartGraphicExtension chartGraphicExtension : entry) {
            if (chartGraphicExtension.isPointInBounds(x, y)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
