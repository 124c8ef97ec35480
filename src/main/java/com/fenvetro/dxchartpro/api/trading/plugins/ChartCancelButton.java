package com.fenvetro.dxchartpro.api.trading.plugins;

import com.fenvetro.dxchartpro.core.ChartRectangle;

/**
 * A button that cancels its trading action; a drag must not start on it.
 */
public class ChartCancelButton extends ChartRectangleExtension implements ChartButtonExtension {

    public ChartCancelButton(ChartRectangle rectangle) {
        super(rectangle);
    }

    @Override
    public Action getButtonAction() {
        return Action.CANCEL;
    }

    @Override
    public boolean isDraggable() {
        // Overrides the rectangle's true, so pressing the button does not start a drag.
        return false;
    }
}
