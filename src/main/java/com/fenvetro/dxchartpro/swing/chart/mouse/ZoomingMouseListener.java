/*
 * Routes mouse and key events on indicator components through an ordered chain of processors
 * before or after the crosshair handling it inherits. The constructor fixes the order to framing,
 * baseline, then viewport, with a baseline cursor processor as the fallback when none of them
 * claims an event. Moves and presses stop at the first processor that claims them, while key
 * events reach every processor and releases reach all processors and the fallback. Clicks also
 * switch to gain/loss line drawing on a modified single click, and reset zoom on double-clicks
 * that did not start a drawing.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.util.UIUtils;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class ZoomingMouseListener extends CrosshairMouseListener {
    private final ViewportController viewportController;
    /**
     * Order matters: earlier processors see moves and presses first and can hide them from later
     * ones.
     */
    private final Collection<MouseEventsProcessor> processors = new ArrayList<>();
    private final MouseEventsProcessor idleProcessor;

    public ZoomingMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener,
                                ChartController chartController,
                                ViewportController viewportController, TimeAxisConverter timeConverter) {
        super(indicatorsComponentInputListener, chartController.getModel().getData());
        this.viewportController = viewportController;
        processors.add(new FramingProcessorWrapper(chartController, viewportController, timeConverter));
        processors.add(new BaselineProcessorWrapper(chartController.getChartConfiguration().getChartSettings()));
        processors.add(new ViewportProcessorWrapper(viewportController, timeConverter));
        idleProcessor = new BaselineCursorWrapper();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);

        // Shift plus the platform's Ctrl-style switcher on a single left click enters gain/loss
        // line drawing and hands this same click to the drawing listener, so it acts as the first
        // point.
        if (e.isShiftDown() && UIUtils.isCtrlSwitcher(e)
            && e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
            indicatorsComponentInputListener.chartController.getChartConfiguration().setDrawingMode(
                DrawingMode.GAIN_LOSS_LINE);
            indicatorsComponentInputListener.setCorrectMouseListener();
            indicatorsComponentInputListener.mouseClickedEx(e);
            return;
        }

        SwingSubgraphController<?> subgraphController =
            indicatorsComponentInputListener.findSubgraphControllerBy((IndicatorsComponent) e.getSource());
        // A result of 1 means the click started a drawing; any other result on a double-click
        // resets both time zoom and the price axis back to automatic scaling.
        if (subgraphController.tryActivateDrawing(e, indicatorsComponentInputListener) != 1 &&
            e.getClickCount() >= 2) {

            viewportController.zoomReset();
            subgraphController.getView().getPriceAxis().getPriceAxisConverter().getModel().setManualMode(false);//reset price too
        }

        // With dividend or earnings icons shown, a double-click that does not hit an icon also
        // resets zoom, even if the check above already did.
        if (isHistoricCorporateEventIconsVisible(subgraphController.getChartSettings()) &&
            !subgraphController.activateHistoricEventIconBy(e, indicatorsComponentInputListener) &&
            e.getClickCount() >= 2) {

            viewportController.zoomReset();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        try {
            if (e.getSource() instanceof IndicatorsComponent) {
                // If any processor holds a blocking state, none of them, not even the fallback,
                // sees the move, but the finally block still updates the crosshair.
                boolean isProcessingBlocked = processors.stream().anyMatch(MouseEventsProcessor::isMouseMovedProcessingBlocked);
                if (isProcessingBlocked) {
                    return;
                }
                Subgraph subgraph = getSubgraph(e);

                for (MouseEventsProcessor processor : processors) {
                    if (processor.processMouseMoved(e, subgraph)) {
                        return;
                    }
                }
                // Reached only when no processor claimed the move, so the fallback cursor never
                // overrides an active drag.
                idleProcessor.processMouseMoved(e, subgraph);
            }
        } finally {
            // Runs on every path, including the early returns and moves from components that are
            // not indicator components.
            super.mouseMoved(e);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        super.keyPressed(e);
        Subgraph subgraph = getSubgraph(e);
        boolean processed = false;
        for (MouseEventsProcessor processor : processors) {
            // Bitwise OR keeps going after a hit, so each processor receives the key even when an
            // earlier one handled it.
            processed |= processor.keyPressed(e, subgraph);
        }
        if (!processed) {
            idleProcessor.keyPressed(e, subgraph);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        super.keyReleased(e);
        Subgraph subgraph = getSubgraph(e);
        boolean processed = false;
        for (MouseEventsProcessor processor : processors) {
            processed |= processor.keyReleased(e, subgraph);
        }
        if (!processed) {
            idleProcessor.keyReleased(e, subgraph);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        Subgraph subgraph = getSubgraph(e);
        // Every processor is told about the release, not just the one that handled the press, so
        // each can end its own drag state.
        processors.forEach(p -> p.mouseReleased(e, subgraph));
        idleProcessor.mouseReleased(e, subgraph);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        // Right clicks and popup triggers never start framing, baseline or viewport processing.
        if (!SwingUtilities.isLeftMouseButton(e) || e.isPopupTrigger()) {
            return;
        }
        SwingSubgraphController<?> subgraphController =
            indicatorsComponentInputListener.findSubgraphControllerBy((IndicatorsComponent) e.getSource());
        for (MouseEventsProcessor processor : processors) {
            if (processor.startProcessingOnMousePressed(e, subgraphController)) {
                break;
            }
        }
    }
    
    /**
     * Assumes the event came from an IndicatorsComponent; any other source makes the cast throw
     * ClassCastException.
     */
    private Subgraph getSubgraph(InputEvent e) {
        return indicatorsComponentInputListener.findSubgraphControllerBy((IndicatorsComponent) e.getSource()).getView();
    }
    
    private static boolean isHistoricCorporateEventIconsVisible(ChartSettings settings) {
        HistoricCorporateEventModel eventModel = settings.getHistoricCorporateEventModel();

        return eventModel.getDividendsEvent().isShowEvent() || eventModel.getEarningsEvent().isShowEvent();
    }
}
