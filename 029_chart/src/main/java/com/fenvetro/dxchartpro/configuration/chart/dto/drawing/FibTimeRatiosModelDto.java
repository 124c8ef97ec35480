package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseFibonacciExtensionsModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hashCode cover the inherited fields as well as ratioStart and calculationType.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FibTimeRatiosModelDto extends BaseFibonacciExtensionsModelDto {
    public static final String CLASS_NAME = "FibTimeRatiosModelDto";
    /**
     * Held as a string, not a number, so whatever text is given is kept as it is.
     */
    private String ratioStart;
    private String calculationType;

    public FibTimeRatiosModelDto() {
        className = CLASS_NAME;
    }

    /**
     * Assigns the two strings and the class name tag; all other inherited state keeps its default.
     */
    public FibTimeRatiosModelDto(String ratioStart, String calculationType) {
        className = CLASS_NAME;
        this.ratioStart = ratioStart;
        this.calculationType = calculationType;
    }
}
