/*
 * Abstract drawing DTO that adds a color; equals and hashCode also compare the inherited
 * className, while toString prints only the color.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class ColorableDrawingModelDto extends DrawingModelDto {

    @Getter
    @Setter
    private ChartColorDto color;
}
