/*
 * Builds a two-column form for one indicator plot, pairing a localized label with a control for
 * marker style, line style, width from 1 to 5, and color, and writes every change straight into
 * the given PlotSettings. Rows are laid out by the private add helper, which shares one
 * GridBagConstraints across calls and advances its row each time. Listeners are attached before
 * the stored values are applied at the end, so those initial selections also pass through them.
 * When the settings forbid color customization, a notice label replaces the color button; when
 * they forbid line style customization, the line combo is disabled.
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

public class IndicatorPlotPanel extends JPanel {

    private final JComboBox<IndicatorPlotMarkerStyle> markerComboBox = new JComboBox<>(IndicatorPlotMarkerStyle.values());
    private final JComboBox<IndicatorPlotLineStyleLocalized> lineComboBox = new JComboBox<>(IndicatorPlotLineStyleLocalized.values());
    /**
     * Left empty here and filled with the widths 1 to 5 in the constructor, before its listener is
     * attached.
     */
    private final JComboBox<Integer> widthCombo = new JComboBox<>();

    public IndicatorPlotPanel(String name, PlotSettings plotSettings) {
        super(new GridBagLayout());

        // One constraints object is reused for every row; GridBagLayout copies the constraints
        // when a component is added, so later changes to c only affect later rows.
        GridBagConstraints c = new GridBagConstraints();
        c.insets.top = 5;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Build the plot parameters panel
        add(L10N.getMessage(IndicatorsMessageBundle.MARKER), markerComboBox, c);
        markerComboBox.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.MARKET_TYPE_TOOLTIP, name));
        markerComboBox.addActionListener(e -> plotSettings.setMarkerStyle((IndicatorPlotMarkerStyle) markerComboBox.getSelectedItem()));
        add(L10N.getMessage(IndicatorsMessageBundle.LINE), lineComboBox, c);
        lineComboBox.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.LINE_TYPE_TOOLTIP, name));
        // The combo holds localized wrappers, so getSource unwraps the underlying line style
        // before it is stored.
        lineComboBox.addActionListener(e ->
            plotSettings.setLineStyle(((IndicatorPlotLineStyleLocalized) lineComboBox.getSelectedItem()).getSource())
        );

        add(L10N.getMessage(IndicatorsMessageBundle.WIDTH), widthCombo, c);
        // Items are added before the listener below, so the automatic selection of the first item
        // does not reach plotSettings.
        for (int i = 1; i <= 5; i++)
            widthCombo.addItem(i);
        widthCombo.addActionListener(e -> plotSettings.setWidth((Integer) widthCombo.getSelectedItem()));

        // The color cell keeps its preferred width instead of stretching like the combo rows
        // above.
        c.fill = GridBagConstraints.NONE;
        if (plotSettings.isColorCustomizationIsProhibited()) {
            String message = L10N.getMessage(IndicatorsMessageBundle.SETTING_COLOR_DINAMICALLY_MESSAGE);
            Component dynamicallySetColorMsgLabel = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorPlotPanelLabelId(message), message);
            add(L10N.getMessage(IndicatorsMessageBundle.COLOR), dynamicallySetColorMsgLabel, c);
        } else {
            ColorButton colorButton = buildIndicatorColorpicker(plotSettings);
            colorButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.SELECT_COLOR));
            add(L10N.getMessage(IndicatorsMessageBundle.COLOR), colorButton, c);
        }

        // JComboBox.setSelectedItem fires an action event, so each of these lines also runs the
        // listener above and writes the current value back into plotSettings.
        markerComboBox.setSelectedItem(plotSettings.getMarkerStyle());
        lineComboBox.setSelectedItem(IndicatorPlotLineStyleLocalized.convert(plotSettings.getLineStyle()));
        // Disabling happens after the current style is selected, so a locked combo still shows the
        // stored line style.
        lineComboBox.setEnabled(!plotSettings.isLineStyleCustomizationIsProhibited());
        widthCombo.setSelectedItem(plotSettings.getWidth());
    }

    /**
     * Places a label, with text built from the given string by LabelsUtil, in column 0 with no
     * extra width and a 5-pixel right gap. It then places the control in column 1, taking all
     * spare width, and moves c to the start of the next row. For example, the first call fills row
     * 0 and leaves c at gridx 0, gridy 1.
     */
    private void add(String text, Component component, GridBagConstraints c) {
        c.insets.right = 5;
        c.weightx = 0;
        String message = LabelsUtil.buildLabelMessage(text);
        add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildIndicatorPlotPanelComponentLabelId(message), message), c);
        c.insets.right = 0;
        c.gridx++;
        c.weightx = 1;
        add(component, c);
        c.gridy++;
        c.gridx = 0;
    }

    /**
     * Starts the picker on the current color and, through its picker listener, copies every chosen
     * color into plotSettings.
     */
    private ColorButton buildIndicatorColorpicker(PlotSettings plotSettings) {
        ColorButton colorButton = new ColorButton(
            getFontMetrics(getFont()), plotSettings.getColor());
        colorButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.COLOR_TOOLTIP, plotSettings));
        colorButton.addColorPickerListener(() -> plotSettings.setColor(colorButton.getColor()));

        colorButton.setColor(plotSettings.getColor());
        return colorButton;
    }
}
