package com.fenvetro.dxchartpro.chart;

import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.CursorData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Window;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

import javax.swing.SwingUtilities;

/**
 * Promotes viewport actions and logic, contains and operates with data regarding the chart visibility state
 * Provides approach to control viewport visibility state or detecting it roughly (which candles should be shown, etc)
 */
public class ViewportController {

    /**
     * Min allowed zoom value.
     */
    public static final int ZOOM_MIN = 0;

    /**
     * Max allowed zoom value.
     */
    public static final int ZOOM_MAX = 100;

    /**
     * The system property can raise the minimum bar width but never lower it below 4 pixels.
     */
    private static final int MIN_PIXEL_PER_BAR = Math.max(Integer.getInteger("dxcp.minpixelperbar", 4), 4);
    /**
     * Smallest number of bars zoom can show; maximum zoom maps to exactly this many.
     */
    private static final int MIN_BARS = Integer.getInteger("dxcp.zoom.minbars", 3);
    private final ChartData<?> chartData;
    private int currentZoom;
    private int currentVisibleCandles;

    private enum AdjustmentType {
        CENTER, LEFT, RIGHT
    }

    /**
     * Constructs a ViewportController for a given ChartData
     * @param chartData chart data used to control the chart view port
     */
    public ViewportController(ChartData<?> chartData) {
        this.chartData = chartData;
    }

    /**
     * Adds given candles to the viewport and adjusts zoom to keep ratio of viewport consistency
     * @param candles candles to add
     * @param eventSymbol symbol added candles was collected for
     */
    public void addCandles(Collection<Candle> candles, CandleSymbol eventSymbol) {
        // The adjustment type is read before the candles are added, because new candles change the
        // total count and a viewport pinned to the right edge would otherwise stop looking pinned.
        AdjustmentType adjustmentType = getCurrentAdjustmentType();
        chartData.addCandles(candles, eventSymbol);
        // adjust start and visible indexes using current and actual zoom
        adjustZoom(adjustmentType, true);
    }

    /**
     * Trims the real candles in the chart data to the latest 8010 when their count exceeds 16020.
     * The start index is shifted according to the new candle count.
     */
    public void resizeCandles() {
        // Trims to half of the limit, so the trim runs rarely rather than on every added candle.
        // Example: 16021 real candles are cut to the newest 8010.
        if(chartData.getRealCandleCount() > 16020) {
            int newCandleAmount = 8010;
            int currentCandleAmount = chartData.getRealCandles().size();
            // Keeps the start at the same distance from the newest candle, or at the oldest kept candle
            // when it lay farther back. With 16021 candles and start 16000 the difference is 21, so the
            // new start is 7989.
            int startIndexDiff = currentCandleAmount - chartData.getStartIndex();
            chartData.setRealCandles(chartData.getRealCandles().subList(currentCandleAmount - newCandleAmount, currentCandleAmount));
            chartData.setStartIndex(Math.max(0, newCandleAmount - startIndexDiff));
        }
    }

    /**
     * Adjusts current viewport zoom and the view range according to current data and zoom value.
     * Current ChartData actual zoom and data range values will be changed to provided value and related index range.
     */
    public void adjustZoom() {
        adjustZoom(getCurrentAdjustmentType(), false);
    }

    private void adjustZoom(AdjustmentType adjustmentType, boolean candlesCountChanged) {
        int maxShownCandles = getTotalCandlesViewportCanFit();
        // Zero when there are no candles or the width is under MIN_PIXEL_PER_BAR, and the viewport
        // is left as it is.
        if (maxShownCandles <= 0) {
            return;
        }
        int candlesVisible = calculateVisibleForZoom(maxShownCandles, currentZoom);
        candlesVisible = Math.min(candlesVisible, maxShownCandles);
        if (candlesCountChanged) {
            // At zoom 0 the chart keeps showing as many candles as fit; at any other zoom the
            // visible count is kept and the zoom value is recomputed from it.
            if (currentZoom == ZOOM_MIN) {
                currentVisibleCandles = candlesVisible;
            } else {
                currentVisibleCandles = Math.min(currentVisibleCandles, maxShownCandles);
                currentZoom = calculateZoomForVisibleCandles(maxShownCandles, currentVisibleCandles);
            }

            int totalCandlesCount = chartData.getTotalCandlesCount();
            // A viewport pinned to the right edge follows the newest candles; otherwise the start
            // index stays put.
            int startIndex = adjustmentType == AdjustmentType.RIGHT ? totalCandlesCount - currentVisibleCandles :
                    chartData.getStartIndex();
            chartData.setViewport(startIndex, currentVisibleCandles);
            chartData.setZoom(currentZoom);
        } else {
            int totalCandlesCount = chartData.getTotalCandlesCount();
            int startIndex = adjustmentType == AdjustmentType.RIGHT ? totalCandlesCount - candlesVisible :
                    chartData.getStartIndex();
            chartData.setViewport(startIndex, candlesVisible);
        }
    }

