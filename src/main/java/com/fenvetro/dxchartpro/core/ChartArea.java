/*
 * Describes two shapes joined by an operation without computing the result, so the code that
 * paints or hit-tests it applies the operation.
 */
package com.fenvetro.dxchartpro.core;

/**
 * Area made of two shapes joined by an operation.
 */
public class ChartArea extends ChartShape {
    public enum Operation {
        ADD, INTERSECT, SUBTRACT
    }

    /**
     * The two shapes stay in the order given, which matters for SUBTRACT because that operation is
     * not symmetric.
     */
    private final ChartShape firstArea;
    private final ChartShape secondArea;
    private final Operation operation;

    public ChartArea(ChartShape firstArea, ChartShape secondArea, Operation operation) {
        this.firstArea = firstArea;
        this.secondArea = secondArea;
        this.operation = operation;
    }

    public ChartShape getFirstArea() {
        return firstArea;
    }

    public ChartShape getSecondArea() {
        return secondArea;
    }

    public Operation getOperation() {
        return operation;
    }
}
