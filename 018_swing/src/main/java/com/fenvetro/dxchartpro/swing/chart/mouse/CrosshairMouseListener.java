/*
 * Base mouse, key and focus listener for the chart's indicator components. It keeps the shared
 * cursor data in step with the pointer, which gives the crosshair position, and leaves the key and
 * focus callbacks empty for subclasses to override. A press and a drag both mark dragging in the
 * cursor data and then run mouseMoved. A release clears dragging before its final mouseMoved.
 * These paths all call overridable methods, so a subclass's mouseMoved or mouseDragged also runs
 * on presses and releases.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.CursorData;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * The class is required to share code between {@link DrawingCreatingMouseListener} and {@link DrawingEditingMouseListener}.
 */
public abstract class CrosshairMouseListener extends MouseAdapter implements KeyListener, FocusListener {
    /**
     * Cursor state taken once from the chart data; every handler here writes the crosshair
     * position and the dragging flag into it.
     */
    protected final CursorData<Component> mouseData;
    protected final IndicatorsComponentInputListener indicatorsComponentInputListener;

    public CrosshairMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener,
                                  ChartData<Component> data) {
        this.indicatorsComponentInputListener = indicatorsComponentInputListener;
        this.mouseData = data.getCursorData();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Component c = (Component) e.getSource();
        // Events may come from a child of the indicators component, so the nearest
        // IndicatorsComponent ancestor is used as the coordinate frame; events from outside any
        // such component are ignored.
        Component ic = c instanceof IndicatorsComponent ? c :
            (IndicatorsComponent) SwingUtilities.getAncestorOfClass(IndicatorsComponent.class, c);
        if (ic == null) {
            return;
        }
        Point point = e.getPoint();
        // Going through screen coordinates maps the point from the source component's frame into
        // the indicators component's frame, whatever nesting lies between them.
        SwingUtilities.convertPointToScreen(point, c);
        SwingUtilities.convertPointFromScreen(point, ic);
        // While dragging, the position keeps updating even outside the component; otherwise
        // leaving its bounds clears the crosshair.
        if (!mouseData.isDragging() && !ic.contains(point)) {
            mouseData.reset(c);
        } else {
            mouseData.setCursorData(point.x, point.y, ic);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // An exit during a drag keeps the crosshair, so the drag can continue outside the
        // component.
        if (!mouseData.isDragging()) {
            mouseData.reset((Component) e.getSource());
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // A press is handled as the start of a drag, so the crosshair jumps to the press point at
        // once.
        mouseDragged(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Requesting focus for the clicked component lets keyboard events reach it after a click,
        // which the key handlers in subclasses rely on.
        super.mouseClicked(e);
        ((Component) e.getSource()).requestFocusInWindow();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Dragging is cleared first so that mouseMoved applies the normal out-of-bounds reset at
        // the release point.
        mouseData.stopDragging();
        mouseMoved(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        mouseData.startDragging(e.getX(), e.getY());
        mouseMoved(e);
    }

    /**
     * Hook for ending the current interaction; subclasses release their own state here.
     */
    public void finish() {
        // noop
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // noop
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // noop
    }

    @Override
    public void focusGained(FocusEvent e) {
        // noop
    }

    @Override
    public void focusLost(FocusEvent e) {
        // noop
    }
}
