/*
 * Base class for the main price series of a chart, built on the candle lists of the chart data.
 * Painting and per-bar price ranges are handed to the injected PlotPainter, always over the
 * visible candles. Bubbles, the reference value and the fallback range scan all candles instead.
 * The class also decides which price-axis converter each other regulator uses, supplies the tick
 * size, and reorders indicators for painting. Subclasses change only the tick strategy that
 * colours the price bubble, plus the line-plot flag.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.ChartInstrument;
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
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGeneratorLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisRegulator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SymbolIndicator<S extends SymbolSettingsModel, M extends SymbolModel<S>, D extends Drawing<?>, DS extends InternalDrawings<D, ?>> extends Indicator<M, D, DS> {

    /**
     * Width of the window scanned by getMinMaxFallback. With a last real index of 25 it scans
     * indices 16 to 25; with 3 it scans 0 to 3.
     */
    private static final int FALLBACK_CANDLES_COUNT = 10;
    /**
     * Used only when the instrument's price increment compares equal to 0.0. A null instrument
     * gives NaN, which does not match and is returned unchanged.
     */
    private static final double DEFAULT_TICK_SIZE = 0.0001;

    /**
     * Both lists are fetched once in the constructor. The bubble, the reference value and the
     * fallback read allCandles, while paint and getMinMaxAt read visibleCandles.
     */
    protected final ValueList<? extends Ohlc> allCandles;
    protected final ValueList<? extends Ohlc> visibleCandles;
    /**
     * Holds exactly one bubble, added by the constructor. getPriceAxisBubbles returns this list
     * itself.
     */
    protected final List<PriceAxisBubble> priceAxisBubbles = new ArrayList<>(1);

    /**
     * Built once with the OVERLAPPED configuration and handed out to volume-related regulators in
     * getIndicatorPriceAxisConverter.
     */
    private final PriceAxisConverter overlappedConverter;
    private final SharedSymbolSettings sharedSymbolSettings;
    private final PlotPainter<Ohlc, S> painter;
    protected final ChartModel<?, ?> chartModel;

    public SymbolIndicator(M model, ChartModel<?,?> chartModel, DS drawings, PlotPainter<Ohlc, S> painter) {
        super(model, chartModel.getData(), drawings);
        this.painter = painter;
        this.chartModel = chartModel;
        // The base constructor already stored chartModel.getData(), so this.data can be read here.
        ChartData<?> data = this.data;
        allCandles = data.getAllCandles();
        visibleCandles = data.getVisibleCandles();
        sharedSymbolSettings = chartModel.getConfiguration().getSharedSymbolSettings();
        overlappedConverter = new PriceAxisConverter(PriceAxisConfiguration.OVERLAPPED, chartModel.getConfiguration().getChartSettings());
        // bubble shows the close of the latest candle that has one
        priceAxisBubbles.add(() -> {
            // Scans from newest to oldest. With five candles, where index 4 has a NaN close and
            // index 3 has 1.25, the bubble shows 1.25 coloured for index 3. With no usable close
            // it returns null.
            for(int i = allCandles.getCount() - 1; i >= 0; i--) {
                Ohlc candle = allCandles.getElement(i);
                if(candle != null && !Double.isNaN(candle.getClose())) {
                    // The strategy is looked up each time the bubble is evaluated, so subclass
                    // overrides of getBubbleTickCalculationStrategy apply.
                    ChartColor color = model.getSettings().getRequiredFinalColor(allCandles, i, getBubbleTickCalculationStrategy(), false);
                    return new PriceAxisBubbleValue(candle.getClose(), color);
                }
            }
            return null;
        });
    }

    @Override
    public void paint(ChartCanvas g, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter) {
        // Passes this indicator as the last argument, so the painter paints only the visible
        // candles.
        painter.paint(g, visibleCandles, converter, priceAxisConverter, model.getSettings(), this);
    }

    @Override
    public void removeListeners() {
    }

    @Override
    protected MinMaxPair getMinMaxAt(int bar, int startIndex) {
        // startIndex is ignored; the range comes from the painter for the bar in visibleCandles.
        return painter.getMinMaxAt(visibleCandles, bar, model.getSettings());
    }

    @Override
    public boolean isOverlapped() {
        // Because this returns false, sortInPaintingOrder keeps the symbol in the non-overlapped
        // group, which is painted after overlapped indicators.
        return false;
    }

    @Override
    public int getBubblesPriority() {
        return 1;
    }

    @Override
    protected double getCalculatedReferenceValue() {
        // The first non-NaN close from the oldest candle is the reference; with no candles or all
        // NaN the result is NaN. Null elements are skipped, as in the bubble.
        for(int i = 0; i < allCandles.getCount(); ++i) {
            Ohlc candle = allCandles.getElement(i);
            double v = candle != null ? candle.getClose() : Double.NaN;
            if(!Double.isNaN(v)) {
                return v;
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
        // Builds a range from at most the last ten candles up to the last real candle. If last is
        // negative the loop does not run, and the pair is created from +infinity min and -infinity
        // max.
        final int last = data.getLastRealCandleIndex();

        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;

        final int startIndex = Math.max(0, last - FALLBACK_CANDLES_COUNT + 1);
        for (int i = startIndex; i <= last; i++) {
            MinMaxPair value = painter.getMinMaxAt(allCandles, i, model.getSettings());
            // NaN bounds are skipped, so maxes 5, NaN and 7 give 7. Only a window that is all NaN
            // leaves the infinite start values.
            if (!Double.isNaN(value.getMax())) {
                max = Math.max(max, value.getMax());
            }

            if (!Double.isNaN(value.getMin())) {
                min = Math.min(min, value.getMin());
            }
        }

        return MinMaxPair.create(min, max);
    }

    @Override
    public PriceAxisConverter getIndicatorPriceAxisConverter(PriceAxisRegulator regulator, PriceAxisConverter subgraphPriceAxisConverter) {
        // The order of checks matters. Volume indicators, and studies subscribed for volume, get
        // the overlapped converter before the LOWER attribute is tested. LOWER studies keep their
        // own converter, and everything else shares the subgraph converter.
        if(regulator instanceof VolumeIndicator) {
            return overlappedConverter;
        } else if(regulator instanceof StudyIndicator) {
            StudyIndicator<?, ?> studyIndicator = (StudyIndicator<?, ?>) regulator;
            ChartlessIndicatorSubscription indicatorSubscription = studyIndicator.getModel().getIndicatorSubscription();
            if (indicatorSubscription.isForVolume()) {
                return overlappedConverter;
            }
            if (indicatorSubscription.getIndicator().getAttributes().contains(IndicatorAttribute.LOWER)) {
                return studyIndicator.getConverter();
            }
            return subgraphPriceAxisConverter;
        }
        return subgraphPriceAxisConverter;
    }

    @Override
    public PriceAxisMarksGeneratorLogic choosePriceAxisMarkGeneratorLogic(List<? extends PriceAxisRegulator> regulators) {
        // Returns NORMAL no matter which regulators are passed in.
        return PriceAxisMarksGeneratorLogic.NORMAL;
    }

    @Override
    public double chooseTickSize() {
        ChartInstrument chartInstrument = data.getInstrument();
        double tickSize =  chartInstrument == null ? Double.NaN : chartInstrument.getPriceIncrements().getPriceIncrement();
        if (Double.compare(tickSize, 0.0d) == 0) {
            tickSize = DEFAULT_TICK_SIZE;
        }
        return tickSize;
    }

    @Override
    public List<? extends Indicator<?, ?, ?>> sortInPaintingOrder(List<? extends Indicator<?, ?, ?>> indicators) {
        // Stable partition: [A overlapped, B, C overlapped, D] becomes [A, C, B, D], with the
        // order kept inside each group.
        int size = indicators.size();
        Collection<Indicator<?, ?, ?>> overlapped = new ArrayList<>(size);
        List<Indicator<?, ?, ?>> result = new ArrayList<>(size);

        for (Indicator<?, ?, ?> indicator : indicators) {
            if (indicator.isOverlapped()) {
                overlapped.add(indicator);
            } else {
                result.add(indicator);
            }
        }
        // overlapped indicators go under non-overlapped ones
        result.addAll(0, overlapped);

        return result;
    }

    @Override
    public DrawingModels getDrawingModels() {
        // The shared symbol settings from the chart configuration serve as this indicator's
        // drawing models.
        return sharedSymbolSettings;
    }

    @NotNull
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // Default strategy for colouring the price bubble; subclasses override it.
        return OhlcTickCalculationStrategy.NEUTRAL;
    }
}
