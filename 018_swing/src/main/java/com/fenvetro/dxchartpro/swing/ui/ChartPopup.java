/*
 * A chart popup window: callers give it a content container, then size, position and show it, or
 * call pack to fit it to the content.
 */
package com.fenvetro.dxchartpro.swing.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

public interface ChartPopup {
    void setPopupContent(Container container);

    void setLocation(int x, int y);

    Dimension getSize();

    void setSize(Dimension size);

    void setMinimumSize(Dimension size);

    void setVisible(boolean visible);

    Font getFont();

    void pack();
}
