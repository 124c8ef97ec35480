/*
 * Time spinner model with no lower or upper bound that steps the given Calendar field and gives
 * the editor a time formatter factory.
 */
package com.fenvetro.dxchartpro.swing.base.datetime.model;

import com.fenvetro.dxchartpro.swing.base.DateTimeFormatterFactory;

import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.SpinnerDateModel;

public class ChartSpinnerTimeModel extends SpinnerDateModel implements SpinnerDateTimeModel {

    public ChartSpinnerTimeModel(Date value, int calendarField) {
        super(value, null, null, calendarField);
    }

    @Override
    public JFormattedTextField.AbstractFormatterFactory getFormatterFactory() {
        // Each call returns a new factory of the TIME type.
        return new DateTimeFormatterFactory(DateTimeFormatterFactory.TypeOfFactory.TIME);
    }
}
