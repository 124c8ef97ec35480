/*
 * Kinds of context menu entry: a plain item, a checkbox item or a separator.
 */
package com.fenvetro.dxchartpro.swing.chart.context.actions;

public enum ContextMenuActionType {
    PLAIN,
    BOOLEAN,
    SEPARATOR
}
