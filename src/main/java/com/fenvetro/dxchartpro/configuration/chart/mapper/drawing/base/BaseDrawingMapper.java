/*
 * Base for drawing mappers. It holds the chart settings passed in, plus a line style mapper and a
 * colour mapper. These three protected fields are available to subclasses.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.mapper.ChartColorMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.LineStyleMapper;

public abstract class BaseDrawingMapper {

    protected ChartSettings chartSettings;

    protected LineStyleMapper lineStyleMapper;
    protected ChartColorMapper chartColorMapper;

    public BaseDrawingMapper(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
        // Each instance creates its own helper mappers. They are not shared between mapper
        // instances.
        lineStyleMapper = new LineStyleMapper();
        chartColorMapper = new ChartColorMapper();
    }
}
