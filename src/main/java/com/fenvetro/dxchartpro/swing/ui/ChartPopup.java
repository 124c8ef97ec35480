package com.fenvetro.dxchartpro.swing.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

/**
 * Popups for charting.
 * Every {@link ChartPopup} should implement custom closing rules
 * in {@link SmartPopupWindowListener#windowLostFocus}
 */
public interface ChartPopup {

    /**
     * Replaces whatever the popup showed before; implementations may resize the popup to fit the
     * new content.
     */
    void setPopupContent(Container content);

    void setLocation(int x, int y);

    Dimension getSize();

    void setSize(Dimension size);

    void setMinimumSize(Dimension minimumSize);

    void setVisible(boolean b);

    Font getFont();

    void pack();

    Dimension getMinimumSize();
}
