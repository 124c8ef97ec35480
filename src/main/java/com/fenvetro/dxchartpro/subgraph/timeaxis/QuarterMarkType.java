/*
 * Describes quarter marks by pairing each constant with a month mark type. Labels, label widths
 * and the calendar all come from that month type, while matching groups times by calendar quarter
 * within the same year. The mark uses the month font, the month line style and a one-month
 * interval.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.dxfeed.event.candle.CandleType;

import java.time.ZonedDateTime;
import java.util.Calendar;

enum QuarterMarkType implements TimeMarkType {
    FOR_DAY_AND_WEEK(MonthMarkType.FOR_DAY_AND_WEEK),
    REGULAR(MonthMarkType.REGULAR);

    private final MonthMarkType monthMarkType;

    QuarterMarkType(MonthMarkType monthMarkType) {
        this.monthMarkType = monthMarkType;
    }

    /**
     * Delegates to the paired month type rather than using the default.
     */
    @Override
    public Calendar getCalendar() {
        return monthMarkType.getCalendar();
    }

    @Override
    public boolean isSame(ZonedDateTime currentDT, ZonedDateTime nextDT) {
        // month values are 1-based, quarters are Jan-Mar, Apr-Jun, Jul-Sep, Oct-Dec
        return (nextDT.getMonthValue() - 1) / 3 == (currentDT.getMonthValue() - 1) / 3 && nextDT.getYear() == currentDT.getYear();
    }

    @Override
    public long getMillis() {
        return CandleType.MONTH.getPeriodIntervalMillis();
    }

    @Override
    public TimeMarkFont getFont() {
        return TimeMarkFont.MONTH;
    }

    @Override
    public IndicatorPlotLineStyle getLineStyle() {
        return IndicatorPlotLineStyle.DOTDASHED;
    }

    @Override
    public String formatTime(long time, boolean lessThanWeek, Formats formats) {
        // Both month labels are already upper case, so this extra call leaves them unchanged.
        return monthMarkType.formatTime(time, lessThanWeek, formats).toUpperCase();
    }

    @Override
    public String toString() {
        return "Quarter";
    }

    @Override
    public double calculateMaximumWidth(StringDimensions stringDimensions, boolean lessThanWeek, Formats formats) {
        return monthMarkType.calculateMaximumWidth(stringDimensions, lessThanWeek, formats);
    }
}
