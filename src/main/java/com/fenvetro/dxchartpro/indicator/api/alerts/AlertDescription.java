/*
 * Immutable alert metadata that adds a message text, a trigger strategy and a sound flag to the
 * common id, name, description, url and relateTo fields kept by the parent class. The constructor
 * is package-private, and AlertDescriptionBuilder calls it with its collected values.
 */
package com.fenvetro.dxchartpro.indicator.api.alerts;

import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AlertDescription extends IndicatorMetadata {
    private final String text;
    private final AlertTriggerStrategy alertTriggerStrategy;
    private final boolean isSoundOn;

    AlertDescription(@NotNull String id, @NotNull String name, @NotNull String description,
                     @Nullable String url, String relateTo, @NotNull AlertTriggerStrategy alertTriggerStrategy,
                     @Nullable String text, boolean isSoundOn) {
        super(id, name, description, url, relateTo);
        this.text = text;
        // Only the strategy is checked: a builder that never set it throws NullPointerException
        // here, while a null text is stored as is.
        this.alertTriggerStrategy = Objects.requireNonNull(alertTriggerStrategy, "alertTriggerStrategy must not be null");
        this.isSoundOn = isSoundOn;
    }

    @Nullable
    public String getText() {
        return text;
    }

    @NotNull
    public AlertTriggerStrategy getAlertTriggerStrategy() {
        return alertTriggerStrategy;
    }

    public boolean isSoundOn() {
        return isSoundOn;
    }
}
