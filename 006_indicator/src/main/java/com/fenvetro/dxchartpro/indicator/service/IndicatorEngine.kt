/*
 * Returns the tail of the list from startIndex, or the list itself when startIndex is not
 * positive.
 */
package com.fenvetro.dxchartpro.indicator.service

private fun <T> List<T>.subList(startIndex: Int): List<T> =
    if (startIndex > 0) subList(startIndex, size) else this
