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

/**
 * Mouse input listener of indicators component.
 * Detects mouse input actions (drawing creation, eventPopup activation, e.t.c.) and delegates them to the
 * corresponding mouse listeners.
 */
public class IndicatorsComponentInputListener extends ReliableMouseAdapter implements KeyListener, FocusListener {

    private final ZoomingMouseListener zoomingMouseListener;
    private final DrawingCreatingMouseListener drawingCreator;
    private final DrawingEditingMouseListener drawingEditor;
    private final HistoricCorporateEventImageIconMouseListener historicCorporateEventPopup;

    protected final ChartController chartController;
    private final Collection<SwingSubgraphController<?>> subgraphControllers;
    protected CrosshairMouseListener delegate;

    /**
     * Creates an IndicatorsComponentInputListener:
     * <p>- initializes {@link #zoomingMouseListener}, {@link #drawingCreator},
     * {@link #drawingEditor}, {@link #historicCorporateEventPopup};
     * <p>- calls {@link DrawingEditingMouseListener#DrawingEditingMouseListener(InputListener, ChartModel)}
     * with parameters: < this >, {@link ChartController#getModel}.
     */
    public IndicatorsComponentInputListener(
        ChartController chartController, TimeAxisConverter timeAxisConverter,
        ViewportController viewportController,
        Collection<SwingSubgraphController<?>> subgraphControllers)
    {
        this.chartController = chartController;
        // Keeps a read-only view over the caller's collection rather than a snapshot, so
        // controllers the caller adds or removes later are still found by the lookup methods
        // below.
        this.subgraphControllers = Collections.unmodifiableCollection(subgraphControllers);
        zoomingMouseListener = new ZoomingMouseListener(this, chartController, viewportController, timeAxisConverter);
        drawingCreator = new DrawingCreatingMouseListener(this, chartController);
        drawingEditor = new DrawingEditingMouseListener(this, chartController.getModel());
        // The chart controller is given the editor here, so the editor must be built before this
        // call and stays the same instance for the lifetime of this listener.
        chartController.setDrawingEditingMouseListener(drawingEditor);
        historicCorporateEventPopup = new HistoricCorporateEventImageIconMouseListener(this, chartController.getModel());
    }

    /**
     * Returns subgraphController "owning" supplied <code>indicatorsComponent</code>.
     *
     * @param indicatorsComponent indicatorsComponent, controller for which is searched by this method
     * @return subgraph controller for supplied <code>indicatorsComponent</code>
     * @throws IllegalArgumentException if subgraph controller cannot be found
     */
    public SwingSubgraphController<?> findSubgraphControllerBy(final IndicatorsComponent indicatorsComponent) {
        // Throwing variant of findSubgraphControllerSafeBy, for callers that treat an unowned
        // component as an error.
        SwingSubgraphController<?> subgrController = findSubgraphControllerSafeBy(indicatorsComponent);
        if (subgrController != null) {
            return subgrController;
        }
        throw new IllegalArgumentException("Cannot find SubgraphController for: " + indicatorsComponent);
    }

    /**
     * Finds subgrController owning supplied <code>indicatorsComponent</code>.
     *
     * @param indicatorsComponent indicatorsComponent, controller for which is searched by this method
     * @return subgraph controller for supplied <code>indicatorsComponent</code>
     */
    public SwingSubgraphController<?> findSubgraphControllerSafeBy(final IndicatorsComponent indicatorsComponent) {
        for (SwingSubgraphController<?> subgrController : subgraphControllers) {
            // Matching is by identity, not equals, so only the exact component instance held by a
            // controller's view is found; when several controllers share one component, the first
            // in iteration order wins.
            if (indicatorsComponent == subgrController.getView().getIndicatorsComponent()) {
                return subgrController;
            }
        }
        // A null result means no controller owns the component; findSubgraphControllerBy turns
        // this into an IllegalArgumentException.
        return null;
    }

