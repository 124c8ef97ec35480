/*
 * Models a Fibonacci time-series drawing as a bare two-point model whose only own step is setting
 * className.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;

public class FibTimeSeriesModelDto extends TwoPointModelDto {
    public static final String CLASS_NAME = "FibTimeSeriesModelDto";

    public FibTimeSeriesModelDto() {
        className = CLASS_NAME;
    }
}
