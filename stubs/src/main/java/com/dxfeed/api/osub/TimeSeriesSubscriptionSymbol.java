/*
 * Stand-in for the market data API's time-series subscription symbol (outside code that can't be
 * had here): a symbol together with the time from which its events are wanted.
 */
package com.dxfeed.api.osub;

/**
 * Equality here is identity; dxFeed compares event symbols only.
 */
public class TimeSeriesSubscriptionSymbol<T> {
    private final T eventSymbol;
    private final long fromTime;

    public TimeSeriesSubscriptionSymbol(T eventSymbol, long fromTime) {
        this.eventSymbol = eventSymbol;
        this.fromTime = fromTime;
    }

    public T getEventSymbol() {
        return eventSymbol;
    }

    public long getFromTime() {
        return fromTime;
    }

    @Override
    public String toString() {
        return eventSymbol + "{fromTime=" + fromTime + "}";
    }
}
