package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.dxfeed.CandleUtils;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.dxfeed.event.candle.CandleSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.lang.Double.isNaN;
import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.ceil;
import static java.lang.Math.cos;
import static java.lang.Math.min;
import static java.lang.Math.sin;

/**
 * Responsible for painting markers for a point-figure
 */
public class DefaultMarkerPlotPainter implements MarkerPlotPainter<Double, PaintingStrategySettings> {
    private static final Logger log = LoggerFactory.getLogger(DefaultMarkerPlotPainter.class);
    /**
     * It is 3 hours.
     */
    private static final int EXTENDED_HOURS_DURATION_IN_MS = 3 * 60 * 60 * 1000;
    /**
     * Parameter for drawing arrows. Adds some little shifting for arrows,
     * so they don't lie on candles.
     */
    public static final int ARROW_SHIFT = 15;

    private int showLastMarkers;
    private int calendarPeriod;
    private ChartConfiguration chartConfiguration;

    private final Calendar calendar = Calendar.getInstance();
    private final Map<Long, Integer> CANDLE_PERIODS_CACHE = new HashMap<>();

    @Override
    public void paint(ChartCanvas g, ValueList<? extends Double> plotValues, TimeAxisConverter timeConverter,
                      PriceAxisConverter priceConverter, PaintingStrategySettings settings,
                      ReferencePriceProvider priceProvider) {
        if (settings.getMarkerStyle() == IndicatorPlotMarkerStyle.NO) {
            return;
        }
        g.setColor(settings.getColor());

        // The reference price is read once per paint and passed to every value transform, so all
        // markers in one pass share it.
        double reference = priceProvider.getReferencePrice();
        if (settings.getMarkerStyle() == IndicatorPlotMarkerStyle.HORIZONTAL) {
            // Horizontal markers need the underlying candles, so this style assumes the plot
            // values are a ValueSubList over a Plot.PlotValueList; any other list fails the cast.
            ValueList<ChartCandle> candles = ((Plot.PlotValueList) ((ValueSubList) plotValues).getList()).getCandles();
            // Marker indices count from the start of all candles, while plotValues is a sub-list;
            // this offset converts one into the other.
            int startMarkerIndexToDraw = ((ValueSubList) plotValues).getStartIndexSupplier().getAsInt();
            HorizontalMarkerSettings horizontalMarkerSettings  = populatingHorizontalMarkerSettings(candles);
            drawHorizontalMarkers(g, plotValues, timeConverter, priceConverter, reference, horizontalMarkerSettings,
                    startMarkerIndexToDraw, settings);
            return;
        }

        double zero = priceConverter.getHistogramZeroPixel();
        PriceAxisValueTransformer priceTransformer = priceConverter.getValueTransformer();
        int to = plotValues.getCount();

        for (int i = 0; i < to; i++) {
            // With showLastMarkers at -1 or below every bar is drawn; otherwise only the last
            // showLastMarkers bars, e.g. 3 of 10 draws indices 7, 8 and 9.
            if (isMarkerDrawable(showLastMarkers, i, to)) {
                try {
                    double plotValue = priceTransformer.getTransformedValue(plotValues.getElement(i), reference);

                    boolean isNumber = !isNaN(plotValue);
                    if (isNumber) {
                        double barStart = timeConverter.convertBarStartToPixels(i);
                        double barEnd = timeConverter.convertBarEndToPixels(i);
                        double barMedian = (barEnd + barStart) / 2;
                        double barWidth = barEnd - barStart;
                        double y = priceConverter.convertPriceToPixels(plotValue);

                        // Per-element colour overrides the style colour set above, falling back to
                        // it when the element has none.
                        g.setColor(plotValues.getElementColor(i, settings.getColor()), true);
                        /*
                         * histogram is the exceptional style for point-figure
                         * we need to draw something between barStart and barEnd.
                         *
                         * (barEnd - barStart) -> MAX_STYLE_WIDTH
                         * width               -> x
                         */
                        switch (settings.getMarkerStyle()) {
                            case HISTOGRAM:
                                //point-and-figure needs to draw at least 0.5 pixels
                                double width = Math.max(0.5, barWidth * settings.getWidth() / 10);
                                drawHistogram(g, barMedian, y, width, zero);
                                break;
                            case PLOT_LABEL:
                                drawPlotLabel(g, i, plotValues, settings, priceConverter, reference, barMedian, y, barWidth);
                                break;
                            default:
                                // Pixel positions are truncated to int here, so sub-pixel bar
                                // edges round towards zero.
                                paintMarker(g, (int) barMedian, (int) y, settings, (int) barStart, (int) barEnd);
                        }
                    }
                } catch (NullPointerException npe) {
                    // A null element or candle makes only this marker fail; the loop carries on
                    // with the next index.
                    log.trace("Painting marker failed", npe);
                }
            }
        }
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Double> plotValues, int i, PaintingStrategySettings settings) {
        Double element = plotValues.getElement(i);
        return element != null ? MinMaxPair.create(element, i) : MinMaxPair.EMPTY_PAIR;
    }

