/*
 * Keeps ChartData's visible window (start index and count of candles) and zoom percent in step
 * with incoming candles, pixel width, mouse drags and zoom requests. Zoom 0 shows the most candles
 * the width can fit, and zoom 100 shows MIN_BARS; two static formulas convert between zoom and
 * visible count. Before a change, the window is classed as pinned to the right end, at the left
 * end or in the center, and that class decides where the new window starts. currentZoom and
 * currentVisibleCandles hold the values last pushed to chartData. A drag scroll moves the window
 * by bar indexes and may grow or shrink the right-margin setting.
 */
package com.fenvetro.dxchartpro.chart;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.chart.settings.RightMarginSettings;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.CursorData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisEvent;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.util.IntegerUtils;
import com.fenvetro.dxchartpro.utils.UIUtils;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.google.common.annotations.VisibleForTesting;

import java.awt.Component;
import java.awt.Point;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

public class ViewportController {
    public static final int ZOOM_MIN = 0;
    public static final int ZOOM_MAX = 100;
    public static final int ZOOM_MULTIPLIER = 100;
    /**
     * Read from a system property, and never below 4 even when the property is set lower.
     */
    @VisibleForTesting
    static final int MIN_PIXEL_PER_BAR = Math.max(Integer.getInteger("dxcp.minpixelperbar", 4), 4);
    /**
     * The visible count at full zoom; read from a system property with a default of 3.
     */
    @VisibleForTesting
    static final int MIN_BARS = Integer.getInteger("dxcp.zoom.minbars", 3);

    private final ChartData<?> chartData;
    /**
     * Starts at 0, the default zoom, which adjustZoom treats as "fit as many candles as possible".
     */
    private float currentZoom;
    private int currentVisibleCandles;

    public ViewportController(ChartData<?> chartData) {
        this.chartData = chartData;
    }

    public void addCandles(Collection<Candle> candles, CandleSymbol eventSymbol) {
        // get the adjustment type before we add candles
        AdjustmentType adjustmentType = getCurrentAdjustmentType();
        chartData.addCandles(candles, eventSymbol);
        // adjust viewport again
        adjustZoom(adjustmentType, true);
    }

    public void resizeCandles() {
        // drop the oldest real candles and keep the start index at the same distance from the end
        if (chartData.getRealCandleCount() > 16020) {
            int newCandleAmount = 8010;
            int currentCandleAmount = chartData.getRealCandles().size();
            // Distance of the current start from the end of the real candles, measured before
            // shrinking.
            int startIndexDiff = currentCandleAmount - chartData.getStartIndex();

            chartData.shrinkRealCandles(currentCandleAmount - newCandleAmount, currentCandleAmount - 1);
            // Keeps the viewport start at the same distance from the end, or at 0 when that start
            // was dropped. Example: 16100 candles with start 16000 gives a distance of 100, so the
            // new start is 7910.
            chartData.setStartIndex(Math.max(0, newCandleAmount - startIndexDiff));
        }
    }

    /**
     * Adjusts viewport to show correct amount of candles with respect to pixel width / MIN_PIXEL_PER_BAR
     */
    public void adjustZoom() {
        adjustZoom(getCurrentAdjustmentType(), false);
    }
    