    /**
     * Adjusts current viewport zoom and the view range according to passed index range.
     * Current ChartData actual zoom and data range values will be changed to provided value and related index range.
     * @param startIndex start index to adjust range
     * @param endIndex end index to adjust range
     * @return boolean - returns true if zoom was successfully applied, false otherwise
     */
    public boolean adjustZoom(int startIndex, int endIndex) {
        int maxShownCandles = getTotalCandlesViewportCanFit();
        if (maxShownCandles <= 0) {
            return false;
        }
        int leftIndex = Math.min(startIndex, endIndex);
        int rightIndex = Math.max(startIndex, endIndex);
        int visibleCandles = rightIndex - leftIndex + 1;
        int totalCandlesCount = chartData.getTotalCandlesCount();
        // Ranges narrower than MIN_BARS or outside the data are rejected and change nothing.
        if (visibleCandles >= MIN_BARS && leftIndex >= 0 && rightIndex < totalCandlesCount) {
            currentVisibleCandles = visibleCandles;
            currentZoom = calculateZoomForVisibleCandles(maxShownCandles, currentVisibleCandles);
            chartData.setViewport(leftIndex, currentVisibleCandles);
            chartData.setZoom(currentZoom);
            return true;
        }
        return false;
    }

    /**
     *  Scrolls chart in time - zero index is the first candle of the chart.
     *  In case there is not enough candles after shift, moves chart data to the end
     * @param index The index to scroll to (from 0 to ChartData.getTotalCandlesCount())
     */
    public void scrollTimeTo(int index) {
        int candleCount = chartData.getTotalCandlesCount();
        if (candleCount <= 0) {
            return;
        }
        // index equal to candleCount is accepted but is then pulled back so that a full viewport
        // still fits.
        if (index < 0 || index > candleCount) {
            throw new IndexOutOfBoundsException("index = " + index + ", candles = " + candleCount);
        }
        int visibleIndexesCount = chartData.getVisibleIndexesCount();
        if (index + visibleIndexesCount > candleCount) {
            index = candleCount - visibleIndexesCount;
        }
        chartData.setViewport(index, visibleIndexesCount);
    }

    /**
     * Scrolls the chart according to respective position shift of cursor in event source and time axis converter.
     * (adjusts ChartData.start and ChartData.visible and scrolls the chart by pixels in price)
     *
     * @param source of current event
     * @param point current point of event source given in source coordinate system
     * @param timeAxisConverter converter needed for transformation between pixels for source of current event and current time coordinates
     * @param priceAxisConverter converter needed for transformation between pixels for source of current event and current price coordinates
     * @param priceAxisConfiguration configuration of price axis
     */
    public void scrollIfNeeded(Component source, Point point, TimeAxisConverter timeAxisConverter,
                               PriceAxisConverter priceAxisConverter, PriceAxisConfiguration priceAxisConfiguration) {
        CursorData<?> cursorData = chartData.getCursorData();
        Component componentAtCursor = findComponentAtMouseCursor();
        Integer xOld = cursorData.getX();
        // Only a drag that started on this same component and is still over it scrolls the chart.
        if (!cursorData.isDragging() || xOld == null || componentAtCursor != source) {
            return;
        }
        // ignore small vertical moves unless the price scale is manual
        if (Math.abs(cursorData.getY() - point.y) > 2 || priceAxisConverter.getModel().isManualScale()) {
            double priceOld = priceAxisConverter.convertPixelsToPrice(cursorData.getY());
            double priceNew = priceAxisConverter.convertPixelsToPrice(point.y);
            double priceDelta = priceOld - priceNew;
            scrollPrice(priceDelta, priceAxisConverter, priceAxisConfiguration);
        }
        int indexOld = timeAxisConverter.convertPixelToBarIndex(xOld);
        int indexNew = timeAxisConverter.convertPixelToBarIndex(point.x);
        int delta = indexOld - indexNew;
        scrollTime(delta);
    }

