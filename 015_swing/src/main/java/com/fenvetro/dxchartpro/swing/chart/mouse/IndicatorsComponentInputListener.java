/*
 * Receives every mouse, wheel, key and focus event of the indicators components and forwards it to
 * one current delegate. The constructor builds one zooming, one drawing-creating, one
 * drawing-editing and one event-icon listener, each holding this object so it can switch delegates
 * through setCorrectMouseListener, activateDrawing or activateEventIconPopup. Every switch calls
 * finish on the outgoing delegate first so it can release its state. The delegate starts null and
 * the forwarding methods do not check it, so one of these switches has to happen before the first
 * event.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.drawing.TunableDrawing;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Collection;
import java.util.Collections;

import javax.swing.SwingUtilities;

public class IndicatorsComponentInputListener extends MouseAdapter
    implements KeyListener, FocusListener
{
    private final ZoomingMouseListener zoomingMouseListener;
    private final DrawingCreatingMouseListener drawingCreator;
    private final DrawingEditingMouseListener drawingEditor;
    private final HistoricCorporateEventImageIconMouseListener historicCorporateEventPopup;
    protected final ChartController chartController;
    private final Collection<SwingSubgraphController<?>> subgraphControllers;

    /**
     * Current receiver of all forwarded events; a right click replaces it with a new context menu
     * listener.
     */
    protected CrosshairMouseListener delegate;

    public IndicatorsComponentInputListener(ChartController chartController,
                                            TimeAxisConverter timeAxisConverter,
                                            ViewportController viewportController,
                                            Collection<SwingSubgraphController<?>> subgraphControllers)
    {
        this.chartController = chartController;
        // A read-only view: this class cannot change the set, but later changes by the owner of
        // the passed collection still show in lookups.
        this.subgraphControllers = Collections.unmodifiableCollection(subgraphControllers);
        ChartModel<ChartData<Component>, Component> chartModel = chartController.getModel();
        zoomingMouseListener = new ZoomingMouseListener(this, chartModel.getData(), viewportController, timeAxisConverter);
        drawingCreator = new DrawingCreatingMouseListener(this, chartController);
        drawingEditor = new DrawingEditingMouseListener(this, chartController.getModel());
        // The chart controller gets the same editing listener instance that activateDrawing
        // switches to.
        chartController.setDrawingEditingMouseListener(drawingEditor);
        historicCorporateEventPopup = new HistoricCorporateEventImageIconMouseListener(this, chartController.getModel());
    }


    /**
     * Matches by identity against each controller's indicators component and throws
     * IllegalArgumentException when none matches.
     */
    public SwingSubgraphController<?> findSubgraphControllerBy(IndicatorsComponent indicatorsComponent) {
        for (SwingSubgraphController<?> subgraphController : subgraphControllers) {
            if (indicatorsComponent == subgraphController.getView().getIndicatorsComponent()) {
                return subgraphController;
            }
        }

        throw new IllegalArgumentException("Cannot find SubgraphController for: " + indicatorsComponent);
    }

    /**
     * Drawing mode NO selects zooming; any other mode selects drawing creation. finish may call
     * back into this method, as the event-icon listener does; the nested call finishes the same
     * delegate again, which then has nothing left to do, and the outer call still makes the final
     * choice.
     */
    public void setCorrectMouseListener() {
        if (delegate != null) {
            delegate.finish();
        }

        DrawingMode drawingMode = chartController.getModel().getConfiguration().getDrawingMode();
        delegate = drawingMode == DrawingMode.NO ? zoomingMouseListener : drawingCreator;
    }

    public void activateDrawing(ActivatableDrawing<?> drawing,
                                SwingDrawingsController drawingsController,
                                SwingSubgraphController<?> subgraphController,
                                boolean openTuningPanel)
    {
        // The tuning panel is shown before the old delegate is finished, and openTuningPanel is
        // passed on as the settings flag even for a drawing that is not tunable.
        if (openTuningPanel && drawing instanceof TunableDrawing) {
            subgraphController.showTuningForDrawing((TunableDrawing)drawing, drawingsController, false);
        }

        if (delegate != null) {
            delegate.finish();
        }

        drawingEditor.startEditing(drawing, subgraphController, drawingsController, openTuningPanel);
        delegate = drawingEditor;
    }

    public void activateEventIconPopup(HistoricCorporateEventImageIconData eventPopupData,
                                        SwingDrawingsController drawingsController,
                                        SwingSubgraphController<?> subgraphController) {
        if (delegate != null) {
            delegate.finish();
        }
        historicCorporateEventPopup.showPopup(eventPopupData, subgraphController, drawingsController);
        delegate = historicCorporateEventPopup;
    }

    /*
    On right mouse button click the chart context menu is shown.
    A drawing that is being created is finished first.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a drawing under creation is finished; any other current delegate is replaced
        // without its finish being called.
        if (SwingUtilities.isRightMouseButton(e)) {
            if (delegate != null && delegate == drawingCreator) {
                delegate.finish();
            }
            // A fresh context menu listener is created for each right click.
            delegate = new ChartContextMenuMouseListener(this, chartController, chartController.getModel().getData());
        }

        // For a right click this is the new context menu listener; otherwise it is the current
        // delegate.
        delegate.mouseClicked(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        delegate.mouseDragged(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        delegate.mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        delegate.mouseExited(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        delegate.mouseMoved(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        delegate.mousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        delegate.mouseReleased(e);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        delegate.mouseWheelMoved(e);
    }

    @Override
    public void keyTyped(KeyEvent e) {
        delegate.keyTyped(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        delegate.keyPressed(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        delegate.keyReleased(e);
    }

    @Override
    public void focusGained(FocusEvent e) {
        delegate.focusGained(e);
    }

    @Override
    public void focusLost(FocusEvent e) {
        delegate.focusLost(e);
    }
}
