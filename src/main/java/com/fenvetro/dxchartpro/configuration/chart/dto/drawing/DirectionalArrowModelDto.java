/*
 * Abstract base giving the up and down arrow DTOs their single anchor point, with Lombok
 * accessors.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.InternalDrawingModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class DirectionalArrowModelDto extends InternalDrawingModelDto {

    private DrawingPointDto point;
}
