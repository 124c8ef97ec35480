package com.fenvetro.dxchartpro.indicator.api;

import com.dxfeed.event.candle.CandleSymbol;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents abstract alert that can be shown by the platform.
 * <p>This class is a top-level structure that augments text of
 * {@link com.fenvetro.dxchartpro.indicator.api.alerts.AlertDescription}</p>
 */
public interface Alert {

    /**
     * Candle symbol for which alert is set.
     */
    @NotNull
    CandleSymbol getCandleSymbol();

    /**
     * An object (indicator, object) that holds an alert.
     */
    @NotNull
    Object getSource();

    /**
     * Instant in time that represents candle which triggered the alert.
     */
    @NotNull
    Instant getCandleTime();

    /**
     * Instant in time - actual time of triggering of the trigger.
     */
    @NotNull
    Instant getTriggerTime();

    /**
     * Optional text for the alert.
     */
    @Nullable
    String getText();

    /**
     * Whether a sound should accompany the alert when it is shown.
     */
    boolean isSoundOn();

}
