package com.fenvetro.dxchartpro.api.trading.dataModel;

/**
 * SINGLE: one order or position; POSITION: a position with its protections; OCO: two orders where
 * one cancels the other; IF_THEN and IF_THEN_OCO: an order with the protections placed once it is
 * filled.
 */
public enum ChartTradeGroupType {
    /**
     * Constants carry no explicit values, so inserting one shifts the ordinals of those after it.
     */
    SINGLE, POSITION, OCO, IF_THEN, IF_THEN_OCO
}
