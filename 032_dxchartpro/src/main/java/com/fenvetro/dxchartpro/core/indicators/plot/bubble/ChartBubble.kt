/*
 * Exposes one indicator's chart bubbles as a list indexed by visible position, and paints them.
 * paint refreshes the cached indicator state through the subscription, then hands this list to
 * ChartBubblePainter, so its getElement reads see that fresh state.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.bubble

import com.fenvetro.dxchartpro.core.ChartCanvas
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
) : ValueList<ChartBubbleData> {

    /**
     * Must be assigned before updateState or paint runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var subscription: ChartlessIndicatorSubscription
    /**
     * Stays null until the first updateState call, so before then getElement returns null for
     * every index.
     */
    private var indicatorDataState: IndicatorDataState? = null

    override fun getCount(): Int = chartData.visibleIndexesCount

    /**
     * Maps the visual index to an absolute candle index before the lookup; a null state or
     * snapshot yields null.
     */
    override fun getElement(index: Int): ChartBubbleData? {
        // reads the state captured by the last updateState() call
        return indicatorDataState?.snapshot?.getChartBubble(
            description.id,
            chartData.getAbsoluteIndex(index),
            chartData.realCandleCount
        )
    }

    fun paint(
        g: ChartCanvas,
        timeAxisConverter: TimeAxisConverter,
        priceAxisConverter: PriceAxisConverter,
        referenceProvider: ReferencePriceProvider,
        bubblesData: MutableMap<Long, Int>
    ) {
        updateState()
        ChartBubblePainter.paint(g, this, timeAxisConverter, priceAxisConverter, settings, referenceProvider, bubblesData)
    }

    fun updateState() {
        indicatorDataState = chartData.getIndicatorDataState(subscription)
    }

}
