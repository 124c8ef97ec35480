/*
 * Adapts an indicator's profile data to a list indexed by visible position and lets a supplied
 * painter draw it. Subclasses choose which snapshot lookup getData performs. The base class
 * converts visible positions to absolute candle indexes before calling getData, while
 * getElementAbsolute skips that conversion. paint passes this list and its settings to the
 * painter.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile

import com.fenvetro.dxchartpro.core.ChartCanvas
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileData
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription
import com.fenvetro.dxchartpro.indicator.api.util.ValueList
import com.fenvetro.dxchartpro.model.ChartData
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter

abstract class ChartProfileBase(
    protected val chartData: ChartData<*>,
    val description: IndicatorChartProfileDescription,
    val settings: ChartProfileSettings,
    protected val painter: PlotPainter<ChartProfileData, ChartProfileSettings>
) : ValueList<ChartProfileData>
{
    /**
     * Subclasses read it in getData, so it must be set before any element access or painting.
     */
    lateinit var subscription: ChartlessIndicatorSubscription

    override val count: Int
        get() = chartData.visibleIndexesCount

    public override fun getElement(index: Int): ChartProfileData? {
        return getData(chartData.getAbsoluteIndex(index))
    }

    protected abstract fun getData(index: Int): ChartProfileData?

    fun getElementAbsolute(index: Int) = getData(index)

    /**
     * For example, if visual index 0 maps to absolute 120, absolute 125 becomes visual 5. Indexes
     * before the window come out negative.
     */
    fun absoluteToVisualIndex(absoluteIndex: Int) = absoluteIndex - chartData.getAbsoluteIndex(0)
    fun visualToAbsoluteIndex(visualIndex: Int) = chartData.getAbsoluteIndex(visualIndex)

    fun paint(
        g: ChartCanvas,
        timeAxisConverter: TimeAxisConverter,
        priceAxisConverter: PriceAxisConverter,
        referenceProvider: ReferencePriceProvider
    ) {
        painter.paint(g, this, timeAxisConverter, priceAxisConverter, settings, referenceProvider)
    }
}
