/*
 * Contract for a pluggable handler of mouse and key events on subgraphs; in
 * FramingProcessorWrapper, a true result means it took the event.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public interface MouseEventsProcessor {
    /**
     * Returns whether this processor takes over the gesture that begins with this press.
     */
    boolean startProcessingOnMousePressed(MouseEvent e, SwingSubgraphController<?> subgraphController);

    boolean processMouseMoved(MouseEvent e, Subgraph subgraph);

    void mouseReleased(MouseEvent e, Subgraph subgraph);

    boolean keyPressed(KeyEvent e, Subgraph subgraph);

    boolean keyReleased(KeyEvent e, Subgraph subgraph);

    boolean isMouseMovedProcessingBlocked();
}
