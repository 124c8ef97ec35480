/*
 * Caches a component's painting in an off-screen image and draws that image at a given position.
 * setSize records the logical size and flags a repaint. The next paintIfNeeded then has the
 * Paintable draw into the image, reallocating it when it is too small or much too large. Later
 * calls redraw the cached image until another repaint is flagged.
 */
package com.fenvetro.dxchartpro.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Class for buffering and displaying a component's intended appearance.
 */
public class ImageBuffer extends JComponent {

    private static final double WIDTH_MULTIPLIER = 1.5;
    private static final double HEIGHT_MULTIPLIER = 1.3;

    /* painter of component */
    private final Paintable paintable;
    /* If true, buffer should be repainted */
    private boolean needRepaint;
    /* Image for buffering */
    private BufferedImage buffer;
    /* Image transparency */
    private final int transparency;
    /* Component width */
    private int width;
    /* Component height */
    private int height;

    public ImageBuffer(Paintable paintable) {
        this(paintable, Transparency.OPAQUE);
    }

    public ImageBuffer(Paintable paintable, int transparency) {
        if (paintable == null) {
            throw new IllegalArgumentException("paintable argument should not be null");
        }
        this.paintable = paintable;
        this.transparency = transparency;
    }

    /**
     * Paint buffer image if repaint needed
     */
    public void paintIfNeeded(Graphics2D g2, int x, int y) {
        if (needRepaint) {
            paintToBuffer(g2);
            needRepaint = false;
        }
        // The hint stays set on the caller's graphics context after this method returns.
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.drawImage(buffer, x, y, null);
    }

    /**
     * Method for buffer painting
     * g2 - paint context
     */
    private void paintToBuffer(Graphics2D g2) {
        BufferedImage img = buffer;
        img = createNewBufferIfNeeded(g2, img);
        int width = img.getWidth();
        int height = img.getHeight();
        if (height != 0 && width != 0) {
            Graphics g = img.createGraphics();
            g.setFont(g2.getFont());
            // The Paintable gets the logical size, not the image size, because the image may be
            // larger.
            paintable.paintToBuffer(g, this.width, this.height);
        }
        buffer = img;
    }

    private BufferedImage createNewBufferIfNeeded(Graphics2D g2, BufferedImage oldBuffer) {
        int newWidth = width;
        int newHeight = height;
        GraphicsConfiguration dc = g2.getDeviceConfiguration();
        if (oldBuffer != null) {
            int oldWidth = oldBuffer.getWidth();
            int oldHeight = oldBuffer.getHeight();
            boolean enoughWidth = oldWidth >= width;
            boolean enoughHeight = oldHeight >= height;
            boolean tooMuchWidth = oldWidth >= WIDTH_MULTIPLIER * width;
            boolean tooMuchHeight = oldHeight >= HEIGHT_MULTIPLIER * height;
            // Reuse example: a 130x100 buffer serves a 125x100 request, since 130 < 1.5*125 =
            // 187.5 and 100 < 1.3*100 = 130.
            if (enoughWidth && enoughHeight && !tooMuchHeight && !tooMuchWidth) {
                return oldBuffer;
            }
            if (!enoughWidth) {
                // Growth overshoots the need: an old width of 100 and a needed width of 120 give
                // 100 + 20*1.5 = 130. A side that was already large enough resets to the exact
                // size.
                newWidth = (int) (oldWidth + (width - oldWidth) * WIDTH_MULTIPLIER);
            }
            if (!enoughHeight) {
                newHeight = (int) (oldHeight + (height - oldHeight) * HEIGHT_MULTIPLIER);
            }
            oldBuffer.flush();
        }
        // Math.max keeps each side at least 1 pixel, so a zero or negative size still produces an
        // image.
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