    private void scrollTime(int delta) {
        if (delta == 0) {
            return;
        }
        // Clamped to [0, total - visible] so the viewport never runs past either end of the data.
        int startIndex = chartData.getStartIndex() + delta;
        if (startIndex < 0) {
            startIndex = 0;
        } else {
            int maximumStartIndex = chartData.getTotalCandlesCount() - chartData.getVisibleIndexesCount();
            if (startIndex > maximumStartIndex) {
                startIndex = maximumStartIndex;
            }
        }
        scrollTimeTo(startIndex);
    }

    /**
     * Provides approach to set current visibility state depending on a given zoom level
     * @param zoomPercent zoom level in percentage
     */
    public void zoom(int zoomPercent) {
        // don't apply zoom while a frame start index is set
        if (chartData.getFrameStartIndex() != -1) {
            return;
        }
        int maxShownCandles = getTotalCandlesViewportCanFit();
        if (maxShownCandles <= 0) {
            return;
        }
        AdjustmentType adjustmentType = getCurrentAdjustmentType();
        int candlesVisible = calculateVisibleForZoom(maxShownCandles, zoomPercent);
        int startIndex = getViewPortStart(candlesVisible, adjustmentType);
        chartData.setViewport(startIndex, candlesVisible);
        currentVisibleCandles = candlesVisible;
        // The zoom is pushed to chart data only when the value changes.
        if (currentZoom != zoomPercent) {
            currentZoom = zoomPercent;
            chartData.setZoom(currentZoom);
        }
    }

    /**
     * Return current zoom level in percentage.
     *
     * @return the current zoom level
     */
    public int getZoom() {
        return currentZoom;
    }

    /**
     * Zooms viewport in by one by calling {@link ViewportController#zoom(int)} with increased current zoom level.
     */
    public void zoomIn() {
        zoom(Math.min(currentZoom + 1, ZOOM_MAX));
    }

    /**
     * Zooms viewport out by one by calling {@link ViewportController#zoom(int)} with decreased current zoom level.
     */
    public void zoomOut() {
        zoom(Math.max(currentZoom - 1, ZOOM_MIN));
    }

    /**
     * Calls {@link ViewportController#zoom(int)} with zoom set to 0% (shows as many candles as the viewport can fit)
     */
    public void zoomReset() {
        zoom(0);
    }

    /**
     * Detects if scroll should be adjusted to keep chart consistency after applying new candles and zoom value to keep other parameters consistent.
     *
     * @return a type of scroll to apply call on zoom after applying visible parameters
     */
    private AdjustmentType getCurrentAdjustmentType() {
        int visibleCount = chartData.getVisibleIndexesCount();
        int startPoint = chartData.getStartIndex();
        int totalCount = chartData.getTotalCandlesCount();
        if (startPoint + visibleCount == totalCount) {
            return AdjustmentType.RIGHT;
        } else if (startPoint == 0) {
            return AdjustmentType.LEFT;
        } else {
            return AdjustmentType.CENTER;
        }
    }

    /**
     * Calculates an amount of visible candles for a given percentage zoom level (visible candles representation of the given zoom level)
     *
     * @param maxVisible - total amount of candles viewport can fit
     * @param zoomPercent zoom level in percentage
     * @return int - candles amount to be shown for the passed zoom level
     */
    protected static int calculateVisibleForZoom(int maxVisible, int zoomPercent) {
        // Zoom is linear between the full fit and MIN_BARS. Example: maxVisible 203 at zoom 50
        // gives round(3 + 200*0.5) = 103.
        float zoomFactor = (float) (100 - zoomPercent) / 100;
        return Math.round(MIN_BARS + (maxVisible - MIN_BARS) * zoomFactor);
    }

