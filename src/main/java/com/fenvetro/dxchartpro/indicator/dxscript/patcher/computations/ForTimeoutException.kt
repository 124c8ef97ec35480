package com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations

/**
 * This exception is thrown when patched `for` loop exceeds its time limit.
 */
class ForTimeoutException(message: String) : Exception(message)
