/*
 * Supplies a fixed list of chart load periods and a default item; both are held in static fields
 * shared by every instance.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.data.TimePeriod;

import java.util.Calendar;

/**
 * Time periods a chart can load, from the shortest to the longest, with week-to-date by default.
 */
public class TimePeriodDropdownModel implements DropdownModel<TimePeriod> {
    /**
     * The default is a to-date period with no count, and it is also placed in the list, so the
     * default item is the same object as the third entry.
     */
    private static final TimePeriod DEFAULT = new TimePeriod("WTD", Calendar.DAY_OF_WEEK, Calendar.WEEK_OF_MONTH);

    /**
     * Entries run from the shortest span to the longest, with each to-date period placed just
     * before the fixed-length periods of its unit.
     */
    private static final TimePeriod[] PERIODS = {
        new TimePeriod(1, "D", Calendar.HOUR_OF_DAY, Calendar.DATE),
        new TimePeriod(2, "D", Calendar.HOUR_OF_DAY, Calendar.DATE),
        DEFAULT,
        new TimePeriod(1, "W", Calendar.HOUR_OF_DAY, Calendar.WEEK_OF_MONTH),
        new TimePeriod(2, "W", Calendar.HOUR_OF_DAY, Calendar.WEEK_OF_MONTH),
        new TimePeriod("MTD", Calendar.DAY_OF_MONTH, Calendar.MONTH),
        new TimePeriod(1, "M", Calendar.HOUR_OF_DAY, Calendar.MONTH),
        new TimePeriod(3, "M", Calendar.HOUR_OF_DAY, Calendar.MONTH),
        new TimePeriod(6, "M", Calendar.HOUR_OF_DAY, Calendar.MONTH),
        new TimePeriod("YTD", Calendar.DAY_OF_YEAR, Calendar.YEAR),
        new TimePeriod(1, "Y", Calendar.HOUR_OF_DAY, Calendar.YEAR),
        new TimePeriod(2, "Y", Calendar.HOUR_OF_DAY, Calendar.YEAR),
        new TimePeriod(5, "Y", Calendar.HOUR_OF_DAY, Calendar.YEAR),
        new TimePeriod(10, "Y", Calendar.HOUR_OF_DAY, Calendar.YEAR),
        new TimePeriod(20, "Y", Calendar.HOUR_OF_DAY, Calendar.YEAR)
    };

    @Override
    public TimePeriod[] getItems() {
        // Returns the static array itself, not a copy, so every caller shares it.
        return PERIODS;
    }

    @Override
    public TimePeriod getDefaultItem() {
        return DEFAULT;
    }
}