    @Override
    public void setLastMarkers(int value) {
        this.showLastMarkers = value;
    }

    @Override
    public void setCalendarPeriod(int value) {
        this.calendarPeriod = value;
        CANDLE_PERIODS_CACHE.clear();
    }

    @Override
    public void updateValuesForSpecificMarkers(PaintingStrategySettings settings, ValueList<? extends Double> plotValues) {
        if (settings.getMarkerStyle() != IndicatorPlotMarkerStyle.HORIZONTAL) {
            return;
        }
        ValueList<ChartCandle> candles = ((Plot.PlotValueList) ((ValueSubList) plotValues).getList()).getCandles();
        HorizontalMarkerSettings horizontalMarkerSettings = populatingHorizontalMarkerSettings(candles);
        // Every bar after a marker's start, up to its end bar, takes the marker's value, so the
        // series reads flat across each horizontal segment.
        processHorizontalMarkers(plotValues, horizontalMarkerSettings, (value, i, markerIndex, unused) -> {
            int barEndIndex = horizontalMarkerSettings.barEndIndex.get(i);
            overridePlotValues(plotValues, markerIndex, value, barEndIndex);
        });
    }

    /**
     * Processes horizontal marker values with a given consumer.
     *
     * @param plotValues The value list containing plot data.
     * @param horizontalMarkerSettings Settings for horizontal markers, containing marker and bar end indices.
     * @param consumer A functional interface for processing horizontal markers.
     */
    private void processHorizontalMarkers(
            ValueList<? extends Double> plotValues,
            HorizontalMarkerSettings horizontalMarkerSettings,
            FourConsumer<Double, Integer, Integer, Integer> consumer) {

        // Subtracting the sub-list start turns an index into all candles into an index into
        // plotValues; a negative result means the marker starts before the visible sub-list.
        int startMarkerIndexToDraw = ((ValueSubList) plotValues).getStartIndexSupplier().getAsInt();
        for (int i = 0; i < horizontalMarkerSettings.markerIndex.size(); i++) {
            // The last-N filter counts markers, not bars, so with showLastMarkers = 2 only the
            // final two segments pass.
            if (isMarkerDrawable(showLastMarkers, i, horizontalMarkerSettings.markerIndex.size())) {
                int markerIndex = horizontalMarkerSettings.markerIndex.get(i);
                int elementIndex = markerIndex - startMarkerIndexToDraw;
                Double plotValueElement = plotValues.getElement(elementIndex);
                // Null and NaN values are skipped so the consumer only ever receives numbers.
                if (plotValueElement != null && !Double.isNaN(plotValueElement)) {
                    consumer.accept(plotValueElement, i, markerIndex, elementIndex);
                }
            }
        }
    }

