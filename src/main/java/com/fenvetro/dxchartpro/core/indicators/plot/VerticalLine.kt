/*
 * Presents one indicator's vertical lines as a list sized by the chart's visible indexes, looking
 * each line up in the chart data by subscription and description id when it is requested. paint
 * passes this list and its settings to the plot painter, so the painter sees exactly this count
 * and these elements.
 */
package com.fenvetro.dxchartpro.core.indicators.plot

import com.fenvetro.dxchartpro.core.ChartCanvas
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData
import com.fenvetro.dxchartpro.indicator.api.util.ValueList
import com.fenvetro.dxchartpro.model.ChartData
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter

internal class VerticalLine(
    private val chartData: ChartData<*>,
    val description: IndicatorVerticalLineDescription,
    private val settings: VerticalLineSettings,
    private val painter: PlotPainter<VerticalLineData, VerticalLineSettings>
) : ValueList<VerticalLineData> {

    /**
     * Has to be set before getElement is called, directly or through paint, or the lateinit access
     * throws.
     */
    lateinit var subscription: ChartlessIndicatorSubscription

    override val count: Int
        get() = chartData.visibleIndexesCount

    /**
     * Null comes back when the chart data holds no line at this index; VerticalLinePainter skips
     * such indexes.
     */
    override fun getElement(index: Int): VerticalLineData? {
        return chartData.getVerticalLine(subscription, description.id, index)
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
