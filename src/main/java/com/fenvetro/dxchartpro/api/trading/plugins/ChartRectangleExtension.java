package com.fenvetro.dxchartpro.api.trading.plugins;

import com.fenvetro.dxchartpro.core.ChartRectangle;

/**
 * A rectangle painted for a trading action, such as its label.
 */
public class ChartRectangleExtension implements ChartGraphicExtension {

    private final ChartRectangle rectangle;

    public ChartRectangleExtension(ChartRectangle rectangle) {
        this.rectangle = rectangle;
    }

    /**
     * The rectangle is widened by the tolerance on every side.
     */
    @Override
    public boolean isPointInBounds(int x, int y, int tolerance) {
        // Example: a rectangle at (10,20) sized 30x10 with tolerance 2 tests (8,18) sized 34x14. A
        // new rectangle is built, so the stored one is unchanged.
        return new ChartRectangle(rectangle.getX() - tolerance, rectangle.getY() - tolerance,
                rectangle.getWidth() + 2 * tolerance, rectangle.getHeight() + 2 * tolerance).contains(x, y);
    }

    @Override
    public boolean isDraggable() {
        return true;
    }
}