    /**
     * Does nothing when no candles fit, meaning there are no candles or the width is under
     * MIN_PIXEL_PER_BAR pixels. Example: width 400 gives 100 bars, and zoom 50 gives 3 + 97 * 0.5
     * = 51.5, rounded to 52 visible.
     */
    private void adjustZoom(AdjustmentType adjustmentType, boolean candlesCountChanged) {
        int maxShownCandles = getTotalCandlesViewportCanFit();
        if(maxShownCandles <= 0)
            return;
        int candlesVisible = calculateVisibleForZoom(maxShownCandles, currentZoom);
        candlesVisible = Math.min(candlesVisible, maxShownCandles);
        // if candles count is changed, then we need to recalculate current zoom/candlesVisible
        if (candlesCountChanged) {
            // if zoom is default then don't recalculate zoom
            if (currentZoom == 0f) {
                currentVisibleCandles = candlesVisible;
            } else {
                // if we can show less candles than we do now then recalculate zoom
                currentVisibleCandles = Math.min(currentVisibleCandles, maxShownCandles);
                // Example: 100 fit and 52 visible gives (52 - 3) / 97 = 0.505, so the zoom becomes
                // 100 - 50.52 = 49.48.
                currentZoom = calculateZoomForVisibleCandles(maxShownCandles, currentVisibleCandles);
            }
            int totalCandlesCount = chartData.getTotalCandlesCount();
            // A window pinned right keeps its end at the total count; any other window keeps its
            // start.
            int startIndex = adjustmentType == AdjustmentType.RIGHT ? 
                    totalCandlesCount - currentVisibleCandles :
                    chartData.getStartIndex();
            chartData.setViewport(startIndex, currentVisibleCandles);
            chartData.setZoom(currentZoom);
        } else {
            // Without a count change only the window moves; zoom and currentVisibleCandles stay as
            // they were.
            int totalCandlesCount = chartData.getTotalCandlesCount();
            int startIndex = adjustmentType == AdjustmentType.RIGHT ? 
                    totalCandlesCount - candlesVisible :
                    chartData.getStartIndex();
            // otherwise simply adjust viewport bounds
            chartData.setViewport(startIndex, candlesVisible);
        }
    }

    public boolean adjustZoom(int startIndex, int endIndex) {
        int maxShownCandles = getTotalCandlesViewportCanFit();
        if(maxShownCandles <= 0)
            return false;
        // The bounds may come in either order and are inclusive.
        int leftIndex = Math.min(startIndex, endIndex);
        int rightIndex = Math.max(startIndex, endIndex);
        int visibleCandles = rightIndex - leftIndex + 1;
        int totalCandlesCount = chartData.getTotalCandlesCount();
        // Rejects windows under MIN_BARS or reaching outside the candle range; the right bound may
        // equal the total count.
        if (visibleCandles < MIN_BARS || leftIndex < 0 || rightIndex > totalCandlesCount) {
            return false;
        }
        // A window wider than the fit gives a zoom below 0 and is rejected. Example: 100 fit and
        // 150 visible gives 100 - 151.55 < 0.
        float newZoom = calculateZoomForVisibleCandles(maxShownCandles, visibleCandles);
        if (newZoom == currentZoom || newZoom < 0) {
            return false;
        }
        // Reached only when the zoom really changes; the window and zoom are then both stored and
        // pushed to chartData.
        currentVisibleCandles = visibleCandles;
        currentZoom = newZoom;
        chartData.setViewport(leftIndex, currentVisibleCandles);
        chartData.setZoom(currentZoom);

        return true;
    }

    public void scrollTimeTo(int index, int visibleIndexesCount) {
        int candleCount = chartData.getTotalCandlesCount();
        if (candleCount <= 0)
            return;
        // An index past the total count throws, while an empty chart returns silently.
        if (index < 0 || index > candleCount)
            throw new IndexOutOfBoundsException("index = " + index + ", candles = " + candleCount);
        // Pulls the window back so it ends at the total count. Example: 200 candles, index 190 and
        // 20 visible become start 180.
        if (index + visibleIndexesCount > candleCount) {
            index = candleCount - visibleIndexesCount;
        }
        chartData.setViewport(index, visibleIndexesCount);
        // May also update zoom and currentVisibleCandles for the new window's width.
        adjustZoom(index, index + visibleIndexesCount - 1);
    }

    /**
     * Move viewport to show mouse cursor at same place (if mouse is dragged)
     */
    public void scrollIfNeeded(Component source, Point point, TimeAxisConverter timeConverter,
                               PriceAxisConverterModel priceConverterModel, PriceAxisConfiguration priceAxisConfiguration,
                               boolean verticalScrollAvailable)
    {
        CursorData<?> cursorData = chartData.getCursorData();
        Integer xOld = cursorData.getX();
        // do nothing if we're not dragging or old x is null or mouse is out of component
        if (!cursorData.isDragging() || xOld == null || !UIUtils.checkMouseCursorOverComponent(source))
            return;
        // scroll vertically only if scroll is on
        if (verticalScrollAvailable) {
            // Measured from the drag start, which is reset after each price scroll, so each step
            // moves only by the newly dragged pixels.
            double deltaPixels = point.y - cursorData.getDraggingStartY();
            // check if cursor passed the threshold distance in pixels
            if (Math.abs(deltaPixels) > IntegerUtils.getScrollYDistanceThreshold() || priceConverterModel.isManualScale()) {
                scrollPrice(deltaPixels, priceConverterModel, priceAxisConfiguration);
                cursorData.setDraggingXY(point.x, point.y);
            }
        }
        int indexOld = timeConverter.convertPixelToBarIndex(xOld);
        int indexNew = timeConverter.convertPixelToBarIndex(point.x);

        // Old bar index minus new bar index under the cursor, so the window shifts by the number
        // of bars dragged over.
        int delta = indexOld - indexNew;
        scrollTime(delta);
    }

