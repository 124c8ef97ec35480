/*
 * Holds integer codes, from one to five, naming mouse cursor kinds for the chart; the private
 * constructor prevents instances.
 */
package com.fenvetro.dxchartpro.swing.chart;

public class MouseCursors {
    public static final int MOUSE_CURSOR_MOVE_DROP = 1;

    public static final int MOUSE_CURSOR_MOVE_NO_DROP = 2;

    public static final int MOUSE_HORIZONTAL_RESIZE = 3;

    public static final int MOUSE_NE_RESIZE = 4;

    public static final int MOUSE_NW_RESIZE = 5;

    private MouseCursors() {}
}
