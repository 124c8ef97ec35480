/*
 * Message keys for the price axis settings, mapped to "price_axis". Seven options have a name key
 * plus `ENABLE_` and `DISABLE_` keys: logarithmic, percentage, manual, fit drawings, fit high-low,
 * fit orders-positions and absolute prices. `LINEAR_SCALE`, `MAX`, `MIN` and the description key
 * stand alone.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

public enum PriceAxisMessageBundle {

    PRICE_AXIS_DESCRIPTION,

    LINEAR_SCALE,
    LOGARITHMIC_SCALE,
    ENABLE_LOGARITHMIC_SCALE,
    DISABLE_LOGARITHMIC_SCALE,

    PERCENTAGE_SCALE,
    ENABLE_PERCENTAGE_SCALE,
    DISABLE_PERCENTAGE_SCALE,

    MANUAL_SCALE,
    ENABLE_MANUAL_SCALE,
    DISABLE_MANUAL_SCALE,

    MAX,
    MIN,

    FIT_DRAWINGS,
    ENABLE_FIT_DRAWINGS,
    DISABLE_FIT_DRAWINGS,

    FIT_HIGH_LOW,
    ENABLE_FIT_HIGH_LOW,
    DISABLE_FIT_HIGH_LOW,

    FIT_ORDERS_POSITIONS,
    ENABLE_FIT_ORDERS_POSITIONS,
    DISABLE_FIT_ORDERS_POSITIONS,
    ABSOLUTE_PRICES,
    ENABLE_ABSOLUTE_PRICES,
    DISABLE_ABSOLUTE_PRICES
}
