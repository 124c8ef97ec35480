package com.fenvetro.dxchartpro.api.trading.plugins;

/**
 * A shape painted for a trading action, kept for hit tests.
 */
public interface ChartGraphicExtension {

    /**
     * True if the point lies within the shape widened by the tolerance in pixels.
     */
    boolean isPointInBounds(int x, int y, int tolerance);

    default boolean isPointInBounds(int x, int y) {
        // Zero tolerance: only points exactly on the shape count.
        return isPointInBounds(x, y, 0);
    }

    /**
     * False for controls such as buttons, on which a drag must not start.
     */
    boolean isDraggable();
}
