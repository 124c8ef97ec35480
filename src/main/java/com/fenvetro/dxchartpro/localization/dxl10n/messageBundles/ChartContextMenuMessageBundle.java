/*
 * Lists the message keys for chart context menu entries. `DxL10NConfiguration` maps this enum to
 * the bundle name "chart_context_menu", and its toggle and remove actions each have their own key.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

public enum ChartContextMenuMessageBundle {
    HIDE,
    DRAWINGS,
    INDICATORS,
    INDICATORS_DESCRIPTION,
    ORDERS,
    REMOVE_DRAWINGS,
    REMOVE_DRAWING,
    REMOVE_INDICATORS,
    DUPLICATE_DRAWING,
    MAKE_PARALLEL,
    REMOVE_ALL,
    TOGGLE_DRAWINGS_ACTION_TITLE,
    TOGGLE_INDICATORS_ACTION_TITLE,
    TOGGLE_INDICATORS_DESCR_ACTION_TITLE,
    TOGGLE_ORDERS_ACTION_TITLE
}
