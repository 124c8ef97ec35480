/*
 * Maps inscribed oval drawings between DTO and model entirely through the inherited
 * two-point-with-background mapping, adding no fields and only passing on the chart settings.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.InscribedOvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.TwoPointsWithBackgroundModelMapper;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;

public class InscribedOvalMapper extends TwoPointsWithBackgroundModelMapper<InscribedOvalModel, InscribedOvalModelDto> {

    public InscribedOvalMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

}
