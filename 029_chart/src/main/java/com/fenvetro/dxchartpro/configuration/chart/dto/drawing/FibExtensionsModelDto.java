package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseFibonacciExtensions3PointModelDto;

/**
 * Adds no fields; it differs from its parent only by the className tag it carries.
 */
public class FibExtensionsModelDto extends BaseFibonacciExtensions3PointModelDto {
    public static final String CLASS_NAME = "FibExtensionsModelDto";

    public FibExtensionsModelDto() {
        className = CLASS_NAME;
    }
}
