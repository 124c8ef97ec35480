/*
 * Integer cursor ids that ChartPanel's cursor handler maps to AWT cursors; an id outside 0 to 9
 * leaves a component's cursor unchanged there.
 */
package com.fenvetro.dxchartpro.swing.chart;

/**
 *
 * Mouse cursors constants
 *
 */
public class MouseCursors {

    public static final int MOUSE_DEFALT_CURSOR = 0;
    public static final int MOUSE_CURSOR_MOVE_DROP = 1;
    public static final int MOUSE_CURSOR_MOVE_NO_DROP = 2;
    public static final int MOUSE_HORIZONTAL_RESIZE = 3;
    public static final int MOUSE_NE_RESIZE = 4;
    public static final int MOUSE_NW_RESIZE = 5;
    public static final int MOUSE_VERTICAL_RESIZE = 6;
    public static final int MOUSE_MOVE_CURSOR = 7;
    public static final int MOUSE_SE_RESIZE = 8;
    public static final int MOUSE_SW_RESIZE = 9;

    /**
     * Holds only constants, so instances cannot be created.
     */
    private MouseCursors() {
    }
}
