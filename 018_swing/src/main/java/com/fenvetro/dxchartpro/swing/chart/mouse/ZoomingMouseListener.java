/*
 * Routes mouse and key input on indicator components into zooming, framing and scrolling on top of
 * the crosshair handling of the superclass. A Ctrl+Shift left click hands over to gain/loss line
 * drawing, and a double click that activates nothing resets the zoom. A left press with exactly
 * one of Shift or Ctrl (and no Alt, AltGr or Meta) starts a frame in the shared FramingProcessor.
 * Later moves update that frame's cursor, and a mouse release or a key event that breaks the
 * modifier rule finishes it. Dragging with button 1 while no frame is active scrolls the viewport
 * instead.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Extends crosshair mouse listener and performs zooming.
 */
public class ZoomingMouseListener extends CrosshairMouseListener {
    private final ViewportController viewportController;
    private final TimeAxisConverter timeAxisConverter;
    private final FramingProcessor framingProcessor;

    public ZoomingMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener,
                                ChartController chartController, ViewportController viewportController,
                                TimeAxisConverter timeAxisConverter) {
        // The superclass receives the chart data taken from the chart controller's model, while
        // the controller itself goes only to the framing processor.
        super(indicatorsComponentInputListener, chartController.getModel().getData());
        this.viewportController = viewportController;
        this.timeAxisConverter = timeAxisConverter;
        // One framing processor per listener holds the frame state across the press, move, release
        // and key handlers.
        framingProcessor = new FramingProcessor(chartController, viewportController, timeAxisConverter);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        // Ctrl+Shift single left click without Alt, AltGr or Meta: the drawing mode is set first,
        // the listener is reselected, and the same event is replayed through mouseClickedEx;
        // returning skips the zoom-reset checks below.
        if (!isAltDown(e) && e.isShiftDown() && e.isControlDown() && e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
            indicatorsComponentInputListener.chartController.getChartConfiguration().setDrawingMode(DrawingMode.GAIN_LOSS_LINE);
            indicatorsComponentInputListener.setCorrectMouseListener();
            indicatorsComponentInputListener.mouseClickedEx(e);
            return;
        }
        SwingSubgraphController<?> subgraphController = indicatorsComponentInputListener.findSubgraphControllerBy((IndicatorsComponent) e.getSource());
        // activateDrawingBy runs on every click. Only when it activates nothing and the click
        // count is 2 or more are the zoom and the price axis manual mode reset.
        if (!subgraphController.activateDrawingBy(e, indicatorsComponentInputListener) && e.getClickCount() >= 2) { // second click of double click
            viewportController.zoomReset();
            subgraphController.getView().getPriceAxis().getPriceAxisConverter().getModel().setManualMode(false);
        }
        // Short-circuiting means activateHistoricEventIconBy is tried only while dividend or
        // earnings icons are shown; an unclaimed double click then resets the zoom here as well.
        if (isHistoricCorporateEventIconsVisible(subgraphController) && !subgraphController.activateHistoricEventIconBy(e, indicatorsComponentInputListener) && e.getClickCount() >= 2) {
            viewportController.zoomReset();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Events from other sources skip framing and scrolling and reach only the superclass.
        if (e.getSource() instanceof IndicatorsComponent) {
            Component component = (Component) e.getSource();
            Subgraph subgraph = getSubgraph(e);
            if (framingProcessor.isFramingStarted()) {
                framingProcessor.updateFramingCursor(component, subgraph, e.getPoint());
                // With no parent, or during arbitrary framing, only this subgraph is repainted;
                // otherwise the whole parent is.
                if (subgraph.getParent() != null && !framingProcessor.isArbitraryFraming()) {
                    subgraph.getParent().repaint();
                } else {
                    subgraph.repaint();
                }
            } else if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
                PriceAxisConverterModel priceConverterModel = subgraph.getPriceAxis().getPriceAxisConverter().getModel();
                SubgraphModel subgraphModel = subgraph.getModel();
                PriceAxisConfiguration priceAxisConfiguration = subgraphModel.getPriceAxisConfiguration();
                viewportController.scrollIfNeeded(component, e.getPoint(), timeAxisConverter, priceConverterModel,
                        priceAxisConfiguration, subgraphModel.isVerticalScrollAvailable());
            }
        }
        // The superclass runs after the framing or scroll step for every source.
        super.mouseMoved(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        super.keyPressed(e);
        finishFramingIfNeeded(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        super.keyReleased(e);
        finishFramingIfNeeded(e);
    }

    /**
     * Finishes framing unless exactly one of Shift and Ctrl is held without Alt or Meta.
     *
     * @param e the {@code KeyEvent} that occurred
     */
    private void finishFramingIfNeeded(KeyEvent e) {
        // Example: a frame started with Shift alone ends when Ctrl is added (both down) or when
        // Shift is released (neither down), because the two flags then compare equal.
        if (e.isShiftDown() == e.isControlDown() || isAltDown(e)) {
            framingProcessor.finishFraming();
        }
    }

    /**
     * True when either the dividends or the earnings event is set to be shown.
     */
    private static boolean isHistoricCorporateEventIconsVisible(SwingSubgraphController<?> subgraphController) {
        HistoricCorporateEventModel historicCorporateEventModel = subgraphController.getChartSettings()
                .getHistoricCorporateEventModel();
        return historicCorporateEventModel.getDividendsEvent().isShowEvent() ||
                historicCorporateEventModel.getEarningsEvent().isShowEvent();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        Subgraph subgraph = getSubgraph(e);
        // finishFramingAt is called on every release, with the subgraph under the event source and
        // the release point.
        framingProcessor.finishFramingAt(subgraph, e.getPoint());
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        // The operator ^ binds tighter than &&, so this reads as (Shift xor Ctrl) and no Alt. With
        // Shift the y is replaced by -1, so a press at (120, 45) starts at (120, -1); with Ctrl
        // the real point is used.
        if (e.isShiftDown() ^ e.isControlDown() && !isAltDown(e)) {
            SwingSubgraphController<?> subgraphController = indicatorsComponentInputListener.findSubgraphControllerBy((IndicatorsComponent) e.getSource());
            ((Component) e.getSource()).requestFocus(); // need for keyboard events to work properly
            framingProcessor.startFramingAt((Component) e.getSource(), subgraphController.getView(),
                e.isShiftDown() ? new Point(e.getPoint().x, -1) : e.getPoint());
        }
    }

    /**
     * The cast throws ClassCastException when the source is not an IndicatorsComponent; unlike
     * mouseMoved, mouseReleased calls this without checking.
     */
    private Subgraph getSubgraph(MouseEvent e) {
        return indicatorsComponentInputListener.findSubgraphControllerBy((IndicatorsComponent) e.getSource()).getView();
    }

    /**
     * AltGr and Meta count as Alt here, so any of them blocks the framing and gain/loss shortcuts.
     */
    private static boolean isAltDown(InputEvent e) {
        return e.isAltDown() || e.isAltGraphDown() || e.isMetaDown();
    }
}
