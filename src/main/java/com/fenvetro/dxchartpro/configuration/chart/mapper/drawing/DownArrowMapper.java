/*
 * Maps down arrow drawings with the directional arrow base alone. Its type arguments tell the base
 * which model and DTO classes to create.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DownArrowModelDto;
import com.fenvetro.dxchartpro.drawing.DownArrowModel;

public class DownArrowMapper extends DirectionalArrowMapper<DownArrowModel, DownArrowModelDto> {

    public DownArrowMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }
}