    /**
     * Paints a straight marker in a centered pixel point
     * according to the original painting strategy
     *
     * @param x center of marker abscissa
     * @param y center of marker ordinate
     * @param barStart the begin of all left side of bar
     * @param barEnd the end of all right side of bar
     *               in some cases we need it to draw something from start*/
    private static void paintMarker(ChartCanvas g, int x, int y, PaintingStrategySettings settings, int barStart, int barEnd) {
        IndicatorPlotMarkerStyle markerStyle = settings.getMarkerStyle();
        // Two is added so a width setting of 0 still yields a visible marker of half-size 2.
        int width = settings.getWidth() + 2;
        int doubleWidth = 2 * width;
        int trippleWidth = 3 * width;
        // A quarter of the half-bar is trimmed on each side, so the extended dash covers about
        // three quarters of the bar.
        int midDiff = Math.abs(barStart - x) / 4;
        int diff = Math.abs(barStart - barEnd);

        switch (markerStyle) {

            case HISTOGRAM:
            case NO:
                // These styles need float widths or nothing drawn, so paint() must branch on them
                // before calling here.
                throw new IllegalArgumentException("you should handle " + markerStyle + " outside this method");

            case CROSS:
                drawCross(g, x, y, width);
                break;
            case DIAMOND: {
                int[] xs = new int[] {x, x - width, x, x + width};
                int[] ys = new int[] {y - doubleWidth, y, y + doubleWidth, y};
                g.fillPolygon(xs, ys);
                break;
            }
            case SQUARE:
                g.fillRect(x - width, y - width, doubleWidth, doubleWidth);
                break;
            case TRIANGLE_DOWN: {
                int[] xs = new int[] {x - width, x, x + width};
                int[] ys = new int[] {y - width, y + width, y - width};
                g.fillPolygon(xs, ys);
                break;
            }
            case TRIANGLE_UP: {
                int[] xs = new int[] {x - width, x, x + width};
                int[] ys = new int[] {y + width, y - width, y + width};
                g.fillPolygon(xs, ys);
                break;
            }
            case ARROW_DOWN:
                drawArrowDown(g, x, y, settings);
                break;
            case ARROW_UP:
                drawArrowUp(g, x, y, settings);
                break;
            case STAR:
                drawStar(g, x, y, width);
                break;
            case DASH:
                g.fillRect(x, y, trippleWidth, width);
                break;
            case EXTENDED_DASH: //    centered, about 75% of candle width
                g.fillRect(barStart + midDiff, y, diff - 2 * midDiff, width);
                break;
            case DOT:
                g.fillOval(x - width / 2, y - width / 2, width, width);
                break;
            case HORIZONTAL_SIMPLE: {
                int lineWidth = settings.getWidth();
                // The line is inset by its own thickness on both sides, so a thickness at least
                // half the bar width gives zero or negative length.
                g.fillRect(barStart + lineWidth, y, diff - 2 * lineWidth, lineWidth);
                break;
            }
            default: {
                int diameter = 2 * width;
                g.fillOval(x - width, y - width, diameter, diameter);
            }
        }
    }

    private static void drawCross(ChartCanvas g, double x, double y, double width) {
        double oneAndHalf = 1.5 * width;
        double halfOfWidth = width / 2d;

        int x1 = (int) (x - halfOfWidth);
        int x2 = (int) (x - oneAndHalf);
        int x3 = (int) (x + halfOfWidth);
        int x4 = (int) (x + oneAndHalf);

        int y1 = (int) (y - oneAndHalf);
        int y2 = (int) (y - halfOfWidth);
        int y3 = (int) (y + halfOfWidth);
        int y4 = (int) (y + oneAndHalf);

        // Twelve vertices trace a plus sign: arms of thickness width reaching 1.5 * width from the
        // centre.
        int[] xs = new int[] {x1, x1, x2, x2, x1, x1, x3, x3, x4, x4, x3, x3};
        int[] ys = new int[] {y1, y2, y2, y3, y3, y4, y4, y3, y3, y2, y2, y1};
        g.fillPolygon(xs, ys);
    }

    private static void drawArrowDown(ChartCanvas g, int x, int y, PaintingStrategySettings settings) {
        int w = settings.getWidth();
        // The polygon sits above y by ARROW_SHIFT so a down arrow points at the value from above
        // without covering the candle.
        int[] xs = new int[] {x, x + 6 + w, x + 5, x, x - 5, x - 6 - w};
        int[] ys = new int[] {
                y - ARROW_SHIFT,
                y - 6 - w - ARROW_SHIFT,
                y - 7 - 2 * w - ARROW_SHIFT,
                y - 2 - 2 * w - ARROW_SHIFT,
                y - 7 - 2 * w - ARROW_SHIFT,
                y - 6 - w - ARROW_SHIFT};
        g.fillPolygon(xs, ys);
    }

