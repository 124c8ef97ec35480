/*
 * Supplies the fixed, ascending list of price-range periods, in steps of 0.1 from 0.1, for a
 * dropdown whose default is 0.1.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.util.DoubleUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * This class represents a dropdown model for PriceRange period item selection
 */
public class PriceRangePeriodDropdownModel implements DropdownModel<Double> {

    private static final Double   DEFAULT = 0.1;
    private static final Double[] PERIODS;

    static {
        // The count is truncated. For example, a maximum of 5.0 gives (int)5.9 = 5 items, 0.1
        // through 0.5.
        int count = (int)(DoubleUtils.getMaxPriceRangeAmount() - DEFAULT + 1);
        PERIODS = new Double[count];
        double base = 0.1;
        for (int i = 0; i < count; i++) {
            // Rounding to one decimal removes the error built up by adding 0.1 again and again.
            // For example, the third step 0.30000000000000004 becomes 0.3.
            BigDecimal bigDecimal = BigDecimal.valueOf(base).setScale(1, RoundingMode.HALF_UP);
            PERIODS[i] = bigDecimal.doubleValue();
            base += 0.1;
        }
    }

    @Override
    public Double[] getItems() {
        // The shared static array itself is returned, so any change a caller makes is seen by
        // every instance.
        return PERIODS;
    }

    @Override
    public Double getDefaultItem() {
        return DEFAULT;
    }

}