    /**
     * Scrolls by time <code>delta</code> positions forward/backward
     */
    @VisibleForTesting
    void scrollTime(int delta) {
        if (delta == 0)
            return;

        final ChartSettings chartSettings = chartData.getChartConfiguration().getChartSettings();
        final RightMarginSettings rightMarginSettings = chartSettings.getRightMarginSettings();
        // The right margin is counted in bars and treated as 0 when not selected.
        final int currentRightMargin = rightMarginSettings.isRightMarginSelected() ? rightMarginSettings.getRightMarginValue() : 0;
        int newRightMargin = currentRightMargin;

        int startIndex = chartData.getStartIndex() + delta;
        int oldVisibleIndexesCount = chartData.getVisibleIndexesCount();
        // left scroll
        if (delta < 0) {
            // How far the scroll tried to go past index 0, before the start is clamped there.
            int deltaLeft = startIndex < 0 ? -startIndex : 0;
            startIndex = Math.max(0, startIndex);
            int realCandlesCount = chartData.getRealCandleCount();
            int lastVisibleCandleIndex = startIndex + oldVisibleIndexesCount;
            // Bars of the window that lie beyond the real candles.
            int visibleFakeCandles = Math.max(0, lastVisibleCandleIndex - realCandlesCount);
            // The margin shrinks to the fake bars still visible, or else by the overshoot past 0.
            // Example: margin 10, 100 real candles, 50 visible and new start 40 leave 0 fake bars,
            // so the margin becomes 0.
            if (currentRightMargin > visibleFakeCandles) {
                newRightMargin = visibleFakeCandles;
            } else if (deltaLeft > 0) {
                newRightMargin = Math.max(0, currentRightMargin - deltaLeft);
            }
        } else {
            // right scroll
            int maximumStartIndex = chartData.getTotalCandlesCount() - oldVisibleIndexesCount;
            if (startIndex > maximumStartIndex) {
                newRightMargin = currentRightMargin + startIndex - maximumStartIndex;
            }
        }
        // The margin is written, and switched on, only when it changed.
        if (newRightMargin != currentRightMargin) {
            chartSettings.setRightMarginValue(newRightMargin);
            chartSettings.setRightMarginSelected(true);
        }
        scrollTimeTo(startIndex, oldVisibleIndexesCount);
    }

    /**
     * Sets the specified zoom percent and adjusts viewport
     */
    public void zoom(float zoomPercent) {
        // Does nothing unless the frame start x of chartData is -1.
        if (chartData.getFrameStartX() != -1) {
            return;
        }
        int maxShownCandles = getTotalCandlesViewportCanFit();
        if (maxShownCandles <= 0)
            return;
        // Clamps the percent to ZOOM_MIN..ZOOM_MAX before it is stored.
        float correctZoomPercent = Math.min(Math.max(zoomPercent, ZOOM_MIN), ZOOM_MAX);

        AdjustmentType adjustmentType = getCurrentAdjustmentType();
        int candlesVisible = calculateVisibleForZoom(maxShownCandles, zoomPercent);

        // The start depends on the pinning class measured before the change.
        int startIndex = getViewPortStart(candlesVisible, adjustmentType);
        chartData.setViewport(startIndex, candlesVisible);
        currentVisibleCandles = candlesVisible;

        // The viewport is always reset, but the zoom is pushed only when it differs from the
        // stored value.
        if (currentZoom != correctZoomPercent) {
            currentZoom = correctZoomPercent;
            chartData.setZoom(currentZoom);
        }
    }

    /**
     * Returns current zoom percent
     */
    public float getZoom() {
        return currentZoom;
    }

