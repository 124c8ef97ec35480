/*
 * Three-point Fibonacci extensions model with one boolean of its own; equality also compares the
 * parent's state.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseFibonacciExtensions3PointsModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Adds the log scale flag to its parent.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FibExtensionsModelDto extends BaseFibonacciExtensions3PointsModelDto {
    public static final String CLASS_NAME = "FibExtensionsModelDto";
    /**
     * Lombok names the accessors isLogScaled() and setLogScaled(), not getIsLogScaled().
     */
    private boolean isLogScaled;

    public FibExtensionsModelDto() {
        className = CLASS_NAME;
    }
}
