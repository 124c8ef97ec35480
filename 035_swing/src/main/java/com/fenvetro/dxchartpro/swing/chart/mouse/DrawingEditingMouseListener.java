/*
 * Mouse, focus and key listener used while one drawing is being edited, passing press, drag and
 * release events to a DrawingEditingData. startEditing ends any earlier session before it creates
 * the new data object and activates the drawing. Clicks, lost focus and the Delete key hand
 * control back to the input listener's normal mouse handling. Ctrl+C, and Ctrl+Insert except on
 * Mac, copies the drawing model through the subgraph controller.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.chart.TuningPopup;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.util.UIUtils;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class DrawingEditingMouseListener extends CrosshairMouseListener {

    private DrawingEditingData<?> data;
    private final ChartModel<ChartData<Component>, Component> chartModel;

    public DrawingEditingMouseListener(
            IndicatorsComponentInputListener indicatorsComponentInputListener,
            ChartModel<ChartData<Component>, Component> chartModel) {
        super(indicatorsComponentInputListener, chartModel.getData());
        this.chartModel = chartModel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Press, drag and release handlers need startEditing to have run, since they use data
        // directly.
        assert data != null;
        data.mousePressed(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        // A click count of 2 or more is treated as a request for drawing settings.
        if (isDrawingConfigurationRequested(e)) {
            data.doubleClickHandler();
        }
        // This consumes a pending stop-editing flag, which may already have switched the listener.
        data.mouseClicked();
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        indicatorsComponentInputListener.setCorrectMouseListener();

        // Single clicks are also passed on to the general click handling.
        if (!isDrawingConfigurationRequested(e)) {
            indicatorsComponentInputListener.mouseClickedEx(e);
        }
    }

    private static boolean isDrawingConfigurationRequested(MouseEvent e) {
        return e.getClickCount() >= 2;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (shouldCorrectMouseListener(e.getOppositeComponent())) {
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    /**
     * Returns true when focus left the application, when no editing data exists, when focus went
     * neither to a tuning popup nor with an open context menu whose owner is known, or when the
     * tuning popup is tuning a different model. Focus that moves to a known indicators component,
     * or to the popup tuning this same drawing, keeps editing active.
     */
    private boolean shouldCorrectMouseListener(Component oppositeComponent) {
        if (oppositeComponent == null) return true; // focus went outside of the application

        if (oppositeComponent instanceof IndicatorsComponent
            && indicatorsComponentInputListener.findSubgraphControllerSafeBy((IndicatorsComponent) oppositeComponent) != null)
            return false; // focus moved between known indicators components
        SwingSubgraphController<?> ssc = ContextPopupMenuHelper.menuOwner.get() != null
                ? indicatorsComponentInputListener.findSubgraphControllerSafeBy(ContextPopupMenuHelper.menuOwner.get())
                : null;
        TuningPopup popup = findTuningPopupParent(oppositeComponent);
        return data == null
                || (popup == null && ssc == null)
                || (popup != null && !data.getDrawing().getModel().equals(popup.getTunedObject()));
    }

    private static TuningPopup findTuningPopupParent(Component component) {
        // Walks up the parent chain, so focus on any child of a tuning popup counts.
        while (component != null) {
            if (component instanceof TuningPopup) return (TuningPopup) component;
            component = component.getParent();
        }
        return null;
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
        // The previous drawing, if any, is passivated before the new session replaces it.
        finish();
        data = new DrawingEditingData<>(
                drawing, subgraphController, drawingsController,
                indicatorsComponentInputListener, chartModel);
        data.setSettingsOpened(isSettingsOpening);
        drawingsController.getDrawings().activateDrawing(data, subgraphController);
    }

    @Override
    public void finish() {
        super.finish();
        // Passivation needs the editing data, so after a Delete, which clears data, nothing is
        // passivated.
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
        // Delete acts only when no modifier key is held at all.
        int modifiers = e.getModifiersEx();
        // catch copy operation with Ctrl + C or Ctrl + INSERT (not for MAC)
        if (UIUtils.isCtrlSwitcher(e) && (code == KeyEvent.VK_C || (!UIUtils.isMac && code == KeyEvent.VK_INSERT))) {
            data.subgraphController.copyDrawing(data.getDrawing().getModel());
        } else if (modifiers == 0 && code == KeyEvent.VK_DELETE) {
            data.removeActiveDrawing();
            // Clearing data before switching listeners keeps a later finish() from passivating the
            // drawing that was just deleted.
            data = null;
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    public DrawingEditingData<?> getData() {
        return data;
    }
}
