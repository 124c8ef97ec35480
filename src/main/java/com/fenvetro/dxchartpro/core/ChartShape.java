package com.fenvetro.dxchartpro.core;

/**
 * Shape drawn or filled on a chart canvas. The canvas knows the subclasses; any other shape is
 * painted from the host shape object it carries.
 */
public class ChartShape {
    private final Object shape;

    /**
     * Subclasses with their own fields pass no host shape, so getShape returns null for them.
     */
    protected ChartShape() {
        this(null);
    }

    public ChartShape(Object shape) {
        this.shape = shape;
    }

    /**
     * The host's own shape object, or null.
     */
    public Object getShape() {
        return shape;
    }
}
