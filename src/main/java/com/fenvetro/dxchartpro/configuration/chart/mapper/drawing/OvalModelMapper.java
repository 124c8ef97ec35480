/*
 * Maps oval drawings between DTO and model using the inherited three-point mapping unchanged; the
 * only local work is handing the chart settings to it.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.OvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ThreePointsModelMapper;
import com.fenvetro.dxchartpro.drawing.OvalModel;

public class OvalModelMapper extends ThreePointsModelMapper<OvalModel, OvalModelDto> {

    public OvalModelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

}
