/*
 * Picks the drawing model class from the runtime type of a trading action, building an order model
 * or a position model around the same labels pane model.
 */
package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartPosition;

public class TradingActionModelFactory {

    public static TradingActionDrawingModel<? extends AbstractTradingAction> create(AbstractTradingAction action,
        TradingLabelsPanModel panModel) {

        // Orders are checked before positions, so the first matching type decides the model.
        if (action instanceof ChartOrder) {
            return new OrderModel((ChartOrder)action, panModel);
        } else if (action instanceof ChartPosition) {
            return new PositionModel((ChartPosition)action, panModel);
        }
        // A null action fails both checks and then throws NullPointerException at getClass, not
        // IllegalArgumentException.
        throw new IllegalArgumentException("Unexpected action type " + action.getClass());
    }
}
