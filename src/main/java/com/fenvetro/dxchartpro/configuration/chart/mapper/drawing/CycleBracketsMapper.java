/*
 * Maps cycle bracket drawings with only the two-point base fields. Its generic arguments name the
 * CycleBracketsModel and CycleBracketsModelDto classes that the base creates by reflection.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.CycleBracketsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.TwoPointsModelMapper;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;

public class CycleBracketsMapper extends TwoPointsModelMapper<CycleBracketsModel, CycleBracketsModelDto> {

    public CycleBracketsMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }
}
