/*
 * Creates JPanels registered with the theme for background color, in plain, laid-out, translucent
 * and bordered forms. The laid-out and bordered variants build on createJPanel, so they share its
 * registration. The translucent variant builds its own subclass and registers it itself.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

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

    /**
     * For a translucent background: the panel is not opaque, so Swing paints what lies beneath it,
     * and it fills its background itself.
     */
    public static JPanel createTranslucentJPanel(LayoutManager layout) {
        final JPanel jPanel = new JPanel(layout) {
            @Override
            protected void paintComponent(Graphics g) {
                // The fill is done by hand because the UI of a non-opaque panel skips the
                // background fill. A background color with alpha then blends with what Swing
                // painted underneath.
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                super.paintComponent(g);
            }
        };
        jPanel.setOpaque(false);
        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.APP_BACKGROUND,
                jPanel
        );
        return jPanel;
    }

    public static JPanel createJPanelWithBorder(LayoutManager layout) {
        final JPanel jPanel = createJPanel(layout);
        // The border color is read from the current theme only once, when the panel is created.
        jPanel.setBorder(BorderFactory.createLineBorder(ThemeLoader.getCurrentTheme().getAppBorderColor().toColor()));
        return jPanel;
    }

    private DxJPanelFactory() {
    }
}
