/*
 * Drives framing, in which the user marks a bar range, optionally with a price range, and the
 * chart zooms to it. Its state lives in the shared chart data: a frame start index of -1 means no
 * framing, and a NaN start price means the frame covers time only. Callers begin with
 * startFramingAt and call updateFramingCursor as the pointer moves. They end with finishFramingAt
 * to apply the zoom, or with finishFraming to abandon it. Both endings reset the state, repaint
 * the subgraphs and restore the cursor saved at the start.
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

/**
 * Processing of framing for canvas.
 */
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
        return chartData.getFrameStartIndex() != -1;
    }

    public boolean isArbitraryFraming() {
        // The start price is NaN when framing began above the subgraph at a negative y, so only
        // the bar range applies.
        return !Double.isNaN(chartData.getFrameStartPrice());
    }

    public void finishFraming() {
        if (!isFramingStarted())
            return;
        chartData.setFrameStartIndex(-1);
        chartData.setFrameStartPrice(Double.NaN);
        // Repainting shows the cleared state, and the cursor saved by startFramingAt is restored.
        ChartPanel<? extends ChartControlsContainer> chartPanel = chartController.getView();
        chartPanel.getSubgraphsPanel().repaint();
        chartPanel.restoreCursor(true);
    }

    public void finishFramingAt(Subgraph subgraph, Point point) {
        if (!isFramingStarted()) {
            return;
        }
        double startPrice = chartData.getFrameStartPrice();
        // The end price is read from the subgraph the frame finishes on.
        double finishPrice = getPrice(subgraph, point.y);

        // Price extremes change only when the bar zoom succeeded, the framing is arbitrary and
        // both prices are finite, and the axis is switched to manual mode first. For example,
        // start 120 and finish 100 set the extremes from 100 to 120, whatever the drag direction.
        if (viewportController.adjustZoom(chartData.getFrameStartIndex(), getBarIndex(point.x))
                && isArbitraryFraming()
                && Double.isFinite(startPrice) && Double.isFinite(finishPrice)) {
            subgraph.getPriceAxis().getPriceAxisConverter().getModel().setManualMode(true);
            PriceAxisConfiguration configuration = subgraph.getModel().getPriceAxisConfiguration();
            configuration.setExtremes(Math.min(startPrice, finishPrice), Math.max(startPrice, finishPrice));
        }
        // Runs in every case, so a rejected zoom still ends framing.
        finishFraming();
    }

    private int getBarIndex(int x) {
        // Converts the pixel to the converter's bar index, then to an absolute index in the chart
        // data.
        return chartData.getAbsoluteIndex(timeAxisConverter.convertPixelToBarIndex(x));
    }

    private static double getPrice(Subgraph subgraph, int y) {
        return subgraph.getPriceAxis().getPriceAxisConverter().convertPixelsToPrice(y);
    }

    public void startFramingAt(Component eventSource, Subgraph subgraph, Point point) {
        if (isFramingStarted()) {
            return;
        }
        // A point above the subgraph, at a negative y, starts time-only framing with a NaN price.
        double price = point.y >= 0 ? getPrice(subgraph, point.y) : Double.NaN;
        chartData.setFrameStartIndex(getBarIndex(point.x));
        chartData.setFrameStartPrice(price);
        chartController.getView().saveCursor(eventSource, true);
    }

    public void updateFramingCursor(Component eventSource, Subgraph subgraph, Point point) {
        double startPrice = chartData.getFrameStartPrice();
        double finishPrice = getPrice(subgraph, point.y);
        int startBarIndex = chartData.getFrameStartIndex();
        int endBarIndex = getBarIndex(point.x);

        ChartPanel<? extends ChartControlsContainer> chartPanel = chartController.getView();
        int cursorType;
        // Cursor type is 4 when price and bar index change in the same direction, 5 otherwise, and
        // 3 for time-only framing. For a start at bar 10 and price 100, a pointer at bar 15 and
        // 110 gives signs 1 and 1, so type 4; at 90 the signs differ, so type 5.
        if (isArbitraryFraming()) {
            if (Math.signum(finishPrice - startPrice) == Math.signum(endBarIndex - startBarIndex)) {
                cursorType = 4;
            } else {
                cursorType = 5;
            }
        } else {
            cursorType = 3;
        }
        chartPanel.setCursorNoSave(eventSource, cursorType);
    }
}
