package com.fenvetro.dxchartpro.indicator.api.primitives;

/**
 * Kind of drawing an indicator primitive represents; read through IGraphicPrimitive.getType().
 */
public enum GraphPrimitiveType {
    /**
     * Not filled rectangle
     */
    BOX,

    /**
     * Text label
     */
    LABEL,

    /**
     * Line segment
     */
    LINE
}
