/*
 * Kinds of notice a subgraph can signal, such as repaint and show or hide requests.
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
    GROUP_INDICATORS,
}
