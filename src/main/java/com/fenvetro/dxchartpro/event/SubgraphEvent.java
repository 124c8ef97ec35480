/*
 * Lists the event kinds a subgraph can receive, covering repaint, visibility toggles, indicator
 * changes and price-axis autoscale.
 */
package com.fenvetro.dxchartpro.event;

public enum SubgraphEvent {
    REPAINT,
    NEW_INDICATORS,
    ON_DATALINE_CHANGE,
    SHOW_DRAWINGS,
    HIDE_DRAWINGS,
    SHOW_INDICATORS,
    HIDE_INDICATORS,
    CHANGE_INDICATOR_DESCRIPTION_VISIBILITY,
    SHOW_ORDERS,
    HIDE_ORDERS,
    PRICE_AXIS_AUTOSCALE,
    ALL_SUBGRAPHS_PRICE_AXIS_UPDATE_AUTOSCALE,
    GROUP_INDICATORS,
}
