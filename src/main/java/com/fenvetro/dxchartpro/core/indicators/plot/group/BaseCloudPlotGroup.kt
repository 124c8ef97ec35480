/*
 * Supplies a cloud plot group's reference value from its cloud data, preferring the bearish bound.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter
import com.fenvetro.dxchartpro.indicator.api.CloudData
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription
import com.fenvetro.dxchartpro.model.ChartData

abstract class BaseCloudPlotGroup(
    data: ChartData<*>,
    plotGroup: IndicatorPlotGroupDescription,
    settings: CloudSettings,
    painter: PlotPainter<CloudData, CloudSettings>
) : PlotGroup<CloudSettings, CloudData>(data, settings, painter, plotGroup) {

    override fun getReferenceValue(i: Int): Double {
        val cloudData = getElement(i)
        // Null data or a NaN bearish value falls through to the bullish value. For example,
        // bearish NaN and bullish 5.0 yields 5.0, and missing data yields NaN.
        var value = cloudData?.bearishValue ?: Double.NaN
        if (value.isNaN()) {
            value = cloudData?.bullishValue ?: Double.NaN
        }
        return value
    }
}
