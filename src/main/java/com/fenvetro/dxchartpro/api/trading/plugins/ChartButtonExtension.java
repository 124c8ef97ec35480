package com.fenvetro.dxchartpro.api.trading.plugins;

/**
 * A button painted for a trading action; a click on it does its action.
 */
public interface ChartButtonExtension extends ChartGraphicExtension {

    enum Action {
        /**
         * Each button class returns one fixed action.
         */
        CANCEL, UP, DOWN
    }

    Action getButtonAction();
}
