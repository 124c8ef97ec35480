package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import java.awt.Cursor;
import java.awt.image.BufferedImage;

/**
 * Interface of a provider for cursor icons
 */
public interface Cursors {

    /**
     * Get cursor for drawing mode. By default returns the default cursor for any mode.
     *
     * @param drawingMode - the current drawing mode or null
     * @return the cursor for the mode
     * @deprecated use {@link #getCursorImage(DrawingMode)};
     */
    @Deprecated
    default Cursor chooseCursor(DrawingMode drawingMode) {
        // The deprecated path ignores the mode; drawing modes are served by getCursorImage.
        return Cursor.getDefaultCursor();
    }
    
    /**
     * Get the vertical resize cursor. By default returns the default cursor.
     * @return the cursor
     * @deprecated
     */
    @Deprecated
    default Cursor getVerticalResize() {
        return Cursor.getDefaultCursor();
    }

    /**
     * Get cursor icon for drawing mode. Returns null if the default cursor have to be applied.
     * @param drawingMode the mode to get the icon for.
     * @return the icon.
     */
    default BufferedImage getCursorImage(DrawingMode drawingMode) {
        // Null means the caller applies the default cursor.
        return null;
    }
    
}
