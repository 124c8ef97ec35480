package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.indicator.api.Alert;
import com.dxfeed.event.candle.CandleSymbol;

import java.time.Instant;

import lombok.Value;

/**
 * Immutable alert instance
 */
@Value
final class AlertImpl implements Alert {
    /**
     * Candle symbol of indicator.
     */
    CandleSymbol candleSymbol;
    /**
     * Source of alert: indicator and alert id.
     */
    Object source;
    /**
     * Time of the candle on which alert was triggered.
     */
    Instant candleTime;
    /**
     * Time when alert was triggered.
     */
    Instant triggerTime;
    /**
     * Text of alert.
     */
    String text;
    /**
     * Whether sound of alert is on.
     */
    boolean isSoundOn;

}
