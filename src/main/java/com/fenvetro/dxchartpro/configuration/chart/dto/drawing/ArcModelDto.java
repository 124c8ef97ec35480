package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.ThreePointsModelDto;
import lombok.Getter;

/**
 * DTO for deserialization of the arc drawing model.
 * Requires the same fields as
 * {@link ThreePointsModelDto} + not initialized "border"
 */
@Getter
public class ArcModelDto extends ThreePointsModelDto {

    public static final String CLASS_NAME = "ArcModelDto";

    /**
     * Stays false when the input has no "border" value, because a primitive boolean cannot be
     * null.
     */
    private boolean border;

    /**
     * The no-arg constructor is used for deserialization and stamps the class name, so every
     * instance carries CLASS_NAME even when the input omits it.
     */
    public ArcModelDto() {
        this.className = CLASS_NAME;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }
}
