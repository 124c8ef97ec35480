/*
 * Describes one label granularity: getCalendar's zone and isSame decide whether two bar times fall
 * in different units. The remaining methods give the label text, period length, font, line style
 * and the width reserved for a label.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;

import java.time.ZonedDateTime;
import java.util.Calendar;

public interface TimeMarkType {

    Calendar getCalendar();

    boolean isSame(ZonedDateTime currentDT, ZonedDateTime nextDT);

    /**
     * lessThanWeek is the flag passed down from TimeAxisMarksProducer.
     */
    String formatTime(long timestamp, boolean lessThanWeek, Formats formats);

    long getMillis();

    TimeMarkFont getFont();

    IndicatorPlotLineStyle getLineStyle();

    double calculateMaximumWidth(StringDimensions stringDimensions, boolean lessThanWeek, Formats formats);
}
