package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseChannelModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Mode and price hold the names of the DrawingRegressionMode and DrawingPriceType constants.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RegressionChannelModelDto extends BaseChannelModelDto {

    public final static String CLASS_NAME = "RegressionChannelModelDto";

    /**
     * Kept as free strings; a value that names no constant is stored here without complaint.
     */
    private String mode;
    private String price;

    public RegressionChannelModelDto() {
        this.className = CLASS_NAME;
    }
}
