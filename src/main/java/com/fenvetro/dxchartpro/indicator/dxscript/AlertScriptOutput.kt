/*
 * Pairs an alert's id with the script result record that holds its value.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.ResultRecord

internal data class AlertScriptOutput(val id: String, val valueOutput: ResultRecord)
