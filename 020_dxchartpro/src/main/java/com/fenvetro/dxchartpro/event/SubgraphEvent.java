/*
 * Simple subgraph signals: repaint requests, show and hide toggles for drawings, indicators and
 * orders, and others.
 */
package com.fenvetro.dxchartpro.event;

public enum SubgraphEvent {
    REPAINT,
    NEW_INDICATORS,
    ON_DATALINE_CHANGE,
    SHOW_DRAWINGS, //events related to drawings
    HIDE_DRAWINGS,
    SHOW_INDICATORS,
    HIDE_INDICATORS,
    SHOW_ORDERS,
    HIDE_ORDERS,
    PRICE_AXIS_AUTOSCALE,
    GROUP_INDICATORS
}
