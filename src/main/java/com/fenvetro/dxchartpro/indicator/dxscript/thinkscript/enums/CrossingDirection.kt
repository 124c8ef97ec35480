/*
 * Crossing directions registered with the shell as ts.CrossingDirection.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums

enum class CrossingDirection {
    ABOVE,
    BELOW,
    ANY
}
