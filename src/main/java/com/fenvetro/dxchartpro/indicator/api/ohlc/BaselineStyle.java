/*
 * Baseline series style: a LineStyle subtype that adds no fields or behavior.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

public class BaselineStyle extends LineStyle {

    public BaselineStyle() {}
}
