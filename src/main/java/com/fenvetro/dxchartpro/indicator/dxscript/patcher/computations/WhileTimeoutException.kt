/*
 * Signals a while loop aborted by WhileComputation's time guard.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations

class WhileTimeoutException(message: String) : Exception(message)
