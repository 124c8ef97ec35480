/*
 * Provides a plot group whose element for each candle is a pair of cloud bounds read from the
 * chart data. When no bounds are stored, it uses a shared pair of NaN values. The reference value
 * for an index takes the first destructured bound and falls back to the second only when the first
 * is NaN.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter
import com.fenvetro.dxchartpro.indicator.api.DoublesPair
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle
import com.fenvetro.dxchartpro.model.ChartData

class ScriptCloudPlotGroup(
    val data: ChartData<*>,
    description: IndicatorPlotGroupDescription,
    settings: CloudSettings,
    painter: PlotPainter<DoublesPair, CloudSettings>
) : PlotGroup<CloudSettings, DoublesPair>(data, settings, painter, description) {

    init {
        // Only script-cloud descriptions without child plots are accepted, and these checks run
        // only when JVM assertions are enabled.
        assert(description.type == IndicatorPlotGroupType.SCRIPT_CLOUD)
        assert(description.plots.isEmpty())
    }

    override fun constructElement(idx: Int, element: ChartCandle): DoublesPair {
        // Bounds are looked up by subscription, this group's description id and the index, and a
        // missing entry becomes EMPTY.
        return data.getCloudBounds(
            subscription, description.id, idx
        ) ?: EMPTY
    }

    override fun getReferenceValue(idx: Int): Double {
        // An index without an element yields NaN.
        val e = getElement(idx) ?: return Double.NaN
        val (highValue, lowValue) = e
        return if (highValue.isNaN()) lowValue else highValue
    }

    companion object {
        private val EMPTY: DoublesPair = object : DoublesPair {
            override val firstValue: Double
                get() = Double.NaN
            override val secondValue: Double
                get() = Double.NaN
        }
    }
}