    /**
     * Chooses correct mouse listener usage, so that if {@link DrawingMode#NO drawing mode} then use
     * {@link #zoomingMouseListener}, else {@link #drawingCreator} and finishes previously uses mouse listener.
     */
    public void setCorrectMouseListener() {
        // The outgoing delegate is finished before being replaced so that any gesture it has in
        // progress is ended first; with DrawingMode.NO zooming takes over, any other mode starts
        // drawing creation.
        if (delegate != null) {
            delegate.finish();
        }
        DrawingMode mode = chartController.getModel().getConfiguration().getDrawingMode();
        delegate = mode == DrawingMode.NO ? zoomingMouseListener : drawingCreator;
    }

    /**
     * Activates drawing on supplied {@link SwingSubgraphController}.
     * Uses {@link DrawingEditingMouseListener#startEditing(ActivatableDrawing, SwingSubgraphController, SwingDrawingsController, boolean)}
     *
     * @param activatableDrawing         - drawing to be activated
     * @param drawingsController         - drawings controller where this drawing is to be activated
     * @param subgraphController         - subgraph controller of the drawing
     * @param shouldActivateTuningDialog - flag, indicating whether to activate tuning dialog of drawing
     */
    public void activateDrawing(final ActivatableDrawing<?> activatableDrawing,
                                final SwingDrawingsController drawingsController,
                                final SwingSubgraphController<?> subgraphController,
                                final boolean shouldActivateTuningDialog)
    {
        // The tuning dialog is shown before the previous delegate is finished and editing starts;
        // the same flag is still passed on to startEditing.
        if (shouldActivateTuningDialog && activatableDrawing instanceof TunableDrawing) {
            subgraphController.showTuningForDrawing((TunableDrawing<?>) activatableDrawing, drawingsController, false);
        }
        // Same hand-over rule as setCorrectMouseListener: the current delegate is finished before
        // the editor becomes the delegate.
        if (delegate != null) {
            delegate.finish();
        }
        drawingEditor.startEditing(activatableDrawing, subgraphController, drawingsController, shouldActivateTuningDialog);
        if (subgraphController instanceof MainSubgraphController) {
            // For the main subgraph the hover state is cleared once editing has started.
            hoverDrawing(null);
        }
        this.delegate = drawingEditor;
    }

    /**
     * Sets the "hover state" for the specified drawing.
     */
    public void hoverDrawing(ActivatableDrawing<?> drawing) {
    }

    public ActivatableDrawing<?> getHoveredDrawing() {
        return null;
    }

    /**
     * Hands input over to the corporate event popup: the current delegate is finished, the popup
     * is shown, then the popup becomes the delegate.
     */
    public void activateEventIconPopup(HistoricCorporateEventImageIconData eventPopupData,
                                       SwingDrawingsController drawingsController,
                                       SwingSubgraphController<?> subgraphController)
    {
        if (delegate != null) {
            delegate.finish();
        }
        historicCorporateEventPopup.showPopup(eventPopupData, subgraphController, drawingsController);
        this.delegate = historicCorporateEventPopup;
    }

    /**
     * If supplied mouse event corresponds to RIGHT_MOUSE_BUTTON then we create popup menu. Else we delegate this
     * event to {@link #delegate} mouse listener.
     *
     * @param e mouse event which signals about clicking mouse button
     * @see MouseAdapter#mouseClicked(MouseEvent)
     */
    @Override
    public void mouseClickedEx(MouseEvent e) {
        // Right-button detection uses the platform-adapted event, and that same adapted event is
        // what the delegate receives.
        MouseEvent reliableEvent = UIUtils.adaptMouseEventToPlatform(e);
        if (SwingUtilities.isRightMouseButton(reliableEvent)) {
            // Only the drawing creator is finished before the menu opens, so a half-built drawing
            // does not stay pending under the context menu; a zooming or editing delegate stays
            // active.
            if (delegate != null && delegate == drawingCreator) {
                delegate.finish(); // cause we want to context menu
            }
            ContextPopupMenuHelper.showMenu(reliableEvent, this);
        } else {
            // Assumes setCorrectMouseListener or one of the activate methods ran first: delegate
            // is null after construction, so this and every other forwarding handler throws
            // NullPointerException until a delegate is chosen.
            delegate.mouseClicked(reliableEvent);
        }
    }

