/*
 * Mouse listener installed while a drawing is edited; it keeps the crosshair behaviour of its
 * parent and passes press, drag, release and click on to a DrawingEditingData. startEditing
 * finishes the previous session, which passivates its drawing, then builds new editing data and
 * activates the drawing in the drawings collection. Left and middle clicks, and focus moving to
 * another application, hand control back to the input listener's default listener. Keys copy the
 * drawing or delete it.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.util.UIUtils;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class DrawingEditingMouseListener extends CrosshairMouseListener {
    private final ChartModel<ChartData<Component>, Component> chartModel;
    /**
     * Editing state of the current drawing; null before the first startEditing and after Delete
     * removes the drawing, which keyPressed checks for.
     */
    private DrawingEditingData<?> data;

    public DrawingEditingMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener,
                                       ChartModel<ChartData<Component>, Component> chartModel) {
        super(indicatorsComponentInputListener, chartModel.getData());
        this.chartModel = chartModel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        assert data != null;
        data.mousePressed(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        // On a double-click, doubleClickHandler can call startEditing again and replace data, so
        // the lines below act on the new data.
        if (isDrawingConfigurationRequested(e)) {
            data.doubleClickHandler(); // react when the second click of double is processed
        }

        data.mouseClicked();

        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        // Switching listeners calls finish on this listener, passivating the edited drawing before
        // the zooming or creating listener takes over.
        indicatorsComponentInputListener.setCorrectMouseListener();
        // A single click is then replayed through the input listener so the newly chosen listener
        // handles it too; a double-click is not replayed.
        if (!isDrawingConfigurationRequested(e)) {
            indicatorsComponentInputListener.mouseClickedEx(e);
        }
    }

    private static boolean isDrawingConfigurationRequested(MouseEvent e) {
        // Any click count of two or more counts, so a triple click also requests configuration.
        return e.getClickCount() >= 2;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (shouldCorrectMouseListener(e.getOppositeComponent())) {
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    /**
     * Focus moving to another component of this application keeps editing active.
     */
    private static boolean shouldCorrectMouseListener(Component oppositeComponent) {
        // opposite is null if focus is transferred to another application
        return oppositeComponent == null;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        data.mouseDragged(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        data.mouseReleased(e);
    }

    public <M extends DrawingModel> void startEditing(ActivatableDrawing<M> drawing,
                                                      SwingSubgraphController<?> subgraphController,
                                                      SwingDrawingsController drawingsController,
                                                      boolean isSettingsOpening) {
        // Finishing first passivates the previously edited drawing before data points elsewhere;
        // without it the old drawing would stay active.
        finish();
        data = new DrawingEditingData<M>(drawing, subgraphController, drawingsController, indicatorsComponentInputListener, chartModel);
        data.setSettingsOpened(isSettingsOpening);
        SwingDrawings drawings = drawingsController.getDrawings();
        drawings.activateDrawing(data, subgraphController);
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
        final int code = e.getKeyCode();
        final int modifiers = e.getModifiersEx();
        // The Ctrl switcher with C, or with Insert on non-Mac platforms, copies the edited model
        // through the subgraph controller.
        if (UIUtils.isCtrlSwitcher(e) && (code == KeyEvent.VK_C || (!UIUtils.isMac && code == KeyEvent.VK_INSERT))) {
            data.subgraphController.copyDrawing(data.getDrawing().getModel());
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
