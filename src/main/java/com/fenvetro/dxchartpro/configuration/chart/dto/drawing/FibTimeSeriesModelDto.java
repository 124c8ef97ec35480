package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;

/**
 * DTO for deserialization of the Fibonacci time series drawing model.
 * Requires similar fields to {@link TwoPointsModelDto}
 */
public class FibTimeSeriesModelDto extends TwoPointsModelDto {
    public static final String CLASS_NAME = "FibTimeSeriesModelDto";

    /**
     * This type adds no fields of its own. The constructor only stamps CLASS_NAME so the series
     * type can be told apart from other two-point models.
     */
    public FibTimeSeriesModelDto() {
        this.className = CLASS_NAME;
    }


}
