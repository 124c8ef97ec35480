/*
 * Exposes one indicator's vertical-line outputs as a list indexed over the chart's visible bars,
 * and hands drawing to a painter. paint passes this instance as the value list, so the painter
 * reads each entry back through getElement, which looks it up in the chart data by subscription,
 * description id and index.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.verticallines

import com.fenvetro.dxchartpro.core.ChartCanvas
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData
import com.fenvetro.dxchartpro.indicator.api.util.ValueList
import com.fenvetro.dxchartpro.model.ChartData
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter

class VerticalLine(
    private val chartData: ChartData<*>,
    val description: IndicatorVerticalLineDescription,
    private val settings: VerticalLineSettings,
    private val painter: PlotPainter<VerticalLineData, VerticalLineSettings>
) : ValueList<VerticalLineData> {

    /**
     * Must be assigned before getElement or paint runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var subscription: ChartlessIndicatorSubscription

    /**
     * Size follows the visible bar count, so index i is a position among visible bars.
     */
    override val count: Int
        get() = chartData.visibleIndexesCount

    override fun getElement(i: Int): VerticalLineData? {
        return chartData.getVerticalLine(subscription, description.id, i)
    }

    fun paint(
        g: ChartCanvas, timeAxisConverter: TimeAxisConverter, priceAxisConverter: PriceAxisConverter,
        referenceProvider: ReferencePriceProvider
    ) {
        painter.paint(g, this, timeAxisConverter, priceAxisConverter, settings, referenceProvider)
    }
}
