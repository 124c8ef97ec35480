package com.fenvetro.dxchartpro.swing.chart;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * The ChartPanel, usually contains two toolbar panels. Those toolbars can be detached and put to another place
 * (e.g. into the application window).
 *
 */
public abstract class DetachableChartPanel extends JPanel {

    /**
     * Subclasses return null from the toolbar getters when the toolbars are already placed inside
     * the panel.
     */
    public DetachableChartPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * Get the North toolbar panel to which it can be inserted
     * @return detached toolbar panel or null if there is none
     */
    public abstract Component getNorthToolbar();
    /**
     * Get the South toolbar panel to which it can be inserted
     * @return detached toolbar panel or null if there is none
     */
    public abstract Component getSouthToolbar();
}
