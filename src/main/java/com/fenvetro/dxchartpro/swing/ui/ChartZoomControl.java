package com.fenvetro.dxchartpro.swing.ui;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * A zoom control that exposes a float zoom value, its Swing component, an enabled state and
 * change-listener registration.
 */
public interface ChartZoomControl {
    float getZoom();

    void setZoom(float zoomValue);

    JComponent getComponent();

    void addChangeListener(ChangeListener l);

    void removeChangeListener(ChangeListener l);

    void setEnabled(boolean enabled);
}
