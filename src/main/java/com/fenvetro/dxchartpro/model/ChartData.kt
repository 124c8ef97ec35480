/*
 * Finds the largest expanded plot point count that a snapshot holds for the given plots.
 */
package com.fenvetro.dxchartpro.model

import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription

/**
 * Empty plots yield 0; per-plot counts 3 and 5 yield 5.
 */
private fun IndicatorDataSnapshot.getExpandedPlotPointCount(plots: Collection<IndicatorPlotDescription>): Int =
    plots.asSequence().map { plot -> getExpandedPlotPointCount(plot.id) }.maxOrNull() ?: 0
