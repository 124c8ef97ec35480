/*
 * Rectangle drawing model that reuses the two-point-with-background fields unchanged and only sets
 * its class name tag.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsWithBackgroundModelDto;

public class RectangleModelDto extends TwoPointsWithBackgroundModelDto {

    public static final String CLASS_NAME = "RectangleModelDto";

    public RectangleModelDto() {
        this.className = CLASS_NAME;
    }

}
