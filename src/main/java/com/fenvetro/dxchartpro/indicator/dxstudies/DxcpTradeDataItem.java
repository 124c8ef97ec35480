/*
 * Presents one Candle's open, high, low, close and volume to the study engine as a TradeDataItem,
 * reading each value from the wrapped candle on every call.
 */
package com.fenvetro.dxchartpro.indicator.dxstudies;

import com.fenvetro.dxst.api.TradeDataItem;
import com.dxfeed.event.candle.Candle;

public class DxcpTradeDataItem implements TradeDataItem {
    private final Candle candle;
    
    public DxcpTradeDataItem(Candle candle) {
        this.candle = candle;
    }
    
    public double getOpen() {
        return candle.getOpen();
    }
    
    public double getHigh() {
        return candle.getHigh();
    }
    
    public double getLow() {
        return candle.getLow();
    }
    
    public double getClose() {
        return candle.getClose();
    }
    
    public double getVolume() {
        return candle.getVolume();
    }
}
