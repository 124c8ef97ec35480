/*
 * Base indicator that draws the instrument's own price series. Painting and per-index max and min
 * use the visible candles and go through the painter. The reference value, the fallback range and
 * the price-axis bubble use all candles. It also chooses which price-axis converter another
 * regulator gets, orders indicators for painting with overlapped ones first, and takes its tick
 * size from the instrument. Subclasses change only the bubble colour strategy, and whether line
 * plots exist.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.StudyIndicator;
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

public abstract class SymbolIndicator<S extends SymbolSettingsModel, M extends SymbolModel<S>,
        D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends Indicator<M, D, DS> {
    /**
     * Size of the window at the end of the real candles that the fallback range scans.
     */
    private static final int FALLBACK_CANDLES_COUNT = 10;
    private final PlotPainter<Ohlc, S> painter;
    private final SharedSymbolSettings sharedSymbolSettings;

    /**
     * Used for the bubble, the reference value and the fallback range.
     */
    protected final ValueList<? extends Ohlc> allCandles;
    /**
     * Used for painting and for getMaxAt and getMinAt, so the indexes there are visible-candle
     * indexes.
     */
    protected final ValueList<? extends Ohlc> visibleCandles;
    /**
     * Subclasses may change this list after super returns; the Heikin-Ashi subclass clears it.
     */
    protected final List<PriceAxisBubble> priceAxisBubbles = new ArrayList<>(1);
    protected final ChartModel<?, ?> chartModel;

    /**
     * Built with the OVERLAPPED configuration. It is returned to volume regulators so that they
     * get a separate price scale.
     */
    private final PriceAxisConverter overlappedConverter;

    @NotNull
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // Subclasses override this to decide how the bubble is coloured.
        return OhlcTickCalculationStrategy.NEUTRAL;
    }

    public SymbolIndicator(M model, ChartModel<?, ?> chartModel, DS drawings, PlotPainter<Ohlc, S> painter) {
        super(model, chartModel.getData(), drawings);
        this.painter = painter;
        this.chartModel = chartModel;
        final ChartData<?> data = this.data;
        this.allCandles = data.getAllCandles();
        this.visibleCandles = data.getVisibleCandles();
        this.sharedSymbolSettings = chartModel.getConfiguration().getSharedSymbolSettings();
        overlappedConverter = new PriceAxisConverter(PriceAxisConfiguration.OVERLAPPED,
            chartModel.getConfiguration().getChartSettings());
        // Evaluated on every call, so it always reflects the current candles. It walks from the
        // newest candle back to the first non-null candle with a non-NaN close and returns null if
        // there is none.
        priceAxisBubbles.add((PriceAxisBubble) () -> {
            final int candlesCount = allCandles.getCount();
            for (int i = candlesCount - 1; i >= 0; i--) {
                Ohlc candle = allCandles.getElement(i);
                if (candle != null && !Double.isNaN(candle.getClose())) {
                    final ChartColor color = model.getSettings()
                        .getRequiredFinalColor(allCandles, i, getBubbleTickCalculationStrategy(), false);
                    return new PriceAxisBubbleValue(candle.getClose(), color);
                }
            }
            return null;
        });
    }

    @Override
    public void paint(ChartCanvas g, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter) {
        ((PlotPainter) painter).paint(g, visibleCandles, converter, priceAxisConverter, model.getSettings(), this);
    }

    @Override
    protected double getMaxAt(int index) {
        return ((PlotPainter) painter).getMaxAt(visibleCandles, index, model.getSettings());
    }

    @Override
    protected double getMinAt(int index) {
        return ((PlotPainter) painter).getMinAt(visibleCandles, index, model.getSettings());
    }

    @Override
    protected double getCalculatedReferenceValue() {
        // Returns the oldest non-NaN close. For closes NaN, then a null candle, then 101.5 and
        // 102, the result is 101.5. It is NaN if no close qualifies.
        for (int i = 0; i < allCandles.getCount(); i++) {
            Ohlc candle = allCandles.getElement(i);
            if (candle == null)
                continue;
            double n = candle.getClose();
            if (!Double.isNaN(n))
                return n;
        }
        return Double.NaN;
    }

    @Override
    public List<PriceAxisBubble> getPriceAxisBubbles() {
        return priceAxisBubbles;
    }

    @Override
    protected double getMaxFallback() {
        // Takes the highest painter max over the last 10 real candles, skipping NaN values.
        final int lastRealCandleIndex = data.getLastRealCandleIndex();
        double res = Double.NEGATIVE_INFINITY;
        // For example, a last real index of 25 gives a start of 16 and scans 16 to 25. An index of
        // 3 gives max(0, -6), which is 0, and scans 0 to 3. A negative index scans nothing.
        int lastCandleIndex = Math.max(0, lastRealCandleIndex - FALLBACK_CANDLES_COUNT + 1);
        for (int i = lastCandleIndex; i <= lastRealCandleIndex; i++) {
            double maxAt = ((PlotPainter) painter).getMaxAt(allCandles, i, model.getSettings());
            if (!Double.isNaN(maxAt)) {
                res = Math.max(res, maxAt);
            }
        }
        // Negative infinity when the window is empty or every value is NaN.
        return res;
    }

    @Override
    protected double getMinFallback() {
        // Mirror of getMaxFallback. It takes the lowest painter min over the same window, and an
        // empty or all-NaN window gives positive infinity.
        final int lastRealCandleIndex = data.getLastRealCandleIndex();
        double res = Double.POSITIVE_INFINITY;
        int lastCandleIndex = Math.max(0, lastRealCandleIndex - FALLBACK_CANDLES_COUNT + 1);
        for (int i = lastCandleIndex; i <= lastRealCandleIndex; i++) {
            double minAt = ((PlotPainter) painter).getMinAt(allCandles, i, model.getSettings());
            if (!Double.isNaN(minAt)) {
                res = Math.min(res, minAt);
            }
        }
        return res;
    }

    @Override
    public PriceAxisConverter getIndicatorPriceAxisConverter(PriceAxisRegulator indicator, PriceAxisConverter defaultPriceAxisConverter) {
        // choose the overlapped, the lower indicator's or the default price axis converter

        if (indicator instanceof VolumeIndicator) {
            return overlappedConverter;
        }
        if (!(indicator instanceof StudyIndicator))
            return defaultPriceAxisConverter;

        StudyIndicator<?, ?> studyIndicator = (StudyIndicator<?, ?>)indicator;
        ChartlessIndicatorSubscription chartlessIndicatorSubscription =
            studyIndicator.getModel().getIndicatorSubscription();
        // A study subscribed to volume also gets the overlapped converter, even if it has the
        // LOWER attribute.
        if (chartlessIndicatorSubscription.isForVolume()) {
            return overlappedConverter;
        }
        // A study with the LOWER attribute keeps its own converter; every other study gets the
        // default.
        if (chartlessIndicatorSubscription.getIndicator().getAttributes().contains(IndicatorAttribute.LOWER)) {
            return studyIndicator.getConverter();
        }
        return defaultPriceAxisConverter;
    }

    @Override
    public PriceAxisMarksGeneratorLogic choosePriceAxisMarkGeneratorLogic(List<? extends PriceAxisRegulator> indicators) {
        return PriceAxisMarksGeneratorLogic.NORMAL;
    }

    @Override
    public double chooseTickSize() {
        ChartInstrument instrument = data.getInstrument();
        // NaN when the chart data has no instrument.
        return instrument != null ? instrument.getPriceIncrements().getPriceIncrement() : Double.NaN;
    }

    @Override
    public List<? extends Indicator<?, ?, ?>> sortInPaintingOrder(List<? extends Indicator<?, ?, ?>> sortedIndicatorsByHierarchy) {
        // Splits the input into two groups and keeps the order inside each group. For A (not
        // overlapped), B (overlapped), C (not), D (overlapped), the result is B, D, A, C.
        int size = sortedIndicatorsByHierarchy.size();
        Collection<Indicator<?, ?, ?>> potentials = new ArrayList<>(size);
        List<Indicator<?, ?, ?>> result = new ArrayList<>(size);
        for (Indicator<?, ?, ?> indicator : sortedIndicatorsByHierarchy) {
            if (indicator.isOverlapped()) {
                potentials.add(indicator);
            } else {
                result.add(indicator);
            }
        }
        // overlapped indicators are painted first
        result.addAll(0, potentials);
        return result;
    }

    @Override
    public void removeListeners() {
        // not needed for the symbol indicator
    }

    @Override
    public boolean isOverlapped() {
        // Because this is false, the symbol indicator is placed after the overlapped indicators
        // when sortInPaintingOrder runs.
        return false;
    }

    @Override
    public DrawingModels getDrawingModels() {
        // Drawing models come from the chart configuration's shared symbol settings, which were
        // taken in the constructor.
        return sharedSymbolSettings;
    }

    @Override
    public int getBubblesPriority() {
        return 1;
    }
}
