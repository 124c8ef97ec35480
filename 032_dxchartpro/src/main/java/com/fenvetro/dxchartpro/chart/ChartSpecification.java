package com.fenvetro.dxchartpro.chart;

import com.fenvetro.dxchartpro.data.Aggregation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.DefaultTickPeriods;
import com.dxfeed.event.candle.CandleType;

import java.util.Arrays;
import java.util.List;

/**
 * Interface which covers chart specifications
 * Chart specifications describe which settings will be used while chart construction
 */
public interface ChartSpecification {

    /**
     * If volume should be visible on chart
     * @return boolean - true if volume should be visible
     */
    boolean isVolumeEnabled();

    /**
     * If a Price Axis Multiplier should be used
     * @return boolean - true if multiplier should be used
     */
    boolean usePriceAxisMultiplier();

    /**
     * Returns array of supported tick periods.
     *
     * If you want to add some custom period you need to override method
     */
    default Integer[] getTickPeriods() {
        // Returns the shared array itself, so a caller writing into it changes the periods seen by
        // every specification that keeps this default.
        return DefaultTickPeriods.PERIODS;
    }

    /**
     * Returns default tick period for tick charts.
     *
     * If you want to override default period you need to override method
     */
    default Integer getDefaultTickPeriod() {
        return DefaultTickPeriods.DEFAULT;
    }

    /**
     * Returns list of supported aggregations.
     */
    default List<Aggregation> getSupportedAggregations() {
        // Returns a new fixed-size list on each call, ordered from shortest to longest period;
        // callers cannot add or remove entries, so overrides that need another period must build
        // their own list.
        return Arrays.asList(
            Aggregation.valueOf(1.0, CandleType.MINUTE),
            Aggregation.valueOf(2.0, CandleType.MINUTE),
            Aggregation.valueOf(3.0, CandleType.MINUTE),
            Aggregation.valueOf(4.0, CandleType.MINUTE),
            Aggregation.valueOf(5.0, CandleType.MINUTE),
            Aggregation.valueOf(6.0, CandleType.MINUTE),
            Aggregation.valueOf(10.0, CandleType.MINUTE),
            Aggregation.valueOf(12.0, CandleType.MINUTE),
            Aggregation.valueOf(15.0, CandleType.MINUTE),
            Aggregation.valueOf(20.0, CandleType.MINUTE),
            Aggregation.valueOf(30.0, CandleType.MINUTE),
            Aggregation.valueOf(1.0, CandleType.HOUR),
            Aggregation.valueOf(2.0, CandleType.HOUR),
            Aggregation.valueOf(3.0, CandleType.HOUR),
            Aggregation.valueOf(4.0, CandleType.HOUR),
            Aggregation.valueOf(6.0, CandleType.HOUR),
            Aggregation.valueOf(8.0, CandleType.HOUR),
            Aggregation.valueOf(12.0, CandleType.HOUR),
            Aggregation.valueOf(1.0, CandleType.DAY),
            Aggregation.valueOf(1.0, CandleType.WEEK),
            Aggregation.valueOf(1.0, CandleType.MONTH)
        );
    }

    /**
     * Tick calculation strategy for bar charts.
     *
     * Defaults to {@link OhlcTickCalculationStrategy#BAR}.
     */
    default OhlcTickCalculationStrategy getBarTickStrategy() {
        // Overriding this changes how OHLC ticks are computed for bar charts only.
        return OhlcTickCalculationStrategy.BAR;
    }

    /**
     * Shared instance that shows volume and uses the price axis multiplier, leaving tick periods,
     * aggregations and bar tick strategy at the interface defaults.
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
