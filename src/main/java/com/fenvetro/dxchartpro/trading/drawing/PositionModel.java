/*
 * Drawing model for a position line; like the order model, it adds only a shared drawing type and
 * a typed clone to the base trading model.
 */
package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.api.trading.dataModel.ChartPosition;
import com.fenvetro.dxchartpro.drawing.DrawingType;

public class PositionModel extends TradingActionDrawingModel<ChartPosition> {

    /**
     * A single static instance shared by every position model, and paired with the plural title
     * for menus.
     */
    public static DrawingType DRAWING_TYPE =
        new ExternalTradingDrawingType(TradingDrawingTypeEnum.POSITION_TRADING_DRAWING, TradingDrawingTypeEnum.POSITION_TRADING_DRAWINGS);

    public PositionModel(ChartPosition position, TradingLabelsPanModel tradingLabelsPanModel) {
        super(position, tradingLabelsPanModel);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @Override
    public PositionModel clone() throws CloneNotSupportedException {
        return (PositionModel)super.clone();
    }
}
