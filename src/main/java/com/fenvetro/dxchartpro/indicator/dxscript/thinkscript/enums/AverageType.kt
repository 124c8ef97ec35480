/*
 * Average kinds that ThinkScriptRuntime registers with the shell as ts.AverageType.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums

enum class AverageType {
    EXPONENTIAL,
    HULL,
    SIMPLE,
    SMOOTHED,
    WEIGHTED,
    WILDERS
}