    /**
     * Calculates current viewport start position, according to given adjustment type.
     *
     * @param visibleCount visible count
     * @param adjustmentType a type of scroll to apply call on zoom after applying visible parameters
     * @return int - current viewport start position
     */
    private int getViewPortStart(int visibleCount, AdjustmentType adjustmentType) {
        switch (adjustmentType) {
        case LEFT:
            return 0;
        case CENTER:
            int currentStart = chartData.getStartIndex();
            int currentVisibleCount = chartData.getVisibleIndexesCount();
            int currentMidpoint = currentStart + currentVisibleCount / 2;
            // Keeps the midpoint fixed while the viewport stays within the total count.
            return Math.max(0, Math.min(currentMidpoint - visibleCount / 2,
                    chartData.getTotalCandlesCount() - visibleCount));
        default:
            return chartData.getTotalCandlesCount() - visibleCount;
        }
    }

    /**
     * @return total amount of candles which can be fit in viewpoint regarding to total candles amount and view field width
     */
    private int getTotalCandlesViewportCanFit() {
        // Bounded by both the data size and width / MIN_PIXEL_PER_BAR. Example: 800 px at 4 px per
        // bar fits 200 candles.
        return Math.min(chartData.getTotalCandlesCount(), chartData.getPixelWidth() / MIN_PIXEL_PER_BAR);
    }

    /**
     * Calculates current zoom level for visible candles.
     *
     * @param totalCandles total candles
     * @param visibleCandles visible candles
     * @return int - current zoom level in percentage
     */
    protected static int calculateZoomForVisibleCandles(int totalCandles, int visibleCandles) {
        if (visibleCandles <= MIN_BARS) {
            return ZOOM_MAX;
        }
        // Inverse of calculateVisibleForZoom, with the factor rounded to two decimals. Example:
        // 103 of 203 gives 0.50, so zoom 50.
        float zoomFactor = roundZoomFactor((float) (visibleCandles - MIN_BARS) / (totalCandles - MIN_BARS));
        return Math.round(100 - zoomFactor * 100);
    }

    private static float roundZoomFactor(float zoomFactor) {
        return BigDecimal.valueOf(zoomFactor).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Scrolls price according to {@code priceDelta}. Does nothing if {@code priceDelta == 0}.
     * @param priceDelta delta to scroll on
     * @param priceAxisConverter converter to change ChartData parameters regarding current price model
     * @param priceAxisConfiguration Price Axis Configuration to set max and min limits of the axis
     */
    private static void scrollPrice(double priceDelta, PriceAxisConverter priceAxisConverter, PriceAxisConfiguration priceAxisConfiguration) {
        if (priceDelta != 0) {
            // perform scrolling
            PriceAxisConverterModel converterModel = priceAxisConverter.getModel();
            double oldMax = converterModel.getMaximum();
            double oldMin = converterModel.getMinimum();
            // Both ends move by the same delta, so the visible price range keeps its height.
            priceAxisConfiguration.setExtremes(oldMin + priceDelta, oldMax + priceDelta);
        }
    }

    /**
     * Finds currently under cursor component
     * @return visible Component under the cursor
     */
    private static Component findComponentAtMouseCursor() {
        Window window = findWindowAtMouseCursor();
        if (window == null) {
            return null;
        }
        // Converts screen coordinates into the window's coordinates so the deepest component can
        // be looked up.
        Point location = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(location, window);
        return SwingUtilities.getDeepestComponentAt(window, location.x, location.y);
    }

    /**
     *  Finds the Window under the mouse cursor
     * @return Window under the cursor, or null if there is none
     */
    private static Window findWindowAtMouseCursor() {
        for (Window window : Window.getWindows()) {
            // getMousePosition(true) also reports a position when the cursor is over a child
            // component, and the first window that reports one is used.
            if (window.getMousePosition(true) != null) {
                return window;
            }
        }
        return null;
    }
}
