/*
 * Base Swing panel for line style settings. It provides factories for a color button, a width
 * spinner and a line-style combo box, plus helpers that lay out GridBag rows. Each control writes
 * user changes into the model returned by its supplier, which is called again on every event. When
 * an owner is given, a model listener pushes later model changes back into the control. The row
 * helpers expect the constraints to point at column 0 of the current row and leave them at column
 * 0 of the next row.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ObservableModel;
import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.colorpicker.BaseColorButton;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.LabelsUtil;

import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public abstract class BaseLineStylePanel extends JPanel {

    /**
     * Holds every localized line style except NO, in enum declaration order because EnumSet
     * iterates in that order; this array backs each combo box.
     */
    protected static final IndicatorPlotLineStyleLocalized[] LINE_STYLES;

    static {
        Set<IndicatorPlotLineStyleLocalized> styles =
                EnumSet.complementOf(EnumSet.of(IndicatorPlotLineStyleLocalized.NO));
        LINE_STYLES = styles.toArray(new IndicatorPlotLineStyleLocalized[0]);
    }

    protected BaseLineStylePanel(LayoutManager layout) {
        super(layout);
    }

    protected JComponent createColorButton(Colorable drawingModel) {
        return createColorButton(
            drawingModel instanceof ObservableModel ? (ObservableModel) drawingModel : null,
            () -> drawingModel);
    }

    protected JComponent createColorButton(
            ObservableModel<DrawingEvent> owner,
            Supplier<Colorable> colorModelGetter) {

        ChartColor color = colorModelGetter.get().getColor();
        final BaseColorButton colorButton = new ColorButton(getFontMetrics(getFont()), color);
        colorButton.setColor(color);
        colorButton.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.SELECT_COLOR));
        // The supplier is called when a color is picked, not when the button is built, so the
        // color goes to whichever model it returns at that moment.
        colorButton.addColorPickerListener(() -> colorModelGetter.get().setColor(colorButton.getColor()));

        if (owner != null) {
            owner.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(
                () -> colorButton.setColor(colorModelGetter.get().getColor())));
        }
        return colorButton;
    }

    public static JComponent createWidthSpinner(final LineStyle style) {
        return createWidthSpinner(
            (ObservableModel<DrawingEvent>) style,
            () -> style);
    }

    public static JComponent createWidthSpinner(
            final ObservableModel<DrawingEvent> owner,
            final Supplier<LineStyle> styleModelGetter) {

        // Width is limited to 1..5 in steps of 1; an initial width outside this range is clamped
        // into it, as the model constructor would throw.
        final SpinnerNumberModel model =
            new SpinnerNumberModel(Math.max(1, Math.min(5, styleModelGetter.get().getWidth())), 1, 5, 1);
        final JSpinner widthSpinner = DxJSpinnerFactory.createJSpinner(model);
        // The spinner value, kept within 1..5 by its model, is written into the style on every
        // change.
        widthSpinner.addChangeListener(e -> styleModelGetter.get().setWidth(model.getNumber().intValue()));
        if (owner != null) {
            // Width changes on the owner are copied into the spinner model, so the control stays
            // in step with the style.
            owner.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(
                    () ->
                        model.setValue(styleModelGetter.get().getWidth())));
        }
        return widthSpinner;
    }

    public static JComponent createLineStyleCombo(final LineStyle model) {
        return createLineStyleCombo((ObservableModel<DrawingEvent>) model, () -> model);
    }

    public static JComponent createLineStyleCombo(
            final ObservableModel<DrawingEvent> owner,
            final Supplier<LineStyle> modelGetter) {
        final JComboBox<IndicatorPlotLineStyleLocalized> lineComboBox = new JComboBox<>(LINE_STYLES);
        // The initial selection is set before the action listener is added, so building the combo
        // does not write back into the model.
        lineComboBox.setSelectedItem(IndicatorPlotLineStyleLocalized.convert(modelGetter.get().getLineStyle()));
        lineComboBox.addActionListener(e -> {
            IndicatorPlotLineStyleLocalized selectedItem =
                (IndicatorPlotLineStyleLocalized) lineComboBox.getSelectedItem();
            // A null selection leaves the model's line style unchanged.
            if (selectedItem != null) {
                modelGetter.get().setLineStyle(selectedItem.getSource());
            }
        });
        if (owner != null) {
            owner.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(
                () -> {
                    lineComboBox.setSelectedItem(
                        IndicatorPlotLineStyleLocalized.convert(modelGetter.get().getLineStyle()));
                }));
        }
        return lineComboBox;
    }

    /**
     * Places a label in the current column and the element in the next one. The label gets no
     * spare width and a 5-pixel right gap, while the element takes the spare width through weightx
     * 1. The element's tooltip is the raw label, while the visible text goes through LabelsUtil.
     */
    protected void add(String label, JComponent element, GridBagConstraints c) {
        c.weightx = 0;
        c.insets.right = 5;
        String labelMessage = LabelsUtil.buildLabelMessage(label);
        add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildBaseLineStylePanleLabelId(labelMessage), labelMessage), c);
        // The right inset is cleared again because the same insets object is reused for the
        // element and for later rows.
        c.insets.right = 0;
        element.setToolTipText(label);
        c.gridx++;
        c.weightx = 1;
        add(element, c);

        // Moves to column 0 of the next row so the following call starts a fresh row.
        c.gridy++;
        c.gridx = 0;
    }

    /**
     * Uses the same layout as add, but the label is shown as given and a separator fills the
     * second column.
     */
    protected void addSection(String label, GridBagConstraints c) {
        c.weightx = 0;
        c.insets.right = 5;
        add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildBaseLineStylePanleLabelId(label), label), c);
        c.insets.right = 0;
        c.gridx++;
        c.weightx = 1;
        add(new JSeparator(), c);

        c.gridy++;
        c.gridx = 0;
    }
}