    /**
     * Delegates supplied {@link MouseEvent mouse event} to {@link #delegate}.
     *
     * @param e {@link MouseEvent mouse event} to be delegated
     */
    @Override
    public void mouseDragged(final MouseEvent e) {
        delegate.mouseDragged(e);
    }

    /**
     * Delegates supplied {@link MouseEvent mouse event} to {@link #delegate}.
     *
     * @param e {@link MouseEvent mouse event} to be delegated
     */
    @Override
    public void mouseEntered(final MouseEvent e) {
        delegate.mouseEntered(e);
    }

    /**
     * Delegates supplied {@link MouseEvent mouse event} to {@link #delegate}.
     *
     * @param e {@link MouseEvent mouse event} to be delegated
     */
    @Override
    public void mouseExited(final MouseEvent e) {
        delegate.mouseExited(e);
    }

    /**
     * Delegates supplied {@link MouseEvent mouse event} to {@link #delegate}.
     *
     * @param e {@link MouseEvent mouse event} to be delegated
     */
    @Override
    public void mouseMoved(final MouseEvent e) {
        delegate.mouseMoved(e);
    }

    /**
     * Delegates supplied {@link MouseEvent mouse event} to {@link #delegate}.
     *
     * @param e {@link MouseEvent mouse event} to be delegated
     */
    @Override
    public void mousePressedEx(final MouseEvent e) {
        delegate.mousePressed(e);
    }

    /**
     * Delegates supplied {@link MouseEvent mouse event} to {@link #delegate}.
     *
     * @param e {@link MouseEvent mouse event} to be delegated
     */
    @Override
    public void mouseReleasedEx(final MouseEvent e) {
        delegate.mouseReleased(e);
    }

    /**
     * Delegates supplied {@link MouseWheelEvent mouseWheel event} to {@link #delegate}.
     *
     * @param e {@link MouseWheelEvent mouseWheel event} to be delegated
     */
    @Override
    public void mouseWheelMoved(final MouseWheelEvent e) {
        delegate.mouseWheelMoved(e);
    }

    /**
     * Delegates supplied {@link KeyEvent key event} to {@link #delegate}.
     *
     * @param e {@link KeyEvent key event} to be delegated
     */
    @Override
    public void keyTyped(final KeyEvent e) {
        delegate.keyTyped(e);
    }

    /**
     * Delegates supplied {@link KeyEvent key event} to {@link #delegate}.
     *
     * @param e {@link KeyEvent key event} to be delegated
     */
    @Override
    public void keyPressed(final KeyEvent e) {
        delegate.keyPressed(e);
    }

    /**
     * Delegates supplied {@link KeyEvent key event} to {@link #delegate}.
     *
     * @param e {@link KeyEvent key event} to be delegated
     */
    @Override
    public void keyReleased(final KeyEvent e) {
        delegate.keyReleased(e);
    }

    /**
     * Delegates supplied {@link FocusEvent focus event} to {@link #delegate}.
     *
     * @param e {@link FocusEvent focus event} to be delegated
     */
    @Override
    public void focusGained(final FocusEvent e) {
        delegate.focusGained(e);
    }

    /**
     * Delegates supplied {@link FocusEvent focus event} to {@link #delegate}.
     *
     * @param e {@link FocusEvent focus event} to be delegated
     */
    @Override
    public void focusLost(final FocusEvent e) {
        delegate.focusLost(e);
    }

}
