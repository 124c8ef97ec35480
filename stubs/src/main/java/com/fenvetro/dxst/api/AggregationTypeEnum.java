/*
 * Stand-in for the study library's aggregation periods (outside code that can't be had here).
 * DEFAULT means no aggregation: the chart's own candles.
 */
package com.fenvetro.dxst.api;

public enum AggregationTypeEnum {
    DEFAULT,
    DAY,
    WEEK,
    MONTH
}
