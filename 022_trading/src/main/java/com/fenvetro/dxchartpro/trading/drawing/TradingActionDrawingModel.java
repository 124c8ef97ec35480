/*
 * Holds the drawing state for one order or position line, and lets a user edit prices on a copy
 * before handing the result to a listener. In the regular state, prices come from the wrapped
 * trading action. The first call to setAtiveAction clones that action's trade group and switches
 * to the active state. Later selections and price changes then work on actions from that clone.
 * updatingFinished, cancel, up and down forward the selected action or its group to the listener,
 * and gotoRegularState drops the clone. State changes and price edits fire a repaint.
 */
package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingActionKey;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradingType;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class TradingActionDrawingModel<T extends AbstractTradingAction> extends TradingDrawingModel<T> {

    public enum TradingState {
        ACTIVE, REGULAR
    }

    public interface UpdateTradingActionListener {
        void update(ChartTradeGroup group);

        void cancel(ChartTradingAction action);

        void up(ChartTradingAction action);

        void down(ChartTradingAction action);
    }

    /**
     * Starts as REGULAR; activeGroup and activeAction are null in the regular state and are only
     * filled by setAtiveAction.
     */
    private TradingState currentState = TradingState.REGULAR;
    /**
     * Clone of the trade group made when leaving the regular state; every active action is looked
     * up in it.
     */
    private ChartTradeGroup activeGroup;
    private ChartTradingAction activeAction;

    private UpdateTradingActionListener listener;

    protected TradingActionDrawingModel(T trading, TradingLabelsPanModel tradingLabelsPane) {
        super(trading, tradingLabelsPane);
    }

    public void gotoRegularState() {
        gotoState(TradingState.REGULAR);
    }

    public void gotoActiveState() {
        gotoState(TradingState.ACTIVE);
    }

    /**
     * Asking for the current state returns at once, with no repaint. Going active delegates to
     * setAtiveAction with this model's own key, so that call clones the group and fires its own
     * repaint before the one at the end.
     */
    private void gotoState(TradingState state) {
        if (state == currentState) {
            return;
        }
        log.debug("gotoStage: {}", state);
        switch (state) {
        case ACTIVE:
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
    
    /**
     * Falls back to the wrapped trading action while nothing is selected, so callers always get an
     * action.
     */
    public ChartTradingAction getActiveTradeAction() {
        if (activeAction == null) {
            return getTrading();
        }
        return activeAction;
    }

    /**
     * Only the first call after the regular state clones the group. Later calls pick other actions
     * from the same clone, so edits to several actions build up until the state is reset. An
     * unknown key leaves activeAction null, but the state stays active.
     */
    public void setAtiveAction(ChartTradingActionKey keyActiveAction) {
        log.debug("setAtiveAction: {}", keyActiveAction);

        if (currentState == TradingState.REGULAR) {
            currentState = TradingState.ACTIVE;
            activeGroup = getTrading().getTradeGroup().clone();
        }

        activeAction = activeGroup.getChartTradingAction(keyActiveAction);
        if (activeAction == null) {
            log.warn("Unexpected trading action key: {}", keyActiveAction);
        }

        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Makes the action with the given key active and sets its price (only orders have their price changed).
     */
    public void setActivePrice(ChartTradingActionKey keyActiveAction, Double price) {
        log.debug("setActivePrice: {}", keyActiveAction);
        setAtiveAction(keyActiveAction);
        if (activeAction.getTradingType() == ChartTradingType.ORDER) {
            ChartOrder order = (ChartOrder)activeAction;
            order.setPrice(price);
            fireModelChanged(DrawingEvent.REPAINT);
        } else if (activeAction.getTradingType() == ChartTradingType.POSITION) {
        } else {
            log.warn("Unexpected trading action key: {}", getTrading().getKey());
        }
    }

    /**
     * When the changing events finished, passes the trade group of the active action to the listener
     */
    public void updatingFinished() {
        log.debug("change event is triggered. activeAction: {}", activeAction);
        // Nothing is sent in the regular state, because activeAction is null there.
        if (listener != null && activeAction != null) {
            listener.update(activeAction.getTradeGroup());
        }
    }

    /**
     * Passes the active action to the listener for cancelling
     */
    public void cancel() {
        log.debug("cancel is triggered");
        if (listener != null && activeAction != null) {
            listener.cancel(activeAction);
        }
    }

    /**
     * Looks the key up in the live trade group rather than the clone, so this works in either
     * state and leaves the state unchanged.
     */
    public void cancel(ChartTradingActionKey keyActiveAction) {
        log.debug("cancel is triggered: {}", keyActiveAction);
        if (listener != null) {
            ChartTradingAction action = getTrading().getTradeGroup().getChartTradingAction(keyActiveAction);
            if (action != null) {
                listener.cancel(action);
            }
        }
    }

    public void up(ChartTradingActionKey keyActiveAction, double priceStep) {
        // With no listener set, the call does nothing; the action is not even selected.
        if (listener != null) {
            // Example: price 10.00, step 0.25 gives 10.25, rounded to the step grid. The keyed
            // action is selected first so the price is derived from it.
            setAtiveAction(keyActiveAction);
            double price = ChartMath.roundPrice(activeAction.getPrice() + priceStep, priceStep);
            setActivePrice(keyActiveAction, price);
            listener.up(activeAction);
        }
    }

    /**
     * Mirror of up. Example: price 10.00 with step 0.25 gives 9.75, which is then rounded to the
     * step grid.
     */
    public void down(ChartTradingActionKey keyActiveAction, double priceStep) {
        if (listener != null) {
            setAtiveAction(keyActiveAction);
            double price = ChartMath.roundPrice(activeAction.getPrice() - priceStep, priceStep);
            setActivePrice(keyActiveAction, price);
            listener.down(activeAction);
        }
    }

    /**
     * While active, reads this model's own action from the clone, so the drawn line follows the
     * edited price rather than the live one.
     */
    @Override
    public double getPrice() {
        if (currentState == TradingState.ACTIVE && activeGroup != null) {
            ChartTradingAction action = activeGroup.getChartTradingAction(getTrading().getKey());
            if (action != null) {
                return action.getPrice();
            }
        }
        return super.getPrice();
    }

    @Override
    public List<Double> getPrices() {
        // A trading line has exactly one price, the same one getPrice returns.
        return Collections.singletonList(getPrice());
    }

    public void setUpdateTradingListener(UpdateTradingActionListener listener) {
        this.listener = listener;
    }

}
