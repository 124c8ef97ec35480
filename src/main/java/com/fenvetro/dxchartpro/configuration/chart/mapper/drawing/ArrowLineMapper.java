/*
 * Maps arrow line drawings with no fields beyond the two-point base. The base reads these generic
 * arguments reflectively to create ArrowModel and ArrowLineModelDto instances.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ArrowLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.TwoPointsModelMapper;
import com.fenvetro.dxchartpro.drawing.ArrowModel;

public class ArrowLineMapper extends TwoPointsModelMapper<ArrowModel, ArrowLineModelDto> {

    public ArrowLineMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }
}
