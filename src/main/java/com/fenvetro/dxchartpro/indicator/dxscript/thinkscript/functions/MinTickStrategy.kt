/*
 * Lists two min-tick strategies, MARKET and NORMALIZED, with no behavior attached.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

enum class MinTickStrategy { MARKET, NORMALIZED }
