/*
 * Turns a drag with the left mouse button into viewport scrolling through the shared
 * ViewportController. processMouseMoved reads the subgraph's price-axis converter model, its
 * price-axis configuration and its vertical-scroll flag, and passes them on with the time
 * converter given at construction. It returns true only while button 1 is held, so a caller that
 * stops at the first claiming processor skips the rest. The press, release and key hooks do
 * nothing and report the event as unhandled, and it never blocks mouse-moved processing.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class ViewportProcessorWrapper implements MouseEventsProcessor {
    private final ViewportController viewportController;
    private final TimeAxisConverter timeConverter;

    public ViewportProcessorWrapper(ViewportController viewportController, TimeAxisConverter timeConverter) {
        this.viewportController = viewportController;
        this.timeConverter = timeConverter;
    }

    @Override
    public boolean startProcessingOnMousePressed(MouseEvent e, SwingSubgraphController<?> subgraphController) {
        return false;
    }

    @Override
    public boolean processMouseMoved(MouseEvent e, Subgraph subgraph) {
        // The extended modifiers report buttons held during the move, so a plain hover with no
        // button down falls through and is left to other processors.
        if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0) return false;

        PriceAxisConverterModel priceConverterModel = subgraph.getPriceAxis().getPriceAxisConverter().getModel();
        SubgraphModel subgraphModel = subgraph.getModel();
        PriceAxisConfiguration priceAxisConfiguration = subgraphModel.getPriceAxisConfiguration();

        // The scroll flag is read per subgraph on every move, so a subgraph that disallows
        // vertical scrolling can still be scrolled in time only.
        viewportController.scrollIfNeeded(e.getComponent(), e.getPoint(), timeConverter,
            priceConverterModel, priceAxisConfiguration, subgraphModel.isVerticalScrollAvailable());
        // Claims the event even if scrollIfNeeded found nothing to scroll, which ends the caller's
        // search for a handler.
        return true;
    }

    @Override
    public void mouseReleased(MouseEvent e, Subgraph subgraph) {
    }

    @Override
    public boolean keyPressed(KeyEvent e, Subgraph subgraph) {
        return false;
    }

    @Override
    public boolean keyReleased(KeyEvent e, Subgraph subgraph) {
        return false;
    }

    @Override
    public boolean isMouseMovedProcessingBlocked() {
        return false;
    }
}
