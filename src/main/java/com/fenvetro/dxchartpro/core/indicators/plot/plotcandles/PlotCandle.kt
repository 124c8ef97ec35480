/*
 * Presents one indicator's plot candles for the visible range as a value list and paints them
 * through an injected painter. The painter receives this object as the list, so each of its
 * element reads goes to the chart data's current indicator state. setSubscription must run before
 * any read.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.plotcandles

import com.fenvetro.dxchartpro.core.ChartCanvas
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter
import com.fenvetro.dxchartpro.core.indicators.plot.Subscribable
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription
import com.fenvetro.dxchartpro.indicator.api.plotcandles.PlotCandleData
import com.fenvetro.dxchartpro.indicator.api.util.ValueList
import com.fenvetro.dxchartpro.model.ChartData
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter

class PlotCandle(
    private val chartData: ChartData<*>,
    val description: IndicatorPlotCandleDescription,
    val settings: PlotCandleSettings,
    private val painter: PlotPainter<PlotCandleData, PlotCandleSettings>
) : ValueList<PlotCandleData?>, Subscribable {

    /**
     * This stays unset until setSubscription is called, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var subscription: ChartlessIndicatorSubscription

    override val count: Int
        get() = chartData.visibleIndexesCount

    override fun getElement(index: Int): PlotCandleData? {
        // The state is fetched on every call rather than cached, so each element sees the latest
        // state. A null state or snapshot yields null.
        val indicatorDataState = chartData.getIndicatorDataState(subscription)
        return indicatorDataState?.snapshot
            ?.getPlotCandle(description.id, chartData.getAbsoluteIndex(index), chartData.realCandleCount)
    }

    fun paint(
        g: ChartCanvas,
        timeAxisConverter: TimeAxisConverter,
        priceAxisConverter: PriceAxisConverter,
        referenceProvider: ReferencePriceProvider
    ) {
        painter.paint(g, this, timeAxisConverter, priceAxisConverter, settings, referenceProvider)
    }

    override fun setSubscription(subscription: ChartlessIndicatorSubscription) {
        this.subscription = subscription
    }
}
