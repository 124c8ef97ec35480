package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Static factory for panels that are registered for the theme background.
 */
public class DxJPanelFactory {

    public static JPanel createJPanel() {
        final JPanel jPanel = new JPanel();
        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.APP_BACKGROUND,
                jPanel
        );
        return jPanel;
    }

    public static JPanel createJPanel(LayoutManager layout) {
        final JPanel jPanel = createJPanel();
        jPanel.setLayout(layout);
        return jPanel;
    }

    public static JPanel createJPanelWithBorder(LayoutManager layout) {
        final JPanel jPanel = createJPanel(layout);
        // The border color is read from the theme once at creation. Later theme switches do not
        // update it through this call.
        jPanel.setBorder(BorderFactory.createLineBorder(ThemeLoader.getCurrentTheme().getAppBorderColor().toColor()));
        return jPanel;
    }

    private DxJPanelFactory() {
    }
}