    private static void drawArrowUp(ChartCanvas g, int x, int y, PaintingStrategySettings settings) {
        int w = settings.getWidth();
        int[] xs = new int[] {x, x + 5, x + 6 + w, x, x - 6 - w, x - 5};
        // Mirror of drawArrowDown: drawn below y, pointing up at the value.
        int[] ys = new int[] {
                y + 2 + 2 * w + ARROW_SHIFT,
                y + 7 + 2 * w + ARROW_SHIFT,
                y + 6 + w + ARROW_SHIFT,
                y + ARROW_SHIFT,
                y + 6 + w + ARROW_SHIFT,
                y + 7 + 2 * w + ARROW_SHIFT};
        g.fillPolygon(xs, ys);
    }

    private static void drawStar(ChartCanvas g, int x, int y, double width) {
        int[] xs = new int[10];
        int[] ys = new int[10];

        Arrays.fill(xs, x);
        Arrays.fill(ys, y);

        double w = 1.5 * width;
        /*
        five-pointed star: outer vertices at even indices,
        inner vertices at odd indices with half the radius, spaced at equal angles
         */
        for (int i = 0; i < 5; i++) {
            // Starting at angle 0 with sine for x and cosine for y puts the first outer point
            // directly below the centre, as screen y grows downward.
            xs[2 * i] += (int) (w * sin(2 * i * PI / 5));
            ys[2 * i] += (int) (w * cos(2 * i * PI / 5));

            xs[2 * i + 1] += (int) (w * sin((2 * i + 1) * PI / 5) / 2d);
            ys[2 * i + 1] += (int) (w * cos((2 * i + 1) * PI / 5) / 2d);
        }

        g.fillPolygon(xs, ys);
    }

    private static void drawHistogram(ChartCanvas g, double x, double y, double width, double zero) {
        double startX = x - width;
        // The bar runs from the value to the zero line whichever is higher on screen, so negative
        // and positive values both fill towards zero.
        int minY = (int) ceil(min(zero, y));
        g.fillRect((int) startX, minY, (int) ceil(2 * width), (int) ceil(abs(y - zero)));
    }

    private static void drawPlotLabel(ChartCanvas g, int i, ValueList<? extends Double> plotValues, PaintingStrategySettings settings, PriceAxisConverter priceAxisConverter, double reference, double x, double y, double width) {
        String chartName = settings.getPlotLabel();
        // The label needs a previous value to compare with, so the first element never gets one.
        if (i > 0 && chartName != null) {
            double prevValue = priceAxisConverter.getValueTransformer().getTransformedValue(plotValues.getElement(i - 1), reference);
            double prevY = priceAxisConverter.convertPriceToPixels(prevValue);
            // The label is drawn only where the pixel level changes, to the left of the bar, so a
            // flat run shows a single label.
            if (Double.compare(prevY, y) != 0) {
                g.drawString(chartName, (int) (x - 0.5 * width - g.getStringsWidth(chartName)), (int) y);
            }
        }
    }

