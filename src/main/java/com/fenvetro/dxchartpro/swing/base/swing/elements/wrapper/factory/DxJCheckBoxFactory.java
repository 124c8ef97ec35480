/*
 * Creates checkboxes registered with the theme for background color, and also for text color when
 * they are given text.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import javax.swing.JCheckBox;

public class DxJCheckBoxFactory {
    public static JCheckBox createJCheckBox() {
        // Only APP_BACKGROUND is registered here; calling setText later does not add an APP_TEXT
        // registration.
        JCheckBox jCheckBox = new JCheckBox("");
        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.APP_BACKGROUND,
                jCheckBox
        );
        return jCheckBox;
    }

    public static JCheckBox createJCheckBox(String text) {
        JCheckBox jCheckBox = new JCheckBox(text);
        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.APP_BACKGROUND,
                jCheckBox
        );
        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.APP_TEXT,
                jCheckBox
        );
        return jCheckBox;
    }

    private DxJCheckBoxFactory() {
    }
}
