/*
 * Paints one subgraph pane onto a ChartCanvas in layers: a background fill with optional
 * extended-hours shading, then price and time grid lines, then session-break lines, then indicator
 * drawings and plots, and finally global drawings. paintAll fixes that order, so each later layer
 * covers the earlier ones. Every step reads shared state: the time and price axis converters and
 * models, the visible candles, the instrument's trading schedule, the chart settings and the
 * current theme. Indicator painting runs on canvases obtained from create() and released in
 * finally blocks.
 */
package com.fenvetro.dxchartpro.subgraph;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.Drawings;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolIndicator;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeIndicator;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeMarkType;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeType;
import com.fenvetro.dxchartpro.util.CollectionUtils;
import com.fenvetro.dxchartpro.utils.Constant;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.schedule.Schedule;
import com.dxfeed.schedule.Session;
import com.dxfeed.schedule.SessionFilter;
import com.dxfeed.schedule.SessionType;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CD is the concrete ChartData type; subclasses can add a layer between drawings and plots by
 * overriding paintMiddle.
 */
public class IndicatorsComponentPainter<CD extends ChartData<?>> {

    private static final Logger log = LoggerFactory.getLogger(IndicatorsComponentPainter.class);

    /**
     * The first element is treated as the subgraph owner, which orders painting and supplies
     * per-indicator price converters; an empty list makes paintForeground draw a placeholder text
     * instead.
     */
    protected final List<? extends Indicator<?, ?, ?>> indicators;
    protected final CD chartData;
    protected final AxisConvertersAndModels converters;
    protected final InternalDrawings<?, ?> globalDrawings;
    protected final ChartSettings chartSettings;
    protected final ChartConfiguration chartConfiguration;
    protected final StringDimensions stringDimensions;

    public IndicatorsComponentPainter(List<? extends Indicator<?, ?, ?>> indicators, CD chartData,
                                      AxisConvertersAndModels convertersAndModels,
                                      InternalDrawings<?, ?> globalDrawings, StringDimensions stringDimensions,
                                      ChartSettings chartSettings, ChartConfiguration chartConfiguration)
    {
        this.indicators = indicators;
        this.chartData = chartData;
        this.converters = convertersAndModels;
        this.globalDrawings = globalDrawings;
        this.stringDimensions = stringDimensions;
        this.chartSettings = chartSettings;
        this.chartConfiguration = chartConfiguration;
    }

    public void paintBackground(ChartCanvas g) {
        g.setColor(ThemeLoader.getCurrentTheme().getChartBackgroundColor());
        g.fillRect(0, 0, g.getWidth(), g.getHeight());

        // Extended-hours shading is applied only when candles cover any session type and the time
        // frame is intraday.
        if (chartConfiguration.getCandleSessionType() == CandleSession.ANY &&
            chartConfiguration.getTimeFrame().isIntraday())
        {
            paintExtendedHoursBackground(g);
        }
    }

    public void paintBackgroundGridIfNeeded(ChartCanvas g) {
        if (chartSettings.isShowHorizontalGrid()) {
            paintPriceGrid(g);
        }
        if (chartSettings.isShowVerticalGrid()) {
            paintTimeGrid(g);
        }
    }

    /**
     * Each mark's type chooses its dash pattern through getStroke, which throws for a style
     * outside its four dashed cases, so every time mark type must map to one of them.
     */
    public void paintTimeGrid(ChartCanvas g) {
        int height = g.getHeight();
        g.setColor(ThemeLoader.getCurrentTheme().getGridForegroundColor());
        for (AxisMark<TimeMarkType> mark : converters.getTimeAxisModel().getMarks()) {
            IndicatorPlotLineStyle lineStyle = mark.getType().getLineStyle();
            getStroke(lineStyle, g);
            g.drawLine(mark.getCoordinate(), 0, mark.getCoordinate(), height);
        }
    }

    public void paintPriceGrid(ChartCanvas g) {
        int width = g.getWidth();
        g.setColor(ThemeLoader.getCurrentTheme().getGridForegroundColor());
        // Width 1, dash 1, gap 5: the same dotted pattern getStroke gives for DOTTED.
        g.setStroke(1, 1, 5);
        for (AxisMark<Object> mark : converters.getPriceAxisModel().getMarks())
            g.drawLine(0, mark.getCoordinate(), width, mark.getCoordinate());
    }

