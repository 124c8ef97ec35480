package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.DateTimePatternProvider;
import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.fenvetro.dxchartpro.core.LocaleProvider;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisMark;
import com.fenvetro.dxchartpro.subgraph.AxisMarksGenerator;
import com.dxfeed.event.candle.CandleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Generates the time axis marks of the visible candles. Mark kinds are tried from years down to
 * minutes, none shorter than the candle period; a mark is kept only where its label does not
 * overlap the label of a longer kind.
 */
public class TimeAxisMarksGenerator extends AxisMarksGenerator<TimeMarkType, TimeAxisConverter> {
    /**
     * Visible spans shorter than this switch labels and cached widths to the short-range form.
     */
    private static final long WEEK = CandleType.WEEK.getPeriodIntervalMillis();

    private final ChartModel<?, ?> model;
    private final DateTimePatternProvider dateTimePatternProvider;
    private final Map<TimeMarkType, Double> maxWidths = new HashMap<>();
    private boolean maxWidthsLessThanWeek;
    private TimeZone maxWidthsTimeZone;
    private Formats formats;

    public TimeAxisMarksGenerator(LocaleProvider localeProvider, SystemTimeProvider systemTimeProvider,
                                  StringDimensions stringDimensions, ChartModel<?, ?> model,
                                  DateTimePatternProvider dateTimePatternProvider) {
        super(localeProvider, stringDimensions);
        this.model = model;
        this.dateTimePatternProvider = dateTimePatternProvider;
    }

    @Override
    @SuppressWarnings("unchecked")
    public AxisMark<TimeMarkType>[] generateAxisMarks(TimeAxisConverter converter) {
        ValueList<ChartCandle> candles = model.getData().getVisibleCandles();
        int count = candles.getCount();
        // With no candles, or a null first or last candle, there is no time span to place marks
        // in.
        if (count == 0 || candles.getElement(0) == null || candles.getElement(count - 1) == null) {
            return new AxisMark[0];
        }
        // Measured from the first to the last visible candle time.
        boolean lessThanWeek = candles.getElement(count - 1).getTime() - candles.getElement(0).getTime() < WEEK;
        long period = model.getConfiguration().getTimeFrame().getPeriodIntervalMillis();
        List<TimeMarkType> candidates = getCandidates(period);
        // Must run before the producer is built, because it creates formats on the first call and
        // whenever the zone or the range changes.
        Map<TimeMarkType, Double> widths = getMaxWidths(candidates, lessThanWeek);

        TimeAxisMarksProducer producer = new TimeAxisMarksProducer(formats);
        producer.init(candles, converter);
        producer.processCandidates(candidates, lessThanWeek, widths);
        return producer.getMarks().values().toArray(new AxisMark[0]);
    }

    /**
     * Mark kinds from the longest to the shortest; daily and longer candles use the kinds that
     * work in UTC, as such candles are aligned to UTC days.
     */
    private static List<TimeMarkType> getCandidates(long period) {
        boolean dayAndWeek = !TimeFrame.isIntraday(period);
        List<TimeMarkType> all = new ArrayList<>();
        all.add(dayAndWeek ? YearMarkType.FOR_DAY_AND_WEEK : YearMarkType.REGULAR);
        all.add(dayAndWeek ? MonthMarkType.FOR_DAY_AND_WEEK : MonthMarkType.REGULAR);
        all.add(dayAndWeek ? WeekMarkType.FOR_DAY_AND_WEEK : WeekMarkType.REGULAR);
        all.add(dayAndWeek ? DayMarkType.FOR_DAY_AND_WEEK : DayMarkType.REGULAR);
        all.add(HourMarkType._4);
        all.add(HourMarkType._1);
        all.add(MinuteMarkType._30);
        all.add(MinuteMarkType._15);
        all.add(MinuteMarkType._10);
        all.add(MinuteMarkType._5);
        all.add(MinuteMarkType._1);
        // Kinds shorter than the candle period are dropped, and a kind equal to the period stays.
        all.removeIf(type -> type.getMillis() < period);
        return all;
    }

    /**
     * Widest label of each kind, measured once per time zone and week range, since measuring
     * walks through a whole year or hour of labels.
     */
    private Map<TimeMarkType, Double> getMaxWidths(List<TimeMarkType> candidates, boolean lessThanWeek) {
        TimeZone timeZone = dateTimePatternProvider.getTimeZone();
        // Widths depend on the formats, so the cache is cleared whenever the time zone or the week
        // range changes.
        if (formats == null || lessThanWeek != maxWidthsLessThanWeek || !Objects.equals(timeZone, maxWidthsTimeZone)) {
            formats = new Formats(locale, timeZone);
            maxWidths.clear();
            maxWidthsLessThanWeek = lessThanWeek;
            maxWidthsTimeZone = timeZone;
        }
        for (TimeMarkType candidate : candidates) {
            // Only kinds not yet measured are computed. Kinds already cached are reused.
            maxWidths.computeIfAbsent(candidate, type -> type.calculateMaximumWidth(stringDimensions, lessThanWeek, formats));
        }
        // The producer falls back to a one-minute mark when fewer than two marks come out, so
        // that kind is measured too.
        maxWidths.computeIfAbsent(MinuteMarkType._1, type -> type.calculateMaximumWidth(stringDimensions, lessThanWeek, formats));
        // Returns the cache itself, so the caller sees later updates to it.
        return maxWidths;
    }

    /**
     * Date and time of the crosshair in the host's date-time pattern and time zone.
     */
    public String formatForCrosshair(long time) {
        // A new format on each call picks up changes to the pattern or the time zone at once.
        SimpleDateFormat format = new SimpleDateFormat(dateTimePatternProvider.getDateTimePattern(), locale);
        format.setTimeZone(dateTimePatternProvider.getTimeZone());
        return format.format(new Date(time));
    }
}
