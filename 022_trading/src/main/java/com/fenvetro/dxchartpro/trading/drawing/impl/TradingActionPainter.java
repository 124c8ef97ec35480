/*
 * Keeps the shapes last painted for one trading action and answers hit tests and clicks against
 * them. Each paint method switches the model between regular and active state, delegates drawing
 * to the ChartTradingPaintStrategy, and stores the returned map of action keys to shapes.
 * getActive, hasNonDraggableControlsInBounds, isPointInBounds and clickOnActive all read that map,
 * so they reflect only the most recent paint and report no hit while it is null or empty. A click
 * on exactly one button of one action cancels that action or moves it by a price step. A click on
 * shapes instead chooses the active action, or finishes an update on a double click.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradingActionPainter<T extends AbstractTradingAction, M extends TradingActionDrawingModel<T>>
        extends AbstractTradingPainter<T, M, TradingActionPainter<T, M>> {
    private static final Logger log = LoggerFactory.getLogger(TradingActionPainter.class);

    /**
     * Null until the first paint and after a paint with no price; otherwise every paint method
     * replaces it with the map from the strategy.
     */
    private Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> extensionMap;

    public TradingActionPainter(M model, ChartTradingPaintStrategy tradingPainter) {
        super(model, tradingPainter);
    }

    /**
     * May be null; this returns the stored map itself, not a copy.
     */
    public Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> getExtensionMap() {
        return extensionMap;
    }

    /**
     * Returns the key of the action whose shapes lie within 5 pixels of the point, skipping the
     * whole-active-area band. If several actions are hit, the model's current active action wins;
     * otherwise the choice follows HashSet iteration order.
     */
    public ChartTradingActionKey getActive(int x, int y) {
        if (extensionMap == null || extensionMap.isEmpty()) {
            return null;
        }
        final Collection<ChartTradingActionKey> keys = new HashSet<>();
        for (Map.Entry<ChartTradingActionKey, Collection<ChartGraphicExtension>> entry : extensionMap.entrySet()) {
            if (Objects.equals(entry.getKey(), ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY)) {
                continue;
            }
            for (ChartGraphicExtension chartGraphicExtension : entry.getValue()) {
                if (chartGraphicExtension.isPointInBounds(x, y, 5)) {
                    keys.add(entry.getKey());
                    // One matching shape is enough for a key, so the remaining shapes of this
                    // entry are skipped.
                    break;
                }
            }
        }
        if (keys.isEmpty()) {
            return null;
        } else {
            if (keys.size() == 1) {
                return keys.iterator().next();
            } else {
                // This path needs the model to have a non-null active trade action, because its
                // key is read directly.
                final ChartTradingActionKey currentActionKey = getModel().getActiveTradeAction().getKey();
                if (keys.contains(currentActionKey)) {
                    return currentActionKey;
                } else {
                    return keys.iterator().next();
                }
            }
        }
    }

    /**
     * Unlike getActive, this uses the exact bounds test and includes the whole-active-area entry,
     * so a non-draggable band would also count.
     */
    public boolean hasNonDraggableControlsInBounds(int x, int y) {
        if (extensionMap == null || extensionMap.isEmpty()) {
            return false;
        } else {
            for (Iterable<ChartGraphicExtension> chartGraphicExtensions : extensionMap.values()) {
                for (ChartGraphicExtension chartGraphicExtension : chartGraphicExtensions) {
                    if (chartGraphicExtension.isPointInBounds(x, y) && !chartGraphicExtension.isDraggable()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isPointInBounds(int x, int y) {
        if (extensionMap == null || extensionMap.isEmpty()) {
            return false;
        } else {
            // The band is checked first as a quick path; the loop below then checks every entry,
            // the band included.
            if (isPointInWholeActiveArea(x, y)) {
                return true;
            }
            for (Collection<ChartGraphicExtension> chartGraphicExtensions : extensionMap.values()) {
                if (isPointInBoundsInEntrySet(x, y, chartGraphicExtensions)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sorts the hit shapes of each action into button actions and plain shapes, then handles
     * buttons first and shapes second. The band entry never takes part in this.
     */
    public void clickOnActive(int x, int y, int clickCount, double priceStep) {
        log.info("clickOnActive triggered");
        // With no painted shapes, the click does nothing.
        if (extensionMap == null || extensionMap.isEmpty()) {
        } else {
            final Map<ChartTradingActionKey, Collection<ChartButtonExtension.Action>> buttonsMap = new HashMap<>();
            final Map<ChartTradingActionKey, Collection<ChartGraphicExtension>> shapesMap = new HashMap<>();
            for (Map.Entry<ChartTradingActionKey, Collection<ChartGraphicExtension>> entry : extensionMap.entrySet()) {
                if (Objects.equals(entry.getKey(), ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY)) {
                    continue;
                }
                final Collection<ChartButtonExtension.Action> buttons = new ArrayList<>();
                final Collection<ChartGraphicExtension> shapes = new ArrayList<>();
                entry.getValue()
                        .stream()
                        .filter(extension -> extension.isPointInBounds(x, y))
                        .forEach(extension -> {
                            if (extension instanceof ChartButtonExtension) {
                                buttons.add(((ChartButtonExtension) extension).getButtonAction());
                            } else {
                                shapes.add(extension);
                            }
                        });
                if (!buttons.isEmpty()) {
                    buttonsMap.put(entry.getKey(), buttons);
                }
                if (!shapes.isEmpty()) {
                    shapesMap.put(entry.getKey(), shapes);
                }
            }

            // When the buttons of two or more actions overlap under the point, none of them fires
            // and handling falls through to shapes.
            if (buttonsMap.size() != 1) {
                //buttons are handled only when exactly one action's buttons are hit
            } else {
                ChartTradingActionKey key = buttonsMap.keySet().iterator().next();
                Collection<ChartButtonExtension.Action> actions =  buttonsMap.get(key);
                // Two buttons of the same action under the point make the whole click a no-op, so
                // shape handling is skipped as well.
                if (actions.size() != 1) {
                    return;
                }
                ChartButtonExtension.Action action = actions.iterator().next();

                // CANCEL, DOWN and UP end the click; any other button action falls through to
                // shape handling below.
                switch (action) {
                    case CANCEL:
                        getModel().cancel(key);
                        return;
                    case DOWN:
                        getModel().down(key, priceStep);
                        return;
                    case UP:
                        getModel().up(key, priceStep);
                        return;
                    default:
                        break;
                }
            }

            // A single click on the active action's own shapes is consumed here. A double click
            // finishes the update and then continues, so the first hit key may still be made
            // active.
            if (shapesMap.containsKey(getModel().getActiveTradeAction().getKey())) {
                if (clickCount > 1) {
                    getModel().updatingFinished();
                } else {
                    return;
                }
            }
            // This is true whenever any shape was hit; the new active key is the first in HashMap
            // order.
            if (shapesMap.keySet().size() >= 1) {
                getModel().setAtiveAction(shapesMap.keySet().iterator().next());
            }
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Regular state is set before the NaN check, so an action with no price still leaves
        // active state even though nothing is drawn and the extensionMap is cleared.
        getModel().gotoRegularState();
        final TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        final PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        // A NaN price draws nothing, and clearing the map makes every hit test report no hit until
        // the next paint.
        if (Double.isNaN(model.getPrice())) {
            extensionMap = null;
            return;
        }
        extensionMap = tradingPainter.drawRegular(g, getModel().getLabelPosition(), getModel().getLabelWidth(),
                getModel().getTrading(), timeAxisConverter, priceAxisConverter, new MainSeriesReferencePriceProvider(data));
    }

    /**
     * Draws the model's active trade action rather than getTrading(), and has no NaN check, so the
     * map is always replaced.
     */
    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, TimeAxisConverter timeAxisConverter,
            PriceAxisConverter priceAxisConverter) {
        getModel().gotoActiveState();
        extensionMap = tradingPainter.drawActive(g, getModel().getLabelPosition(),
                getModel().getLabelWidth(), getModel().getActiveTradeAction(),
                    timeAxisConverter, priceAxisConverter, new MainSeriesReferencePriceProvider(data));
    }

    /**
     * Same as paint but uses the faded style; with no NaN check, the map is replaced even for an
     * action without a price.
     */
    @Override
    public void paintFaded(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        getModel().gotoRegularState();
        final TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        final PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        extensionMap = tradingPainter.drawFaded(g, getModel().getLabelPosition(), getModel().getLabelWidth(),
                getModel().getTrading(), timeAxisConverter, priceAxisConverter, new MainSeriesReferencePriceProvider(data));
    }

    /**
     * The text comes from the strategy for the model's trading, with prices formatted by
     * priceFormatter.
     */
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return tradingPainter.getDescription(getModel().getTrading(), priceFormatter);
    }

    /**
     * The band entry exists only after a paint whose strategy added it, such as an active paint of
     * a group that has a master.
     */
    private boolean isPointInWholeActiveArea(int x, int y) {
        if (extensionMap.get(ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY) != null) {
            return isPointInBoundsInEntrySet(x, y, extensionMap.get(ChartTradingPaintStrategy.WHOLE_ACTIVE_AREA_KEY));
        }
        return false;
    }

    /**
     * Uses the exact bounds test with no pixel tolerance and stops at the first shape that
     * contains the point.
     */
    private static boolean isPointInBoundsInEntrySet(int x, int y, Iterable<ChartGraphicExtension> entry) {
        for (ChartGraphicExtension chartGraphicExtension : entry) {
            if (chartGraphicExtension.isPointInBounds(x, y)) {
                return true;
            }
        }
        return false;
    }

}
