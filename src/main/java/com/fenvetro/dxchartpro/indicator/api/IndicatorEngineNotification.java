/*
 * Carries one notification from the indicator engine: what kind it is, which subscription it
 * concerns, and string attributes. All three are set in the constructor and read through getters,
 * with no setters.
 */
package com.fenvetro.dxchartpro.indicator.api;

import java.util.Map;

public class IndicatorEngineNotification {

    private NotificationType type;

    private ChartlessIndicatorSubscription subscriptionKey;

    private Map<String, String> attributes;

    public IndicatorEngineNotification(NotificationType type, ChartlessIndicatorSubscription subscriptionKey, Map<String, String> attributes) {
        this.type = type;
        this.subscriptionKey = subscriptionKey;
        // The map reference is kept as given, so any later change the caller makes to it shows
        // through getAttributes.
        this.attributes = attributes;
    }

    public enum NotificationType {
        /**
         * This is the only notification kind defined.
         */
        SCROLL_OR_ZOOM
    }

    public NotificationType getType() {
        return type;
    }

    public ChartlessIndicatorSubscription getSubscriptionKey() {
        return subscriptionKey;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
