/*
 * Exposes one indicator's chart bubbles as a list over the chart's visible indexes, fetching each
 * bubble from the chart data by subscription and description id only when it is asked for.
 * Painting hands the list itself, with its settings, to the plot painter, which reads the elements
 * back through getCount and getElement.
 */
package com.fenvetro.dxchartpro.core.indicators.plot

import com.fenvetro.dxchartpro.core.ChartCanvas
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription
import com.fenvetro.dxchartpro.indicator.api.util.ValueList
import com.fenvetro.dxchartpro.model.ChartData
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter

internal class ChartBubble(
    private val chartData: ChartData<*>,
    val description: IndicatorChartBubbleDescription,
    private val settings: ChartBubbleSettings,
    private val painter: PlotPainter<ChartBubbleData, ChartBubbleSettings>
) : ValueList<ChartBubbleData> {

    /**
     * Must be assigned before getElement or paint runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var subscription: ChartlessIndicatorSubscription

    override fun getCount() = chartData.getVisibleIndexesCount()

    /**
     * The index is counted within the visible indexes, the same range that getCount sizes.
     */
    override fun getElement(index: Int): ChartBubbleData? {
        val item = chartData.getChartBubble(subscription, description.id, index)
        return item
    }

    fun paint(
        g: ChartCanvas,
        timeAxisConverter: TimeAxisConverter,
        priceAxisConverter: PriceAxisConverter,
        referenceProvider: ReferencePriceProvider,
    ) {
        painter.paint(
            g,
            this,
            timeAxisConverter,
            priceAxisConverter,
            settings,
            referenceProvider
        )
    }

}
