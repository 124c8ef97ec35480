/*
 * Integer codes for mouse cursor kinds, from the default cursor through move, drop and resize
 * variants; the private constructor stops anyone from creating an instance of this holder.
 */
package com.fenvetro.dxchartpro.swing.chart;

public class MouseCursors {
    public static final int MOUSE_DEFALT_CURSOR = 0;
    public static final int MOUSE_CURSOR_MOVE_DROP = 1;
    public static final int MOUSE_CURSOR_MOVE_NO_DROP = 2;
    public static final int MOUSE_HORIZONTAL_RESIZE = 3;
    public static final int MOUSE_NE_RESIZE = 4;
    public static final int MOUSE_NW_RESIZE = 5;
    public static final int MOUSE_VERTICAL_RESIZE = 6;
    public static final int MOUSE_MOVE_CURSOR = 7;

    private MouseCursors() {
    }
}
