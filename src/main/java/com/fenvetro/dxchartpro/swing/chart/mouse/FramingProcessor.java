/*
 * Tracks a rectangular or time-only frame dragged over the chart and applies it as a zoom. Frame
 * state lives in the shared ChartData rather than in fields: a start x of -1 means no frame, and a
 * NaN start price means time-only framing. startFramingAt records the start point and saves the
 * cursor, and updateFramingCursor picks a resize cursor from the drag direction. finishFramingAt
 * zooms to the selected bar range and, for a rectangular frame, fixes the price extremes;
 * finishFraming then clears the state, repaints and restores the cursor. A separate capture flag
 * lasts from the start of framing until releaseMouseEvents.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.ChartPanel;
import com.fenvetro.dxchartpro.swing.chart.MouseCursors;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.util.UIUtils;

import java.awt.Component;
import java.awt.Point;

public class FramingProcessor {
    private final ViewportController viewportController;
    private final TimeAxisConverter timeAxisConverter;
    private final ChartData<Component> chartData;
    private final ChartController chartController;
    /**
     * Set when framing starts and cleared only by releaseMouseEvents; ending a frame does not
     * clear it.
     */
    private boolean mouseEventsCaptured;

    public FramingProcessor(ChartController chartController, ViewportController viewportController, TimeAxisConverter timeAxisConverter) {
        this.chartData = chartController.getModel().getData();
        this.viewportController = viewportController;
        this.timeAxisConverter = timeAxisConverter;
        this.chartController = chartController;
    }

    public boolean isFramingStarted() {
        // -1 in ChartData marks that no frame is in progress.
        return chartData.getFrameStartX() != -1;
    }

    public boolean isArbitraryFraming() {
        // A NaN start price marks time-only framing, started with a negative y.
        return !Double.isNaN(chartData.getFrameStartPrice());
    }

    public void finishFraming() {
        if (!isFramingStarted()) {
            return;
        }
        // Both frame values are reset so that isFramingStarted and isArbitraryFraming both read
        // false afterwards.
        chartData.setFrameStartX(-1);
        chartData.setFrameStartPrice(Double.NaN);
        final ChartPanel<? extends ChartControlsContainer> chartPanel = chartController.getView();
        chartPanel.getSubgraphsPanel().repaint();
        chartPanel.restoreCursor(true);
    }

    /**
     * Adjusts chart zoom and view according to the selected frame.
     */
    public void finishFramingAt(Subgraph subgraph, Point point) {
        if (!isFramingStarted()) {
            return;
        }
        // The price range is written only when adjustZoom returns true, the frame has a start
        // price, and both prices are finite.
        double startPrice = chartData.getFrameStartPrice();
        double finishPrice = getPrice(subgraph, point.y);
        // adjust zoom first
        if (viewportController.adjustZoom(getBarIndex(chartData.getFrameStartX()), getBarIndex(point.x)) &&
                isArbitraryFraming() && Double.isFinite(startPrice) && Double.isFinite(finishPrice)) {
            // adjust price extremes immediately after zoom
            subgraph.getPriceAxis().getPriceAxisConverter().getModel().setManualMode(true);
            // Manual mode is set on the price axis model before the extremes are written; min and
            // max order them, so a start of 105.0 and a finish of 98.5 give extremes 98.5 to
            // 105.0.
            final PriceAxisConfiguration configuration = subgraph.getModel().getPriceAxisConfiguration();
            configuration.setExtremes(Math.min(startPrice, finishPrice), Math.max(startPrice, finishPrice));
        }
        // Called even when zooming fails, so the frame is cleared in every case once started.
        finishFraming();
    }

    private int getBarIndex(int x) {
        // Pixel x becomes a visible bar index through the time axis converter, then an absolute
        // index into the chart data.
        return chartData.getAbsoluteIndex(timeAxisConverter.convertPixelToBarIndex(x));
    }

    private static double getPrice(Subgraph subgraph, int y) {
        return subgraph.getPriceAxis().getPriceAxisConverter().convertPixelsToPrice(y);
    }

    public void startFramingAt(Component eventSource, Subgraph subgraph, Point point) {
        // A second start while framing keeps the original start point.
        if (isFramingStarted()) {
            return;
        }
        mouseEventsCaptured = true;
        // A negative y selects time-only framing: no price is read and NaN is stored.
        double price = point.y >= 0 ? getPrice(subgraph, point.y) : Double.NaN;
        chartData.setFrameStartX(point.x);
        chartData.setFrameStartPrice(price);
        chartController.getView().saveCursor(eventSource, true);
    }

    public void updateFramingCursor(Component eventSource, Subgraph subgraph, Point point) {
        double startPrice = chartData.getFrameStartPrice();
        double finishPrice = getPrice(subgraph, point.y);
        final ChartPanel<? extends ChartControlsContainer> chartPanel = chartController.getView();
        // Cursor reflects the drag direction from the start point; each signum is -1, 0 or 1.
        int cursorType;
        if (isArbitraryFraming()) {
            final double pricesSignum = Math.signum(finishPrice - startPrice);
            final double timesSignum = Math.signum(point.x - chartData.getFrameStartX());
            cursorType = UIUtils.isJavaFx ? getJavaFxCursor(pricesSignum, timesSignum) : getCursor(pricesSignum, timesSignum);
        } else {
            // Time-only framing keeps the horizontal resize cursor.
            cursorType = MouseCursors.MOUSE_HORIZONTAL_RESIZE;
        }
        chartPanel.setCursorNoSave(eventSource, cursorType);
    }

    public void releaseMouseEvents() {
        mouseEventsCaptured = false;
    }

    private static int getCursor(final double pricesSignum, final double barIndexesSignum) {
        // Equal signs give NE when the price rises and SW otherwise, so no movement at all (0 and
        // 0) also gives SW; differing signs give NW when the price rises and SE otherwise.
        if (pricesSignum == barIndexesSignum) {
            return pricesSignum > 0 ? MouseCursors.MOUSE_NE_RESIZE : MouseCursors.MOUSE_SW_RESIZE;
        }
        return pricesSignum > 0 ? MouseCursors.MOUSE_NW_RESIZE : MouseCursors.MOUSE_SE_RESIZE;
    }

    private static int getJavaFxCursor(final double pricesSignum, final double barIndexesSignum) {
        // only two diagonal cursor types are used on JavaFX
        return (pricesSignum == barIndexesSignum) ? MouseCursors.MOUSE_NE_RESIZE : MouseCursors.MOUSE_NW_RESIZE;
    }

    public boolean isMouseEventsCaptured() {
        return mouseEventsCaptured;
    }
}
