/*
 * Edits a color-typed indicator input through a ColorButton and hands values out as
 * java.awt.Color. Choosing a color ends editing at once.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.indicator.api.ColorIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditor;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;
import java.awt.FontMetrics;

import javax.swing.JComponent;

/**
 * Class responsible for creating component for editing indicator input value of color type
 */
public class ColorInputEditor extends IndicatorInputEditor<Color, JComponent> {
    private final ColorButton colorButton;

    /**
     * The button starts at the input's default color.
     */
    public ColorInputEditor(ColorIndicatorInputDescription description, FontMetrics fontMetrics) {
        super();
        colorButton = new ColorButton(fontMetrics, description.getDefaultValue());
        String fullRelateTo = description.getRelateTo();
        // A null or empty relateTo gives the generic select-color tooltip. Otherwise the relateTo
        // text is formatted into the color tooltip message.
        String toolTipText = fullRelateTo == null || fullRelateTo.isEmpty() ?
                L10N.getMessage(IndicatorsMessageBundle.SELECT_COLOR) : L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, fullRelateTo);
        colorButton.setToolTipText(toolTipText);
        // Each pick commits the value immediately through stopEditing, with no separate confirm
        // step.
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

    /**
     * Accepts either a ChartColor or an AWT Color. Any other value, null included, is ignored and
     * the button keeps its current color.
     */
    @Override
    public void setEditorValue(Object value) {
        if (value instanceof ChartColor) {
            colorButton.setColorAndNotify((ChartColor) value);
        } else if (value instanceof Color) {
            colorButton.setColorAndNotify(ChartColor.valueOf((Color) value));
        }
    }
}
