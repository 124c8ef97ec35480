package com.fenvetro.dxchartpro.swing.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Cursor handling keyed by component, with the cursor kept as an Object so callers need not depend
 * on one cursor type.
 */
public interface MouseCursorHandler {
    /**
     * Return the cursor attached to the specified {@code component}.
     *
     * @param tag The tag of the {@code component}.
     * @return The cursor.
     */
    Object getCursor(Component tag);

    /**
     * Attach a cursor with given cursorId to the specified {@code component}.
     *
     * @param tag The tag of the {@code component}.
     * @param cursorId The id of the cursor.
     */
    void setCursorById(Component tag, Integer cursorId);

    /**
     * Attach a custom cursor to the specified {@code component}.
     *
     * @param tag                The tag of the {@code component}.
     * @param cursorImage        The image of the cursor.
     * @param cursorHotSpot      The hot spot of the cursor.
     */
    void setCustomCursor(Component tag, BufferedImage cursorImage, Point cursorHotSpot);

    /**
     * Attach a cursor to the specified {@code component}.
     *
     * @param tag    The tag of the {@code component}.
     * @param cursor The cursor.
     * @param propagateToParents If {@code true} then attach the cursor to parents too.
     */
    void setCursor(Component tag, Object cursor, boolean propagateToParents);
}
