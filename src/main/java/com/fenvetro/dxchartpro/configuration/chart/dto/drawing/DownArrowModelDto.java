/*
 * Down arrow DTO: the inherited anchor point plus the class tag set in its constructor.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true)
public class DownArrowModelDto extends DirectionalArrowModelDto {

    public static final String CLASS_NAME = "DownArrowModelDto";

    public DownArrowModelDto() {
        this.className = CLASS_NAME;
    }
}
