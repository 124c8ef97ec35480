/*
 * Answers mouse questions for Swing components: where the pointer is on screen, whether it lies
 * over a given component, and how to retarget a mouse event to another component. The pointer
 * position comes from the replaceable mouseLocationProvider, so tests can swap in a fixed point.
 * By default it queries MouseInfo and yields null when no pointer information is available.
 */
package com.fenvetro.dxchartpro.utils;

import com.google.common.annotations.VisibleForTesting;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.MouseEvent;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

/**
 * Contains utility methods related to the UI and mouse handling.
 */
public final class UIUtils {

    private static final Supplier<Point> DEFAULT_GET_POINTER_INFO = () -> {
        PointerInfo info = MouseInfo.getPointerInfo();
        return info == null ? null : info.getLocation();
    };

    /**
     * Public and mutable so tests can replace it. getMouseLocation and
     * checkMouseCursorOverComponent read it on every call.
     */
    @VisibleForTesting
    public static Supplier<Point> mouseLocationProvider = DEFAULT_GET_POINTER_INFO;

    public static Point getMouseLocation() {
        return mouseLocationProvider.get();
    }

    public static boolean checkMouseCursorOverComponent(Component component) {
        // A component that is not showing has no screen location, and getLocationOnScreen would
        // throw, so false is returned first.
        if (!component.isShowing())
            return false;
        // get absolute component location
        Point pt = component.getLocationOnScreen();
        // get absolute mouse coordinates
        Point loc = mouseLocationProvider.get();
        // The bounds are half-open: a component at x 100 with width 50 covers 100 to 149, so x 150
        // is outside. A null pointer location counts as outside.
        if (loc != null && loc.x >= pt.x && loc.x < pt.x + component.getWidth() &&
                loc.y >= pt.y && loc.y < pt.y + component.getHeight())
            return true;

        return false;
    }

    public static MouseEvent createMouseEvent(MouseEvent src, Component destComponent) {
        // The point goes through screen coordinates so that it keeps the same physical spot, now
        // relative to destComponent.
        Point point = src.getPoint();
        SwingUtilities.convertPointToScreen(point, src.getComponent());
        SwingUtilities.convertPointFromScreen(point, destComponent);

        // Every other field is copied from src, so only the source component and the coordinates
        // change.
        return new MouseEvent(destComponent,
                src.getID(),
                src.getWhen(),
                src.getModifiersEx(),
                point.x,
                point.y,
                src.getClickCount(),
                src.isPopupTrigger(),
                src.getButton());
    }

    private UIUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
