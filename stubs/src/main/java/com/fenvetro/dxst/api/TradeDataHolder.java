/*
 * Stand-in for the study library's trade data holder (outside code that can't be had here): the
 * host's candles, oldest first, which studies are computed from.
 */
package com.fenvetro.dxst.api;

public interface TradeDataHolder {
    /** The listener is told when items change; a holder may also leave that to its owner. */
    void addChangeListener(ChangeListener listener);

    TradeDataItem getTradeItem(int index);

    int getDataLength();
}
