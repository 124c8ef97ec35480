/*
 * Listener contract with a single no-argument callback for color picker changes.
 */
package com.fenvetro.dxchartpro.chart.settings;

public interface CustomThemeColorPickerChangeSubscriber {
    void onColorPickerColorChange();
}
