/*
 * Tabbed pane that places each tab's component at NORTH inside a BorderLayout panel. The component
 * keeps its preferred height at the top instead of stretching to fill the tab.
 */
package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ChartTabbedPane extends JTabbedPane {

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        JPanel panel = DxJPanelFactory.createJPanel(new BorderLayout());
        panel.add(component, BorderLayout.NORTH);
        super.insertTab(title, icon, panel, tip, index);
    }
}
