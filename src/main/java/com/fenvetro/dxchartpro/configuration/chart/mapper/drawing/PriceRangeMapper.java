/*
 * Maps price range drawings between DTO and model purely through the inherited range mapping,
 * adding no fields of its own and only passing on the chart settings.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceRangeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseRangeMapper;
import com.fenvetro.dxchartpro.drawing.PriceRangeModel;

public class PriceRangeMapper extends BaseRangeMapper<PriceRangeModel, PriceRangeModelDto> {

    public PriceRangeMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }
}
