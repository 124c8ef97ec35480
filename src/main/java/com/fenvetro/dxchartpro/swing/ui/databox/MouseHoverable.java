package com.fenvetro.dxchartpro.swing.ui.databox;

/**
 * Data box element that shows when the mouse is over it.
 */
public interface MouseHoverable {
    void onMouseHover();

    void onMouseUnhover();
}
