package com.fenvetro.dxchartpro.indicator.api.util;

import com.dxfeed.event.candle.Candle;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Implementation of the {@link ChartCandle}, used to wrap incoming {@link com.dxfeed.event.candle.Candle} data into the series.
 */
@EqualsAndHashCode(of = "time")
public final class ChartCandleImpl implements Comparable<ChartCandleImpl>, ChartCandle {
  /**
   * Stub candle that is used as candle substitute for empty timestamps
   */
  public static final Candle NAN_CANDLE = new Candle();

  static {
    // The shared placeholder reports NaN for every price, so gaps carry no numbers.
    NAN_CANDLE.setClose(Double.NaN);
    NAN_CANDLE.setHigh(Double.NaN);
    NAN_CANDLE.setLow(Double.NaN);
    NAN_CANDLE.setOpen(Double.NaN);
    NAN_CANDLE.setVWAP(Double.NaN);
  }

  /**
   * Equality and hashing use time only, so two candles at the same timestamp are equal whatever
   * their prices.
   */
  @Getter(onMethod_ = @Override)
  private final long time;
  @Getter(onMethod_ = @Override)
  private final Candle ohlc;

  /**
   * Creates candle from {@link Candle} event
   */
  public ChartCandleImpl(Candle ohlc) {
    // The time is copied once from the event, so later changes to the candle's time do not alter
    // ordering or equality.
    this.time = ohlc.getTime();
    this.ohlc = ohlc;
  }

  /**
   * Creates empty candle for timestamp
   */
  public ChartCandleImpl(long time) {
    this.time = time;
    // Every empty candle shares the one static placeholder instance.
    this.ohlc = NAN_CANDLE;
  }

  public boolean isEmpty() {
    // Equality with the placeholder marks this as a filler candle for a gap in the series.
    return NAN_CANDLE.equals(ohlc);
  }

  @Override
  public int compareTo(ChartCandleImpl other) {
    // Orders by timestamp only, which agrees with equals.
    return Long.compare(time, other.time);
  }

  @Override
  public double getHigh() {
    return ohlc.getHigh();
  }

  @Override
  public double getOpen() {
    return ohlc.getOpen();
  }

  @Override
  public double getLow() {
    return ohlc.getLow();
  }

  @Override
  public double getClose() {
    return ohlc.getClose();
  }
}
