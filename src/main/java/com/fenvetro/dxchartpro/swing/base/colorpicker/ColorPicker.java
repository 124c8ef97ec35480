/*
 * Contract for a component that holds a ChartColor, exposes its Swing component and accepts change
 * listeners.
 */
package com.fenvetro.dxchartpro.swing.base.colorpicker;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

import javax.swing.JComponent;

public interface ColorPicker {

    ChartColor getColor();

    void setColor(ChartColor color);

    JComponent getComponent();

    void addColorPickerListener(ColorPickerListener listener);
}
