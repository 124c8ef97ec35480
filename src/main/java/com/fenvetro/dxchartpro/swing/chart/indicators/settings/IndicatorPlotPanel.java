/*
 * Edits the drawing settings of one study plot: marker, line style, width and, where allowed,
 * color. Each control writes into the given PlotSettings through its own listener as soon as it
 * changes. Rows go through a private helper that places a caption and a control on the next
 * GridBagLayout row. The controls are filled from the settings only after all the listeners are
 * attached.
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
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IndicatorPlotPanel extends JPanel {

    private final JComboBox<IndicatorPlotMarkerStyle> markerComboBox;
    private final JComboBox<IndicatorPlotLineStyleLocalized> lineComboBox;
    private final JComboBox<Integer> widthCombo;

    /**
     * The name appears only in the tooltips. The hasRelatedColors flag matters only when color
     * customization is prohibited.
     */
    public IndicatorPlotPanel(final String name, final PlotSettings plotSettings, final boolean hasRelatedColors) {
        super(new GridBagLayout());
        markerComboBox = new JComboBox<>(IndicatorPlotMarkerStyle.values());
        lineComboBox = new JComboBox<>(IndicatorPlotLineStyleLocalized.values());
        widthCombo = new JComboBox<>();

        GridBagConstraints c = new GridBagConstraints();
        c.insets.top = 5;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;

        add(L10N.getMessage(IndicatorsMessageBundle.MARKER), markerComboBox, c);
        markerComboBox.setToolTipText(
                L10N.getMessage(IndicatorsMessageBundle.MARKET_TYPE_TOOLTIP, new Object[]{name}));
        markerComboBox.addActionListener(
                e -> plotSettings.setMarkerStyle((IndicatorPlotMarkerStyle)markerComboBox.getSelectedItem()));

        add(L10N.getMessage(IndicatorsMessageBundle.LINE), lineComboBox, c);
        lineComboBox.setToolTipText(
                L10N.getMessage(IndicatorsMessageBundle.LINE_TYPE_TOOLTIP, new Object[]{name}));
        // The combo holds localized wrappers, so getSource turns the chosen entry back into the
        // underlying line style before it is stored.
        lineComboBox.addActionListener(e -> plotSettings.setLineStyle(
                ((IndicatorPlotLineStyleLocalized) lineComboBox.getSelectedItem()).getSource()));

        add(L10N.getMessage(IndicatorsMessageBundle.WIDTH), widthCombo, c);
        // Widths are limited to 1 through 5. The listener is attached after the items are added,
        // so the automatic selection of the first item does not write width 1 into the settings.
        for (int i = 1; i <= 5; i++) {
            widthCombo.addItem(i);
        }
        widthCombo.addActionListener(e -> plotSettings.setWidth((Integer) widthCombo.getSelectedItem()));

        // Applies to the color row only. It keeps the color button or label at its preferred size
        // instead of stretching it across the column.
        c.fill = GridBagConstraints.NONE;
        if (plotSettings.isColorCustomizationIsProhibited()) {
            //It's the common case for dynamic color plot
            if (!hasRelatedColors) {
                String message = L10N.getMessage(IndicatorsMessageBundle.SETTING_COLORS_DYNAMICALLY_MESSAGE);
                JLabel dynamicallySetColorMsgLabel = DxJLabelFactory.createJLabel(
                        JLabelUpdateIdUtil.buildIndicatorPlotPanelLabelId(message), message);

                add(L10N.getMessage(IndicatorsMessageBundle.COLOR), dynamicallySetColorMsgLabel, c);
            }
        } else {
            ColorButton colorButton = buildIndicatorColorpicker(plotSettings);
            colorButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.SELECT_COLOR));
            add(L10N.getMessage(IndicatorsMessageBundle.COLOR), colorButton, c);
        }

        // These run after the listeners are attached, so any action event they fire writes the
        // same values back into plotSettings. A width outside 1 to 5 is not in this non-editable
        // combo, so it is ignored and the combo keeps showing 1.
        markerComboBox.setSelectedItem(plotSettings.getMarkerStyle());
        lineComboBox.setSelectedItem(IndicatorPlotLineStyleLocalized.convert(plotSettings.getLineStyle()));
        // The line style is shown but locked when the settings forbid changing it.
        lineComboBox.setEnabled(!plotSettings.isLineStyleCustomizationIsProhibited());
        widthCombo.setSelectedItem(plotSettings.getWidth());
    }

    /**
     * Each call fills columns 0 and 1 of the current gbc.gridy and then steps to the next row, so
     * the order of calls sets the order of rows. Only the control column gets horizontal weight,
     * so the captions keep their natural width.
     */
    private void add(final String text, final Component component, final GridBagConstraints gbc) {
        gbc.insets.right = 5;
        gbc.weightx = 0;
        final String message = LabelsUtil.buildLabelMessage(text);
        add(DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildIndicatorPlotPanelComponentLabelId(message), message), gbc);
        gbc.insets.right = 0;
        gbc.gridx++;
        gbc.weightx = 1;
        add(component, gbc);
        gbc.gridy++;
        gbc.gridx = 0;

    }

    /**
     * Seeds the button with the stored color and writes each pick back to plotSettings. The
     * constructor replaces the tooltip set here with the generic "select color" text.
     */
    private ColorButton buildIndicatorColorpicker(PlotSettings plotSettings) {
        ColorButton colorButton = new ColorButton(getFontMetrics(getFont()), plotSettings.getColor());
        colorButton.setToolTipText(
                L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, new Object[]{plotSettings}));
        colorButton.addColorPickerListener(() -> plotSettings.setColor(colorButton.getColor()));
        colorButton.setColor(plotSettings.getColor());
        return colorButton;
    }


}
