/*
 * Adapts FramingProcessor to the MouseEventsProcessor contract. Modifier keys at press time decide
 * whether framing starts and which kind; while a frame is open, moves update the cursor and
 * repaint it. Release applies the frame and ends capture. Key events end a frame when the
 * modifiers no longer pick exactly one mode.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.util.UIUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class FramingProcessorWrapper implements MouseEventsProcessor {
    private final FramingProcessor processor;

    public FramingProcessorWrapper(ChartController chartController, ViewportController viewportController, TimeAxisConverter timeAxisConverter) {
        processor = new FramingProcessor(chartController, viewportController, timeAxisConverter);
    }

    @Override
    public boolean startProcessingOnMousePressed(MouseEvent e, SwingSubgraphController<?> subgraphController) {
        // Framing starts only when exactly one of Shift and the Ctrl switcher is down; both or
        // neither returns false and leaves the press to other handling.
        if (e.isShiftDown() == UIUtils.isCtrlSwitcher(e)) {
            return false;
        }
        ((Component) e.getSource()).requestFocus();
        // Shift passes y = -1, giving time-only framing; the Ctrl switcher passes the real point,
        // giving a frame bounded by price too.
        processor.startFramingAt((Component) e.getSource(), subgraphController.getView(),
                e.isShiftDown() ? new Point(e.getPoint().x, -1) : e.getPoint());
        return true;
    }

    @Override
    public boolean processMouseMoved(MouseEvent e, Subgraph subgraph) {
        if (!processor.isFramingStarted()) {
            return false;
        }
        processor.updateFramingCursor(e.getComponent(), subgraph, e.getPoint());
        // A time-only frame covers every subgraph, so the parent is repainted; otherwise only this
        // subgraph is.
        if (subgraph.getParent() != null && !processor.isArbitraryFraming()) {
            subgraph.getParent().repaint(); // repaint all subgraphs to make the whole frame visible
        } else {
            subgraph.repaint();
        }
        return true;
    }

    @Override
    public void mouseReleased(MouseEvent e, Subgraph subgraph) {
        // finishFramingAt returns at once if no frame is open, but capture is released either way.
        processor.finishFramingAt(subgraph, e.getPoint());
        processor.releaseMouseEvents();
    }

    @Override
    public boolean keyPressed(KeyEvent e, Subgraph subgraph) {
        finishFramingIfNeeded(e);
        // Returns true while a frame is still open after the modifier check.
        return processor.isFramingStarted();
    }

    @Override
    public boolean keyReleased(KeyEvent e, Subgraph subgraph) {
        finishFramingIfNeeded(e);
        return processor.isFramingStarted();
    }

    @Override
    public boolean isMouseMovedProcessingBlocked() {
        // True once a frame ended by keys while capture is still held, until the mouse is
        // released.
        return !processor.isFramingStarted() && processor.isMouseEventsCaptured();
    }

    private void finishFramingIfNeeded(KeyEvent e) {
        // Exactly one of Shift and Control keeps the frame; neither, or both, ends it. This check
        // uses the Control key itself, not the Ctrl switcher used at press time.
        if (e.isShiftDown() != e.isControlDown()) {
            return;
        }
        processor.finishFraming();
    }
}
