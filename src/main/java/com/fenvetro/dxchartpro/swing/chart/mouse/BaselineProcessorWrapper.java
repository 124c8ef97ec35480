/*
 * Lets the user drag the baseline on the main subgraph by passing mouse and key events to a
 * BaselineProcessor. A left-button press close enough to the baseline, with anySwitcher false,
 * starts the drag and claims the press. While the drag runs, moves update the baseline. A release
 * finishes the drag at the release point and releases capture. A key event for which anySwitcher
 * is true ends the drag without moving the baseline again.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultBaselinePainter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.util.UIUtils;
import com.fenvetro.dxchartpro.util.IntegerUtils;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Moves baseline on mouse events.
 */
public class BaselineProcessorWrapper implements MouseEventsProcessor {

    private final BaselineProcessor processor;

    public BaselineProcessorWrapper(ChartSettings settings) {
        processor = new BaselineProcessor(settings);
    }

    @Override
    public boolean startProcessingOnMousePressed(MouseEvent e, SwingSubgraphController<?> subgraphController) {
        Subgraph subgraph = subgraphController.getView();
        if (!subgraph.getChartController().getChartConfiguration().isBaselineEnabled() || !subgraph.getModel().isItMainSubgraph()) {
            return false;
        }
        final PriceAxisConverter priceConverter = subgraph.getPriceAxis().getPriceAxisConverter();
        ChartSettings chartSettings = subgraphController.getChartSettings();
        final double baselineY = DefaultBaselinePainter.getBaselineY(chartSettings, priceConverter);
        // Proximity is the absolute vertical distance to the baseline. For example, a press at y
        // 98 with the baseline at 100.0 gives 2, which starts a drag if 2 is below the threshold.
        if (!UIUtils.anySwitcher(e) && SwingUtilities.isLeftMouseButton(e) && Math.abs(e.getY() - baselineY) < IntegerUtils.getBaselineDistanceThreshold()) {
            processor.start(priceConverter, e.getPoint());
            return true;
        }
        return false;
    }

    @Override
    public boolean processMouseMoved(MouseEvent e, Subgraph subgraph) {
        if (processor.isStarted()) {
            processor.update(e.getPoint());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void mouseReleased(MouseEvent e, Subgraph subgraph) {
        finishBaselineMovement(e);
        processor.releaseMouseEvents();
    }

    @Override
    public boolean keyPressed(KeyEvent e, Subgraph subgraph) {
        if (UIUtils.anySwitcher(e)) {
            finishBaselineMovement(e);
        }
        // Key events are reported as handled only while a drag is in progress.
        return processor.isStarted();
    }

    @Override
    public boolean keyReleased(KeyEvent e, Subgraph subgraph) {
        return processor.isStarted();
    }

    @Override
    public boolean isMouseMovedProcessingBlocked() {
        // Blocks move processing in the gap after the drag has finished but before the button is
        // released. This happens when a key ends the drag: later moves stay blocked until
        // mouseReleased clears capture.
        return !processor.isStarted() && processor.isMouseEventsCaptured();
    }

    private void finishBaselineMovement(InputEvent e) {
        // Key events have no point, so finish receives null and the baseline stays where the last
        // move put it.
        processor.finish(e instanceof MouseEvent ? ((MouseEvent)e).getPoint() : null);
    }

}
