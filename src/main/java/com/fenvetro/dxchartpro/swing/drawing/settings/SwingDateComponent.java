/*
 * Wraps a date spinner as a setting component, starting from an epoch-millisecond value and shown
 * as month/day/year; reads, writes and change listeners all go straight to the spinner.
 */
package com.fenvetro.dxchartpro.swing.drawing.settings;

import com.fenvetro.dxchartpro.drawing.common.Size;
import com.fenvetro.dxchartpro.drawing.settings.SettingDateComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.datetime.model.ChartSpinnerDateModel;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;
import com.fenvetro.dxchartpro.swing.tools.ChartSwingUtilities;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;

public class SwingDateComponent implements SettingDateComponent<JComponent> {

    private final JSpinner field;

    public SwingDateComponent(long initialValue) {
        // createDateComponent is overridable and runs inside this constructor, so an override runs
        // before the subclass's own fields are set.
        field = createDateComponent(initialValue);
    }

    protected JSpinner createDateComponent(long initialValue) {
        JSpinner spinner = DxJSpinnerFactory.createJSpinner(new ChartSpinnerDateModel(new Date(initialValue), Calendar.DAY_OF_MONTH));
        spinner.setToolTipText(L10N.getMessage(ChartControlsMessageBundle.DATE_TOOLTIP));
        // The editor displays and parses text in the MM/dd/yyyy pattern.
        spinner.setEditor(new JSpinner.DateEditor(spinner, "MM/dd/yyyy"));
        ChartSwingUtilities.applySizeTo(spinner, Size.M);
        return spinner;
    }

    @Override
    public JComponent getView() {
        return field;
    }

    @Override
    public Date getValue() {
        // The cast relies on the spinner model yielding Date values.
        return (Date)field.getValue();
    }

    @Override
    public void setValue(Date date) {
        field.setValue(date);
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        // The field is final and set in the constructor, so it is null only if an override of
        // createDateComponent returned null; the listener is then dropped.
        if (field != null) {
            field.addChangeListener(listener);
        }
    }
}
