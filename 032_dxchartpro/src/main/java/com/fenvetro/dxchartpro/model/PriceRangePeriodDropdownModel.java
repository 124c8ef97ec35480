package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.util.DoubleUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Supplies a dropdown of price-range periods that rise in steps of 0.1 from 0.1, with 0.1 as the
 * default.
 */
public class PriceRangePeriodDropdownModel implements DropdownModel<Double> {
    private static final Double DEFAULT = 0.1;

    private static final Double[] PERIODS;

    static {
        // The cast truncates. For example, if the maximum were 10, 10 - 0.1 + 1 = 10.9 gives 10
        // items, 0.1 through 1.0.
        int size = (int) ((DoubleUtils.MAX_PRICE_RANGE_AMOUNT - DEFAULT + 1));
        PERIODS = new Double[size];
        double increment = 0.1;
        for (int i = 0; i < size; i++) {
            // Adding 0.1 repeatedly drifts in binary floating point, and rounding to one decimal
            // gives values such as 0.3 instead of 0.30000000000000004.
            BigDecimal bigDecimal = BigDecimal.valueOf(increment).setScale(1, RoundingMode.HALF_UP);
            PERIODS[i] = bigDecimal.doubleValue();
            increment += 0.1;
        }
    }

    @Override
    public Double[] getItems() {
        // Returns the shared static array itself, so a caller that changes it changes it for every
        // instance.
        return PERIODS;
    }

    @Override
    public Double getDefaultItem() {
        return DEFAULT;
    }
}
