/*
 * Lists the averaging methods an indicator input can choose from.
 */
package com.fenvetro.dxchartpro.indicator.api;

public enum AverageInputType {
    EXPONENTIAL,
    HULL,
    SIMPLE,
    SMOOTHED,
    WEIGHTED,
    WILDERS
}
