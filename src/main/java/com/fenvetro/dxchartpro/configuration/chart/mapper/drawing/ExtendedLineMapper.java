/*
 * Maps extended line drawings with only the two-point base fields. ExtendedLineModel and
 * ExtendedLineModelDto are the classes the base instantiates reflectively.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ExtendedLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.TwoPointsModelMapper;
import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;

public class ExtendedLineMapper extends TwoPointsModelMapper<ExtendedLineModel, ExtendedLineModelDto> {

    public ExtendedLineMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }
}
