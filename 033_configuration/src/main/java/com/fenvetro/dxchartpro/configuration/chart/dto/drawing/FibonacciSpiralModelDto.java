/*
 * Holds settings for a Fibonacci spiral drawing on top of the two points from TwoPointModelDto,
 * with Lombok generating accessors, equality that includes superclass fields, and toString.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointModelDto;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Class represents Fibonacci Spiral Model data
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class FibonacciSpiralModelDto extends TwoPointModelDto {

    public static final String CLASS_NAME = "FibonacciSpiralModelDto";

    private boolean clockwise;
    private double turns;
    private int pointsPerTurn;
    private double coefficient;
    /**
     * Both aspect ratios start as NaN rather than 0, so a ratio never set stays distinct from a
     * real value.
     */
    private double baseXAspectRatio = Double.NaN;
    private double baseYAspectRatio = Double.NaN;

    /**
     * Stamps the type tag; all other fields keep their defaults until setters run.
     */
    public FibonacciSpiralModelDto() {
        this.className = CLASS_NAME;
    }

}
