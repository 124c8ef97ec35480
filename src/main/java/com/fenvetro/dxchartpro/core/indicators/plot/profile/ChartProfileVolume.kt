/*
 * Follows the same lookup pattern as ChartProfile but reads volume profile data, fetching the
 * indicator state through the subscription on every getData call.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription
import com.fenvetro.dxchartpro.model.ChartData

internal class ChartProfileVolume(
    chartData: ChartData<*>,
    description: IndicatorChartProfileDescription,
    settings: ChartProfileSettings,
    painter: PlotPainter<ChartProfileData, ChartProfileSettings>
) : ChartProfileBase(chartData, description, settings, painter)
{
    override fun getData(index: Int): ChartProfileData? {
        val indicatorDataState = chartData.getIndicatorDataState(subscription)
        // Receives an absolute candle index from the base class and returns null when no state or
        // snapshot is available.
        return indicatorDataState?.snapshot?.getChartProfileVolume(
            description.id, index, chartData.realCandleCount
        )
    }
}
