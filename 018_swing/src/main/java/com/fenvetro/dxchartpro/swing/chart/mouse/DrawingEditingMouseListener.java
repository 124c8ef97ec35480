/*
 * Handles mouse, key and focus events while an existing drawing is being edited. startEditing ends
 * any previous session, wraps the drawing in a DrawingEditingData and activates it. After that,
 * mouse events go to that object once the base class has updated the crosshair. A left click,
 * focus leaving the application or the Delete key hands control back through
 * setCorrectMouseListener. A platform copy shortcut copies the drawing's model.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.util.UIUtils;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Controls events during editing existing drawings.
 */
public class DrawingEditingMouseListener extends CrosshairMouseListener {
    /**
     * Current editing session; every mouse handler here dereferences it, so startEditing must have
     * run first.
     */
    private DrawingEditingData<?> data;
    private final ChartModel<ChartData<Component>, Component> chartModel;

    public DrawingEditingMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener,
                                       ChartModel<ChartData<Component>, Component> chartModel) {
        super(indicatorsComponentInputListener, chartModel.getData());
        this.chartModel = chartModel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The base press would call this class's mouseDragged and move the drawing before any
        // drag. The press therefore goes straight to the session, and the crosshair dragging flag
        // is set only on the first drag.
        assert data != null;
        data.mousePressed(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        // A click count of two or more opens the drawing's settings before the stop flag is
        // checked.
        if (e.getClickCount() >= 2) {
            data.doubleClickHandler();
        }

        data.mouseClicked();

        //Right mouse button clicks (popup menu) don't cancel drawing editing.
        if (!SwingUtilities.isRightMouseButton(e)) {
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Focus moving between components inside the application keeps editing active.
        if (shouldCorrectMouseListener(e.getOppositeComponent())) {
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    private static boolean shouldCorrectMouseListener(Component oppositeComponent) {
        //getOppositeComponent can be null if JVM focus goes away from ChartPanel to another place in the system.
        return oppositeComponent == null;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // The base call updates the crosshair and dragging flag before the drawing moves.
        super.mouseDragged(e);
        data.mouseDragged(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Dragging is cleared and the crosshair updated before the drawing handles the drop or
        // click.
        super.mouseReleased(e);
        data.mouseReleased(e);
    }

    public <M extends DrawingModel> void startEditing(ActivatableDrawing<M> drawing, SwingSubgraphController<?> subgraphController,
                                                      SwingDrawingsController drawingsController, boolean isSettingsOpening) {
        // Passivates the drawing of any earlier session before it is replaced.
        finish();
        data = new DrawingEditingData<>(drawing, subgraphController, drawingsController, indicatorsComponentInputListener, chartModel);
        data.setSettingsOpened(isSettingsOpening);
        drawingsController.getDrawings().activateDrawing(data, subgraphController);
    }

    @Override
    public void finish() {
        super.finish();
        if (data != null) {
            data.passivateDrawing();
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (data == null) {
            return;
        }
        int code = e.getKeyCode();
        int modifiers = e.getModifiersEx();
        // Modifiers must equal the platform key exactly: Ctrl+C or Ctrl+Insert off Mac, Cmd+C on
        // Mac. Ctrl+Shift+C has an extra bit and does not match. && binds tighter than ||, so
        // Insert is only checked off Mac.
        if (modifiers == (UIUtils.isMac ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK)
                && (code == KeyEvent.VK_C || !UIUtils.isMac && code == KeyEvent.VK_INSERT)) {
            data.subgraphController.copyDrawing(data.getDrawing().getModel());
            return;
        } else if (modifiers == 0 && code == KeyEvent.VK_DELETE) {
            data.removeActiveDrawing();
            data = null;
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    public DrawingEditingData<?> getData() {
        return data;
    }
}
