/*
 * Maps up-arrow drawings between DTO and model using the inherited directional-arrow mapping
 * unchanged, passing the chart settings to it.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.UpArrowModelDto;
import com.fenvetro.dxchartpro.drawing.UpArrowModel;

public class UpArrowMapper extends DirectionalArrowMapper<UpArrowModel, UpArrowModelDto> {
    public UpArrowMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }
}
