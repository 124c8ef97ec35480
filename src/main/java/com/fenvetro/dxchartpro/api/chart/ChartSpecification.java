package com.fenvetro.dxchartpro.api.chart;

import com.fenvetro.dxchartpro.api.data.Aggregation;
import com.fenvetro.dxchartpro.api.model.DefaultTickPeriods;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.dxfeed.event.candle.CandleType;

import java.util.Arrays;
import java.util.List;

/**
 * Interface for specifying various chart parameters.
 */
public interface ChartSpecification {

    /** Aggregation periods supported by the chart. */
    default List<Aggregation> getSupportedAggregations() {
        // Arrays.asList returns a fixed-size list that is rebuilt on every call; callers can set
        // elements but must not add or remove.
        return Arrays.asList(
            Aggregation.valueOf(1, CandleType.MINUTE),
            Aggregation.valueOf(2, CandleType.MINUTE),
            Aggregation.valueOf(3, CandleType.MINUTE),
            Aggregation.valueOf(4, CandleType.MINUTE),
            Aggregation.valueOf(5, CandleType.MINUTE),
            Aggregation.valueOf(6, CandleType.MINUTE),
            Aggregation.valueOf(10, CandleType.MINUTE),
            Aggregation.valueOf(12, CandleType.MINUTE),
            Aggregation.valueOf(15, CandleType.MINUTE),
            Aggregation.valueOf(20, CandleType.MINUTE),
            Aggregation.valueOf(30, CandleType.MINUTE),

            Aggregation.valueOf(1, CandleType.HOUR),
            Aggregation.valueOf(2, CandleType.HOUR),
            Aggregation.valueOf(3, CandleType.HOUR),
            Aggregation.valueOf(4, CandleType.HOUR),
            Aggregation.valueOf(6, CandleType.HOUR),
            Aggregation.valueOf(8, CandleType.HOUR),
            Aggregation.valueOf(12, CandleType.HOUR),

            Aggregation.valueOf(1, CandleType.DAY),
            Aggregation.valueOf(2, CandleType.DAY),

            Aggregation.valueOf(1, CandleType.WEEK),

            Aggregation.valueOf(1, CandleType.MONTH)
        );
    }

    /** Returns true if a volume plot should be displayed. */
    boolean isVolumeEnabled();

    /**
     * Returns true if the price axis multiplier should be used on the chart.
     */
    boolean usePriceAxisMultiplier();

    /**
     * Strategy to calculate candle open, close and other key values.
     */
    default OhlcTickCalculationStrategy getBarTickStrategy() {
        // Overrides of the tick strategy and tick periods fall back to these shared defaults.
        return OhlcTickCalculationStrategy.BAR;
    }

    /**
     * Default tick period.
     */
    default Integer getDefaultTickPeriod() {
        return DefaultTickPeriods.DEFAULT;
    }

    /**
     * Available tick periods.
     */
    default Integer[] getTickPeriods() {
        // This returns the shared static array rather than a copy, so a caller writing into it
        // changes the periods every chart sees.
        return DefaultTickPeriods.PERIODS;
    }

    /**
     * Default {@link ChartSpecification} implementation.
     */
    ChartSpecification DEFAULT = new ChartSpecification() {
        @Override
        public boolean isVolumeEnabled() {
            return true;
        }

        @Override
        public boolean usePriceAxisMultiplier() {
            return true;
        }
    };

}
