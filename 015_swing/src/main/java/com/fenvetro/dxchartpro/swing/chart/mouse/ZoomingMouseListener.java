/*
 * Serves as the delegate when drawing mode is NO. A click first tries to activate a drawing under
 * the pointer, then, if event icons are shown, an event icon. A double click that hits nothing
 * resets the zoom. Moving the mouse lets the viewport scroll before the crosshair updates.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * Zooming by {@link MouseEvent mouse clicks}.
 */
public class ZoomingMouseListener extends CrosshairMouseListener {

    private final ViewportController viewportController;
    private final TimeAxisConverter timeAxisConverter;

    public ZoomingMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener,
                                ChartData<Component> chartData,
                                ViewportController viewportController,
                                TimeAxisConverter timeAxisConverter) {
        super(indicatorsComponentInputListener, chartData);
        this.viewportController = viewportController;
        this.timeAxisConverter = timeAxisConverter;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        SwingSubgraphController<?> subgraphController =
            indicatorsComponentInputListener.findSubgraphControllerBy((IndicatorsComponent)e.getSource());
        // activateDrawingBy returning false means no drawing was hit; for example a double click
        // on a drawing activates it and skips the reset.
        if (!subgraphController.activateDrawingBy(e, indicatorsComponentInputListener) && e.getClickCount() >= 2) {
            viewportController.zoomReset();
        }
        // Evaluated separately from the drawing check, and only when dividend or earnings icons
        // are shown.
        if (isHistoricCorporateEventIconsVisible(subgraphController) &&
            !subgraphController.activateHistoricEventIconBy(e, indicatorsComponentInputListener)
            && e.getClickCount() >= 2) {
            viewportController.zoomReset();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Uses only the x coordinate, converted through the time axis, so vertical motion alone
        // cannot trigger scrolling.
        viewportController.scrollIfNeeded(e.getPoint().x, timeAxisConverter);
        super.mouseMoved(e);
    }

    /**
     * Whether dividend or earnings event icons should be visible.
     *
     * @param subgraphController SubgraphController
     * @return boolean
     */
    private boolean isHistoricCorporateEventIconsVisible(SwingSubgraphController<?> subgraphController) {
        final HistoricCorporateEventModel historicCorporateEventModel =
            subgraphController.getChartSettings().getHistoricCorporateEventModel();
        return historicCorporateEventModel.getDividendsEvent().isShowEvent()
            || historicCorporateEventModel.getEarningsEvent().isShowEvent();
    }
}
