package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseFibonacciExtensionsModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * DTO for deserialization of the Fibonacci time ratios drawing model.
 * Requires the same fields as
 * {@link BaseFibonacciExtensionsModelDto} + not initialized "ratioStart",
 * "calculationType"
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class FibTimeRatiosModelDto extends BaseFibonacciExtensionsModelDto {

    public static final String CLASS_NAME = "FibTimeRatiosModelDto";

    /**
     * Kept as a string and left null when the input does not supply it.
     */
    private String ratioStart;
    private String calculationType;

    public FibTimeRatiosModelDto() {
        this.className = CLASS_NAME;
    }

}
