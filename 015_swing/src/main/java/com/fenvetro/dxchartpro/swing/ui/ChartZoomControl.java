package com.fenvetro.dxchartpro.swing.ui;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * Interface that implemented by controls that are used for zooming the chart.
 */
public interface ChartZoomControl {
    /**
     * Gets current zoom.
     */
    int getZoom();

    /**
     * Sets zoom for control.
     */
    void setZoom(int zoomValue);

    /**
     * Gets the component that represents zoom control on the chart.
     * Could be used to place component to chart or its popups.
     */
    JComponent getComponent();

    /**
     * Adds change listener for zoom change from the control.
     */
    void addChangeListener(ChangeListener l);

    /**
     * Removes change listener for zoom change from the control.
     */
    void removeChangeListener(ChangeListener l);

    /**
     * Disable/enable zoom control.
     */
    void setEnabled(boolean enabled);
}
