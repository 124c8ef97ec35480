/*
 * Drawing model for an order line; it adds only its drawing type and a typed clone to the shared
 * trading behaviour.
 */
package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartOrder;
import com.fenvetro.dxchartpro.drawing.DrawingType;

public class OrderModel extends TradingActionDrawingModel<ChartOrder> {

    /**
     * A single static instance shared by every order model, so all order drawings report the same
     * type.
     */
    public static DrawingType DRAWING_TYPE =
        new ExternalTradingDrawingType(TradingDrawingTypeEnum.ORDER_TRADING_DRAWING, TradingDrawingTypeEnum.ORDER_TRADING_DRAWINGS);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public OrderModel(ChartOrder order, TradingLabelsPanModel panModel) {
        super(order, panModel);
    }


    @Override
    public OrderModel clone() throws CloneNotSupportedException {
        return (OrderModel)super.clone();
    }
}
