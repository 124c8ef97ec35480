/*
 * Checks that quarter marks treat two dates as the same only when they fall in one quarter of one
 * year, and that quarter and month marks share a single calendar object.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class QuarterMarkTypeTest {

    /**
     * Mid-month at UTC midnight, so no zone shift can push a date into a neighbouring month.
     */
    private static ZonedDateTime date(int year, int month) {
        return ZonedDateTime.of(year, month, 15, 0, 0, 0, 0, ZoneOffset.UTC);
    }

    @Test
    void monthsOfOneQuarterAndYearAreSameOthersAreNot() {
        assertTrue(QuarterMarkType.REGULAR.isSame(date(2024, 4), date(2024, 6)));
        assertFalse(QuarterMarkType.REGULAR.isSame(date(2024, 3), date(2024, 4)));
        assertFalse(QuarterMarkType.REGULAR.isSame(date(2023, 11), date(2024, 11)));
        assertSame(MonthMarkType.REGULAR.getCalendar(), QuarterMarkType.REGULAR.getCalendar());
    }
}
