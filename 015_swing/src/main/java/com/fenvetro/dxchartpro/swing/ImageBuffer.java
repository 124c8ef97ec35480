/*
 * Caches a component's painting in an off-screen image. setSize records the wanted size and marks
 * the cache dirty. paintIfNeeded asks the Paintable to repaint only while the cache is dirty, then
 * draws the cached image at the given point. The backing image is grown with slack and reused
 * while it is large enough and not too oversized, so small size changes do not reallocate it.
 */
package com.fenvetro.dxchartpro.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * The image buffer of volatile size. The class has functionality like {@link BufferedImage}
 * but can expand the own inner buffer image, if it is need.
 */

public class ImageBuffer extends JComponent {

    /**
     * These are slack factors: a buffer is dropped once it reaches 1.5 times the requested width
     * or 1.3 times the requested height, and growth overshoots the shortfall by the same factors.
     */
    private static final double WIDTH_MULTIPLIER = 1.5;
    private static final double HEIGHT_MULTIPLIER = 1.3;

    private final Paintable paintable;
    private final int transparency;

    private boolean needRepaint;
    private BufferedImage buffer;
    private int width;
    private int height;

    public ImageBuffer(Paintable paintable) {
        this(paintable, Transparency.OPAQUE);
    }

    public ImageBuffer(Paintable paintable, int transparency) {
        if (paintable == null)
            throw new IllegalArgumentException("paintable argument should not be null");
        this.paintable = paintable;
        this.transparency = transparency;
    }

    /**
     * Repainting comes before drawing, so the first call after setSize or setNeedRepaint(true)
     * shows fresh content and later calls reuse the cache.
     */
    public void paintIfNeeded(Graphics2D g2, int x, int y) {
        if (needRepaint) {
            paintToBuffer(g2);
            needRepaint = false;
        }
        g2.drawImage(buffer, x, y, null);
    }

    private void paintToBuffer(Graphics2D g2) {
        BufferedImage img = buffer;
        img = createNewBufferIfNeeded(g2, img);

        int width = img.getWidth();
        int height = img.getHeight();
        if (height != 0 && width != 0) {
            Graphics g = img.createGraphics();
            g.setFont(g2.getFont());
            // The Paintable gets the requested size, not the possibly larger image size, so it
            // paints only the top-left part of the image.
            paintable.paintToBuffer(g, this.width, this.height);
        }
        buffer = img;
    }

    private BufferedImage createNewBufferIfNeeded(Graphics2D g2, BufferedImage oldBuffer) {
        int newWidth = this.width;
        int newHeight = this.height;
        GraphicsConfiguration dc = g2.getDeviceConfiguration();
        if (oldBuffer != null) {
            int oldWidth = oldBuffer.getWidth();
            int oldHeight = oldBuffer.getHeight();
            boolean enoughWidth = oldWidth >= width;
            boolean enoughHeight = oldHeight >= height;
            boolean tooMuchWidth = oldWidth >= width * WIDTH_MULTIPLIER;
            boolean tooMuchHeight = oldHeight >= height * HEIGHT_MULTIPLIER;
            // Example: old image 300x200, request 250x180; 300 is at least 250 and below 375, and
            // 200 is at least 180 and below 234, so the old image is kept.
            if (enoughWidth && enoughHeight && !tooMuchHeight && !tooMuchWidth) {
                return oldBuffer;
            } else {
                // Any dimension that is not short stays at exactly the requested size, which is
                // how an oversized image shrinks.
                if (!enoughWidth) {
                    // Example: old width 200, requested 300 gives 200 + 100 * 1.5 = 350.
                    newWidth = (int) (oldWidth + (width - oldWidth) * WIDTH_MULTIPLIER);
                }
                if (!enoughHeight) {
                    newHeight = (int) (oldHeight + (height - oldHeight) * HEIGHT_MULTIPLIER);
                }
                oldBuffer.flush();
            }
        }
        // Math.max(1, ...) keeps the image at least 1x1, since a zero or negative size cannot be
        // created.
        return dc.createCompatibleImage(Math.max(1, newWidth), Math.max(1, newHeight), transparency);
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        setNeedRepaint(true);
    }

    public void setNeedRepaint(boolean needRepaint) {
        this.needRepaint = needRepaint;
    }

}