    /**
     * Returns without drawing when breaks are off, the time frame is not intraday, opacity is 0,
     * there is no schedule, or fewer than two candles are visible.
     */
    public void paintSessionBreaksIfNeeded(ChartCanvas g) {
        if (!chartSettings.isShowSessionBreaks() || !chartConfiguration.getTimeFrame().isIntraday() ||
            chartSettings.getSessionBreaksOpacity() == 0)
            return;

        Schedule schedule = chartData.getInstrument().getTradingSchedule();
        if (schedule == null)
            return;

        TimeAxisConverter timeAxisConverter = converters.getTimeAxisConverter();

        ValueList<ChartCandle> candles = chartData.getVisibleCandles();
        if (candles.getCount() < 2)
            return;

        int alpha = defineSessionBreaksOpacity();
        // Non-custom themes always use a solid line and the default opacity; only custom themes
        // take style and opacity from settings.
        IndicatorPlotLineStyle indicatorPlotLineStyle = isCustomTheme() ? chartSettings.getSessionBreaksStyle() : IndicatorPlotLineStyle.SOLID;
        g.setColor(ThemeLoader.getCurrentTheme().getSessionBreaksColor(), alpha);
        g.setStroke(indicatorPlotLineStyle.getLineStroke(), 2);

        Session prevSession = null;
        // True when the previous candle drew a break after itself, which lands on the same x as
        // this candle's break-before, so the line is not drawn twice.
        boolean breakBeforeCurrentWasAlreadyPainted = false;
        for (int candleIdx = 0; candleIdx < candles.getCount(); candleIdx++) {
            ChartCandle currentCandle = candles.getElement(candleIdx);
            if (currentCandle == null)
                throw new IllegalStateException("Can't get candle with index " + candleIdx + " of " + candles.getCount());

            boolean paintBreakBefore = false;
            boolean paintBreakAfter = false;
            // note, that we never paint last break, because it just converges with the right edge of the chart

            long candleStartTime = currentCandle.getTime();
            // Stop time is the last millisecond inside the candle: a 5-minute candle at
            // 10:00:00.000 stops at 10:04:59.999; the max keeps a zero-length period at the start
            // time.
            long candleStopTime = candleStartTime + Math.max(chartConfiguration.getTimeFrame().getPeriodIntervalMillis() - 1, 0);

            Session candleStartSession = schedule.getSessionByTime(candleStartTime);
            Session candleStopSession = schedule.getSessionByTime(candleStopTime);

            // A start in a no-trading gap moves to the next session and a stop in one moves to the
            // previous, so the checks below compare the sessions around the gap.
            if (candleStartSession.getType() == SessionType.NO_TRADING) {
                candleStartSession = candleStartSession.getNextSession(SessionFilter.ANY);
            }
            if (candleStopSession.getType() == SessionType.NO_TRADING) {
                candleStopSession = candleStopSession.getPrevSession(SessionFilter.ANY);
            }

            // prevSession holds the previous candle's stop session, so a different start session
            // means a boundary between the two candles; for the first candle it is null, but
            // candleIdx != 0 keeps that from being drawn.
            if (!Objects.equals(prevSession, candleStartSession)) {
                // start of an ANY session
                paintBreakBefore = true;
            }
            // The candle spans several sessions: a trading session wholly inside it marks both
            // edges, a regular/non-regular change puts the break on the non-regular side, and
            // otherwise the break goes on the side where the candle spends less time.
            if (!candleStartSession.equals(candleStopSession)) {
                Session sessionNextAfterStart = candleStartSession.findNextSession(SessionFilter.ANY);
                boolean hasSessionInside = !candleStopSession.equals(sessionNextAfterStart);
                if (hasSessionInside && sessionNextAfterStart.getType() != SessionType.NO_TRADING) {
                    paintBreakBefore = true;
                    paintBreakAfter = true;
                } else if (candleStartSession.getType() == SessionType.REGULAR && candleStopSession.getType() != SessionType.REGULAR) {
                    paintBreakAfter = true;
                } else if (candleStartSession.getType() != SessionType.REGULAR && candleStopSession.getType() == SessionType.REGULAR) {
                    paintBreakBefore = true;
                } else {
                    // Example: an hourly candle from 9:00 with sessions switching at 9:30 spends
                    // 30 min in the start session and 29:59.999 in the stop session, so the break
                    // is painted after.
                    long startSessionCandleDuration = candleStartSession.getEndTime() - candleStartTime;
                    long endSessionCandleDuration = candleStopTime - candleStopSession.getStartTime();
                    if (startSessionCandleDuration < endSessionCandleDuration) {
                        paintBreakBefore = true;
                    } else {
                        paintBreakAfter = true;
                    }
                }
            }

            // A break before this candle is drawn at the right edge of the previous bar.
            if (paintBreakBefore && !breakBeforeCurrentWasAlreadyPainted && candleIdx != 0) {
                int x = (int) Math.round(timeAxisConverter.convertBarEndToPixels(candleIdx - 1));
                g.drawLine(x, 0, x, g.getHeight());
            }

            // The last candle never gets a break after, since that line would sit at the chart's
            // right edge.
            if (paintBreakAfter && candleIdx != candles.getCount() - 1) {
                int x = (int) Math.round(timeAxisConverter.convertBarEndToPixels(candleIdx));
                g.drawLine(x, 0, x, g.getHeight());
                breakBeforeCurrentWasAlreadyPainted = true;
            } else {
                breakBeforeCurrentWasAlreadyPainted = false;
            }

            prevSession = candleStopSession;
        }

        // Restores a solid width-1 stroke for the layers painted next.
        g.setStroke(LineStroke.SOLID, 1);
    }

