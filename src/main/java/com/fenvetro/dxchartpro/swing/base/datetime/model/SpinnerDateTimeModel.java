/*
 * Lets a spinner model supply the formatter factory that its editor field uses.
 */
package com.fenvetro.dxchartpro.swing.base.datetime.model;

import javax.swing.JFormattedTextField;

public interface SpinnerDateTimeModel {

    JFormattedTextField.AbstractFormatterFactory getFormatterFactory();
}
