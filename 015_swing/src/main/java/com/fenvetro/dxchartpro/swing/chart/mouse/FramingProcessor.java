/*
 * Tracks a rubber-band framing selection on the chart by storing its start bar index and optional
 * start price in the shared chart data, where index -1 means no frame is active and a NaN price
 * means the frame covers only a bar range. Callers use startFramingAt, then updateFramingCursor
 * while the pointer moves, then finishFramingAt or finishFraming. Finishing zooms the viewport to
 * the bar range. If a start price was recorded and the zoom call returns true, finishing also
 * switches the subgraph's price axis to manual mode with extremes taken from the two prices. The
 * cursor is saved at the start and restored when framing finishes.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.ChartPanel;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;

import java.awt.Component;
import java.awt.Point;

public class FramingProcessor {

    private final ViewportController viewportController;
    private final TimeAxisConverter timeAxisConverter;
    private final ChartData<Component> chartData;
    private final ChartController chartController;

    public FramingProcessor(ChartController chartController, ViewportController viewportController, TimeAxisConverter timeAxisConverter) {
        this.chartData = chartController.getModel().getData();
        this.viewportController = viewportController;
        this.timeAxisConverter = timeAxisConverter;
        this.chartController = chartController;
    }

    public boolean isFramingStarted() {
        // -1 is the "no frame" marker that finishFraming writes back.
        return chartData.getFrameStartIndex() != -1;
    }

    public boolean isArbitraryFraming() {
        // NaN is recorded by startFramingAt when the press had a negative y, so that frame limits
        // bars only.
        return !Double.isNaN(chartData.getFrameStartPrice());
    }

    /**
     * Finishes the framing operation without changing the chart scale.
     */
    public void finishFraming() {
        if (!isFramingStarted())
            return;

        // Both values are reset so that isFramingStarted and isArbitraryFraming turn false
        // together.
        chartData.setFrameStartIndex(-1);
        chartData.setFrameStartPrice(Double.NaN);
        ChartPanel<? extends ChartControlsContainer> chartPanel = chartController.getView();
        chartPanel.getSubgraphsPanel().repaint();
        // Restores the cursor that startFramingAt saved.
        chartPanel.restoreCursor(true);
    }

    public void finishFramingAt(Subgraph subgraph, Point point) {
        if (!isFramingStarted())
            return;

        // The start price is read here because finishFraming clears it at the end of this method.
        double startPrice = chartData.getFrameStartPrice();
        double finishPrice = getPrice(subgraph, point.y);
        // adjustZoom always runs because it is the left operand of the && expression. The price
        // extremes are set only if it returns true and a start price exists; for example, a start
        // price of 105 and a finish price of 98 give extremes 98 to 105.
        if (viewportController.adjustZoom(
                chartData.getFrameStartIndex(),
                getBarIndex(point.x)) &&
                isArbitraryFraming()) {
            subgraph.getPriceAxis().getPriceAxisConverter().getModel().setManualMode(true);
            PriceAxisConfiguration configuration = subgraph.getModel().getPriceAxisConfiguration();
            configuration.setExtremes(Math.min(startPrice, finishPrice), Math.max(startPrice, finishPrice));
        }

        finishFraming();
    }

    private int getBarIndex(int x) {
        // The pixel is first mapped to a bar index on the time axis, then to the absolute index
        // form that chart data stores.
        return chartData.getAbsoluteIndex(timeAxisConverter.convertPixelToBarIndex(x));
    }

    private static double getPrice(Subgraph subgraph, int y) {
        return subgraph.getPriceAxis().getPriceAxisConverter().convertPixelsToPrice(y);
    }

    public void startFramingAt(Component eventSource, Subgraph subgraph, Point point) {
        if (isFramingStarted()) // if already in a state of framing
            return;

        chartData.setFrameStartIndex(getBarIndex(point.x));
        // A negative y gives NaN, which turns this into bar-range-only framing.
        chartData.setFrameStartPrice(point.y >= 0 ? getPrice(subgraph, point.y) : Double.NaN);

        chartController.getView().saveCursor(eventSource, true);
    }

    public void updateFramingCursor(Component eventSource, Subgraph subgraph, Point point) {
        double startPrice = chartData.getFrameStartPrice();
        double finishPrice = getPrice(subgraph, point.y);
        int startBarIndex = chartData.getFrameStartIndex();
        int endBarIndex = getBarIndex(point.x);

        int cursorType;
        ChartPanel<? extends ChartControlsContainer> chartPanel = chartController.getView();

        // Start at bar 10, price 100 and end at bar 20, price 110: both signs are +1, giving
        // cursor type 4. If the price drops to 90 instead, the signs differ, giving type 5.
        if (isArbitraryFraming()) {
            // cursor depends on whether price and bar index change in the same direction
            if (Math.signum(finishPrice - startPrice) == Math.signum(endBarIndex - startBarIndex)) {
                cursorType = 4;
            } else {
                cursorType = 5;
            }
        } else {
            cursorType = 3;
        }
        // Uses the no-save variant so that the cursor saved at the start of framing stays
        // available for restoreCursor.
        chartPanel.setCursorNoSave(eventSource, cursorType);
    }
}
