/*
 * A cloud plot group that reads its bounds per index from the chart data through the subscription,
 * keyed by the group's id.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter
import com.fenvetro.dxchartpro.indicator.api.CloudData
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType
import com.fenvetro.dxchartpro.model.ChartData

class ScriptCloudPlotGroup(
    data: ChartData<*>,
    plotGroup: IndicatorPlotGroupDescription,
    settings: CloudSettings,
    painter: PlotPainter<CloudData, CloudSettings>
) : BaseCloudPlotGroup(data, plotGroup, settings, painter) {

    init {
        // These checks run only when JVM assertions are enabled. The group must be a script cloud
        // and declare no plots of its own.
        assert(description.type === IndicatorPlotGroupType.SCRIPT_CLOUD)
        assert(description.plots.isEmpty())
    }

    override fun getElement(idx: Int): CloudData? {
        return data.getCloudBounds(subscription, description.id, idx)
    }
}
