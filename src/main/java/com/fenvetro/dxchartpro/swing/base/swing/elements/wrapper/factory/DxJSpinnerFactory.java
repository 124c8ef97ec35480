package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.text.DefaultFormatter;

/**
 * Factory class that creates {@link JSpinner} DX-styled.
 * JSpinner is a single line input field that lets the user select a number or an object value
 * from an ordered sequence. Spinners typically provide a pair of tiny arrow buttons
 * for stepping through the elements of the sequence. The keyboard up/down arrow keys
 * also cycle through the elements. The user may also be allowed to type a (legal) value
 * directly into the spinner.
 * Although implementations of this class can use any data structure, typically spinners
 * use the various XXXSpinnerModel classes, such SpinnersNumberModel, SpinnerDateModel,
 * SpinnerListModel, which implement sequence operations like next/previous.
 */
public class DxJSpinnerFactory {

    /**
     * Creates JSpinner view according to DX style and given spinner data model.
     *
     * @param model {@link javax.swing.SpinnerModel} to be set
     * @return new {@link JSpinner} instance with the specified {@link javax.swing.SpinnerModel}
     */
    public static JSpinner createJSpinner(SpinnerModel model) {
        final JSpinner jSpinner = new JSpinner(model);

        // Only the inner text field takes focus, so the focus colouring below applies to that
        // field and not to the spinner itself.
        jSpinner.setFocusable(false);
        jSpinner.setLocale(HostSpecificationReference.getLocaleProvider().getDefaultLocale());

        // The cast assumes the model yields a DefaultEditor, which holds for the standard spinner
        // models; a custom editor would make it throw ClassCastException.
        final JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) jSpinner.getEditor();
        final JFormattedTextField textField = editor.getTextField();

        textField.setBackground(ThemeLoader.getCurrentTheme().getTextFieldSpinnerBackgroundColor().toColor());
        addFieldFocusListener(editor, textField);
        ((DefaultFormatter) textField.getFormatter()).setAllowsInvalid(false);
        ((DefaultFormatter) textField.getFormatter()).setCommitsOnValidEdit(true);
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.CONTROL, jSpinner);

        // Restore the default spinner border and the text field colors when the border
        // no longer matches the application background.
        jSpinner.addPropertyChangeListener(event -> {
            JSpinner panel = (JSpinner) event.getSource();
            // The cast assumes the theme always sets a LineBorder; any other border type would
            // throw ClassCastException here.
            LineBorder border = (LineBorder) panel.getBorder();
            Color appBackgroundColor = ThemeLoader.getCurrentTheme().getAppBackgroundColor().toColor();
            // A missing border, or one already matching the app background, is left alone.
            if (border == null || border.getLineColor().equals(appBackgroundColor))
                return;
            panel.setBorder(UIManager.getBorder("Spinner.border"));
            JSpinner.DefaultEditor spinnerEditor = (JSpinner.DefaultEditor) panel.getEditor();
            JFormattedTextField textFieldInner = spinnerEditor.getTextField();
            Theme theme = ThemeLoader.getCurrentTheme();
            textFieldInner.setBackground(theme.getTextFieldSpinnerBackgroundColor().toColor());
            textFieldInner.setForeground(theme.getAppTextColor().toColor());
        });

        return jSpinner;
    }

    private DxJSpinnerFactory() {}

    public static void addFieldFocusListener(final JSpinner.DefaultEditor editor, final JFormattedTextField jFormattedTextField) {
        jFormattedTextField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // A disabled editor keeps its normal background, so focus gives no highlight
                // there.
                if (editor.isEnabled()) {
                    jFormattedTextField.setBackground(
                            ThemeLoader.getCurrentTheme().getTextFieldFocusBackgroundColor().toColor());
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Temporary focus loss, such as switching windows, keeps the focus highlight until
                // focus really moves elsewhere.
                if (!e.isTemporary()) {
                    jFormattedTextField.setBackground(
                            ThemeLoader.getCurrentTheme().getTextFieldSpinnerBackgroundColor().toColor());
                }
            }
        });
    }
}
