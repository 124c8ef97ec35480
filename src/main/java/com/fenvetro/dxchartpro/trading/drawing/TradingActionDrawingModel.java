/*
 * Holds the drawing state for one trading action that can be edited on the chart. In REGULAR state
 * it shows the action as getTrading() holds it. setAtiveAction switches to ACTIVE, takes a clone
 * of the action's trade group and selects one action in it; setActivePrice, up and down then
 * change prices on that selection. While ACTIVE, getPrice reads this model's own action from the
 * clone, and gotoRegularState drops the clone and the selection. updatingFinished, cancel, up and
 * down report to the registered listener.
 */
package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingActionKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingType;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.dxfeed.glossary.PriceIncrements;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T is the action this model draws, reached through getTrading(); activeAction may be any action
 * of the same trade group.
 */
public abstract class TradingActionDrawingModel<T extends AbstractTradingAction>
        extends TradingDrawingModel<T> {

    public enum TradingState {
        ACTIVE,
        REGULAR;
    }

    public interface UpdateTradingActionListener {
        void update(ChartTradeGroup tradeGroup);

        void cancel(ChartTradingAction tradeAction);

        void up(ChartTradingAction activeAction);

        void down(ChartTradingAction activeAction);
    }

    private static final Logger log = LoggerFactory.getLogger(TradingActionDrawingModel.class);

    /**
     * Starts REGULAR. Only setAtiveAction moves it to ACTIVE, and only gotoState(REGULAR) moves it
     * back.
     */
    private TradingState currentState = TradingState.REGULAR;

    /**
     * Set when the model enters ACTIVE and cleared on return to REGULAR; every later selection
     * looks keys up in this clone.
     */
    private ChartTradeGroup activeGroup;
    private ChartTradingAction activeAction;

    private UpdateTradingActionListener listener;

    protected TradingActionDrawingModel(T trading, TradingLabelsPanModel panModel) {
        super(trading, panModel);
    }

    public void gotoRegularState() {
        gotoState(TradingState.REGULAR);
    }

    public void gotoActiveState() {
        gotoState(TradingState.ACTIVE);
    }

    private void gotoState(TradingState state) {
        // A request for the current state returns early, so it fires no repaint.
        if (state == currentState) {
            return;
        }
        log.debug("gotoStage: {}", state);
        switch (state) {
            case ACTIVE:
                // Entering ACTIVE selects this model's own action, which also creates the clone
                // and sets the state.
                setAtiveAction(getTrading().getKey());
                break;
            case REGULAR:
                activeGroup = null;
                activeAction = null;
                currentState = TradingState.REGULAR;
                break;
        }
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public ChartTradingAction getActiveTradeAction() {
        // Falls back to the model's own action whenever nothing is selected, including after an
        // unknown key left activeAction null.
        if (activeAction == null) {
            return getTrading();
        }
        return activeAction;
    }

    public void setAtiveAction(ChartTradingActionKey key) {
        log.debug("setAtiveAction: {}", key);
        // Only the first selection clones the group. Later calls while ACTIVE pick another action
        // inside the same clone, so price changes made earlier in this session stay in place.
        if (currentState == TradingState.REGULAR) {
            currentState = TradingState.ACTIVE;
            activeGroup = getTrading().getTradeGroup().clone();
        }
        activeAction = activeGroup.getChartTradingAction(key);
        // An unknown key leaves activeAction null, but the state stays ACTIVE.
        if (activeAction == null) {
            log.warn("Unexpected trading action key: {}", key);
        }
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setActivePrice(ChartTradingActionKey key, Double price) {
        log.debug("setActivePrice: {}", key);
        setAtiveAction(key);
        // Only orders take the new price. Positions are left unchanged without a log entry, and
        // any other type is logged as a warning.
        if (activeAction.getTradingType() == ChartTradingType.ORDER) {
            ChartOrder order = (ChartOrder) this.activeAction;
            order.setPrice(price);
            fireModelChanged(DrawingEvent.REPAINT);
        } else if (activeAction.getTradingType() != ChartTradingType.POSITION) {
            log.warn("Unexpected trading action key: {}", getTrading().getKey());
        }
    }

    public void updatingFinished() {
        log.debug("change event is triggered. activeAction: {}", activeAction);
        // Nothing is sent unless a listener is registered and an action is selected; the listener
        // gets the whole group the active action belongs to.
        if (listener != null && activeAction != null) {
            listener.update(activeAction.getTradeGroup());
        }
    }

    public void cancel() {
        log.debug("cancel is triggered");
        if (listener != null && activeAction != null) {
            listener.cancel(activeAction);
        }
    }

    public void cancel(ChartTradingActionKey key) {
        log.debug("cancel is triggered: {}", key);
        if (listener != null) {
            // Looks the key up in the trading's own trade group, not in the active clone, so this
            // works in either state; an unknown key sends nothing.
            ChartTradingAction action = getTrading().getTradeGroup().getChartTradingAction(key);
            if (action != null) {
                listener.cancel(action);
            }
        }
    }

    /**
     * Selects the keyed action, then steps one price increment from its price. The listener
     * receives the action after its price has changed.
     */
    public void up(ChartTradingActionKey key, PriceIncrements priceIncrements) {
        if (listener != null) {
            setAtiveAction(key);
            // Steps one increment up from the selected action's current price; for example, with a
            // 0.01 increment 10.00 becomes 10.01. setActivePrice reselects the same key and
            // applies the price, so the listener sees the changed action.
            double price = priceIncrements.incrementPrice(activeAction.getPrice(), 1);
            setActivePrice(key, price);
            listener.up(activeAction);
        }
    }

    public void down(ChartTradingActionKey key, PriceIncrements priceIncrements) {
        if (listener != null) {
            setAtiveAction(key);
            // Mirror of up: a step of -1 moves the price one increment down, for example 10.00 to
            // 9.99 with a 0.01 increment.
            double price = priceIncrements.incrementPrice(activeAction.getPrice(), -1);
            setActivePrice(key, price);
            listener.down(activeAction);
        }
    }

    @Override
    public double getPrice() {
        // While ACTIVE, reads this model's own action from the clone, so its line follows edits
        // even when another action of the group is selected. Otherwise it uses the base price.
        if (currentState == TradingState.ACTIVE && activeGroup != null) {
            ChartTradingAction action = activeGroup.getChartTradingAction((getTrading()).getKey());
            if (action != null) {
                return action.getPrice();
            }
        }
        return super.getPrice();
    }

    public List<Double> getPrices() {
        return Collections.singletonList(getPrice());
    }

    public void setUpdateTradingListener(UpdateTradingActionListener listener) {
        this.listener = listener;
    }
}
