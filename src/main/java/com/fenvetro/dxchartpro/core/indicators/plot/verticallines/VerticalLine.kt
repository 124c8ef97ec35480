/*
 * Presents one indicator's vertical lines over the visible range as a value list and draws them
 * with an injected painter, which reads elements back from this list. setSubscription must be
 * called before painting or reading elements, since every lookup goes through the subscription.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.verticallines

import com.fenvetro.dxchartpro.core.ChartCanvas
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter
import com.fenvetro.dxchartpro.core.indicators.plot.Subscribable
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData
import com.fenvetro.dxchartpro.indicator.api.util.ValueList
import com.fenvetro.dxchartpro.model.ChartData
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter

class VerticalLine internal constructor(
    private val chartData: ChartData<*>,
    val description: IndicatorVerticalLineDescription,
    private val settings: VerticalLineSettings,
    private val painter: PlotPainter<VerticalLineData, VerticalLineSettings>
) : ValueList<VerticalLineData?>, Subscribable {

    /**
     * Reading this before setSubscription throws UninitializedPropertyAccessException.
     */
    private lateinit var subscription: ChartlessIndicatorSubscription

    override val count: Int
        get() = chartData.visibleIndexesCount

    override fun getElement(i: Int): VerticalLineData? {
        // The visible index i is passed to getVerticalLine as is, with no conversion to an
        // absolute index here, unlike the bubble and candle lists.
        return chartData.getVerticalLine(subscription, description.id, i)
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
