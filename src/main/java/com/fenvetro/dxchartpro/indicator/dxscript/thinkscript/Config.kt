/*
 * Module name that ThinkScriptRuntime prefixes to script function names, e.g. ts.EMA.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript

const val THINKSCRIPT_RUNTIME_MODULE = "ts"
