/*
 * Maps curve drawings entirely through the three-point chain. The CurveModel and CurveModelDto
 * arguments are what the base constructor resolves to instantiate both sides.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.CurveModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ThreePointsModelMapper;
import com.fenvetro.dxchartpro.drawing.CurveModel;

public class CurveModelMapper extends ThreePointsModelMapper<CurveModel, CurveModelDto> {

    public CurveModelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }
}
