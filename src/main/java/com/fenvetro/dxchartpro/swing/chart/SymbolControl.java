/*
 * Wraps a text field as an editable chart control for entering an instrument symbol. A custom
 * document turns every inserted string to upper case, whether it is typed, pasted or set in code.
 * getValue trims the text, and setValue fires the field's action listeners as if the user had
 * pressed Enter.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.SymbolTunableMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.ui.EditableChartControl;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class SymbolControl implements EditableChartControl<String> {

    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Uppercasing happens in the document model, not in a key listener, so every insertion path
     * passes through it.
     */
    private final JTextField textField = new JTextField() {
            @Override
            protected Document createDefaultModel() {
                return new PlainDocument() {
                    @Override
                    public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
                        // A null insert is passed through unchanged to the default document.
                        if (str != null) {
                            str = str.toUpperCase();
                        }
                        super.insertString(offs, str, attributes);
                    }
                };
            }
        };

    public SymbolControl() {
        textField.setColumns(styles.SYMBOL_CONTROL_TEXT_FIELD_COLS);
        textField.setToolTipText(L10N.getMessage(SymbolTunableMessageBundle.SEARCH_SYMBOL));
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.TEXT_FIELD_BACKGROUND, textField);
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.TEXT_FIELD, textField);
    }

    @Override
    public JComponent getComponent() {
        return textField;
    }

    @Override
    public String getValue() {
        // Trimming means leading or trailing spaces typed by the user never reach listeners that
        // read the value.
        return textField.getText().trim();
    }

    @Override
    public void setValue(String value) {
        textField.setText(value);
        // Posting an action event makes a programmatic change trigger the same listeners as user
        // confirmation.
        textField.postActionEvent();
    }

    @Override
    public void addActionListener(ActionListener listener) {
        textField.addActionListener(listener);
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        textField.removeActionListener(listener);
    }

    @Override
    public void setEditable(boolean editable) {
        textField.setEditable(editable);
    }
}