    /**
     * Maps a dashed style to a width-1 stroke with fixed dash and gap lengths; SOLID or any other
     * style throws IllegalArgumentException.
     */
    public static void getStroke(IndicatorPlotLineStyle lineStyle, ChartCanvas g) {
        int dash;
        int gap;

        switch (lineStyle) {
            case DOTTED:
                dash = 1;
                gap = 5;
                break;
            case SHORTDASHED:
                dash = 5;
                gap = 5;
                break;
            case DOTDASHED:
                dash = 25;
                gap = 5;
                break;
            case LONGDASHED:
                dash = 50;
                gap = 5;
                break;
            default:
                throw new IllegalArgumentException("Unsupported plot line style " + lineStyle);
        }

        g.setStroke(1, dash, gap);
    }

    /**
     * Returns a font size at which the text fills at most half the width and half the height, in
     * integer arithmetic and never below 1. Example: size 12, text 120x15, area 600x200 gives
     * min(12*200/30, 12*600/240) = min(80, 30) = 30.
     */
    public static int calculateFontAdjustment(StringDimensions dimensions, String value, int width, int height) {
        int stringSize = dimensions.getSize();
        int stringWidth = dimensions.getWidth(value);
        int stringHeight = dimensions.getHeight(value);
        int adjustment = Math.min(stringSize * height / (2 * stringHeight), stringSize * width / (2 * stringWidth));
        return Math.max(1, adjustment);
    }

    /**
     * With indicators, paints non-overlapping drawings, the paintMiddle hook, the plots, then
     * overlapping drawings on top; exceptDrawing is left out of both drawing passes by reference
     * comparison.
     */
    public void paintForeground(ChartCanvas g, Drawing<?> exceptDrawing) {
        if (indicators.isEmpty()) {
            int width = g.getWidth();
            int height = g.getHeight();

            g.setColor(ThemeLoader.getCurrentTheme().getGridForegroundColor());
            String val = "New empty subgraph";

            int adjustment = calculateFontAdjustment(stringDimensions, val, width, height);
            g.adjustFont(adjustment, EnumSet.of(ChartFontStyle.NORMAL));
            StringDimensions derive = stringDimensions.derive(adjustment, EnumSet.of(ChartFontStyle.NORMAL));
            int stringWidth = derive.getWidth(val);
            int stringHeight = derive.getHeight(val);
            // Centered horizontally; the y of stringHeight places the text at the top of the pane.
            g.drawString(val, (width - stringWidth) / 2, stringHeight);
        } else {
            Indicator<?, ?, ?> subgraphOwner = indicators.get(0);

            paintIndicatorsDrawings(g, subgraphOwner, drawing -> drawing != exceptDrawing && !drawing.isOverlapping());
            paintMiddle(g, subgraphOwner);
            paintIndicators(g, subgraphOwner);
            paintIndicatorsDrawings(g, subgraphOwner, drawing -> drawing != exceptDrawing && drawing.isOverlapping());
        }
    }

