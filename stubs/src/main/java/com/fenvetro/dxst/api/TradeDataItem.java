/*
 * Stand-in for the study library's trade data item (outside code that can't be had here): one
 * candle's values, handed in by the host.
 */
package com.fenvetro.dxst.api;

public interface TradeDataItem {
    double getOpen();

    double getHigh();

    double getLow();

    double getClose();

    double getVolume();
}
