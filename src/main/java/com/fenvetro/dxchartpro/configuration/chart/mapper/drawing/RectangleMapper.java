/*
 * Maps rectangle drawings between DTO and model entirely through the inherited
 * two-point-with-background mapping, adding no fields and only forwarding the chart settings.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RectangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.TwoPointsWithBackgroundModelMapper;
import com.fenvetro.dxchartpro.drawing.RectangleModel;

public class RectangleMapper extends TwoPointsWithBackgroundModelMapper<RectangleModel, RectangleModelDto> {

    public RectangleMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

}
