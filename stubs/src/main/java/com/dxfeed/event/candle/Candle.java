/*
 * Stand-in for the market data API's candle event (outside code that can't be had here).
 * Prices and volumes of a new candle are NaN; time and index are set separately
 * (index tells apart candles of non-time types such as ticks, renko and price bars).
 */
package com.dxfeed.event.candle;

import com.dxfeed.event.IndexedEvent;

public class Candle implements IndexedEvent<CandleSymbol> {
    private CandleSymbol eventSymbol;
    private long eventTime;
    private int eventFlags;
    private long index;
    private long time;
    private int sequence;
    private long count;
    private double open = Double.NaN;
    private double high = Double.NaN;
    private double low = Double.NaN;
    private double close = Double.NaN;
    private double volume = Double.NaN;
    private double vwap = Double.NaN;
    private double bidVolume = Double.NaN;
    private double askVolume = Double.NaN;
    private double impVolatility = Double.NaN;
    private double openInterest = Double.NaN;

    public Candle() {
    }

    /** A copy of every field of the candle. */
    public Candle(Candle candle) {
        eventSymbol = candle.eventSymbol;
        eventTime = candle.eventTime;
        eventFlags = candle.eventFlags;
        index = candle.index;
        time = candle.time;
        sequence = candle.sequence;
        count = candle.count;
        open = candle.open;
        high = candle.high;
        low = candle.low;
        close = candle.close;
        volume = candle.volume;
        vwap = candle.vwap;
        bidVolume = candle.bidVolume;
        askVolume = candle.askVolume;
        impVolatility = candle.impVolatility;
        openInterest = candle.openInterest;
    }

    @Override
    public CandleSymbol getEventSymbol() { return eventSymbol; }
    public void setEventSymbol(CandleSymbol eventSymbol) { this.eventSymbol = eventSymbol; }
    public long getEventTime() { return eventTime; }
    public void setEventTime(long eventTime) { this.eventTime = eventTime; }
    @Override
    public int getEventFlags() { return eventFlags; }
    @Override
    public void setEventFlags(int eventFlags) { this.eventFlags = eventFlags; }
    @Override
    public long getIndex() { return index; }
    public void setIndex(long index) { this.index = index; }
    /**
     * In this stub, time is a field of its own, apart from the index and the sequence. In the
     * library, a candle's time and sequence are packed into its index, so setTime also changes
     * getIndex, which does not happen here.
     */
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getSequence() { return sequence; }
    public void setSequence(int sequence) { this.sequence = sequence; }
    public long getCount() { return count; }
    public void setCount(long count) { this.count = count; }
    public double getOpen() { return open; }
    public void setOpen(double open) { this.open = open; }
    public double getHigh() { return high; }
    public void setHigh(double high) { this.high = high; }
    public double getLow() { return low; }
    public void setLow(double low) { this.low = low; }
    public double getClose() { return close; }
    public void setClose(double close) { this.close = close; }
    public long getVolume() { return (long) volume; }
    public void setVolume(long volume) { this.volume = volume; }
    public double getVolumeAsDouble() { return volume; }
    public double getVWAP() { return vwap; }
    public void setVWAP(double vwap) { this.vwap = vwap; }
    public double getBidVolumeAsDouble() { return bidVolume; }
    public void setBidVolumeAsDouble(double bidVolume) { this.bidVolume = bidVolume; }
    public double getAskVolumeAsDouble() { return askVolume; }
    public void setAskVolumeAsDouble(double askVolume) { this.askVolume = askVolume; }
    public double getImpVolatility() { return impVolatility; }
    public void setImpVolatility(double impVolatility) { this.impVolatility = impVolatility; }
    public double getOpenInterestAsDouble() { return openInterest; }
    public void setOpenInterestAsDouble(double openInterest) { this.openInterest = openInterest; }

    @Override
    public String toString() {
        return "Candle{" + eventSymbol + ", flags=0x" + Integer.toHexString(eventFlags) + ", index=" + index +
                ", time=" + time + ", O=" + open + ", H=" + high + ", L=" + low + ", C=" + close +
                ", V=" + volume + "}";
    }
}
