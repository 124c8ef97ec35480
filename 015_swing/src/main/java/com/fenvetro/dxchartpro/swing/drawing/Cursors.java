/*
 * Maps a drawing mode to its mouse cursor and supplies a vertical-resize cursor.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import java.awt.Cursor;

public interface Cursors {
    Cursor chooseCursor(DrawingMode mode);
    Cursor getVerticalResize();
}