    /**
     * Draws horizontal markers based on the given plot values.
     *
     * @param g                  The canvas on which to draw.
     * @param plotValues         The value list containing plot data.
     * @param timeConverter      The converter for time axis values.
     * @param priceConverter     The converter for price axis values.
     * @param reference          The reference value for the price axis.
     * @param horizontalMarkerSettings Settings for horizontal markers, containing bar end indices and marker indices.
     * @param startMarkerIndexToDraw The starting index of markers to draw.
     * @param settings           The painting strategy settings for markers.
     */
    private void drawHorizontalMarkers(
            ChartCanvas g,
            ValueList<? extends Double> plotValues,
            TimeAxisConverter timeConverter,
            PriceAxisConverter priceConverter,
            double reference,
            HorizontalMarkerSettings horizontalMarkerSettings,
            int startMarkerIndexToDraw,
            PaintingStrategySettings settings) {

        int viewWidth = g.getWidth();
        processHorizontalMarkers(plotValues, horizontalMarkerSettings, (value, i, unused, elementIndex) -> {
            int barStartInPixels = (int) timeConverter.convertBarStartToPixels(elementIndex);
            int barEndIndex = horizontalMarkerSettings.barEndIndex.get(i);
            int barEndInPixels = (int) timeConverter.convertBarEndToPixels(barEndIndex - startMarkerIndexToDraw);
            // Segments wholly outside the view are skipped; partly visible ones are clamped to the
            // view edges below.
            if (barEndInPixels < 0 || barStartInPixels > viewWidth) {
                return;
            }
            if (barStartInPixels < 0) {
                barStartInPixels = 0;
            }
            if (barEndInPixels > viewWidth) {
                // Clamped to viewWidth - 1 because the fill width below adds 1 to include the end
                // pixel.
                barEndInPixels = viewWidth - 1;
            }
            double plotValue = priceConverter.getValueTransformer().getTransformedValue(value, reference);
            double y = priceConverter.convertPriceToPixels(plotValue);
            g.setColor(plotValues.getElementColor(elementIndex, settings.getColor()));
            g.fillRect(barStartInPixels, (int) y, barEndInPixels - barStartInPixels + 1, settings.getWidth());
        });
    }

    /**
     * Populates horizontal marker settings based on the given candle data.
     *
     * @param candles List of chart candles.
     * @return Horizontal marker settings based on the candle data.
     */
    private HorizontalMarkerSettings populatingHorizontalMarkerSettings(ValueList<ChartCandle> candles) {
        HorizontalMarkerSettings settings = new HorizontalMarkerSettings();
        int plotValueIndex = 0;
        for (int i = 0; i < candles.getCount(); i++) {
            if (isMarkerDrawable(candles, i)) {
                // plotValueIndex is the first candle after the previous period boundary, so each
                // marker spans from there to the boundary candle i.
                ChartCandle startCandle = candles.getElement(plotValueIndex);
                /*
                    When only the last markers are shown, a marker is kept
                    only if its start candle is real.
                */
                if (showLastMarkers < 0 || (isRealCandle(startCandle) && showLastMarkers > 0)) {
                    settings.barEndIndex.add(i);
                    settings.markerIndex.add(plotValueIndex);
                }
                // The next segment starts right after the current boundary.
                plotValueIndex = i + 1;
            }
        }

        return settings;
    }


    private static void overridePlotValues(ValueList<?> plotValues, int startIndex, Double plotValueReplacement, int endIndex) {
        for (int e = startIndex + 1; e <= endIndex; e++) {
            plotValues.setPlotValue(plotValueReplacement, e);
        }
    }

    /**
     * Consumer-like functional interface
     *
     * @param <T> plot value type
     * @param <U> i index of processed marker
     * @param <V> marker index - barStartIndex since the beginning of candles
     * @param <W> element index - index of element in plotValues
     */
    @FunctionalInterface
    private interface FourConsumer<T, U, V, W> {
        void accept(T t, U u, V v, W w);
    }

    private boolean isMarkerDrawable(ValueList<ChartCandle> candles, int i) {
        /*
         * candle should be drawn only if
         * they are separated enough (multiple-period intervals)
         */
        ChartCandle currentCandle = candles.getElement(i);
        if (currentCandle == null) {
            return false;
        }
        // Placeholder candles end a segment so that gaps split markers.
        if (!isRealCandle(currentCandle)) {
            return true;
        }
        boolean nonTimeBasedChartType = CandleUtils.isNonTimeBasedChartType(currentCandle.getOhlc());
        long currentCandleUniqueValue = CandleUtils.getCandleUniqueValue(currentCandle.getOhlc(), nonTimeBasedChartType);
        // Reading i + 1 assumes getElement tolerates an index one past the end; a missing next
        // candle counts as not real and ends the segment.
        ChartCandle nextCandle = candles.getElement(i + 1);
        if (!isRealCandle(nextCandle)) {
            return true;
        }
        long nextCandleUniqueValue = CandleUtils.getCandleUniqueValue(nextCandle.getOhlc(), nonTimeBasedChartType);
        // Non-time-based charts have no calendar period, so only equal unique values are compared
        // for them.
        if (nonTimeBasedChartType || currentCandleUniqueValue == nextCandleUniqueValue) {
            return currentCandleUniqueValue != nextCandleUniqueValue;
        } else {
            if (chartConfiguration.getCandleSessionType() == CandleSession.ANY) {
                // With every session included, times are moved back three hours before taking the
                // period, so late extended-hours candles fall into the following day's segment.
                currentCandleUniqueValue = currentCandleUniqueValue - EXTENDED_HOURS_DURATION_IN_MS;
                nextCandleUniqueValue = nextCandleUniqueValue - EXTENDED_HOURS_DURATION_IN_MS;
            }
            return extractPeriod(currentCandleUniqueValue) != extractPeriod(nextCandleUniqueValue);
        }
    }

