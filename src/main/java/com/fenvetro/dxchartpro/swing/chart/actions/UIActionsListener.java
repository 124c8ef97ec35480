/*
 * Callback that UIActionsManager calls on every registered listener when it notifies them of
 * action changes.
 */
package com.fenvetro.dxchartpro.swing.chart.actions;

public interface UIActionsListener {
    void refreshActions();
}
