/*
 * Paints a series of double values over chart bars, choosing the shape from the settings' marker
 * style. For the horizontal style, paint first walks the candles of the underlying plot list. It
 * splits the bars into calendar periods (day, month or week, picked by calendarPeriod) and records
 * each period's first and last bar. It then draws one horizontal bar per period at the first bar's
 * value and writes that value into the period's other slots. For other styles it steps bar by bar,
 * skips NaN values, and draws a histogram bar, a text label or a shape. showLastMarkers limits
 * drawing to the rightmost markers, and chartConfiguration must be set before horizontal painting
 * because the period test reads its session type.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.CandleSession;

import java.sql.Date;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DefaultMarkerPlotPainter implements PlotPainter<Double, PaintingStrategySettings> {
    /**
     * Minutes subtracted from candle times before the period is taken when the session type is
     * ANY; 180 minutes, so a candle at 01:30 local time counts toward the previous day.
     */
    private static final int EXTENDED_HOURS_DURATION_IN_MINS = 3 * 60; //3 hours
    /**
     * Vertical pixel gap between the value's row and an arrow tip: down arrows sit at smaller y
     * than the point, up arrows at larger y.
     */
    public static final int ARROW_SHIFT = 15;
    //количнство маркеров, которое нужно показывать начиная с самого правого. -1 отменяет параметр
    private int showLastMarkers;
    /**
     * Calendar unit used to group horizontal markers: 3 is week of year, 2 is month, any other
     * value is day of year.
     */
    private int calendarPeriod;
    /**
     * Read only by the period test for horizontal markers; it stays null until
     * setChartConfiguration is called.
     */
    private ChartConfiguration chartConfiguration;

    @Override
    public void paint(ChartCanvas g,
                      ValueList<? extends Double> plotValues,
                      TimeAxisConverter timeAxisConverter,
                      PriceAxisConverter priceAxisConverter,
                      PaintingStrategySettings settings,
                      ReferencePriceProvider referencePriceProvider) {
        // Base colour; the per-bar path replaces it with each element's own colour before drawing.
        g.setColor(settings.getColor());
        int to = plotValues.getCount();

        double xStep = timeAxisConverter.getStep();
        //ось X должна двигаться при отрисовке паттерна.
        //центр бара
        double x = timeAxisConverter.convertBarMedianToPixels(0);
        //начало бара
        double barStart = timeAxisConverter.convertBarStartToPixels(0);
        //конец бара
        double barEnd = timeAxisConverter.convertBarEndToPixels(0);
        double zero = priceAxisConverter.getHistogramZeroPixel();
        // Histogram half-width in pixels: a tenth of step times settings width, never below 0.5;
        // e.g. step 10 and width 3 give 3, so the bar is 6 pixels wide.
        double width = Math.max(0.5D, xStep * settings.getWidth() / 10.0);
        double reference = referencePriceProvider.getReferencePrice();

        if (settings.getMarkerStyle().compareTo(IndicatorPlotMarkerStyle.HORIZONTAL) == 0) {
            HorizontalMarkerSettings horizontalMarkerSettings = new HorizontalMarkerSettings();
            int plotValueIndex = 0;
            // The casts require the values to be a ValueSubList over a Plot.PlotValueList; any
            // other list type throws ClassCastException here.
            ValueList<ChartCandle> candles = ((Plot.PlotValueList)((ValueSubList)plotValues).getList()).getCandles();
            // Position of the sublist's first element in the full list, used to map full-list bar
            // indexes back to sublist positions and pixels.
            int startIndexSupplierAsInt = ((ValueSubList)plotValues).getStartIndexSupplier().getAsInt();
            // Must run before drawing, since it fills the group lists the drawing step reads.
            populatingHorizontalMarkerSettings(plotValues, horizontalMarkerSettings, plotValueIndex, candles);
            drawHorizontalMarkers(g, plotValues, timeAxisConverter, priceAxisConverter, xStep, reference, horizontalMarkerSettings, startIndexSupplierAsInt, settings.getWidth());
        } else {
            // Each pass moves x, barStart and barEnd forward by one step before drawing, so at
            // element i they sit one step past bar i; the drawing calls subtract xStep again.
            for (int i = 0; i < to; i++) {
                x += xStep;
                barStart += xStep;
                barEnd += xStep;
                // Skipped bars still advance the positions above, so later bars stay aligned with
                // their slots.
                if (!isMarkerDrawable(showLastMarkers, i, to)){
                    continue;
                }
                double plotValue = priceAxisConverter.getValueTransformer()
                        .getTransformedValue(plotValues.getElement(i), reference);

                // NaN values draw nothing for that bar.
                boolean isNumber = !Double.isNaN(plotValue);
                if (isNumber) {
                    double y = priceAxisConverter.convertPriceToPixels(plotValue);
                    // Colour is set per element so individual bars can differ from the plot
                    // colour.
                    updateGraphicsColor(g, i, plotValues, settings);

                    switch (settings.getMarkerStyle()) {
                        case NO:
                            break;

                        case HISTOGRAM:
                            drawHistogram(g, x, y, xStep, width, zero);
                            break;

                        case PLOT_LABEL:
                            drawPlotLabel(g, i, plotValues, settings, priceAxisConverter, reference, x, y, xStep);
                            break;

                        //другие маркеры пока обрабатываются в метода paintMarker()
                        default:
                            // Passes bar i's centre, start and end, truncated to whole pixels.
                            paintMarker(g, (int)(x - xStep), (int)y, settings, (int)(barStart - xStep), (int)(barEnd - xStep));
                            break;
                    }
                }
            }
        }
    }

    @Override
    public double getMaxAt(ValueList<? extends Double> plotValues, int i, PaintingStrategySettings settings) {
        // A marker spans one price, so the value itself is both the upper and the lower bound.
        return plotValues.getElement(i);
    }

    @Override
    public double getMinAt(ValueList<? extends Double> plotValues, int i, PaintingStrategySettings settings) {
        return plotValues.getElement(i);
    }

    @Override
    public void setLastMarkers(int value) {
        // A value of -1 or below shows every marker; a value n keeps only the last n.
        this.showLastMarkers = value;
    }

    @Override
    public void setCalendarPeriod(int value) {
        this.calendarPeriod = value;
    }

    /**
     * Draws one shape at (x, y) sized from settings width plus 2; e.g. width 1 gives size 3, so a
     * square is 6 by 6 pixels. NO and HISTOGRAM must be handled by the caller and throw
     * IllegalArgumentException here.
     */
    private static void paintMarker(ChartCanvas g, int x, int y, PaintingStrategySettings settings, int barStart, int barEnd) {
        IndicatorPlotMarkerStyle markerStyle = settings.getMarkerStyle();

        int width = 2 + settings.getWidth();
        int doubleWidth = 2 * width;
        int trippleWidth = 3 * width;
        // A quarter of the distance from bar start to centre, used to inset the extended dash from
        // both bar edges; e.g. start 100, centre 108, end 116 give inset 2 and a 12-pixel dash
        // starting at 102.
        int midDiff = Math.abs(barStart - x) / 4;
        int diff = Math.abs(barStart - barEnd);
        switch (markerStyle) {
            case NO:
            case HISTOGRAM:
                throw new IllegalArgumentException("you should handle " + markerStyle + " outside this method");
            case CROSS:
                drawCross(g, x, y, width);
                break;
            case DIAMOND:
                int[] xs = {x, x - width, x, x + width};
                int[] ys = {y - doubleWidth, y, y + doubleWidth, y};
                g.fillPolygon(xs, ys);
                break;
            case SQUARE:
                g.fillRect(x-width, y-width, doubleWidth, doubleWidth);
                break;
            case TRIANGLE_DOWN:
                xs = new int[]{x - width, x, x + width};
                ys = new int[]{y - width, y + width, y - width};
                g.fillPolygon(xs, ys);
                break;
            case TRIANGLE_UP:
                xs = new int[]{x - width, x, x + width};
                ys = new int[]{y + width, y - width, y + width};
                g.fillPolygon(xs, ys);
                break;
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
                // The dash starts at the centre and runs right for three sizes.
                g.fillRect(x, y, trippleWidth, width);
                break;
            case EXTENDED_DASH:
                g.fillRect(barStart + midDiff, y, diff - 2 * midDiff, width);
                break;
            case DOT:
                g.fillOval(x - width / 2, y - width / 2, width, width);
                break;
            default:
                //default marker has circle shape
                int diameter = 2 * width;
                // Circle whose radius equals the size.
                g.fillOval(x - width, y - width, diameter, diameter);
        }

    }

    /**
     * Plus sign built as one 12-point polygon: each arm is one width thick and reaches 1.5 widths
     * from the centre, truncated to whole pixels.
     */
    private static void drawCross(ChartCanvas g, double x, double y, double width) {

        double oneAndHalf = 1.5 * width;
        double halfOfWidth = width / 2.0;

        int x1 = (int) (x - halfOfWidth);
        int x2 = (int) (x - oneAndHalf);
        int x3 = (int) (x + halfOfWidth);
        int x4 = (int) (x + oneAndHalf);
        int y1 = (int) (y - oneAndHalf);
        int y2 = (int) (y - halfOfWidth);
        int y3 = (int) (y + halfOfWidth);
        int y4 = (int) (y + oneAndHalf);

        int[] xs = {x1, x1, x2, x2, x1, x1, x3, x3, x4, x4, x3, x3};
        int[] ys = {y1, y2, y2, y3, y3, y4, y4, y3, y3, y2, y2, y1};
        g.fillPolygon(xs, ys);
    }

    /**
     * Six-point arrow whose tip is at (x, y minus ARROW_SHIFT) with the body at smaller y; it
     * grows with the raw settings width rather than the padded size used by the other shapes.
     */
    private static void drawArrowDown(ChartCanvas g, int x, int y, PaintingStrategySettings settings) {
        int w = settings.getWidth();

        int[] xs = {x, x + 6 + w, x + 5, x, x - 5, x - 6 - w};
        int[] ys = {y - ARROW_SHIFT, y - 6 - w - ARROW_SHIFT, y - 7 - 2 * w - ARROW_SHIFT, y - 2 - 2 * w - ARROW_SHIFT,
                y - 7 - 2 * w - ARROW_SHIFT, y - 6 - w - ARROW_SHIFT};
        g.fillPolygon(xs, ys);
    }

    /**
     * Mirror of the down arrow: tip at (x, y plus ARROW_SHIFT), body at larger y.
     */
    private static void drawArrowUp(ChartCanvas g, int x, int y, PaintingStrategySettings settings) {
        int w = settings.getWidth();

        int[] xs = {x, x + 5, x + 6 + w, x, x - 6 - w, x - 5};
        int[] ys = {y + 2 + 2 * w + ARROW_SHIFT, y + 7 + 2 * w + ARROW_SHIFT, y + 6 + w + ARROW_SHIFT, y + ARROW_SHIFT,
                y + 6 + w + ARROW_SHIFT, y + 7 + 2 * w + ARROW_SHIFT};
        g.fillPolygon(xs, ys);
    }

    /**
     * Five-pointed star: even vertices lie at radius 1.5 times width, odd vertices at half that
     * radius between them, every 36 degrees, starting with a tip straight below the centre in
     * pixel coordinates.
     */
    private static void drawStar(ChartCanvas g, int x, int y, double width) {

        int pointCount = 5;
        int[] xs = new int[2 * pointCount];
        int[] ys = new int[2 * pointCount];
        Arrays.fill(xs, x);
        Arrays.fill(ys, y);

        double w = width * 1.5;
        for (int i = 0; i < pointCount; i++) {
            xs[2 * i] += (int) (w * (Math.sin(2 * i * Math.PI / pointCount)));
            ys[2 * i] += (int) (w * (Math.cos(2 * i * Math.PI / pointCount)));
            xs[2 * i + 1] += (int) ((w * (Math.sin((2 * i + 1) * Math.PI / pointCount))) / 2.0);
            ys[2 * i + 1] += (int) ((w * (Math.cos((2 * i + 1) * Math.PI / pointCount))) / 2.0);
        }

        g.fillPolygon(xs, ys);
    }

    /**
     * The element's colour is looked up with the settings colour passed as the default.
     */
    private void updateGraphicsColor(ChartCanvas g, int i, ValueList<? extends Double> plotValues, PaintingStrategySettings settings) {
        ChartColor color = plotValues.getElementColor(i, settings.getColor());
        g.setColor(color, true);
    }

    private void drawHistogram(ChartCanvas g,
                               double x,
                               double y,
                               double xStep,
                               double width,
                               double zero) {
        // Bar centred on bar i's centre (x minus one step), 2 times width wide, running from the
        // zero row to y, whichever of the two is higher on screen.
        double startX = x - xStep - width;
        int minY = (int) Math.ceil(Math.min(zero, y));

        g.fillRect(
                (int) startX,
                minY,
                (int) Math.ceil(2 * width),
                (int) Math.ceil(Math.abs(y - zero)));
    }

    /**
     * Draws the label right-aligned so it ends half a step left of bar i's centre, only when the
     * pixel row differs from the previous bar's, so a flat run gets a single label at its start;
     * the first bar and a null label draw nothing.
     */
    private void drawPlotLabel(ChartCanvas g,
                               int i,
                               ValueList<? extends Double> plotValues,
                               PaintingStrategySettings settings,
                               PriceAxisConverter priceAxisConverter,
                               double reference,
                               double x,
                               double y,
                               double xStep) {
        String chartName = settings.getPlotLabel();  //TODO: сделать автоматически chartName, если он отсутствует в конфиге

        if (i > 0 && chartName != null) {
            double prevValue = priceAxisConverter.getValueTransformer()
                    .getTransformedValue(plotValues.getElement(i - 1), reference);
            double prevY = priceAxisConverter.convertPriceToPixels(prevValue);

            if (Double.compare(prevY, y) != 0) {
                g.drawString(chartName, (int) (x - 1.5 * xStep - g.getStringsWidth(chartName)), (int) y);
            }
        }
    }

    /**
     * For each recorded group, reads the value at its first bar, skips null or NaN, copies it into
     * the group's later slots, and fills a bar lineWidth pixels tall at that value's row from the
     * first bar's start to the last bar's end. showLastMarkers counts groups here, not bars.
     */
    private void drawHorizontalMarkers(ChartCanvas g, ValueList<? extends Double> plotValues, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, double xStep, double reference, HorizontalMarkerSettings horizontalMarkerSettings, int startIndexSupplierAsInt, int lineWidth) {
        Double plotValueElement;
        int markerIndex;
        for (int n = 0; n < horizontalMarkerSettings.markerIndex.size(); n++) {
            if(isMarkerDrawable(showLastMarkers, n, horizontalMarkerSettings.markerIndex.size())) {
                markerIndex = horizontalMarkerSettings.markerIndex.get(n);
                // Group indexes are full-list positions; subtracting the start offset gives the
                // sublist position.
                plotValueElement = plotValues.getElement(markerIndex - startIndexSupplierAsInt);
                if ((plotValueElement == null) || Double.isNaN(plotValueElement)) {
                    continue;
                }

                int barStartInPixels = (int)timeAxisConverter.convertBarStartToPixels(markerIndex);
                int barEndIndex = horizontalMarkerSettings.barEndIndex.get(n);
                // Changes plotValues itself: every slot after the first bar up to the last bar of
                // the group gets the first bar's value.
                overridePlotValues(plotValues, markerIndex, plotValueElement, barEndIndex);
                int barEndInPixels = (int)timeAxisConverter.convertBarEndToPixels(barEndIndex);
                double plotValue = priceAxisConverter.getValueTransformer().getTransformedValue(plotValueElement, reference);
                double y = priceAxisConverter.convertPriceToPixels(plotValue);
                g.fillRect((int) (barStartInPixels - startIndexSupplierAsInt * xStep), (int) y, barEndInPixels - barStartInPixels, lineWidth);
            }
        }
    }

    /**
     * Walks all candles; when bar i ends a period, the group runs from plotValueIndex to i, and
     * the next group starts at i + 1. The group is kept only if its first candle is non-null with
     * a non-NaN close. E.g. with day periods and bars 0 to 2 on one day and 3 to 4 on the next, it
     * records (0, 2) and (3, 4).
     */
    private void populatingHorizontalMarkerSettings(ValueList<? extends Double> plotValues, HorizontalMarkerSettings horizontalMarkerSettings, int plotValueIndex, ValueList<ChartCandle> candles) {
        for (int i = 0; i < candles.getCount(); i++) {
            if(isMarkerDrawable((ValueSubList)plotValues, candles, i)) {
                ChartCandle startCandle = candles.getElement(plotValueIndex);
                if (isRealCandle(startCandle)) {
                    horizontalMarkerSettings.barEndIndex.add(i);
                    horizontalMarkerSettings.markerIndex.add(plotValueIndex);
                }
                plotValueIndex = i + 1;
            }
        }
    }

    private void overridePlotValues(ValueList<? extends Double> plotValues, int startIndex, Double plotValueReplacement, int endIndex) {
        for (int e = startIndex + 1; e <= endIndex; e++) {
            plotValues.setPlotValue(plotValueReplacement, e);
        }
    }

    /**
     * True when bar i is the last bar of its period: the next candle falls in a different period,
     * has the same time, or does not exist (its time then equals the current one).
     */
    private boolean isMarkerDrawable(ValueSubList plotValues, ValueList<ChartCandle> candles, int i) {
        ChartCandle currentCandle = candles.getElement(i);
        long currentCandleTime = currentCandle.getTime();
        long nextCandleTime = getNextCandleTime(plotValues, candles, i, currentCandleTime);

        // One Calendar in the default time zone serves both times, because extractPeriod reads its
        // fields straight after setting the time.
        Calendar calendar = Calendar.getInstance();
        int currentPeriod, nextPeriod;

        //ТО отображается с начала сессии премаркета. Значит нужно сдвинуть время для определения его торгового периода
        if(chartConfiguration.getCandleSessionType() == CandleSession.ANY) {
            currentPeriod = extractPeriod(Instant.ofEpochMilli(currentCandleTime).minus(EXTENDED_HOURS_DURATION_IN_MINS, ChronoUnit.MINUTES), calendar);
            nextPeriod = extractPeriod(Instant.ofEpochMilli(nextCandleTime).minus(EXTENDED_HOURS_DURATION_IN_MINS, ChronoUnit.MINUTES), calendar);
        }
        else {
            currentPeriod = extractPeriod(Instant.ofEpochMilli(currentCandleTime), calendar);
            nextPeriod = extractPeriod(Instant.ofEpochMilli(nextCandleTime), calendar);
        }

        return ((currentPeriod != nextPeriod) || (currentCandleTime == nextCandleTime));
    }

    private boolean isRealCandle(ChartCandle currentCandle) {
        // A candle counts only if it exists and has a close price.
        return ((currentCandle != null) && !Double.isNaN(currentCandle.getClose()));
    }

    /**
     * True when showLastMarkers is -1 or less, or the index is among the last showLastMarkers of
     * markersSize; e.g. 3 of 10 allows indexes 7 to 9, and 0 allows none.
     */
    private boolean isMarkerDrawable(int showLastMarkers, int currentIndex, int markersSize) {
        return (showLastMarkers <= -1 || (currentIndex >= (markersSize - showLastMarkers)));
    }

    /**
     * Sets the calendar to the instant and returns the field chosen by calendarPeriod, so two
     * times are in the same period when these numbers match.
     */
    private int extractPeriod(Instant periodInstant, Calendar calendar) {
        calendar.setTime(Date.from(periodInstant));
        int period;
        switch (calendarPeriod) {
            case 3:
                //WEEK
                period = calendar.get(Calendar.WEEK_OF_YEAR);
                break;
            case 2:
                //MONTH
                period = calendar.get(Calendar.MONTH);
                break;
            default:
                //DAY
                period = calendar.get(Calendar.DAY_OF_YEAR);
        }
        return period;
    }

    /**
     * Reads the next candle through the sublist's backing plot list; in paint this is the same
     * candle list that is passed in. On the last bar it returns the current time, which the period
     * test treats as an end of period.
     */
    private long getNextCandleTime(ValueSubList plotValues, ValueList<ChartCandle> candles, int i, long currentCandleTime) {
        if (i + 1 < candles.getCount()) {
            return ((Plot.PlotValueList) plotValues.getList()).getCandles().getElement(i + 1).getTime();
        }
        return currentCandleTime;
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

    public void setChartConfiguration(ChartConfiguration chartConfiguration) {
        this.chartConfiguration = chartConfiguration;
    }

    /**
     * Parallel lists filled in bar order: entry n holds the first bar (markerIndex) and last bar
     * (barEndIndex) of the n-th group, both as full-list indexes.
     */
    private class HorizontalMarkerSettings{

        private List<Integer> barEndIndex = new ArrayList<>();
        private List<Integer> markerIndex = new ArrayList<>();

        public HorizontalMarkerSettings() {
        }

        public List<Integer> getBarEndIndex() {
            return barEndIndex;
        }

        public List<Integer> getMarkerIndex() {
            return markerIndex;
        }
    }

}
