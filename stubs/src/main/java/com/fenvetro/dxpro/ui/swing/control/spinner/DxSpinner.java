/*
 * Stand-in for the outside Swing controls library (outside code that can't be had here):
 * a spinner whose number field may be left empty.
 */
package com.fenvetro.dxpro.ui.swing.control.spinner;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Spinner that edits a {@link NullableSpinnerNumberModel} in an editable field, where empty text
 * means null and typed text outside the model's minimum and maximum is refused.
 */
public class DxSpinner extends JSpinner {

    public DxSpinner(SpinnerModel model) {
        super(model);
    }

    @Override
    protected JComponent createEditor(SpinnerModel model) {
        if (model instanceof NullableSpinnerNumberModel) {
            return new NullableNumberEditor(this);
        }
        return super.createEditor(model);
    }

    private static class NullableNumberEditor extends DefaultEditor {
        NullableNumberEditor(JSpinner spinner) {
            super(spinner);
            DecimalFormat format = new DecimalFormat("0.##########");
            format.setParseBigDecimal(true);
            SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();
            NumberFormatter formatter = new NumberFormatter(format) {
                @Override
                public Object stringToValue(String text) throws ParseException {
                    return text == null || text.trim().isEmpty() ? null : super.stringToValue(text.trim());
                }

                @Override
                public String valueToString(Object value) throws ParseException {
                    return value == null ? "" : super.valueToString(value);
                }

                @Override
                public Comparable<?> getMinimum() {
                    return model.getMinimum();
                }

                @Override
                public Comparable<?> getMaximum() {
                    return model.getMaximum();
                }
            };
            formatter.setValueClass(BigDecimal.class);
            JFormattedTextField field = getTextField();
            field.setEditable(true);
            field.setFormatterFactory(new DefaultFormatterFactory(formatter));
            field.setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }
}
