package com.fenvetro.dxchartpro.swing;

import java.awt.Graphics;

/**
 * Implement this interface if you want to use your paint
 * implementation for {@link ImageBuffer}
 */
public interface Paintable {
    /**
     * width and height are the requested size; the Graphics may cover a larger image.
     */
    void paintToBuffer(Graphics g, int width, int height);
}
