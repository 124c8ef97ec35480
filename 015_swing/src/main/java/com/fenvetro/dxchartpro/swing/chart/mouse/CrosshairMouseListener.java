/*
 * Tracks the pointer over chart components in shared cursor data so a crosshair can follow it, and
 * serves as the base for the chart's swappable input listeners. Press and drag set a dragging flag
 * and then reuse mouseMoved, and release clears the flag the same way. While dragging, the
 * position is recorded even outside the component's bounds. Otherwise, leaving the bounds resets
 * the cursor. The key, focus and finish hooks do nothing here, so subclasses override only the
 * ones they need.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.CursorData;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class CrosshairMouseListener extends MouseAdapter implements KeyListener, FocusListener {

    protected final CursorData<Component> mouseData;
    protected final IndicatorsComponentInputListener indicatorsComponentInputListener;

    public CrosshairMouseListener(
            IndicatorsComponentInputListener indicatorsComponentInputListener, ChartData<Component> data) {
        this.indicatorsComponentInputListener = indicatorsComponentInputListener;
        this.mouseData = data.getCursorData();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        Component c = (Component) e.getSource();
        // During a drag the position is kept even outside the component, so the crosshair follows
        // a drag that leaves it instead of vanishing.
        if (mouseData.isDragging() || c.contains(p)) {
            mouseData.setCursorData(p.x, p.y, c);
        } else {
            mouseData.reset(c);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Exiting mid-drag must not clear the cursor, since the drag still owns it until release.
        if (!mouseData.isDragging()) {
            mouseData.reset((Component) e.getSource());
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // A press is treated as the start of a drag, so the flag is already set before the first
        // drag event arrives.
        mouseDragged(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        ((Component) e.getSource()).requestFocusInWindow();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // The flag is cleared before mouseMoved, so a release outside the component resets the
        // cursor.
        mouseData.setDragging(false);
        mouseMoved(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        mouseData.setDragging(true);
        mouseMoved(e);
    }

    public void finish() {
    }

    @Override
    public void keyPressed(KeyEvent ke) {
    }

    @Override
    public void keyTyped(KeyEvent ke) {
    }

    @Override
    public void keyReleased(KeyEvent ke) {
    }

    @Override
    public void focusGained(FocusEvent fe) {
    }

    @Override
    public void focusLost(FocusEvent fe) {
    }
}
