/*
 * Stand-in for the outside Swing controls library (outside code that can't be had here):
 * spinner helpers.
 */
package com.fenvetro.dxpro.ui.swing.control.spinner;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;

public final class DxSpinnerUtils {

    private DxSpinnerUtils() {
    }

    /**
     * @return the text field of the spinner's editor, or null when its editor has none
     */
    public static JFormattedTextField getTextField(JSpinner spinner) {
        return spinner.getEditor() instanceof JSpinner.DefaultEditor ?
                ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField() : null;
    }
}