    private static boolean isRealCandle(Ohlc currentCandle) {
        /*
          If indicator gets a non-existent value,
          it sends `candle` with zero data with `NaN` close.
         */
        return currentCandle != null && !isNaN(currentCandle.getClose());
    }

    /**
     * Determines whether the marker at a given index is drawable based on certain conditions.
     *
     * @param showLastMarkers The number of last markers to be considered.
     * @param currentIndex The index of the current marker.
     * @param markersSize The total size of markers available.
     * @return true if the marker is drawable; otherwise, false.
     */
    private static boolean isMarkerDrawable(int showLastMarkers, int currentIndex, int markersSize) {
        // Any negative count means all markers; otherwise the index must fall in the last
        // showLastMarkers positions, and 0 accepts none.
        return showLastMarkers <= -1 || currentIndex >= markersSize - showLastMarkers;
    }

    /**
     * Returns the calendar period field for the given time.
     * Results are cached because {@link Calendar#get(int)} is a slow operation.
     *
     * @param timeInMillis unique value of candle
     */
    private int extractPeriod(long timeInMillis) {
        // Cached values depend on calendarPeriod, which is why setCalendarPeriod clears this map.
        Integer cachedValue = CANDLE_PERIODS_CACHE.get(timeInMillis);
        if (cachedValue != null) {
            return cachedValue;
        }
        calendar.setTimeInMillis(timeInMillis);
        int result;
        switch (calendarPeriod) {
            case Calendar.MONTH:
                result = calendar.get(Calendar.MONTH);
                break;
            case Calendar.WEEK_OF_YEAR:
                result = calendar.get(Calendar.WEEK_OF_YEAR);
                break;
            default:
                // Any period other than month or week is treated as a day.
                result = calendar.get(Calendar.DAY_OF_YEAR);
        }

        // The cache is dropped wholesale rather than trimmed once it passes the size cap, bounding
        // memory.
        if (CANDLE_PERIODS_CACHE.size() > 16020) {
            CANDLE_PERIODS_CACHE.clear();
        }
        CANDLE_PERIODS_CACHE.put(timeInMillis, result);
        return result;
    }

    /**
     * Inner class to encapsulate settings for horizontal markers.
     */
    private static class HorizontalMarkerSettings {
        /**
         * barEndIndex and markerIndex are parallel lists: entry k holds the end candle and the
         * start candle of the k-th marker.
         */
        private final List<Integer> barEndIndex = new ArrayList<>();

        public List<Integer> getBarEndIndex() {
            return barEndIndex;
        }

        private final List<Integer> markerIndex = new ArrayList<>();

        public List<Integer> getMarkerIndex() {
            return markerIndex;
        }
    }

    public int getShowLastMarkers() {
        return showLastMarkers;
    }

    public int getCalendarPeriod() {
        return calendarPeriod;
    }

    public ChartConfiguration getChartConfiguration() {
        return chartConfiguration;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public Map<Long, Integer> getCANDLE_PERIODS_CACHE() {
        return CANDLE_PERIODS_CACHE;
    }

    public void setChartConfiguration(ChartConfiguration chartConfiguration) {
        this.chartConfiguration = chartConfiguration;
    }
}
