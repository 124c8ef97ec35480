/*
 * Marks a three-point drawing with its own class name and adds no fields or behaviour to its
 * parent.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.ThreePointsModelDto;

public class OvalModelDto extends ThreePointsModelDto {

    public final static String CLASS_NAME = "OvalModelDto";

    public OvalModelDto() {
        this.className = CLASS_NAME;
    }

}
