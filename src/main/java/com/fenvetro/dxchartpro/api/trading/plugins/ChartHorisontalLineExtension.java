package com.fenvetro.dxchartpro.api.trading.plugins;

/**
 * The price line of a trading action across the chart at pixel row y.
 */
public class ChartHorisontalLineExtension implements ChartGraphicExtension {

    private final int y;

    public ChartHorisontalLineExtension(int y) {
        this.y = y;
    }

    @Override
    public boolean isPointInBounds(int x, int y, int tolerance) {
        // x is ignored, so the line spans any width. Example: y=100 with tolerance 3 hits rows 97
        // to 103.
        return Math.abs(y - this.y) <= tolerance;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }
}
