/*
 * Adds a calculation-type string to the three-point Fibonacci extensions model; equality includes
 * the parent's fields.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseFibonacciExtensions3PointsModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FibTimeExtensionsModelDto extends BaseFibonacciExtensions3PointsModelDto {
    public static final String CLASS_NAME = "FibTimeExtensionsModelDto";
    /**
     * A free-form string with no set of allowed values enforced here, so any value, including
     * null, is kept as given.
     */
    private String calculationType;

    public FibTimeExtensionsModelDto() {
        className = CLASS_NAME;
    }

    /**
     * Sets className and calculationType; everything else keeps its field default.
     */
    public FibTimeExtensionsModelDto(String calculationType) {
        className = CLASS_NAME;
        this.calculationType = calculationType;
    }
}
