/*
 * Checks that updating one part of the theme look and feel changes how Swing components made after
 * it are set up. After the base update, new buttons, combo boxes, scroll bars, scroll panes,
 * sliders and tabbed panes must carry the theme's UI delegates. After the app-border update, a new
 * tooltip must have a LineBorder. Swing installs a component's delegate when the component is
 * built, so each test creates its components after the update, and all of it runs on the event
 * thread.
 */
package com.fenvetro.dxchartpro.swing.theme.ui;

import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import org.junit.jupiter.api.Test;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class ThemeUIsTest {
    @Test
    void componentsMadeAfterTheBaseUpdateGetTheThemeDelegatesItNames() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ThemeLookAndFeelComponentType.BASE.updateThemeLookAndFeel();
            assertInstanceOf(ThemeButtonUI.class, new JButton().getUI());
            assertInstanceOf(ThemeComboBoxUI.class, new JComboBox<String>().getUI());
            assertInstanceOf(ThemeScrollBarUI.class, new JScrollBar().getUI());
            assertInstanceOf(ThemeScrollPaneUI.class, new JScrollPane().getUI());
            assertInstanceOf(ThemeSliderUI.class, new JSlider().getUI());
            assertInstanceOf(ThemeTabbedPaneUI.class, new JTabbedPane().getUI());
        });
    }

    @Test
    void tooltipsMadeAfterTheBorderUpdateGetALineBorder() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ThemeLookAndFeelComponentType.APP_BORDER.updateThemeLookAndFeel();
            assertInstanceOf(LineBorder.class, new JToolTip().getBorder());
        });
    }
}
