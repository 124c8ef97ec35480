/*
 * Screen geometry helpers for several monitors. They compute a screen's usable area as its bounds
 * minus the toolkit's screen insets, pick the screen that overlaps a window most, and clamp a
 * component's preferred size to its screen. They can also build an unshown Frame over the usable
 * area of the first screen that reports insets. No state is kept, and each call queries the local
 * graphics environment afresh.
 */
package com.fenvetro.dxchartpro.swing.ui.popup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

public final class MultipleScreenUtil {

    private MultipleScreenUtil() {
        super();
    }


    public static Window createCurrentScreenWindow() {
        GraphicsDevice device = getGraphicsDeviceWithTaskBar();
        // When no device reports nonzero insets, there is no screen to size the frame to, and the
        // caller gets null.
        if (device == null) { return null; }

        Rectangle bounds = device.getDefaultConfiguration().getBounds();

        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(device.getDefaultConfiguration());

        bounds.x += insets.left;
        bounds.y += insets.top;
        bounds.width -= (insets.left + insets.right);
        bounds.height -= (insets.bottom + insets.top);

        Window frame = new Frame(device.getDefaultConfiguration());
        frame.setBounds(bounds);

        return frame;
    }

    public static Rectangle getScreenInternalBounds(Component c) {
        GraphicsConfiguration gc = c.getGraphicsConfiguration();
        return getScreenInternalBounds(gc);
    }

    public static Rectangle getScreenInternalBounds(GraphicsConfiguration gc) {
        // For example, bounds (0,0,1920,1080) with a 40-pixel bottom inset give (0,0,1920,1040);
        // left and top insets also move the origin.
        Rectangle screenBounds = gc.getBounds();

        Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);

        screenBounds.x += screenInsets.left;
        screenBounds.y += screenInsets.top;
        screenBounds.width -= (screenInsets.left + screenInsets.right);
        screenBounds.height -= (screenInsets.top + screenInsets.bottom);

        return screenBounds;
    }

    public static GraphicsConfiguration findClosestScreen(Rectangle windowBounds) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] screens = ge.getScreenDevices();

        // Starting below zero lets the first screen win even with no overlap, so the result is
        // null only when there are no devices. Because the test is strict, ties keep the earlier
        // screen.
        double fit = -1;

        GraphicsConfiguration best = null;

        for (GraphicsDevice screen : screens) {
            GraphicsConfiguration gc = screen.getDefaultConfiguration();
            double check = measureBoundsIntersection(windowBounds, gc);

            if (check > fit) {
                fit = check;
                best = gc;
            }
        }

        return best;
    }

    public static void fitSizeToScreen(Component c) {
        Rectangle screenBounds = getScreenInternalBounds(c);
        Dimension size = c.getPreferredSize();
        boolean sizeChanged = false;
        // Width and height are clamped independently, and setPreferredSize is called only when at
        // least one of them was too large.
        if (size.width > screenBounds.width) {
            size.width = screenBounds.width;
            sizeChanged = true;
        }
        if (size.height > screenBounds.height) {
            size.height = screenBounds.height;
            sizeChanged = true;
        }
        if (sizeChanged) {
            c.setPreferredSize(size);
        }
    }

    private static double measureBoundsIntersection(Rectangle windowBounds, GraphicsConfiguration gc) {

        // An empty window would divide by zero below, so it counts as no overlap.
        if (windowBounds.width == 0 || windowBounds.height == 0) {return 0.0d;}

        Rectangle screenBounds = gc.getBounds();

        Rectangle intersection = screenBounds.intersection(windowBounds);

        if (intersection.width <= 0 || intersection.height <= 0) {return 0.0d;}
        else {
            // The result is the fraction of the window's area that lies on this screen, from 0 to
            // 1. For example, a 200x100 window with a 50x100 overlap scores 5000/20000 = 0.25.
            return (intersection.width * intersection.height) /
                    ((double) windowBounds.width * windowBounds.height);
        }
    }

    private static GraphicsDevice getGraphicsDeviceWithTaskBar() {
        GraphicsDevice [] deviceArray = getAllGraphicsDevices();

        for (GraphicsDevice device : deviceArray) {
            if (hasInsets(device)) { return device; }
        }

        return null;
    }

    private static boolean hasInsets(GraphicsDevice device) {
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(device.getDefaultConfiguration());
        return ((insets.bottom != 0) || (insets.top != 0) || (insets.left != 0) || (insets.right != 0));
    }

    private static GraphicsDevice[] getAllGraphicsDevices() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        return ge.getScreenDevices();
    }
}
