/*
 * Maps date range drawings with no overrides, so all conversion comes from BaseRangeMapper
 * parameterized with DateRangeModel and DateRangeModelDto.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DateRangeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseRangeMapper;
import com.fenvetro.dxchartpro.drawing.DateRangeModel;

public class DateRangeMapper extends BaseRangeMapper<DateRangeModel, DateRangeModelDto> {

    public DateRangeMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }
}
