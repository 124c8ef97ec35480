/*
 * Trend style: a CandleStyle subtype that adds no fields or behavior.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

public class TrendStyle extends CandleStyle {

    public TrendStyle() {}
}
