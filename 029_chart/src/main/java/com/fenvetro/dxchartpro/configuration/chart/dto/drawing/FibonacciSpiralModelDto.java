/*
 * Adds spiral settings to the two-point model: direction, turns, points per turn and a
 * coefficient, all left at false or zero until set through Lombok setters.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FibonacciSpiralModelDto extends TwoPointModelDto {
    public static final String CLASS_NAME = "FibonacciSpiralModelDto";
    private boolean clockwise;
    private double turns;
    private int pointsPerTurn;
    private double coefficient;
    public FibonacciSpiralModelDto() {
        className = CLASS_NAME;
    }
}
