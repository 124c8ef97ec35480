/*
 * Names the price series an indicator can take as its input.
 */
package com.fenvetro.dxchartpro.indicator.api;

public enum IndicatorPriceInputType {
    HIGH, LOW, OPEN, CLOSE, VOLUME, VWAP
}
