/*
 * Holds the settings of a two-point Fibonacci spiral drawing: its direction, turn count, points
 * per turn and coefficient, with Lombok generating the accessors and an equality check that
 * includes the parent's state.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FibonacciSpiralModelDto extends TwoPointsModelDto {

    public final static String CLASS_NAME = "FibonacciSpiralModelDto";

    private boolean clockwise;
    private double turns;
    private int pointsPerTurn;
    private double coefficient;
    /**
     * Both aspect ratios start as NaN rather than 0, so a fresh instance carries no ratio until
     * one is set.
     */
    private double baseXAspectRatio = Double.NaN;
    private double baseYAspectRatio = Double.NaN;

    public FibonacciSpiralModelDto() {
        this.className = CLASS_NAME;
    }
}
