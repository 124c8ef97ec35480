/*
 * Adds a third point to the two-point drawing with background. The Lombok all-args constructor
 * takes only thirdPoint, so the inherited points and style stay null.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DrawingPointDto;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public abstract class ThreePointsModelDto extends TwoPointsWithBackgroundModelDto {
    private DrawingPointDto thirdPoint;
}
