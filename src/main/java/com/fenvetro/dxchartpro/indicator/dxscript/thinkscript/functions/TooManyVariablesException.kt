/*
 * Thrown by the variable functions once the environment's data exceeds 100 entries.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

class TooManyVariablesException(message: String) : Exception(message)
