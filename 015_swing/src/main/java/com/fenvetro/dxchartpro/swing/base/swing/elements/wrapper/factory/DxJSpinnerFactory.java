/*
 * Builds themed, locale-aware JSpinner instances whose text field changes background with focus
 * and commits each valid keystroke to the model. createJSpinner sets up the editor, the formatter
 * and the theme registration, and attaches a border check that runs on every property change.
 * addFieldFocusListener supplies the focus coloring and is public, so editors set up elsewhere can
 * reuse it.
 */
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

public class DxJSpinnerFactory {
    public static JSpinner createJSpinner(SpinnerModel model) {
        final JSpinner jSpinner = new JSpinner(model);
        // Only the spinner itself is made unfocusable; the editor's text field keeps its own
        // focus, which the focus listener below depends on.
        jSpinner.setFocusable(false);
        jSpinner.setLocale(
                HostSpecificationReference.getSpecification().getLocaleProvider().getDefaultLocale()
        );

        // The casts require the editor to be a JSpinner.DefaultEditor and, further down, its
        // formatter to be a DefaultFormatter.
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) jSpinner.getEditor();
        JFormattedTextField field = editor.getTextField();
        field.setBackground(
                ThemeLoader.getCurrentTheme().getTextFieldSpinnerBackgroundColor().toColor()
        );
        addFieldFocusListener(editor, field);

        final DefaultFormatter formatter = (DefaultFormatter) field.getFormatter();
        // Refusing invalid text keeps the field parseable after every keystroke. Committing on
        // each valid edit pushes the value to the model at once, so model listeners fire while the
        // user types, not only on Enter or focus loss.
        formatter.setAllowsInvalid(false);
        formatter.setCommitsOnValidEdit(true);

        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.CONTROL,
                jSpinner
        );

        // When the border is a LineBorder whose color differs from the app background color, this
        // puts back the look-and-feel spinner border and reapplies the theme colors to the text
        // field. A null border is left as is.
        jSpinner.addPropertyChangeListener((e) -> {
            final JSpinner target = (JSpinner) e.getSource();
            LineBorder border = (LineBorder) target.getBorder();
            Color appThemeBorderColor = ThemeLoader.getCurrentTheme().getAppBackgroundColor().toColor();
            if (border != null && !border.getLineColor().equals(appThemeBorderColor)) {
                target.setBorder(UIManager.getBorder("Spinner.border"));
                JSpinner.DefaultEditor innerEditor = (JSpinner.DefaultEditor) target.getEditor();
                JFormattedTextField textField = innerEditor.getTextField();
                Theme currentTheme = ThemeLoader.getCurrentTheme();
                textField.setBackground(currentTheme.getTextFieldSpinnerBackgroundColor().toColor());
                textField.setForeground(currentTheme.getAppTextColor().toColor());
            }
        });
        return jSpinner;
    }

    public static void addFieldFocusListener(JSpinner.DefaultEditor editor, JFormattedTextField field) {
        // A temporary focus loss, such as switching windows, keeps the focus color, and only a
        // permanent loss restores the spinner background; gaining focus while the editor is
        // disabled changes nothing.
        field.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                if (editor.isEnabled()) {
                    field.setBackground(
                            ThemeLoader.getCurrentTheme().getTextFieldFocusBackgroundColor().toColor()
                    );
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    field.setBackground(
                            ThemeLoader.getCurrentTheme().getTextFieldSpinnerBackgroundColor().toColor()
                    );
                }
            }
        });
    }

    private DxJSpinnerFactory() {
    }
}
