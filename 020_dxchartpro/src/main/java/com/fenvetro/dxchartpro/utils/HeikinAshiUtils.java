/*
 * Builds Heikin-Ashi candles from ordinary candles one index at a time, either as lightweight Ohlc
 * objects or as full Candle events. Each HA close is the average of the source candle's four
 * prices, rounded to 8 decimals. Each HA open is the midpoint of the previous HA candle's open and
 * close, or the raw open at index 0. High and low widen the raw values so they cover that open and
 * close. Callers must fill haCandles in index order, because building index i reads entry i - 1;
 * an empty source candle or an empty previous HA candle gives null.
 */
package com.fenvetro.dxchartpro.utils;

import com.fenvetro.dxchartpro.core.indicators.symbol.painters.PaintersUtils;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.dxfeed.event.candle.Candle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeikinAshiUtils {

  /**
   * Used only to record the NaN case caught in buildCandle.
   */
  private static final Logger log = LoggerFactory.getLogger(HeikinAshiUtils.class);

  private HeikinAshiUtils() {}

  /**
   * First maps all four prices through the axis value transformer with the provider's reference
   * price, so the HA values come out in the axis's transformed scale; refPriceProvider is
   * dereferenced unconditionally and must be non-null.
   */
  public static Ohlc buildHaCandle(ValueList<? extends Ohlc> candles,
                                   int index,
                                   PriceAxisConverter priceAxisConverter,
                                   ReferencePriceProvider refPriceProvider,
                                   List<Ohlc> haCandles) {

    final Ohlc candle = candles.getElement(index);
    if (PaintersUtils.isEmpty(candle)) {
      return null;
    }
    double rawOpen = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getOpen(), refPriceProvider.getReferencePrice());
    double rawHigh = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getHigh(), refPriceProvider.getReferencePrice());
    double rawLow = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getLow(), refPriceProvider.getReferencePrice());
    double rawClose = priceAxisConverter.getValueTransformer().getTransformedValue(candle.getClose(), refPriceProvider.getReferencePrice());
    // For an index above 0 this reads haCandles.get(index - 1), so that entry must already be
    // present.
    Double open = getHaCandleOpen(index, priceAxisConverter, refPriceProvider, haCandles, rawOpen);
    if (open == null) {
      return null;
    }

    return buildOhlcCandle(rawHigh, rawLow, rawOpen, rawClose, open);
  }

  /**
   * Same rules as the overload above, but on untransformed prices.
   */
  public static Ohlc buildHaCandle(ValueList<? extends Ohlc> candles,
                                   int index,
                                   List<Ohlc> haCandles) {

    final Ohlc candle = candles.getElement(index);
    if (PaintersUtils.isEmpty(candle)) {
      return null;
    }
    double rawOpen = candle.getOpen();
    double rawHigh = candle.getHigh();
    double rawLow = candle.getLow();
    double rawClose = candle.getClose();
    Double open = getHaCandleOpen(index, haCandles, rawOpen);
    if (open == null) {
      return null;
    }

    return buildOhlcCandle(rawHigh, rawLow, rawOpen, rawClose, open);
  }

  /**
   * Variant for Candle events; the result carries over every non-price field of the source.
   */
  public static Candle buildSingleHaCandle(Candle curentCandle,
                                           int index,
                                           List<Candle> haCandles) {

    if (PaintersUtils.isEmpty(curentCandle)) {
        return null;
    }
    double rawOpen = curentCandle.getOpen();
    Double open = getCandleOpen(index, haCandles, rawOpen);
    if (open == null) {
      return null;
    }

    return buildCandle(curentCandle, open);
  }

  private static Candle buildCandle(final Candle candle, final Double open) {
    // Prices start as NaN, so when BigDecimal.valueOf rejects a NaN or infinite average, the
    // candle is still built with NaN close, high and low rather than failing.
    double close = Double.NaN;
    double high = Double.NaN;
    double low = Double.NaN;
    try {
      // Heikin-Ashi close is the average of the candle's four prices
      close = BigDecimal.valueOf((candle.getOpen() + candle.getHigh() + candle.getLow() + candle.getClose()) / 4.0)
          .setScale(8, RoundingMode.HALF_UP).doubleValue();
      // Worked example: O=10, H=14, L=9, C=13 gives close 11.5; with an HA open of 11, high =
      // max(14, 11, 11.5) = 14 and low = min(9, 11, 11.5) = 9.
      high = Double.max(candle.getHigh(), Double.max(open, close));
      low = Double.min(candle.getLow(), Double.min(open, close));
    } catch (NumberFormatException nfe) {
      log.debug("Candle values are NaN", nfe);
    }
    // Identity, timing and volume fields are copied unchanged; only open, high, low and close hold
    // HA values.
    final Candle haCandle = new Candle();
    haCandle.setEventSymbol(candle.getEventSymbol());
    haCandle.setEventTime(candle.getEventTime());
    haCandle.setEventFlags(candle.getEventFlags());
    haCandle.setTime(candle.getTime());
    haCandle.setIndex(candle.getIndex());
    haCandle.setSequence(candle.getSequence());
    haCandle.setCount(candle.getCount());
    haCandle.setOpen(open);
    haCandle.setHigh(high);
    haCandle.setLow(low);
    haCandle.setClose(close);
    haCandle.setVolume(candle.getVolume());
    haCandle.setVWAP(candle.getVWAP());
    haCandle.setBidVolumeAsDouble(candle.getBidVolumeAsDouble());
    haCandle.setAskVolumeAsDouble(candle.getAskVolumeAsDouble());
    haCandle.setImpVolatility(candle.getImpVolatility());
    haCandle.setOpenInterestAsDouble(candle.getOpenInterestAsDouble());

    return haCandle;
  }

  @NotNull
  private static Ohlc buildOhlcCandle(double rawHigh, double rawLow, double rawOpen, double rawClose, Double open) {
    // There is no catch here: a NaN or infinite input makes BigDecimal.valueOf throw
    // NumberFormatException to the caller.
    double close = BigDecimal.valueOf((rawOpen + rawHigh + rawLow + rawClose) / 4.0)
        .setScale(8, RoundingMode.HALF_UP).doubleValue();
    double high = Double.max(rawHigh, Double.max(open, close));
    double low = Double.min(rawLow, Double.min(open, close));
    // Anonymous Ohlc that captures the computed values, so later changes to the source candle
    // don't affect it.
    return new Ohlc() {
      @Override
      public double getHigh() {
        return high;
      }

      @Override
      public double getOpen() {
        return open;
      }

      @Override
      public double getLow() {
        return low;
      }

      @Override
      public double getClose() {
        return close;
      }
    };
  }

  @Nullable
  private static Double getHaCandleOpen(int index, PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider, List<Ohlc> haCandles, double rawOpen) {
    double open;
    // The first candle has no predecessor, so its own raw open serves as the HA open.
    if (index == 0) {
        open = rawOpen;
    } else {
      Ohlc candlePrev = haCandles.get(index - 1);
      if (PaintersUtils.isEmpty(candlePrev)) {
        return null;
      }
      double prevCandleOpen = candlePrev.getOpen();
      double prevCandleClose = candlePrev.getClose();
      // Previous HA open 10 and close 12 give an open of 11. If haCandles holds results of the
      // transformed overload, this stays in that same scale.
      open = (prevCandleOpen + prevCandleClose ) / 2;
    }
    return open;
  }

  @Nullable
  private static Double getCandleOpen(int index, List<Candle> haCandles, double rawOpen) {
    double open;
    if (index == 0) {
      open = rawOpen;
    } else {
      Candle candlePrev = haCandles.get(index - 1);
      if (PaintersUtils.isEmpty(candlePrev)) {
        return null;
      }
      double prevCandleOpen = candlePrev.getOpen();
      double prevCandleClose = candlePrev.getClose();
      open = (prevCandleOpen + prevCandleClose ) / 2;
    }
    return open;
  }

  @Nullable
  private static Double getHaCandleOpen(int index, List<Ohlc> haCandles, double rawOpen) {
    double open;
    if (index == 0) {
      open = rawOpen;
    } else {
      Ohlc candlePrev = haCandles.get(index - 1);
      if (PaintersUtils.isEmpty(candlePrev)) {
        return null;
      }
      double prevCandleOpen = candlePrev.getOpen();
      double prevCandleClose = candlePrev.getClose();
      open = (prevCandleOpen + prevCandleClose ) / 2;
    }
    return open;
  }

}
