package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.drawing.DrawingModel;

/**
 * Drawing model of a trading shown at its price; its label sits in the trading labels pane.
 */
public abstract class TradingDrawingModel<T extends Trading> extends DrawingModel {

    private final T trading;
    private final TradingLabelsPanModel panModel;

    protected TradingDrawingModel(T trading, TradingLabelsPanModel panModel) {
        this.trading = trading;
        this.panModel = panModel;
    }

    public T getTrading() {
        return trading;
    }

    /**
     * A trading without a price gives NaN, which is not drawn.
     */
    public double getPrice() {
        Double price = trading.getPrice();
        // The null check comes first to avoid unboxing a null Double.
        return price == null ? DEFAULT_PRICE : price;
    }

    public int getLabelPosition() {
        // Models sharing one pane model all report the same position and width.
        return panModel.getPosition();
    }

    public int getLabelWidth() {
        return panModel.getWidth();
    }
}
