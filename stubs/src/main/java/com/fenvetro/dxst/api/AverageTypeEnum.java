/*
 * Stand-in for the study library's moving average kinds (outside code that can't be had here).
 */
package com.fenvetro.dxst.api;

public enum AverageTypeEnum {
    SIMPLE,
    EXPONENTIAL,
    WEIGHTED,
    WILDERS
}
