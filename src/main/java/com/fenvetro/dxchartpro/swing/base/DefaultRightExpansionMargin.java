/*
 * Edits the chart's right margin with a checkbox that turns it on and a spinner for a non-negative
 * whole value, both seeded from the chart settings. Listeners added through addListener hear
 * spinner value changes, which this object forwards, and checkbox changes, which the box delivers
 * directly. Nothing here writes back to ChartSettings; the setters change only the widgets.
 */
package com.fenvetro.dxchartpro.swing.base;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SettingsPanelMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class DefaultRightExpansionMargin implements RightExpansionMargin, ChangeListener {
    private static final StylesParser styles= StylesParser.instantiate();
    private final JComponent component;
    private final JCheckBox checkBox;
    private final JSpinner spinner;

    private final SpinnerModel model;
    private final Collection<ChangeListener> listeners = new ArrayList<>();

    public DefaultRightExpansionMargin(ChartSettings chartSettings) {
        // The range is 0 to Integer.MAX_VALUE in steps of 1. A negative stored value makes
        // SpinnerNumberModel throw IllegalArgumentException here.
        model = new SpinnerNumberModel(chartSettings.getRightMarginSettings().getRightMarginValue().intValue(), 0, Integer.MAX_VALUE, 1);
        spinner = DxJSpinnerFactory.createJSpinner(model);
        spinner.setToolTipText(L10N.getMessage(SettingsPanelMessageBundle.SELECT_RIGHT_MARGIN));
        // The model, not the spinner, is observed, so every value change, including those made
        // through setValue, reaches stateChanged.
        model.addChangeListener(this);
        ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setColumns(11);

        checkBox = new JCheckBox();
        checkBox.setSelected(chartSettings.getRightMarginSettings().isRightMarginSelected());
        checkBox.setToolTipText(checkBox.isSelected() ? L10N.getMessage(SettingsPanelMessageBundle.DISABLE_RIGHT_MARGIN) : L10N.getMessage(SettingsPanelMessageBundle.ENABLE_RIGHT_MARGIN));
        // A checkbox change listener also fires on rollover and press, not only on selection, so
        // this runs often. It only resyncs the spinner's enabled state and the tooltip.
        checkBox.addChangeListener(e -> {
            spinner.setEnabled(checkBox.isSelected());
            checkBox.setToolTipText(checkBox.isSelected() ? L10N.getMessage(SettingsPanelMessageBundle.DISABLE_RIGHT_MARGIN) : L10N.getMessage(SettingsPanelMessageBundle.ENABLE_RIGHT_MARGIN));
        });

        component = DxJPanelFactory.createJPanel(new MigLayout(styles.DEFAULT_RIGHT_EXPANSION_MARGIN_COMPONENT_LAYOUT_CONSTRAINT));
        component.add(checkBox);
        component.add(spinner);
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public void setValue(Integer value) {
        // Null, zero and negative values all become 0. For example, setValue(-5) shows 0 and
        // setValue(12) shows 12.
        if (value != null && value > 0) {
            spinner.setValue(value);
        } else {
            spinner.setValue(0);
        }
    }

    @Override
    public Integer getValue() {
        // The model was built from int arguments and setValue only passes Integers, so the value
        // is an Integer here.
        return (Integer)spinner.getValue();
    }

    @Override
    public void setSelected(boolean rightMarginSelected) {
        checkBox.setSelected(rightMarginSelected);
        spinner.setEnabled(rightMarginSelected);
    }

    @Override
    public boolean isSelected() {
        return checkBox.isSelected();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Listeners are called in the order they were added. The event's source is the spinner
        // model, not this object.
        listeners.forEach(listener -> listener.stateChanged(e));
    }

    @Override
    public void addListener(ChangeListener listener) {
        // A listener added twice is held twice and called twice per change. Checkbox events reach
        // it with the checkbox as their source.
        listeners.add(listener);
        checkBox.addChangeListener(listener);
    }
}
