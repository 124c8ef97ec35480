/*
 * Single input listener for an indicators component; it forwards every mouse, wheel, key and focus
 * event to one current delegate. It owns four delegates: zooming, drawing creation, drawing
 * editing and a corporate-event popup. setCorrectMouseListener picks zooming or creation from the
 * configured drawing mode. activateDrawing switches to editing, and activateEventIconPopup
 * switches to the popup. Each switch first calls finish on the outgoing delegate, and the
 * delegates hold this listener so they can call these methods to change mode. The delegate is null
 * until one of these switching methods runs, and the forwarding methods use it directly, so one
 * must run before events arrive.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.drawing.TunableDrawing;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.MainSubgraphController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.util.UIUtils;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Collection;
import java.util.Collections;

import javax.swing.SwingUtilities;

public class IndicatorsComponentInputListener extends ReliableMouseAdapter implements KeyListener, FocusListener {

    private final DrawingCreatingMouseListener drawingCreator;
    private final DrawingEditingMouseListener drawingEditor;
    private final ZoomingMouseListener zoomingMouseListener;
    private final HistoricCorporateEventImageIconMouseListener historicCorporateEventPopup;
    protected final ChartController chartController;
    private final Collection<SwingSubgraphController<?>> subgraphControllers;
    /**
     * Receives every forwarded event; protected so subclasses can read or replace it.
     */
    protected CrosshairMouseListener delegate;

    public IndicatorsComponentInputListener(ChartController chartController,
                                            TimeAxisConverter timeAxisConverter,
                                            ViewportController viewportController,
                                            Collection<SwingSubgraphController<?>> subgraphControllers) {
        this.chartController = chartController;
        // Read-only view of the caller's collection, searched by findSubgraphControllerBy.
        this.subgraphControllers = Collections.unmodifiableCollection(subgraphControllers);
        zoomingMouseListener = new ZoomingMouseListener(this, chartController, viewportController, timeAxisConverter);
        drawingCreator = new DrawingCreatingMouseListener(this, chartController);
        drawingEditor = new DrawingEditingMouseListener(this, chartController.getModel());
        // The editing listener is also registered with the chart controller, alongside being a
        // delegate here.
        chartController.setDrawingEditingMouseListener(drawingEditor);
        historicCorporateEventPopup = new HistoricCorporateEventImageIconMouseListener(this, chartController.getModel());
    }

    /**
     * Matches by reference identity on the view's indicators component; a component owned by no
     * subgraph throws IllegalArgumentException.
     */
    public SwingSubgraphController<?> findSubgraphControllerBy(IndicatorsComponent indicatorsComponent) {
        for (SwingSubgraphController<?> subgraphController : subgraphControllers) {
            if (indicatorsComponent == subgraphController.getView().getIndicatorsComponent()) {
                return subgraphController;
            }
        }
        throw new IllegalArgumentException("Cannot find SubgraphController for: " + indicatorsComponent);
    }

    public void setCorrectMouseListener() {
        if (delegate != null) {
            delegate.finish();
        }
        DrawingMode drawingMode = chartController.getModel().getConfiguration().getDrawingMode();
        // DrawingMode.NO selects zooming; every other mode selects the drawing creator.
        delegate = drawingMode == DrawingMode.NO ? zoomingMouseListener : drawingCreator;
    }

    public void activateDrawing(ActivatableDrawing<?> drawing,
                                SwingDrawingsController drawingsController,
                                SwingSubgraphController<?> subgraphController,
                                boolean openTuningPanel) {
        // For a tunable drawing, the tuning panel is shown before the previous delegate is
        // finished and editing starts.
        if (openTuningPanel && drawing instanceof TunableDrawing) {
            subgraphController.showTuningForDrawing((TunableDrawing) drawing, drawingsController, false);
        }
        if (delegate != null) {
            delegate.finish();
        }
        drawingEditor.startEditing(drawing, subgraphController, drawingsController, openTuningPanel);
        // Hover is cleared only for the main subgraph, through the hook below.
        if (subgraphController instanceof MainSubgraphController) {
            hoverDrawing(null);
        }
        delegate = drawingEditor;
    }

    /**
     * Does nothing here; a subclass can override it, together with getHoveredDrawing, to track
     * hovering.
     */
    public void hoverDrawing(ActivatableDrawing<?> drawing) {
        // no hovering support by default
    }

    public ActivatableDrawing<?> getHoveredDrawing() {
        // no hovering support by default
        return null;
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

    @Override
    public void mouseClickedEx(MouseEvent e) {
        // The event is adapted to the platform first, so the right-button check uses the adapted
        // event.
        e = UIUtils.adaptMouseEventToPlatform(e);
        if (SwingUtilities.isRightMouseButton(e)) {
            // A drawing still being created is finished before the context menu opens; other
            // delegates stay active under the menu.
            if (delegate != null && delegate == drawingCreator) {
                // finish the drawing in progress before the popup menu is shown
                delegate.finish();
            }
            ContextPopupMenuHelper.showMenu(e, this);
        } else {
            delegate.mouseClicked(e);
        }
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
    public void mousePressedEx(MouseEvent e) {
        delegate.mousePressed(e);
    }

    @Override
    public void mouseReleasedEx(MouseEvent e) {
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