    /**
     * Empty hook, called between the non-overlapping drawings and the indicator plots.
     */
    protected void paintMiddle(ChartCanvas g, Indicator<?, ?, ?> subgraphOwner) {
    }

    @VisibleForTesting
    public void paintExtendedHoursBackground(ChartCanvas g) {
        Schedule schedule = chartData.getInstrument().getTradingSchedule();
        if (schedule == null || chartSettings.getExtendedHoursOpacity() == 0) {
            return;
        }

        int alpha = defineExtendedHoursOpacity();
        g.setColor(ThemeLoader.getCurrentTheme().getExtendedHoursColor(), alpha);

        TimeAxisConverter timeAxisConverter = converters.getTimeAxisConverter();

        ValueList<ChartCandle> candles = chartData.getVisibleCandles();
        int x0 = 0;
        for (int candleIdx = 0; candleIdx < candles.getCount(); candleIdx++) {
            ChartCandle candle = candles.getElement(candleIdx);
            if (candle == null) {
                log.debug("Can't get candle with index {} of {}", candleIdx, candles.getCount());
                break;
            }
            int x1 = (int) Math.ceil(timeAxisConverter.convertBarEndToPixels(candleIdx));
            // Columns run from the previous column's end to the ceiling of this bar's end, at
            // least 1 px wide so x0 always advances and columns abut.
            int paintWidth = Math.max(1, x1 - x0);

            long candleStartTime = candle.getTime();
            long candleStopTime = candleStartTime + Math.max(chartConfiguration.getTimeFrame().getPeriodIntervalMillis() - 1, 0);

            Session candleStartSession = schedule.getSessionByTime(candleStartTime);
            boolean hasRegularSession = candleStartSession.getType() == SessionType.REGULAR;
            // A candle that starts outside a regular session still counts as regular if the next
            // regular session starts by its stop time: an hourly candle from 9:00 with a 9:30 open
            // is not shaded.
            if (!hasRegularSession) {
                Session nextRegularSession = candleStartSession.findNextSession(SessionFilter.REGULAR);
                hasRegularSession = nextRegularSession != null && nextRegularSession.getStartTime() <= candleStopTime;
            }
            if (!hasRegularSession) {
                g.fillRect(x0, 0, paintWidth, g.getHeight());
            }
            x0 += paintWidth;
        }
    }

    @VisibleForTesting
    public static int opacityToAlpha(int opacity) {
        int alpha = opacity * 255 / 100;
        return Math.max(Math.min(alpha, 255), 0);
    }

    private static boolean isCustomTheme() {
        return ThemeLoader.getCurrentTheme().getThemeType() == ThemeType.CUSTOM;
    }

    private int defineSessionBreaksOpacity() {
        // Render session breaks lines with different opacity depending on the chart theme
        int opacity = isCustomTheme() ? chartSettings.getSessionBreaksOpacity() : Constant.DEFAULT_OPACITY;

        return opacityToAlpha(opacity);
    }

    private int defineExtendedHoursOpacity() {
        // Render extended hours background with different opacity depending on the chart theme
        int opacity = isCustomTheme() ? chartSettings.getExtendedHoursOpacity() : Constant.DEFAULT_OPACITY;

        return opacityToAlpha(opacity);
    }

    /**
     * Each visible indicator paints on its own child canvas, disposed even if paint throws, so its
     * color and stroke changes do not carry over to the next one.
     */
    private void paintIndicators(ChartCanvas g, Indicator<?, ?, ?> subgraphOwner) {
        PriceAxisConverter priceAxisConverter = converters.getPriceAxisConverter();
        TimeAxisConverter timeAxisConverter = converters.getTimeAxisConverter();

        List<? extends Indicator<?, ?, ?>> sorted = sortIndicators(indicators);
        // The owner's sortInPaintingOrder gets the list after symbol and volume indicators have
        // been moved forward.
        List<? extends Indicator<?, ?, ?>> sortedInPaintingOrder = subgraphOwner.sortInPaintingOrder(sorted);
        for (Indicator<?,?,?> indicator : sortedInPaintingOrder) {
            if (indicator.isVisible()) {
                PriceAxisConverter customConverter = subgraphOwner.getIndicatorPriceAxisConverter(indicator, priceAxisConverter);
                ChartCanvas g2 = g.create();
                try {
                    indicator.paint(g2, timeAxisConverter, customConverter);
                } finally {
                    g2.dispose();
                }
            }
        }
    }

