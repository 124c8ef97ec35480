/*
 * Records where a press happened and where the destination was at that moment, then on each drag
 * moves the destination by the pointer's offset from the press. The same instance is added as both
 * mouse listener and motion listener on every registered component.
 */
package com.fenvetro.dxchartpro.swing.tools;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Moves a window (or any component) by dragging one of the components registered with it, such
 * as the header of a popup.
 */
public class ComponentMover extends MouseAdapter {
    private final Component destination;
    private Point pressed;
    private Point location;

    public ComponentMover(Component destination, Component... components) {
        this.destination = destination;
        for (Component component : components) {
            registerComponent(component);
        }
    }

    public void registerComponent(Component component) {
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Screen coordinates stay valid while the component under the pointer moves with the
        // destination.
        pressed = e.getLocationOnScreen();
        location = destination.getLocation();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // A drag with no press recorded since the last release is ignored.
        if (pressed == null) {
            return;
        }
        Point current = e.getLocationOnScreen();
        // For example, a press at (100,50) with the destination at (300,200), then a drag to
        // (110,45), moves the destination to (310,195).
        destination.setLocation(location.x + current.x - pressed.x, location.y + current.y - pressed.y);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        pressed = null;
    }
}
