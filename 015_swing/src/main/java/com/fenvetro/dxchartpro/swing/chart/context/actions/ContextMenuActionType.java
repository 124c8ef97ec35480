/*
 * Rendering kinds for a menu action: BOOLEAN becomes a check-box item, PLAIN an ordinary item.
 */
package com.fenvetro.dxchartpro.swing.chart.context.actions;

public enum ContextMenuActionType {

    PLAIN,
    BOOLEAN
}
