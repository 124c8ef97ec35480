/*
 * Base panel for line-style editors that builds controls bound both ways to drawing models: a
 * color button, a width spinner and a line-style combo each write user edits into the model and
 * register a model listener that pushes model changes back into the control. Subclasses lay out
 * rows on a grid with add and addSection, which put a label in column 0 and a control or separator
 * in column 1, then move the shared constraints to the start of the next row.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ObservableModel;
import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.colorpicker.BaseColorButton;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.util.EnumSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public abstract class BaseLineStylePanel extends JPanel {

    /**
     * Every localized line style except NO, in enum declaration order, since EnumSet iterates in
     * that order.
     */
    protected static final IndicatorPlotLineStyleLocalized[] LINE_STYLES;

    static {
        EnumSet<IndicatorPlotLineStyleLocalized> set = EnumSet
            .complementOf(EnumSet.of(IndicatorPlotLineStyleLocalized.NO));
        LINE_STYLES = set.toArray(new IndicatorPlotLineStyleLocalized[set.size()]);
    }

    protected BaseLineStylePanel(LayoutManager layoutManager) {
        super(layoutManager);
    }

    protected JComponent createColorButton(Colorable drawingModel) {
        BaseColorButton colorButton = new ColorButton(getFontMetrics(getFont()), drawingModel.getColor());
        colorButton.setColor(drawingModel.getColor());
        colorButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.SELECT_COLOR));
        colorButton.addColorPickerListener(() -> drawingModel.setColor(colorButton.getColor()));
        // Only observable models can report changes, so for other models the button does not
        // follow color changes made elsewhere.
        if (drawingModel instanceof ObservableModel) {
            ((ObservableModel) drawingModel).addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() ->
                colorButton.setColor(drawingModel.getColor())
            ));
        }
        return colorButton;
    }

    /**
     * The width is limited to 1 to 5 in steps of 1; a model width outside this range is clamped
     * into it for the spinner model's initial value.
     */
    public static JComponent createWidthSpinner(LineStyle style) {
        // Examples: a model width of 0 starts the spinner at 1, and a width of 8 starts it at 5.
        SpinnerNumberModel model = new SpinnerNumberModel(Math.max(1, Math.min(5, style.getWidth())),
            1,
            5,
            1);
        JSpinner widthSpinner = DxJSpinnerFactory.createJSpinner(model);

        widthSpinner.addChangeListener(e -> style.setWidth(model.getNumber().intValue()));
        style.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> model.setValue(style.getWidth())));
        return widthSpinner;
    }

    public static JComponent createLineStyleCombo(LineStyle style) {
        JComboBox<IndicatorPlotLineStyleLocalized> lineComboBox = new JComboBox<>(LINE_STYLES);
        // The initial selection is made before the action listener is attached, so it does not
        // write back into the model.
        lineComboBox.setSelectedItem(IndicatorPlotLineStyleLocalized.convert(style.getLineStyle()));
        lineComboBox.addActionListener(e ->
            style.setLineStyle(((IndicatorPlotLineStyleLocalized) lineComboBox.getSelectedItem()).getSource())
        );
        style.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() ->
            lineComboBox.setSelectedItem(IndicatorPlotLineStyleLocalized.convert(style.getLineStyle()))
        ));
        return lineComboBox;
    }

    /**
     * Adds one labelled row: the label gets a weight of 0 and a right inset of 5 so spare width
     * goes to the control column. The label shows the message built by LabelsUtil while the
     * tooltip uses the raw text. The caller's constraints are mutated and are left at column 0 of
     * the next row, with weight 1 and a zero right inset.
     */
    protected void add(String text, JComponent component, GridBagConstraints gbc) {
        gbc.weightx = 0;
        gbc.insets.right = 5;
        String message = LabelsUtil.buildLabelMessage(text);
        add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildBaseLineStylePanleLabelId(message), message), gbc);
        gbc.insets.right = 0;
        component.setToolTipText(text);
        gbc.gridx++;
        gbc.weightx = 1;
        add(component, gbc);
        gbc.gridy++;
        gbc.gridx = 0;
    }

    /**
     * Same row layout as add, but the label shows the text unchanged and column 1 holds a
     * separator that marks the start of a section.
     */
    protected void addSection(String text, GridBagConstraints gbc) {
        gbc.weightx = 0;
        gbc.insets.right = 5;
        add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildBaseLineStylePanleLabelId(text), text), gbc);
        gbc.insets.right = 0;
        gbc.gridx++;
        gbc.weightx = 1;
        add(new JSeparator(), gbc);
        gbc.gridy++;
        gbc.gridx = 0;
    }
}
