package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;

/**
 * Stores possible values for indicator's attributes.
 * Attributes show which properties does the indicator have.
 * Each attribute has a message key for the message bundles.
 */
public enum IndicatorAttribute {
    /**
     * Indicator is displayed in the lower panel below charts.
     */
    LOWER(IndicatorsMessageBundle.LOWER_INDICATOR_LABEL),

    /**
     * Indicator is displayed in the main panel of chart.
     */
    ON_VOLUME(IndicatorsMessageBundle.MAIN_GRAPH_INDICATOR_LABEL),

    /**
     * Indicator is drawn over the main panel with its own price scale.
     */
    OVERLAPPED_INDIVIDUALLY(IndicatorsMessageBundle.MAIN_GRAPH_INDICATOR_LABEL);

    /**
     * The bundle key used to look up this attribute's localized label.
     */
    private final Enum<?> messageKey;

    IndicatorAttribute(Enum<?> messageKey) {
        this.messageKey = messageKey;
    }

    public Enum<?> getMessageKey() {
        return messageKey;
    }
}
