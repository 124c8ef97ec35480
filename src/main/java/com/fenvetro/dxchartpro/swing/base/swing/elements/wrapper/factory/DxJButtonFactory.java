/*
 * Creates buttons with focus painting turned off and registers them with the theme under BASE and
 * APP_BORDER. A plain JButton puts back its look-and-feel border on every property change.
 * Compressible buttons carry an icon, either passed in or loaded from a class resource.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.chart.DefaultChartControls;
import com.fenvetro.dxchartpro.swing.ui.CompressibleButton;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public class DxJButtonFactory {
    @NotNull
    public static JButton createJButton() {
        return buildJButton();
    }

    @NotNull
    public static JButton createJButton(String buttonText) {
        return buildJButton(buttonText);
    }

    @NotNull
    public static JButton createJButton(Enum<ChartControlsMessageBundle> message) {
        // The message is turned into text once, when the button is created.
        return buildJButton(L10N.getMessage(message));
    }

    /**
     * imagePath is resolved relative to the swing.chart package (DefaultChartControls' class resource). A missing resource
     * makes getResource return null, which then goes into the ImageIcon constructor.
     */
    public static AbstractButton createAbstractButton(Enum<ChartControlsMessageBundle> message, String imagePath) {
        return buildCompressibleButton(L10N.getMessage(message), imagePath);
    }

    @NotNull
    public static AbstractButton createCompressibleButton(String text, ImageIcon imageIcon) {
        AbstractButton abstractButton = new CompressibleButton(text, imageIcon);
        setButtonProperties(abstractButton);
        // No border listener is attached here, unlike in buildJButton, so a border set on this
        // button stays.
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.BASE, abstractButton);
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_BORDER, abstractButton);
        return abstractButton;
    }

    @NotNull
    private static AbstractButton buildCompressibleButton(String buttonText, String imagePath) {
        ImageIcon imageIcon = new ImageIcon(DefaultChartControls.class.getResource(imagePath));
        return createCompressibleButton(buttonText, imageIcon);
    }

    @NotNull
    private static JButton buildJButton(String buttonText) {
        JButton button = buildJButton();
        // setText fires a property change, so the listener attached in buildJButton resets the
        // border right here.
        button.setText(buttonText);
        return button;
    }

    @NotNull
    private static JButton buildJButton() {
        JButton button = new JButton();
        setButtonProperties(button);
        // Any property change puts back the UIManager "Button.border", so a border set by callers
        // is replaced at the next change of any property.
        button.addPropertyChangeListener(
                e -> button.setBorder(UIManager.getBorder("Button.border"))
        );
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.BASE, button);
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_BORDER, button);
        return button;
    }

    private static void setButtonProperties(AbstractButton button) {
        // Shared by both kinds of button so that neither paints a focus rectangle.
        button.setFocusPainted(false);
    }

    private DxJButtonFactory() {
    }
}
