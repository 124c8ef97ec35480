/*
 * Trading drawing kinds, singular and plural for orders and positions, each tied to the message
 * bundle entry used for its localized menu title.
 */
package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.TradingMessageBundle;

public enum TradingDrawingTypeEnum {
    ORDER_TRADING_DRAWING(TradingMessageBundle.ORDER_TRADING_DRAWING),
    ORDER_TRADING_DRAWINGS(TradingMessageBundle.ORDER_TRADING_DRAWINGS),
    POSITION_TRADING_DRAWING(TradingMessageBundle.POSITION_TRADING_DRAWING),
    POSITION_TRADING_DRAWINGS(TradingMessageBundle.POSITION_TRADING_DRAWINGS);

    /**
     * Read by ExternalTradingDrawingType to resolve the title text.
     */
    private final TradingMessageBundle localizedEnum;

    TradingDrawingTypeEnum(TradingMessageBundle tradingMessageBundle) {
        this.localizedEnum = tradingMessageBundle;
    }

    public TradingMessageBundle getLocalizedEnum() {
        return localizedEnum;
    }
}
