/*
 * Keeps the shared cursor data (crosshair position, visibility and dragging state) in step with
 * the mouse over indicators components. Presses and drags start dragging at the event point and
 * releases stop it. All three then reuse mouseMoved to place or reset the crosshair. The key and
 * focus callbacks and finish do nothing here and serve as hooks for subclasses.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.CursorData;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.ui.databox.line.TransferableLineElement;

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
 * A MouseListener for setting the model position and state (i.e. crosshair position and visibility)
 * while dragging/moving the mouse/cursor.
 */
public abstract class CrosshairMouseListener extends MouseAdapter implements KeyListener, FocusListener {

    public CrosshairMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener, ChartData<Component> data) {
        this.indicatorsComponentInputListener = indicatorsComponentInputListener;
        this.mouseData = data.getCursorData();
    }

    protected final CursorData<Component> mouseData;
    protected final IndicatorsComponentInputListener indicatorsComponentInputListener;

    @Override
    public void mouseMoved(MouseEvent e) {
        //the event source can be a child of an IndicatorsComponent,
        //therefore we need to obtain an IndicatorsComponent in order to obtain the mouse position data from its event
        Component c = (Component) e.getSource();
        // If the source is neither an IndicatorsComponent nor inside one, ic is null and the event
        // is ignored.
        Component ic = c instanceof IndicatorsComponent
            ? c
            : (IndicatorsComponent) SwingUtilities.getAncestorOfClass(IndicatorsComponent.class, c);

        if (ic != null) {
            final Point point = e.getPoint();
            // Converting through screen coordinates maps the point from the source child into ic's
            // own space. For example, (5, 5) in a child placed at (100, 40) inside ic becomes
            // (105, 45).
            SwingUtilities.convertPointToScreen(point, c);
            SwingUtilities.convertPointFromScreen(point, ic);

            // While dragging, the crosshair follows the pointer even outside ic. Otherwise it is
            // reset when the point falls outside ic or the event comes from a
            // TransferableLineElement.
            if (mouseData.isDragging() || (ic.contains(point) && !(c instanceof TransferableLineElement))) {
                mouseData.setCursorData(point.x, point.y, ic);
            } else {
                mouseData.reset(ic);
            }
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // During a drag, leaving the component keeps the crosshair so it can follow the pointer
        // back.
        if (!mouseData.isDragging()) {
            mouseData.reset((Component)e.getSource());
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        // A press is handled as the first drag event, so dragging starts at the press point.
        mouseDragged(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        ((Component)e.getSource()).requestFocusInWindow();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        mouseData.stopDragging();
        mouseMoved(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        mouseData.startDragging(e.getX(), e.getY());
        mouseMoved(e);
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {

    }

    public void finish() {

    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
    }
}
