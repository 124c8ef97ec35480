/*
 * Builds themed JToggleButtons. The private builder disables focus painting, registers the button
 * with ThemeLookAndFeel under BASE, APP_BORDER and APP_BACKGROUND, and sets the current theme's
 * button background. The public factory then adds an icon and places the text to its left.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class DxJToggleButtonFactory {

    public static JToggleButton createJToggleButton( String label, Icon icon) {
        JToggleButton button = buildJToggleButton(label);
        button.setIcon(icon);
        button.setHorizontalTextPosition(SwingConstants.LEFT);
        return button;
    }

    private static JToggleButton buildJToggleButton(String label) {
        JToggleButton button = new JToggleButton();
        button.setFocusPainted(false);
        button.setText(label);

        // After any property change on the button, the border is reset to the look-and-feel's
        // Button.border. As a result, a border set directly on this button does not stay.
        button.addPropertyChangeListener(evt -> button.setBorder(UIManager.getBorder("Button.border")));
        ThemeLookAndFeel.addComponentWithMultipleTypes(button,
                new ThemeLookAndFeelComponentType[]{ThemeLookAndFeelComponentType.BASE,
                        ThemeLookAndFeelComponentType.APP_BORDER, ThemeLookAndFeelComponentType.APP_BACKGROUND});

        // Takes the background once, from the theme current at creation time.
        button.setBackground(ThemeLoader.getCurrentTheme().getButtonBackground().toColor());

        return button;
    }

    private DxJToggleButtonFactory() {}
}