    public void zoomIn() {
        // One percent per step; a higher zoom shows fewer candles.
        zoom(Math.min(currentZoom + 1f, ZOOM_MAX));
    }

    public void zoomOut() {
        zoom(Math.max(currentZoom - 1f, ZOOM_MIN));
    }

    public void zoomReset() {
        zoom(ZOOM_MIN);
    }

    private enum AdjustmentType { CENTER, LEFT, RIGHT }
    
    private AdjustmentType getCurrentAdjustmentType() {
        int visibleCount = chartData.getVisibleIndexesCount();
        int startPoint = chartData.getStartIndex();
        int totalCount = chartData.getTotalCandlesCount();
        // Checked first, so a window covering every candle from index 0 counts as RIGHT.
        if (startPoint + visibleCount == totalCount) {
            return AdjustmentType.RIGHT;
        } else if (startPoint == 0) {
            return AdjustmentType.LEFT;
        } else {
            return AdjustmentType.CENTER;
        }
    }

    /**
     * Calculate visible indexes count for given <code>zoomPercent</code>
     */
    protected static int calculateVisibleForZoom(int maxVisible, float zoomPercent) {
        // Example: 100 fit gives 100 bars at zoom 0, 51.5 (rounded to 52) at zoom 50, and MIN_BARS
        // at zoom 100.
        float zoomFactor = (ZOOM_MAX - zoomPercent) / ZOOM_MULTIPLIER;
        // minvis + (maxvis - minvis) * zf
        return Math.round(MIN_BARS + (maxVisible - MIN_BARS) * zoomFactor);
    }

    /**
     * Calculate zoom percent for given candles and visible bars count
     */
    protected static float calculateZoomForVisibleCandles(int totalCandles, int visibleCandles) {
        // Any count at or below MIN_BARS maps to full zoom.
        if(visibleCandles <= MIN_BARS) {
            return ZOOM_MAX;
        }
        float zoomFactor = (float)(visibleCandles - MIN_BARS) / (totalCandles - MIN_BARS);
        return roundZoomFactor(ZOOM_MAX - zoomFactor * ZOOM_MULTIPLIER);
    }

    public static float roundZoomFactor(float zoomFactor) {
        // Rounds half up to two decimals, going through the float's double value.
        return BigDecimal.valueOf(zoomFactor).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    private static void scrollPrice(double deltaPixels, PriceAxisConverterModel converterModel,
                             PriceAxisConfiguration configuration)
    {
        // Pixels per price of zero makes the result non-finite, and the scroll is then skipped;
        // both extremes shift by the same amount, so the price range keeps its width.
        double priceDelta = deltaPixels / converterModel.getPixelsPerPrice();
        if (Double.isFinite(priceDelta) && priceDelta != 0) {
            double oldMax = converterModel.getMaximum();
            double oldMin = converterModel.getMinimum();
            configuration.setExtremes(oldMin + priceDelta, oldMax + priceDelta);
            converterModel.fireModelChanged(PriceAxisEvent.RECALCULATED);
        }
    }

    private int getViewPortStart(int visibleCount, AdjustmentType adjustmentType) {
        switch (adjustmentType) {
            case LEFT:
                return 0;
            case CENTER:
                int currentStart = chartData.getStartIndex();
                int currentVisibleCount = chartData.getVisibleIndexesCount();
                // Example: start 100 with 40 visible gives a midpoint of 120, so a new count of 20
                // starts at 110, kept between 0 and total - 20.
                int currentMidpoint = currentStart + currentVisibleCount / 2;
                // Keeps the middle of the window in place, clamped at 0 and at the total count.
                return Math.max(0, Math.min(currentMidpoint - visibleCount / 2,
                        chartData.getTotalCandlesCount() - visibleCount));
            case RIGHT:
            default:
                return chartData.getTotalCandlesCount() - visibleCount;
        }
    }

    protected int getTotalCandlesViewportCanFit() {
        // Limited both by the candles available and by the width in whole bars of
        // MIN_PIXEL_PER_BAR pixels; the integer division drops a partial bar.
        return Math.min(chartData.getTotalCandlesCount(), chartData.getPixelWidth() / MIN_PIXEL_PER_BAR);
    }

    public int getCurrentVisibleCandles() {
        return currentVisibleCandles;
    }
}
