/*
 * Maps triangle drawings between DTO and model through the inherited three-point mapping, adding
 * no fields and only forwarding the chart settings.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TriangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ThreePointsModelMapper;
import com.fenvetro.dxchartpro.drawing.TriangleModel;

public class TriangleModelMapper extends ThreePointsModelMapper<TriangleModel, TriangleModelDto> {

    public TriangleModelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

}
