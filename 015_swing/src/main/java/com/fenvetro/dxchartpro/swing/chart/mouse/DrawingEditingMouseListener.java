/*
 * Routes mouse, key and focus input to a per-drawing DrawingEditingData while one drawing is being
 * edited. startEditing builds that data and activates the drawing, so it has to run before mouse
 * events arrive: mousePressed, mouseClicked, mouseDragged and mouseReleased use the data without a
 * null check. The shared IndicatorsComponentInputListener is told to pick its normal listener
 * again when the drawing is deleted, or when focus moves somewhere other than the tuning popup of
 * the edited drawing. finish passivates the drawing.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.chart.TuningPopup;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * {@link CrosshairMouseListener} for drawing editing.
 */
public class DrawingEditingMouseListener extends CrosshairMouseListener {

    /**
     * Editing state of the active drawing; null before the first startEditing and again after
     * Delete removes the drawing.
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
        // Only checked when assertions are enabled; otherwise a null here surfaces as a
        // NullPointerException on the next line.
        assert (data != null);
        data.mousePressed(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        // Any click count of 2 or more counts as a double click, and mouseClicked on the data
        // still runs after it for every click.
        if (e.getClickCount() >= 2) {
            data.doubleClickHandler();
        }
        data.mouseClicked();
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (shouldCorrectMouseListener(e.getOppositeComponent())) {
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    /**
     * True when focus goes nowhere, goes outside any TuningPopup, or goes to a popup tuning some
     * other object; false only when it enters the popup tuning this drawing's model, so editing
     * survives while its settings are changed.
     */
    private boolean shouldCorrectMouseListener(Component oppositeComponent) {
        if (oppositeComponent == null) {
            return true;
        }

        TuningPopup popup = findTuningPopupParent(oppositeComponent);
        return data == null || popup == null || !data.getDrawing().getModel().equals(popup.getTunedObject());
    }

    /**
     * Starts with the component itself and climbs getParent until a TuningPopup is found or the
     * top is passed, which gives null.
     */
    private static TuningPopup findTuningPopupParent(Component component) {
        Component parent = component;
        while (parent != null) {
            if (parent instanceof TuningPopup) {
                return (TuningPopup) parent;
            }

            parent = parent.getParent();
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
        // Replaces any previous data; IndicatorsComponentInputListener.activateDrawing finishes
        // the current delegate, which passivates the old drawing, before calling this.
        data = new DrawingEditingData<>(drawing, subgraphController, drawingsController,
            indicatorsComponentInputListener, chartModel);
        data.setSettingsOpened(isSettingsOpening);
        drawingsController.getDrawings().activateDrawing(data, subgraphController);
    }

    @Override
    public void finish() {
        super.finish();
        // Guards the case where editing never started or the drawing was deleted.
        if (data != null) {
            data.passivateDrawing();
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (data == null) {
            return;
        }

        int keyCode = e.getKeyCode();
        // The modifiers must equal Ctrl exactly, so Ctrl+Shift+C does not copy, and Delete acts
        // only with no modifier held.
        int ctrlDown = InputEvent.CTRL_DOWN_MASK;
        int modifiersDown = e.getModifiersEx();
        if (modifiersDown == ctrlDown && (keyCode == KeyEvent.VK_C || keyCode == KeyEvent.VK_INSERT)) {
            data.subgraphController.copyDrawing(data.getDrawing().getModel());
        } else if (modifiersDown == 0 && keyCode == KeyEvent.VK_DELETE) {
            data.removeActiveDrawing();
            // Cleared first because setCorrectMouseListener calls finish on this delegate, and
            // with data null finish skips passivating the drawing just removed.
            data = null;
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    public DrawingEditingData<?> getData() {
        return data;
    }
}
