package com.fenvetro.dxchartpro.swing.ui;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ComponentListener;

/**
 * <p>
 * Interface that implemented by popup components of chart context such as
 * chart tooltips, popup menus or popup infos.
 */
public interface ChartPopup {
    /**
     * Sets the component that will be displayed in this popup.<br>
     */
    void setPopupContent(Container container);

    /**
     * Adds component listener to the popup.
     */
    void addComponentListener(ComponentListener listener);

    /**
     * Returns current width of the popup component.
     */
    int getWidth();

    /**
     * Returns current height of the popup component.
     */
    int getHeight();

    /**
     * Sets location of the popup.
     */
    void setLocation(int x, int y);

    /**
     * Make popup component visible/invisible.
     */
    void setVisible(boolean visible);

    /**
     * Returns the default font of the popup component.
     */
    Font getFont();

    /**
     * Pack the popup to calculate it actual size.
     */
    void pack();

}
