/*
 * Immutable holder for one triggered alert, returned through the Alert getters.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.indicator.api.Alert;
import com.dxfeed.event.candle.CandleSymbol;

import java.time.Instant;

import lombok.Data;

@Data
final class AlertImpl implements Alert {
    private final CandleSymbol candleSymbol;
    private final Object source;
    private final Instant candleTime;
    private final Instant triggerTime;
    private final String text;
    private final boolean isSoundOn;

    @Override
    public CandleSymbol getCandleSymbol() {
        return candleSymbol;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public Instant getCandleTime() {
        return candleTime;
    }

    @Override
    public Instant getTriggerTime() {
        return triggerTime;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public boolean isSoundOn() {
        return isSoundOn;
    }
}
