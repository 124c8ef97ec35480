/*
 * Supplies chart profile data for one indicator by absolute candle index. It reads the
 * subscription's current indicator state on every call instead of caching it.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription
import com.fenvetro.dxchartpro.model.ChartData

internal class ChartProfile(
    chartData: ChartData<*>,
    description: IndicatorChartProfileDescription,
    settings: ChartProfileSettings,
    painter: PlotPainter<ChartProfileData, ChartProfileSettings>
) : ChartProfileBase(chartData, description, settings, painter)
{
    override fun getData(index: Int): ChartProfileData? {
        // The base class calls this after mapping visual to absolute index; a null state or
        // snapshot yields null.
        val indicatorDataState = chartData.getIndicatorDataState(subscription)
        return indicatorDataState?.snapshot?.getChartProfile(
            description.id, index, chartData.realCandleCount
        )
    }

    /**
     * Counts every candle, unlike count in the base class, which covers only the visible ones.
     */
    val fullCount: Int get() {
        return chartData.totalCandlesCount
    }
}
