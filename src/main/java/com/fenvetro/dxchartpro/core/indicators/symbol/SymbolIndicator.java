/*
 * Main-symbol indicator that paints candles through an injected PlotPainter and finds their price
 * range. It supplies the last-price bubble and picks the price-axis converter and painting order
 * for the other indicators on the chart. The constructor captures the all-candles and
 * visible-candles lists from ChartData once; every later call reads them through these fields.
 * Range queries go through findMinMax, which asks the painter for each candle's extremes. The
 * bubble and high/low markers call back into subclass hooks such as
 * getBubbleTickCalculationStrategy, which subclasses override to choose the bubble colour.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.StudyIndicator;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeIndicator;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.model.SharedSymbolSettings;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubble;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubbleValue;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGeneratorLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisRegulator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.HighLowUtils;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class SymbolIndicator<S extends SymbolSettingsModel, M extends SymbolModel<S>, D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends Indicator<M, D, DS> {

    /**
     * Size of the window used when no visible range exists. For example, lastIndex 25 gives
     * startIndex 16, covering 10 candles, while lastIndex 3 clamps startIndex to 0.
     */
    private static final int FALLBACK_CANDLES_COUNT = 10;
    /**
     * Returned by chooseTickSize only when the instrument reports a price increment of exactly
     * zero.
     */
    private static final double DEFAULT_TICK_SIZE = 0.0001d;

    /**
     * Holds every loaded candle. The bubble, the reference value and the fallback range read it.
     */
    protected final ValueList<? extends Ohlc> allCandles;
    /**
     * Holds the visible window. paint and getMinMaxAt use it, so indexes passed to getMinMaxAt are
     * visible indexes.
     */
    protected final ValueList<? extends Ohlc> visibleCandles;
    /**
     * Has capacity for the single bubble added in the constructor. getPriceAxisBubbles returns
     * this same list, not a copy.
     */
    protected final List<PriceAxisBubble> priceAxisBubbles = new ArrayList<>(1);
    /**
     * Built once and handed to volume regulators by getIndicatorPriceAxisConverter.
     */
    private final PriceAxisConverter overlappedConverter;
    private final SharedSymbolSettings sharedSymbolSettings;

    protected final PlotPainter<Ohlc, S> painter;
    protected final ChartModel<?, ?> chartModel;
    protected final ChartSettings chartSettings;

    public SymbolIndicator(
        M symbolModel,
        ChartModel<?, ?> chartModel,
        DS drawingStorage,
        PlotPainter<Ohlc, S> painter
    ) {
        // super stores the chart data. The local copy below reads that inherited field, so this
        // call must come first.
        super(symbolModel, chartModel.getData(), drawingStorage);
        this.painter = painter;
        this.chartModel = chartModel;

        ChartData<?> data = this.data;
        this.allCandles = data.getAllCandles();
        this.visibleCandles = data.getVisibleCandles();

        this.sharedSymbolSettings = chartModel.getConfiguration().getSharedSymbolSettings();
        this.chartSettings = chartModel.getConfiguration().getChartSettings();
        this.overlappedConverter = new PriceAxisConverter(PriceAxisConfiguration.OVERLAPPED, chartSettings);

        // The bubble is a lambda, so it is evaluated when the axis asks for it, not at
        // construction. It scans from the newest candle backward, skipping null candles and NaN
        // closes. For closes [1.2, 1.3, NaN] it returns 1.3 from index 1. It returns null when no
        // candle qualifies, for example when the list is empty.
        priceAxisBubbles.add(() -> {
            for (int i = allCandles.getCount() - 1; i >= 0; i--) {
                Ohlc candle = allCandles.getElement(i);
                if (candle == null || Double.isNaN(candle.getClose())) {
                    continue;
                }
                // Calling the overridable strategy inside the lambda means a subclass's choice is
                // used, because the lambda runs after the subclass has been constructed.
                ChartColor col = symbolModel.getSettings()
                    .getRequiredFinalColor(
                        allCandles,
                        i,
                        getBubbleTickCalculationStrategy(),
                        false
                    );
                return new PriceAxisBubbleValue(candle.getClose(), col);
            }
            return null;
        });
    }

    @Override
    public void paint(
        ChartCanvas g,
        TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter
    ) {
        // Candles are drawn first, then earnings and dividend icons, then the high/low bubbles, in
        // that order on the same canvas.
        painter.paint(g, visibleCandles, timeAxisConverter, priceAxisConverter, model.getSettings(), this);
        HistoricCorporateEventsUtil.drawEarningsAndDividendsIcons(g, timeAxisConverter, chartSettings);
        drawHighLowBubbles(g, timeAxisConverter, priceAxisConverter, chartSettings);
    }

    @Override
    protected MinMaxPair getMinMaxAt(int indexStart, int indexEnd, int step) {
        return findMinMax(visibleCandles, indexStart, indexEnd);
    }

    @Override
    protected double getCalculatedReferenceValue() {
        for (int i = 0; i < allCandles.getCount(); i++) {
            Ohlc candle = allCandles.getElement(i);
            double value = candle != null ? candle.getClose() : Double.NaN;
            if (!Double.isNaN(value)) {
                return value;
            }
        }
        return Double.NaN;
    }

    @Override
    public List<PriceAxisBubble> getPriceAxisBubbles() {
        return priceAxisBubbles;
    }

    @Override
    protected MinMaxPair getMinMaxFallback() {
        // If lastIndex is below zero, startIndex clamps to 0 and the search loop in findMinMax
        // runs zero times.
        int lastIndex = data.getLastRealCandleIndex();
        int startIndex = Math.max(0, lastIndex - FALLBACK_CANDLES_COUNT + 1);
        return findMinMax(allCandles, startIndex, lastIndex);
    }

    @NotNull
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        return OhlcTickCalculationStrategy.NEUTRAL;
    }

    /**
     * Symbol indicator does not have any converter on its own.
     * Volume indicators use the overlapped converter, lower and individually overlapped studies use their own
     * converter, and the rest use the subgraph converter
     */
    @Override
    public PriceAxisConverter getIndicatorPriceAxisConverter(PriceAxisRegulator regulator,
        PriceAxisConverter subgraphPriceAxisConverter) {
        // The order of checks decides the result. Volume indicators get the overlapped converter.
        // Anything that is not a study gets the subgraph converter. A study on volume gets the
        // overlapped converter. A LOWER or OVERLAPPED_INDIVIDUALLY study gets its own converter.
        // Any other study gets the subgraph converter.
        if (regulator instanceof VolumeIndicator) {
            return overlappedConverter;
        }

        if (!(regulator instanceof StudyIndicator)) {
            return subgraphPriceAxisConverter;
        }

        StudyIndicator <?, ?> studyIndicator = (StudyIndicator<?, ?>) regulator;
        ChartlessIndicatorSubscription subscription = studyIndicator.getModel().getIndicatorSubscription();

        if (subscription.isForVolume()) {
            return overlappedConverter;
        }

        Set<IndicatorAttribute> attributes = subscription.getIndicator().getAttributes();
        if (attributes.contains(IndicatorAttribute.LOWER)
            || attributes.contains(IndicatorAttribute.OVERLAPPED_INDIVIDUALLY)) {
            // Has custom converter that should be processed
            return studyIndicator.getConverter(true);
        }
        return subgraphPriceAxisConverter;
    }

    @Override
    public PriceAxisMarksGeneratorLogic choosePriceAxisMarkGeneratorLogic(List<? extends PriceAxisRegulator> regulators,
        PriceAxisConverter subgraphPriceAxisConverter) {
        // Always NORMAL, whatever regulators or converter are passed.
        return PriceAxisMarksGeneratorLogic.NORMAL;
    }

    /**
     * Default symbol tick for current instrument
     */
    @Override
    public double chooseTickSize() {
        ChartInstrument chartInstrument = data.getInstrument();
        // A null instrument yields NaN. Double.compare(NaN, 0) is not 0, so NaN is returned rather
        // than the default.
        double size = chartInstrument != null ? chartInstrument.getPriceIncrements().getPriceIncrement() : Double.NaN;
        if (Double.compare(size, 0) == 0) { // We should check for size == 0 , because it might be returned by data
            return DEFAULT_TICK_SIZE;
        }
        return size;
    }

    /**
     * Put all overlapped indicators in front, keep relative order for all of them
     */
    @Override
    public List<? extends Indicator<?, ?, ?>> sortInPaintingOrder(List<? extends Indicator<?, ?, ?>> indicators) {
        // This is a stable partition. For [A, B(overlapped), C, D(overlapped)] the result is [B,
        // D, A, C]. Inserting at index 0 puts the overlapped group ahead of the rest.
        int size = indicators.size();
        Collection<Indicator<?, ?, ?>> topIndicators = new ArrayList<>(size);
        List<Indicator<?, ?, ?>> bottomIndicators = new ArrayList<>(size);

        for (Indicator<?, ?, ?> indicator : indicators) {
            if (indicator.isOverlapped()) {
                topIndicators.add(indicator);
            }
            else {
                bottomIndicators.add(indicator);
            }
        }

        bottomIndicators.addAll(0, topIndicators);
        return bottomIndicators;
    }

    /**
     * Symbol indicator is never overlapped
     */
    @Override
    public boolean isOverlapped() {
        return false;
    }

    /**
     * Common shared symbol settings for drawing models, shared between charts
     */
    @Override
    public DrawingModels getDrawingModels() {
        return sharedSymbolSettings;
    }

    /**
     * Priority of symbol bubbles when compared with other bubbles.
     */
    @Override
    public int getBubblesPriority() {
        // This indicator's bubbles have priority 1.
        return 1;
    }

    @Override
    public void removeListeners() {
    }

    /**
     * Scans the inclusive range [first, last] and lets the painter decide which candle fields
     * count as each candle's low and high. Strict comparisons keep the earliest index on ties:
     * maxima 5, 7, 7 at indexes 0 to 2 give 7 at index 1. If first exceeds last, or every value is
     * non-finite, the result stays at ±infinity.
     */
    private MinMaxPair findMinMax(ValueList<? extends Ohlc> values, int first, int last) {
        double minimum = Double.POSITIVE_INFINITY;
        double maximum = Double.NEGATIVE_INFINITY;

        // Integer.MIN_VALUE marks that no finite value was found for that side.
        int minIndex = Integer.MIN_VALUE;
        int maxIndex = Integer.MIN_VALUE;
        S settings = model.getSettings();

        for (int i = first; i <= last; i++) {
            MinMaxPair minMax = painter.getMinMaxAt(values, i, settings);

            // Visible range may contain NaN values. We should skip them as minimum and maximum
            if (Double.isFinite(minMax.getMax()) && minMax.getMax() > maximum) {
                maximum = minMax.getMax();
                maxIndex = i;
            }

            if (Double.isFinite(minMax.getMin()) && minMax.getMin() < minimum) {
                minimum = minMax.getMin();
                minIndex = i;
            }
        }

        return MinMaxPair.create(minimum, maximum, minIndex, maxIndex);
    }

    private void drawHighLowBubbles(
        ChartCanvas g,
        TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter,
        ChartSettings chartSettings
    ) {
        // High/low bubbles are drawn only when enabled in settings and when the converter's logic
        // is NORMAL.
        if (!chartSettings.isShowHighLow()
            || priceAxisConverter.getModel().getLogic() != PriceAxisConverterLogic.NORMAL) {
            return;
        }

        // The inherited global extreme indexes are translated into visible ones. Drawing stops
        // only when both fall outside the view; if just one is visible, the other is passed on as
        // -1.
        int visibleMinIndex = getVisibleIndex(getGlobalMinIndex());
        int visibleMaxIndex = getVisibleIndex(getGlobalMaxIndex());
        if (visibleMinIndex == -1 && visibleMaxIndex == -1) {
            return;
        }
        MinMaxPair minMax = MinMaxPair.create(getGlobalMinimum(), getGlobalMaximum(), visibleMinIndex, visibleMaxIndex);
        HighLowUtils.drawHighLowBubbles(g, model.getSettings(), minMax, timeAxisConverter, priceAxisConverter);
    }

    private int getVisibleIndex(int index) {
        // With startIndex 100 and 50 visible candles, index 120 maps to 20. Index 99 maps to -1,
        // and index 150 also maps to -1 because 50 exceeds the last visible index, 49.
        int visibleIdx = index - data.getStartIndex();
        return visibleIdx <= data.getVisibleIndexesCount() - 1 && visibleIdx >= 0 ? visibleIdx : -1;
    }

    public ChartSettings getChartSettings() {
        return chartSettings;
    }
}
