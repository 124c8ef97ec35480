/*
 * Fluent builder for ChartInstrument: each setter stores one value and returns the builder so
 * calls can chain, and build checks the required values before passing all five to the
 * constructor.
 */
package com.fenvetro.dxchartpro;

import com.fenvetro.dxchartpro.model.ChartInstrumentType;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.glossary.PriceIncrements;
import com.dxfeed.schedule.Schedule;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Instances are mutable and keep their values after build, so one builder can produce several
 * instruments.
 */
public class ChartInstrumentBuilder {

    public static ChartInstrumentBuilder builder() {
        return new ChartInstrumentBuilder();
    }

    private String symbol;
    private ChartInstrumentType type;
    private PriceIncrements increments;
    /**
     * Optional; stays null when no schedule is set, and build passes it on without checking.
     */
    @Nullable
    private Schedule tradingSchedule;
    /**
     * Starts as an empty set so an instrument can be built without price types; passing null to
     * setPriceTypes replaces this default with null.
     */
    private Set<CandlePrice> priceTypes = Collections.emptySet();

    public ChartInstrumentBuilder setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }

    public ChartInstrumentBuilder setType(ChartInstrumentType type) {
        this.type = type;
        return this;
    }

    public ChartInstrumentBuilder setPriceIncrements(PriceIncrements increments) {
        this.increments = increments;
        return this;
    }

    public ChartInstrumentBuilder setTradingSchedule(@Nullable Schedule tradingSchedule) {
        this.tradingSchedule = tradingSchedule;
        return this;
    }

    public ChartInstrumentBuilder setPriceTypes(Set<CandlePrice> priceTypes) {
        this.priceTypes = priceTypes;
        return this;
    }

    /**
     * Symbol, type and increments are required: if any is null it throws IllegalArgumentException
     * reporting all three, e.g. "symbol: X, type: null, increments: ...". The schedule and price
     * types are not checked.
     */
    public ChartInstrument build() {
        if (this.symbol == null || this.type == null || this.increments == null) {
            throw new IllegalArgumentException("Some arguments aren't set. symbol: " + symbol +
                    ", type: " + type + ", increments: " + increments);
        }
        return new ChartInstrument(
            this.symbol,
            this.type,
            this.increments,
            this.tradingSchedule,
            this.priceTypes);
    }
}
