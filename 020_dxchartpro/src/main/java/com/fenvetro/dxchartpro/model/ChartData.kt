/*
 * Finds the largest expanded plot point count among the given plots, or 0 when the collection is
 * empty.
 */
package com.fenvetro.dxchartpro.model

import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription

internal fun IndicatorDataSnapshot.getExpandedPlotPointCount(plots: Collection<IndicatorPlotDescription>): Int =
	plots.asSequence()
		.map { getExpandedPlotPointCount(it.id) }
		.maxOrNull() ?: 0
