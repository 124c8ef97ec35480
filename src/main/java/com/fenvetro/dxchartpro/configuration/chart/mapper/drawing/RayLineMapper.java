/*
 * Maps ray line drawings between DTO and model with the inherited two-point mapping unchanged,
 * only passing the chart settings to it.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RayLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.TwoPointsModelMapper;
import com.fenvetro.dxchartpro.drawing.RayModel;

public class RayLineMapper extends TwoPointsModelMapper<RayModel, RayLineModelDto> {

    public RayLineMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

}
