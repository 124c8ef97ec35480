package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import java.awt.image.BufferedImage;

/**
 * Every mode other than NO must have a registered cursor image.
 */
public class DrawingCursors implements Cursors {
    
    /**
     * Return the icon for the mode. If the drawing mode is "NO", returns null so the default cursor is used.
     *
     * @param drawingMode - the current drawing mode
     * @return the icon of the cursor for the mode
     * @throws IllegalArgumentException if there is no icon for the mode
     */
    @Override
    public BufferedImage getCursorImage(DrawingMode drawingMode) {
        // NO means no drawing in progress, so the default cursor applies.
        if (drawingMode == DrawingMode.NO) {
            return null;
        }
        BufferedImage cursor = DrawingsInfo.getCursor(drawingMode);
        if (cursor == null) {
            // A missing image for a real mode is a configuration error and fails loudly instead of
            // showing the default cursor.
            throw new IllegalArgumentException("Unexpected drawing mode: " + drawingMode);
        }
        return cursor;
    }
}
