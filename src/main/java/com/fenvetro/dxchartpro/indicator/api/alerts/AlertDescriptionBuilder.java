/*
 * Collects alert settings through chained setters that each return this. toAlertDescription then
 * passes them, together with the inherited id, name, description, url and relateTo fields, to the
 * AlertDescription constructor.
 */
package com.fenvetro.dxchartpro.indicator.api.alerts;

import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadataBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AlertDescriptionBuilder extends IndicatorMetadataBuilder<AlertDescriptionBuilder> {
    private String text;
    private AlertTriggerStrategy alertTriggerStrategy;
    /**
     * Stays false unless setIsSoundOn is called.
     */
    private boolean isSoundOn;

    public AlertDescriptionBuilder(@NotNull String id, @NotNull String name, @NotNull String description, String relateTo) {
        super(id, name, description, relateTo);
    }

    public AlertDescriptionBuilder setText(@Nullable String text) {
        this.text = text;
        return this;
    }

    /**
     * The strategy has no default, so building without calling this fails in the AlertDescription
     * constructor.
     */
    public AlertDescriptionBuilder setAlertTriggerStrategy(@NotNull AlertTriggerStrategy alertTriggerStrategy) {
        this.alertTriggerStrategy = alertTriggerStrategy;
        return this;
    }

    public AlertDescriptionBuilder setIsSoundOn(boolean isSoundOn) {
        this.isSoundOn = isSoundOn;
        return this;
    }

    @NotNull
    public AlertDescription toAlertDescription() {
        // Each call builds a new instance from the current field values, so the builder can be
        // changed and reused.
        return new AlertDescription(id, name, description, url, relateTo, alertTriggerStrategy, text, isSoundOn);
    }
}
