/*
 * Maps a Fibonacci extensions drawing between model and DTO by leaving all field copying to
 * BaseFibonacciExtensions3PointMapper.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibExtensionsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseFibonacciExtensions3PointMapper;
import com.fenvetro.dxchartpro.drawing.BaseFibonacciExtensionsModel;
import com.fenvetro.dxchartpro.drawing.FibExtensionsModel;

public class FibExtensionsMapper extends BaseFibonacciExtensions3PointMapper<FibExtensionsModel, FibExtensionsModelDto> {

    public FibExtensionsMapper(ChartSettings chartSettings) {
        // Passes the concrete model and DTO classes and the curve multiplier count from
        // BaseFibonacciExtensionsModel, so the shared base does the work and this class overrides
        // nothing.
        super(chartSettings, FibExtensionsModel.class, FibExtensionsModelDto.class, BaseFibonacciExtensionsModel.getCurveMultipliersCount());
    }

}
