/*
 * Exposes one indicator's chart bubbles for the visible range as a value list and paints them. The
 * subscription must be set before painting. Each paint call first refreshes the cached indicator
 * data state, then hands this list to ChartBubblePainter, whose element reads go through that
 * cached state.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.bubble

import com.fenvetro.dxchartpro.core.ChartCanvas
import com.fenvetro.dxchartpro.core.indicators.plot.Subscribable
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.ChartBubbleData
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription
import com.fenvetro.dxchartpro.indicator.api.util.ValueList
import com.fenvetro.dxchartpro.model.ChartData
import com.fenvetro.dxchartpro.model.IndicatorDataState
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter

internal class ChartBubble(
    private val chartData: ChartData<*>,
    val description: IndicatorChartBubbleDescription,
    val settings: ChartBubbleSettings
) : ValueList<ChartBubbleData>, Subscribable {

    private lateinit var subscription: ChartlessIndicatorSubscription
    /**
     * The state is cached and refreshed only by paint. Until the first paint, or while the chart
     * has no state for the subscription, getElement returns null.
     */
    private var indicatorDataState: IndicatorDataState? = null

    override val count: Int
        get() = chartData.visibleIndexesCount

    override fun getElement(i: Int): ChartBubbleData? {
        // The visible position i is mapped to an absolute candle index before the snapshot lookup
        // by the bubble's id.
        return indicatorDataState?.snapshot?.getChartBubble(
            description.id, chartData.getAbsoluteIndex(i), chartData.realCandleCount
        )
    }

    fun paint(
        g: ChartCanvas,
        timeAxisConverter: TimeAxisConverter,
        priceAxisConverter: PriceAxisConverter,
        referenceProvider: ReferencePriceProvider,
        bubblesData: MutableMap<Long, Int>
    ) {
        // This must run before the painter call so that element reads see the current state rather
        // than the one from the previous paint.
        updateState()
        ChartBubblePainter.paint(
            g, this, timeAxisConverter, priceAxisConverter, settings, referenceProvider, bubblesData
        )
    }

    private fun updateState() {
        indicatorDataState = chartData.getIndicatorDataState(subscription)
    }

    override fun setSubscription(subscription: ChartlessIndicatorSubscription) {
        this.subscription = subscription
    }
}
