/*
 * Callback with no arguments, invoked when controls change.
 */
package com.fenvetro.dxchartpro.swing.base;

public interface ChangeControlsListener {
    void onControlsChanged();
}
