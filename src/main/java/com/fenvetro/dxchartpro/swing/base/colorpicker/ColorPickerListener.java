/*
 * Callback run after a picker's color is set; it carries no color value.
 */
package com.fenvetro.dxchartpro.swing.base.colorpicker;

public interface ColorPickerListener {
    void onColorChanged();
}
