/*
 * Builds Heikin Ashi candles from regular candles. Each close is the mean of the raw open, high,
 * low and close, and each open is the midpoint of the previous Heikin Ashi candle's open and
 * close. updateHaCandlesByRawCandles walks the raw list from a given index and calls
 * buildSingleHaCandle for each entry, which takes the open from getCandleOpen and the other prices
 * from buildCandle. Because each open reads entry index - 1 of the Heikin Ashi list, entries are
 * rebuilt in ascending order so that the previous one is already current.
 */
package com.fenvetro.dxchartpro.utils;

import com.fenvetro.dxchartpro.core.indicators.symbol.painters.PaintersUtils;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;
import com.dxfeed.event.candle.Candle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import lombok.NonNull;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Heikin Ashi utilities
 */
public class HeikinAshiUtils {

    private static final Logger log = LoggerFactory.getLogger(HeikinAshiUtils.class);

    private HeikinAshiUtils() {}

    /**
     * Builds new Heikin Ashi candle using raw candles
     *
     * @param curentCandle current regular candle
     * @param index index of current candle in the bar list
     * @param haCandles list of Ha candles
     * @return Heikin Ashi candle
     */
    public static ChartCandleImpl buildSingleHaCandle(Candle curentCandle, int index, List<? extends Ohlc> haCandles) {
        // When PaintersUtils reports the raw candle empty, null is returned instead of a candle.
        if (PaintersUtils.isEmpty(curentCandle)) {
            return null;
        }

        double rawOpen = curentCandle.getOpen();
        Double open = getCandleOpen(index, haCandles, rawOpen);

        // A null open means the previous Heikin Ashi candle was empty, so there is nothing to
        // derive this one from.
        if (open == null) {
            return null;
        }

        return buildCandle(curentCandle, open);
    }

    private static ChartCandleImpl buildCandle(Candle candle, Double open) {
        double close = Double.NaN;
        double high = Double.NaN;
        double low = Double.NaN;
        try {
            // Close is the four-price mean rounded half-up to 8 decimals. For example, prices 10,
            // 12, 9 and 11 give 42 / 4 = 10.5. BigDecimal.valueOf throws NumberFormatException on
            // NaN or infinite input, which leaves close, high and low as NaN.
            close = BigDecimal.valueOf((candle.getOpen() + candle.getHigh() +
                    candle.getLow() + candle.getClose()) / 4)
                    .setScale(8, RoundingMode.HALF_UP)
                    .doubleValue();
            // High and low widen the raw range to take in the new open and close, so the body lies
            // inside the wicks.
            high = Double.max(candle.getHigh(), Double.max(open, close));
            low = Double.min(candle.getLow(), Double.min(open, close));
        } catch (NumberFormatException nfe) {
            log.debug("Candle values are NaN", nfe);
        }
        // The copy constructor keeps the raw candle's remaining event fields, and only the four
        // prices are replaced below.
        Candle haCandle = new Candle(candle);
        haCandle.setOpen(open);
        haCandle.setHigh(high);
        haCandle.setLow(low);
        haCandle.setClose(close);
        return new ChartCandleImpl(haCandle);
    }

    @Nullable
    private static Double getCandleOpen(int index, List<? extends Ohlc> haCandles, double rawOpen) {
        double open;
        // The first bar, or a bar whose predecessor is not in the list yet, falls back to its raw
        // open. For example, index 5 with a list of size 3 gives 4 >= 3, so the raw open is used.
        if (index == 0 || index - 1 >= haCandles.size()) {
            open = rawOpen;
        } else {
            Ohlc candlePrev = haCandles.get(index - 1);
            if (PaintersUtils.isEmpty(candlePrev)) {
                return null;
            }
            double prevCandleOpen = candlePrev.getOpen();
            double prevCandleClose = candlePrev.getClose();
            // For example, a previous open of 10 and a previous close of 11 give an open of 10.5.
            open = (prevCandleOpen + prevCandleClose) / 2;
        }
        return open;
    }

    public static void updateHaCandlesByRawCandles(@NonNull List<ChartCandleImpl> candles,
                                                   @NonNull List<ChartCandleImpl> haCandles,
                                                   int updateIndex) {
        // A negative update index skips the rebuild entirely.
        if (updateIndex >= 0) {
            for (int i = updateIndex; i < candles.size(); i++) {
                ChartCandleImpl impl = buildSingleHaCandle(candles.get(i).getOhlc(), i, haCandles);
                // Existing slots are overwritten and further ones appended. A null result from
                // buildSingleHaCandle is stored as it is.
                if (i < haCandles.size()) {
                    haCandles.set(i, impl);
                } else {
                    haCandles.add(impl);
                }
            }
        }
    }
}
