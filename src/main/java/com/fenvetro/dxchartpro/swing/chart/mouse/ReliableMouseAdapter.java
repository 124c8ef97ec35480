/*
 * Reports a click only when the mouse is released less than 10 screen pixels from where it was
 * pressed, instead of relying on AWT's own click event. Subclasses implement the three Ex
 * callbacks. Presses and releases are always forwarded, and a click is reported after the release.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class ReliableMouseAdapter extends MouseAdapter {

    private static final double DRAG_DISTANCE_THRESHOLD = 10d;

    private Point pressedPoint;

    public abstract void mouseClickedEx(MouseEvent e);

    public abstract void mousePressedEx(MouseEvent e);

    public abstract void mouseReleasedEx(MouseEvent e);

    public final void mousePressed(MouseEvent e) {
        mousePressedEx(e);
        // Screen coordinates keep the distance valid even if the component moves between press and
        // release.
        pressedPoint = e.getLocationOnScreen();
    }

    /**
     * AWT click events are ignored here because mouseReleased reports clicks.
     */
    public final void mouseClicked(MouseEvent e) {}

    public final void mouseReleased(MouseEvent e) {
        mouseReleasedEx(e);
        // pressedPoint is null until the first press.
        if (pressedPoint != null) {
            Point releasedPoint = e.getLocationOnScreen();
            double distance = Math.hypot(
                    pressedPoint.x - releasedPoint.x,
                    pressedPoint.y - releasedPoint.y);

            // A move of 3 right and 4 down gives a distance of 5, which counts as a click. A move
            // of 6 and 8 gives exactly 10, which does not.
            if (distance < DRAG_DISTANCE_THRESHOLD) {
                mouseClickedEx(e);
            }
        }
    }
}
