/*
 * Creates radio buttons that show the given text, with focus and border painting off, registered
 * for theme text color.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import javax.swing.JRadioButton;

public class DxJRadioButtonFactory {
    public static JRadioButton createJRadioButton(String text) {
        final JRadioButton jRadioButton = new JRadioButton(text);
        // The action command equals the text, so a ButtonGroup's selected model returns the
        // visible label from getActionCommand.
        jRadioButton.setActionCommand(text);
        jRadioButton.setFocusPainted(false);
        jRadioButton.setBorderPainted(false);
        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.APP_TEXT,
                jRadioButton
        );
        return jRadioButton;
    }

    private DxJRadioButtonFactory() {
    }
}
