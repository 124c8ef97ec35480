/*
 * Event signalling a chart configuration change, such as layout, subscription, crosshair, drawing,
 * chart type or link mode.
 */
package com.fenvetro.dxchartpro.event;

import com.fenvetro.dxchartpro.base.BaseEvent;

public class ConfigurationEvent extends BaseEvent<ConfigurationEvent.Type> {
    public enum Type {
        SUBGRAPHS_LAYOUT,
        SUBSCRIPTION_CHANGED,
        CROSSHAIR_MODE,
        DRAWING_MODE,
        CHARTTYPE_CHANGED,
        LINK_MODE,
    }

    public ConfigurationEvent(Type type) {
        super(type);
    }
}
