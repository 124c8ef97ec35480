/*
 * Gives collapsed tradings a drawing type of their own, so they can be told apart from other
 * trading drawings by type. Price and label placement come from the base model.
 */
package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.drawing.DrawingType;

/**
 * Drawing model of tradings shown collapsed into one.
 */
public class CollapsedTradingsModel extends TradingDrawingModel<Trading> {

    /**
     * Shared by every instance; getType returns it.
     */
    public static DrawingType DRAWING_TYPE = new DrawingType("CollapsedTradingsTradingDrawing");

    public CollapsedTradingsModel(Trading trading, TradingLabelsPanModel panModel) {
        super(trading, panModel);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }
}
