/*
 * Scroll pane delegate that, after the basic install, gives both of the pane's scroll bars a fresh
 * ThemeScrollBarUI and then revalidates and repaints the pane.
 */
package com.fenvetro.dxchartpro.swing.theme.ui;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

public class ThemeScrollPaneUI extends BasicScrollPaneUI {

    public static ComponentUI createUI(JComponent x) {
        return new ThemeScrollPaneUI();
    }

    @Override
    public void installUI(JComponent c) {
        // The basic install runs first, so the pane's own defaults are in place before its scroll
        // bars are restyled.
        super.installUI(c);
        JScrollPane sp = (JScrollPane) c;
        sp.getVerticalScrollBar().setUI(new ThemeScrollBarUI());
        sp.getHorizontalScrollBar().setUI(new ThemeScrollBarUI());
        // Revalidation is needed because the new scroll bar UIs report different preferred sizes,
        // which changes the pane's layout.
        sp.revalidate();
        sp.repaint();

    }


    @Override
    public void update(Graphics g, JComponent c) {
        super.update(g, c);
    }

}
