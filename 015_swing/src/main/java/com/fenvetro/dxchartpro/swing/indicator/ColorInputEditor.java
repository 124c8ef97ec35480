/*
 * Wraps a ColorButton as an indicator input editor. The button starts at the input's default
 * color, and a color-picker event ends editing. Values are read out as AWT Color, while values set
 * in may be either ChartColor or Color.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.indicator.api.ColorIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditor;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;
import java.awt.FontMetrics;

import javax.swing.JComponent;

public class ColorInputEditor extends IndicatorInputEditor<Color, JComponent> {
	private final ColorButton colorButton;

	public ColorInputEditor(ColorIndicatorInputDescription description, FontMetrics fontMetrics) {
		colorButton = new ColorButton(fontMetrics, description.getDefaultValue());
		colorButton.addColorPickerListener(this::stopEditing);
	}

	@Override
	public JComponent getComponent() {
		return colorButton.getComponent();
	}

	@Override
	public Color getEditorValue() {
		return colorButton.getColor().toColor();
	}

	@Override
	public void setEditorValue(Object value) {
		// Any other type, null included, is ignored, and the button keeps its current color.
		if (value instanceof ChartColor) {
			colorButton.setColorAndNotify((ChartColor) value);
		} else if (value instanceof Color) {
			colorButton.setColorAndNotify(ChartColor.valueOf((Color) value));
		}
	}
}
