package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

/**
 * Constant names act as message keys, so renaming a constant breaks its stored translation.
 */
public enum ChartContextMenuMessageBundle {
    HIDE,
    DRAWINGS,
    INDICATORS,
    INDICATORS_DESCRIPTION,
    ORDERS,
    REMOVE_DRAWINGS,
    REMOVE_DRAWING,
    REMOVE_INDICATORS,
}