    /**
     * Copies the input into a new list, leaving it unchanged, and sorts with a comparator that
     * returns -1 whenever the first argument is a symbol or volume indicator and 0 otherwise.
     */
    private static List<Indicator<?, ?, ?>> sortIndicators(Collection<? extends Indicator<?, ?, ?>> indicatorsToSort) {
        int size = indicatorsToSort.size();
        List<Indicator<?, ?, ?>> sorted = new ArrayList<>(size);
        sorted.addAll(indicatorsToSort);
        sorted.sort((Indicator<?, ?, ?> o1, Indicator<?, ?, ?> o2) -> {

            boolean o1IsSymbolIndicator = o1 instanceof SymbolIndicator || o1 instanceof VolumeIndicator;

            if (o1IsSymbolIndicator) {
                return -1;
            }

            return 0;
        });
        return sorted;
    }

    /**
     * One child canvas serves all indicators; for each visible one, its drawings get the
     * indicator's own price converter and formatter, the indicator as reference price provider and
     * the shared time converter, and drawingFilter picks which drawings to paint.
     */
    private void paintIndicatorsDrawings(ChartCanvas g, Indicator<?, ?, ?> subgraphOwner, Predicate<Drawing<?>> drawingFilter) {
        ChartCanvas g2 = g.create();
        try {
            PriceAxisConverter priceAxisConverter = converters.getPriceAxisConverter();
            TimeAxisConverter timeAxisConverter = converters.getTimeAxisConverter();
            // Unlike paintIndicators, the owner orders the unsorted indicator list here.
            subgraphOwner.sortInPaintingOrder(indicators).forEach(indicator -> {
                if (indicator.isVisible()) {
                    PriceAxisConverter customConverter = subgraphOwner.getIndicatorPriceAxisConverter(indicator, priceAxisConverter);
                    DrawingInfo drawingInfo = new DrawingInfo() {
                        @Override
                        public PriceAxisConverter getPriceAxisConverter() {
                            return customConverter;
                        }

                        @Override
                        public ReferencePriceProvider getReferencePriceProvider() {
                            return indicator;
                        }

                        @Override
                        public TimeAxisConverter getTimeAxisConverter() {
                            return timeAxisConverter;
                        }

                        @Override
                        public PriceFormatter getPriceFormatter() {
                            return customConverter.getPriceFormatter();
                        }
                    };
                    indicator.paintDrawingsExcept(g2, drawingInfo, chartSettings, drawingFilter);
                }
            });

        } finally {
            g2.dispose();
        }
    }

    /**
     * Global drawings use the pane's shared converters, not an indicator's price converter.
     */
    protected void paintGlobalDrawings(ChartCanvas g) {
        paintDrawings(g, globalDrawings);
    }

    /**
     * Only drawings visible under the current chart settings are painted.
     */
    private void paintDrawings(ChartCanvas g, Drawings<?, ?> drawings) {
        drawings.getDrawingsList().stream()
            .filter(d -> d.isVisible(chartSettings))
            .forEach(d -> d.paint(g, chartData, converters));
    }

    // Paint all visible drawings except the given exceptDrawings
    protected final void paintDrawings(ChartCanvas g, Drawings<?, ?> drawings, Collection<Drawing<?>> exceptDrawings) {
        // Exclusion is tested with the collection's contains; an empty collection takes the plain
        // path.
        if (CollectionUtils.isEmpty(exceptDrawings)) {
            paintDrawings(g, drawings);
        } else {
            drawings.getDrawingsList().stream()
                .filter(d -> d.isVisible(chartSettings) && !exceptDrawings.contains(d))
                .forEach(d -> d.paint(g, chartData, converters));
        }
    }

    /**
     * Passing null as exceptDrawing leaves no indicator drawing excluded.
     */
    public void paintAll(ChartCanvas g) {
        paintBackground(g);
        paintBackgroundGridIfNeeded(g);
        paintSessionBreaksIfNeeded(g);
        paintForeground(g, null);
        paintGlobalDrawings(g);
    }

}
