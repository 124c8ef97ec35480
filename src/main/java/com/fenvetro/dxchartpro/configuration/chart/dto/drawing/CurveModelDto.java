package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.ThreePointsModelDto;

/**
 * DTO for deserialization of the curve drawing model.
 * Requires the same fields as
 * {@link ThreePointsModelDto}
 */
public class CurveModelDto extends ThreePointsModelDto {

    public static final String CLASS_NAME = "CurveModelDto";

    /**
     * This is the only constructor. It stamps CLASS_NAME so the curve type is recorded even when
     * the input gives none.
     */
    public CurveModelDto() {
        this.className = CLASS_NAME;
    }
}
