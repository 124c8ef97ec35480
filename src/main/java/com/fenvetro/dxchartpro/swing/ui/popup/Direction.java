package com.fenvetro.dxchartpro.swing.ui.popup;

/**
 * Side of the invoker on which a popup is placed.
 */
public enum Direction {

    UP, //popup will be drawn on the upper side of invoker
    DOWN, //popup will be drawn on the down side of invoker
    /**
     * Only UP is checked when placing; LEFT and RIGHT fall through to the DOWN placement.
     */
    LEFT, // unsupported
    RIGHT; // unsupported
}
