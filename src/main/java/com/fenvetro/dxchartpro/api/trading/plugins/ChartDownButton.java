package com.fenvetro.dxchartpro.api.trading.plugins;

import com.fenvetro.dxchartpro.core.ChartRectangle;

/**
 * A button that moves the price of its action one step down; a drag must not start on it.
 */
public class ChartDownButton extends ChartRectangleExtension implements ChartButtonExtension {

    public ChartDownButton(ChartRectangle rectangle) {
        super(rectangle);
    }

    @Override
    public Action getButtonAction() {
        return Action.DOWN;
    }

    @Override
    public boolean isDraggable() {
        // Overrides the rectangle's true, so pressing the button does not start a drag.
        return false;
    }
}
