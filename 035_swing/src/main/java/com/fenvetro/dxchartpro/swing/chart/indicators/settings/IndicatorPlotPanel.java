/*
 * Builds a settings form for one indicator plot, with one labelled row each for marker style, line
 * style, line width, optional value precision and color. Each control writes straight into the
 * given PlotSettings through its listener, so edits take effect as they are made and no separate
 * apply step exists. Rows are stacked by a private add helper that moves one shared
 * GridBagConstraints down a row per call, so the order of add calls is the order of rows. Current
 * values are loaded into the controls only after every listener is attached.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.drawing.IndicatorPlotLineStyleLocalized;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IndicatorPlotPanel extends JPanel {

    private final JComboBox<IndicatorPlotMarkerStyle> markerComboBox = new JComboBox<>(IndicatorPlotMarkerStyle.values());
    private final JComboBox<IndicatorPlotLineStyleLocalized> lineComboBox = new JComboBox<>(IndicatorPlotLineStyleLocalized.values());
    /**
     * The model starts at 2 and allows 1 to 8 in steps of 1; the constructor overwrites the start
     * value when the spinner is shown.
     */
    private final JSpinner precisionSpinner = new JSpinner(new SpinnerNumberModel(2, 1, 8, 1));
    private final JComboBox<Integer> widthCombo = new JComboBox<>();

    /**
     * The name is only placed into the tooltip texts. hasRelatedColors matters only when color
     * customization is prohibited, where it decides between an explanatory label and no color row
     * at all.
     */
    public IndicatorPlotPanel(String name, PlotSettings plotSettings, boolean hasRelatedColors) {
        super(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets.top = 5;
        c.gridx = 0;
        c.gridy = 0;
        // Every row shares these constraints; add() changes the column, weight, right inset and
        // row as it places each label and control.
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;

        add(L10N.getMessage(IndicatorsMessageBundle.MARKER), markerComboBox, c);
        markerComboBox.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.MARKET_TYPE_TOOLTIP, name));
        markerComboBox.addActionListener(e -> plotSettings.setMarkerStyle((IndicatorPlotMarkerStyle) markerComboBox.getSelectedItem()));

        add(L10N.getMessage(IndicatorsMessageBundle.LINE), lineComboBox, c);
        lineComboBox.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.LINE_TYPE_TOOLTIP, name));
        lineComboBox.addActionListener(e -> plotSettings.setLineStyle(((IndicatorPlotLineStyleLocalized) lineComboBox.getSelectedItem()).getSource()));

        add(L10N.getMessage(IndicatorsMessageBundle.WIDTH), widthCombo, c);
        // Width choices are the integers 1 to 5. The listener is attached after the loop, so
        // filling the list writes nothing into plotSettings.
        for (int i = 1; i <= 5; i++) {
            widthCombo.addItem(i);
        }
        widthCombo.addActionListener(e -> plotSettings.setWidth((Integer) widthCombo.getSelectedItem()));

        // A precision of 0 hides the whole precision row, and its change listener is never
        // attached.
        if (plotSettings.getPrecision() != 0) {
            precisionSpinner.setValue(plotSettings.getPrecision());
            precisionSpinner.addChangeListener(e -> plotSettings.setPrecision((Integer) precisionSpinner.getValue()));
            add(L10N.getMessage(IndicatorsMessageBundle.VALUE_PRECISION), precisionSpinner, c);
        }

        // The color row keeps its control at preferred size instead of stretching across the
        // column like the rows above.
        c.fill = GridBagConstraints.NONE;
        // With customization prohibited and related colors present, no color row is added at all.
        if (plotSettings.isColorCustomizationIsProhibited()) {
            if (!hasRelatedColors) {
                String dynamicallySetColorMsg = L10N.getMessage(IndicatorsMessageBundle.SETTING_COLORS_DYNAMICALLY_MESSAGE);
                Component dynamicallySetColorMsgLabel = DxJLabelFactory.createJLabel(
                        JLabelUpdateIdUtil.buildIndicatorPlotPanelLabelId(dynamicallySetColorMsg),
                        dynamicallySetColorMsg);
                add(L10N.getMessage(IndicatorsMessageBundle.COLOR), dynamicallySetColorMsgLabel, c);
            }
        } else {
            ColorButton colorButton = buildIndicatorColorpicker(plotSettings);
            colorButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.SELECT_COLOR));
            add(L10N.getMessage(IndicatorsMessageBundle.COLOR), colorButton, c);
        }

        // These selections run after the listeners are attached, so any action event they fire
        // writes the same value back into plotSettings. A stored width outside 1 to 5 is not in
        // the non-editable width list, so the combo keeps its current item.
        markerComboBox.setSelectedItem(plotSettings.getMarkerStyle());

        lineComboBox.setSelectedItem(IndicatorPlotLineStyleLocalized.convert(plotSettings.getLineStyle()));
        lineComboBox.setEnabled(!plotSettings.isLineStyleCustomizationIsProhibited());

        widthCombo.setSelectedItem(plotSettings.getWidth());
    }

    /**
     * Puts the label in column 0 with weight 0 and a 5 pixel right gap, and the control in column
     * 1 with weight 1 so it takes the extra width. It then resets the column to 0 and moves down
     * one row for the next call.
     */
    private void add(String text, Component component, GridBagConstraints gbc) {
        gbc.insets.right = 5;
        gbc.weightx = 0;
        String message = LabelsUtil.buildLabelMessage(text);
        add(
                DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorPlotPanelComponentLabelId(message),
                        message),
                gbc);
        gbc.insets.right = 0;
        gbc.gridx++;
        gbc.weightx = 1;
        add(component, gbc);
        gbc.gridy++;
        gbc.gridx = 0;
    }

    private ColorButton buildIndicatorColorpicker(PlotSettings plotSettings) {
        // The button is sized from this panel's font metrics.
        ColorButton colorButton = new ColorButton(getFontMetrics(getFont()), plotSettings.getColor());
        colorButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, plotSettings));
        colorButton.addColorPickerListener(() -> plotSettings.setColor(colorButton.getColor()));
        colorButton.setColor(plotSettings.getColor());
        return colorButton;
    }

}
